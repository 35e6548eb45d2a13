/*
 * Checks, under Robolectric, how the main activity saves the phone book into preferences and what
 * its buttons do, plus the contacts and themes screens it opens. setUp adds three contacts, Bob
 * with two numbers, launches, and keeps the preferences and the default picture path that the
 * launch wrote. Each test then drives views and checks saved keys, started intents or pixels.
 */
package com.welmevik.caller;

import static com.welmevik.caller.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

/** The main screen and the Edit contacts and Themes screens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	MainActivity main;
	SharedPreferences prefs;
	/**
	 * Read once after the first launch: the default picture's URI, which every new entry gets.
	 */
	String defaultpath;

	@Before
	public void setUp() throws Exception {
		addContacts("Ann:111", "Bob:222,333", "Cy:444");
		main = launch();
		prefs = prefs();
		defaultpath = prefs.getString("defaultpath", null);
	}

	@Test
	public void firstLaunchSavesOneEntryANumberOnTheDefaultPicture() {
		// Three contacts with four numbers give four entries, one per number: Ann 111, Bob 222,
		// Bob 333, Cy 444. Entry 2 is therefore Bob 333.
		assertEquals(4, prefs.getInt("contactname_size", 0));
		assertEquals("Bob 333", prefs.getString("contactname_2", null) + " " + prefs.getString("contactnumber_2", null));
		for (int i = 0; i < 4; i++) {
			assertEquals(defaultpath, prefs.getString("picturepath_" + i, null));
		}
		// The launch wrote the default picture file with some content.
		assertTrue(new File(Uri.parse(defaultpath).getPath()).length() > 0);
		for (String mode : new String[] { "callerid_mode", "incoming_mode", "outgoing_mode", "message_mode", "calllog_mode" }) {
			// All five modes start on.
			assertTrue(mode, prefs.getBoolean(mode, false));
		}
		assertTrue(((ToggleButton) main.findViewById(R.id.togle_bt)).isChecked());
	}

	@Test
	public void laterLaunchPutsNewNumbersFirstAndKeepsStoredPictures() throws Exception {
		prefs.edit().putString("picturepath_1", "file:///chosen.jpg").commit();
		addContact("Dee:555");

		launch();

		assertEquals(5, prefs.getInt("contactname_size", 0));
		assertEquals("Dee 555", prefs.getString("contactname_0", null) + " " + prefs.getString("contactnumber_0", null));
		assertEquals(defaultpath, prefs.getString("picturepath_0", null));
		// Dee's new number takes index 0 and the rest move up one. Bob 222 goes from 1 to 2 and
		// its chosen picture moves with it, while Dee gets the default.
		assertEquals("222 file:///chosen.jpg", prefs.getString("contactnumber_2", null) + " " + prefs.getString("picturepath_2", null));
	}

	@Test
	public void toggleSavesCallerIdMode() {
		main.findViewById(R.id.togle_bt).performClick();

		// One tap turns caller ID off in the saved settings.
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

			// Each box's preference key is its id's resource name, such as incoming_mode, and its
			// label ends in "on" or "off" to match.
			String key = main.getResources().getResourceEntryName(boxes[i]);
			assertFalse(key, prefs.getBoolean(key, true));
			assertTrue(label.getText().toString().endsWith("off"));
		}
	}

	@Test
	public void moreAppsOpensTheStoreSearch() {
		main.findViewById(R.id.moreapps).performClick();

		Intent store = shadowOf(main).getNextStartedActivity();
		// The store link is a VIEW intent to a search URL.
		assertTrue(store.getAction().equals(Intent.ACTION_VIEW) && store.getDataString().contains("store/search"));
	}

	@Test
	public void backOpensTheExitPopupTheNextBackHidesItAndExitCloses() {
		main.onBackPressed();
		assertTrue(main.popupWindow.isShowing());
		main.onBackPressed();
		assertFalse(main.popupWindow.isShowing());

		main.onBackPressed();
		main.popupWindow.getContentView().findViewById(R.id.exit_bt).performClick();
		// Back toggles the exit popup: the first press shows it, the second hides it, and a third
		// shows it again so its exit button can finish the activity.
		assertTrue(main.isFinishing());
	}

	@Test
	public void cancelledPickChangesNothingAndAPickedPictureIsSavedForThatEntryAlone() {
		main.findViewById(R.id.contacts).performClick();
		ContactsList contacts = Robolectric.buildActivity(ContactsList.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.listview_contacts);
		shadowOf(list).populateItems();
		// Row 1 is Bob 222; tapping it starts a pick for images.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent picker = shadowOf(contacts).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());

		shadowOf(contacts).receiveResult(picker, Activity.RESULT_CANCELED, null);
		// Cancelling leaves the default path.
		assertEquals(defaultpath, prefs.getString("picturepath_1", null));

		Uri picture = Uri.parse("android.resource://com.welmevik.caller/" + R.drawable.bg1);
		shadowOf(contacts).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(picture.toString(), prefs.getString("picturepath_1", null));
		// The picked URI is saved for row 1 only, and the repopulated row shows a thumbnail
		// decoded from it.
		assertEquals(defaultpath, prefs.getString("picturepath_2", null));
		shadowOf(list).populateItems();
		assertEquals("Bob", text(list.getChildAt(1), R.id.contact_Title));
		assertEquals(0xFF3366CC, pixel(list.getChildAt(1), R.id.image_calllog));
	}

	@Test
	public void chosenThemeReplacesTheDefaultPictureForUnknownCallers() {
		main.findViewById(R.id.themes).performClick();
		ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		themes.findViewById(R.id.theme3).performClick();

		// No entry has 999, so the call screen falls back to the default picture, now overwritten
		// with theme 3's bitmap. The screen reads its number from IncomingNumber, which is set
		// directly here.
		prefs.edit().putString("IncomingNumber", "999").commit();
		IncomingCallsAct call = Robolectric.buildActivity(IncomingCallsAct.class, new Intent()).setup().get();
		assertEquals(0xFFEE8833, pixel(call.getWindow().getDecorView(), R.id.imagecall));
	}
}
