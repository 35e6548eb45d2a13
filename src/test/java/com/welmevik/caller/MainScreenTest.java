package com.welmevik.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen, and the Edit contacts and Themes screens that it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	MainActivity main;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Device.addContacts("Ann:111", "Bob:222,333", "Cy:444");
		main = Device.launch();
		prefs = Device.prefs();
	}

	@Test
	public void firstLaunchSavesOneEntryANumberOnTheDefaultPicture() {
		assertEquals(4, prefs.getInt("contactname_size", 0));
		assertEquals("Bob", prefs.getString("contactname_2", null));
		assertEquals("333", prefs.getString("contactnumber_2", null));
		String defaultpath = prefs.getString("defaultpath", null);
		for (int i = 0; i < 4; i++) {
			assertEquals(defaultpath, prefs.getString("picturepath_" + i, null));
		}
		assertTrue(new File(Uri.parse(defaultpath).getPath()).length() > 0);
		for (String mode : new String[] { "callerid_mode", "incoming_mode", "outgoing_mode", "message_mode", "calllog_mode" }) {
			assertTrue(mode, prefs.getBoolean(mode, false));
		}
		assertTrue(((ToggleButton) main.findViewById(R.id.togle_bt)).isChecked());
	}

	@Test
	public void laterLaunchPutsNewNumbersFirstAndKeepsStoredPictures() throws Exception {
		prefs.edit().putString("picturepath_1", "file:///chosen.jpg").commit();
		Device.addContact("Dee:555");

		Device.launch();

		assertEquals(5, prefs.getInt("contactname_size", 0));
		assertEquals("Dee", prefs.getString("contactname_0", null));
		assertEquals("555", prefs.getString("contactnumber_0", null));
		assertEquals(prefs.getString("defaultpath", null), prefs.getString("picturepath_0", null));
		assertEquals("222", prefs.getString("contactnumber_2", null));
		assertEquals("file:///chosen.jpg", prefs.getString("picturepath_2", null));
	}

	@Test
	public void toggleSavesCallerIdMode() {
		main.findViewById(R.id.togle_bt).performClick();

		assertFalse(prefs.getBoolean("callerid_mode", true));
	}

	@Test
	public void settingsDialogShowsAndSavesEachSwitch() {
		main.findViewById(R.id.settings).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();

		int[] boxes = { R.id.incoming_mode, R.id.outgoing_mode, R.id.message_mode, R.id.calllog_mode };
		int[] labels = { R.id.incomingtext, R.id.outgoingtext, R.id.messagetext, R.id.calllogtext };
		for (int i = 0; i < boxes.length; i++) {
			CheckBox box = (CheckBox) dialog.findViewById(boxes[i]);
			TextView label = (TextView) dialog.findViewById(labels[i]);
			assertTrue(box.isChecked() && label.getText().toString().endsWith("on"));

			box.performClick();

			String key = dialog.getContext().getResources().getResourceEntryName(boxes[i]);
			assertFalse(key, prefs.getBoolean(key, true));
			assertTrue(label.getText().toString().endsWith("off"));
		}
	}

	@Test
	public void moreAppsOpensTheStoreSearch() {
		main.findViewById(R.id.moreapps).performClick();

		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("store/search"));
	}

	@Test
	public void backOpensTheExitPopupTheNextBackHidesItAndExitCloses() {
		main.onBackPressed();
		assertTrue(main.popupWindow.isShowing());
		main.onBackPressed();
		assertFalse(main.popupWindow.isShowing());

		main.onBackPressed();
		main.popupWindow.getContentView().findViewById(R.id.exit_bt).performClick();
		assertTrue(main.isFinishing());
	}

	/** Opens Edit contacts and chooses Bob (entry 1), which opens the image picker. */
	private ContactsList pickForBob() {
		main.findViewById(R.id.contacts).performClick();
		ContactsList contacts = Robolectric.buildActivity(ContactsList.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.listview_contacts);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(1), 1, 0);
		return contacts;
	}

	@Test
	public void pickedPictureIsSavedForThatEntryAloneAndListed() throws Exception {
		ContactsList contacts = pickForBob();
		Intent picker = shadowOf(contacts).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		Uri picture = Device.picture(R.drawable.bg1);

		shadowOf(contacts).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));

		assertEquals(picture.toString(), prefs.getString("picturepath_1", null));
		assertEquals(prefs.getString("defaultpath", null), prefs.getString("picturepath_2", null));
		ListView list = (ListView) contacts.findViewById(R.id.listview_contacts);
		shadowOf(list).populateItems();
		assertEquals("Bob", Device.text(list.getChildAt(1), R.id.contact_Title));
		assertEquals(0xFF3366CC, Device.pixel(list.getChildAt(1), R.id.image_calllog));
	}

	@Test
	public void cancelledPickChangesNothing() {
		ContactsList contacts = pickForBob();
		String before = prefs.getString("picturepath_1", null);

		shadowOf(contacts).receiveResult(shadowOf(contacts).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

		assertEquals(prefs.getString("defaultpath", null), before);
		assertEquals(before, prefs.getString("picturepath_1", null));
	}

	@Test
	public void chosenThemeReplacesTheDefaultPictureForUnknownCallers() {
		main.findViewById(R.id.themes).performClick();
		ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		themes.findViewById(R.id.theme3).performClick();

		assertEquals(0xFFEE8833, BitmapFactory.decodeFile(Uri.parse(prefs.getString("defaultpath", null)).getPath()).getPixel(0, 0));
		prefs.edit().putString("IncomingNumber", "999").commit();
		IncomingCallsAct call = Robolectric.buildActivity(IncomingCallsAct.class, new Intent()).setup().get();
		assertEquals(0xFFEE8833, Device.pixel(call.getWindow().getDecorView(), R.id.imagecall));
	}
}
