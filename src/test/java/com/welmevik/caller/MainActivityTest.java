package com.welmevik.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
		Device.addContact("Ann", "111");
		Device.addContact("Bob", "222", "333");
		Device.addContact("Cy", "444");
	}

	@Test
	public void firstLaunchSavesOneEntryANumberOnTheDefaultPicture() throws Exception {
		MainActivity activity = Device.launch();
		SharedPreferences prefs = Device.prefs();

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
		assertTrue(((ToggleButton) activity.findViewById(R.id.togle_bt)).isChecked());
	}

	@Test
	public void laterLaunchPutsNewNumbersFirstAndKeepsStoredPictures() throws Exception {
		Device.launch();
		Device.prefs().edit().putString("picturepath_1", "file:///chosen.jpg").commit();
		Device.addContact("Dee", "555");

		Device.launch();
		SharedPreferences prefs = Device.prefs();

		assertEquals(5, prefs.getInt("contactname_size", 0));
		assertEquals("Dee", prefs.getString("contactname_0", null));
		assertEquals("555", prefs.getString("contactnumber_0", null));
		assertEquals(prefs.getString("defaultpath", null), prefs.getString("picturepath_0", null));
		assertEquals("222", prefs.getString("contactnumber_2", null));
		assertEquals("file:///chosen.jpg", prefs.getString("picturepath_2", null));
	}

	@Test
	public void toggleSavesCallerIdMode() throws Exception {
		MainActivity activity = Device.launch();

		activity.findViewById(R.id.togle_bt).performClick();

		assertFalse(Device.prefs().getBoolean("callerid_mode", true));
	}

	@Test
	public void settingsDialogShowsAndSavesEachSwitch() throws Exception {
		MainActivity activity = Device.launch();
		activity.findViewById(R.id.settings).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();

		int[] boxes = { R.id.incoming_mode, R.id.outgoing_mode, R.id.message_mode, R.id.calllog_mode };
		int[] labels = { R.id.incomingtext, R.id.outgoingtext, R.id.messagetext, R.id.calllogtext };
		String[] keys = { "incoming_mode", "outgoing_mode", "message_mode", "calllog_mode" };
		for (int i = 0; i < keys.length; i++) {
			CheckBox box = (CheckBox) dialog.findViewById(boxes[i]);
			TextView label = (TextView) dialog.findViewById(labels[i]);
			assertTrue(box.isChecked());
			assertTrue(label.getText().toString().endsWith("on"));

			box.performClick();

			assertFalse(keys[i], Device.prefs().getBoolean(keys[i], true));
			assertTrue(label.getText().toString().endsWith("off"));
		}
	}

	@Test
	public void moreAppsOpensTheStoreSearch() throws Exception {
		MainActivity activity = Device.launch();

		activity.findViewById(R.id.moreapps).performClick();

		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("store/search"));
	}

	@Test
	public void backOpensTheExitPopupTheNextBackHidesItAndExitCloses() throws Exception {
		MainActivity activity = Device.launch();

		activity.onBackPressed();
		assertTrue(activity.popupWindow.isShowing());
		activity.onBackPressed();
		assertFalse(activity.popupWindow.isShowing());

		activity.onBackPressed();
		activity.popupWindow.getContentView().findViewById(R.id.exit_bt).performClick();
		assertTrue(activity.isFinishing());
	}
}
