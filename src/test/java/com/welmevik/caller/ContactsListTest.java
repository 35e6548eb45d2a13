package com.welmevik.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {
	ContactsList contacts;
	ListView list;
	Intent picker;

	@Before
	public void setUp() throws Exception {
		MainActivity main = Device.launchWithAnnAndBob();
		main.findViewById(R.id.contacts).performClick();
		contacts = Robolectric.buildActivity(ContactsList.class, shadowOf(main).getNextStartedActivity()).setup().get();
		list = (ListView) contacts.findViewById(R.id.listview_contacts);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(1), 1, 0);
		picker = shadowOf(contacts).getNextStartedActivityForResult().intent;
	}

	@Test
	public void listsEntriesAndSavesThePickedPictureForThatEntryAlone() throws Exception {
		Uri picture = Device.picture(R.drawable.bg1);
		assertEquals(Intent.ACTION_PICK, picker.getAction());

		shadowOf(contacts).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));

		assertEquals(picture.toString(), Device.prefs().getString("picturepath_1", null));
		assertEquals(Device.prefs().getString("defaultpath", null), Device.prefs().getString("picturepath_0", null));
		shadowOf(list).populateItems();
		View row = list.getChildAt(1);
		assertEquals("Bob", Device.text(row, R.id.contact_Title));
		assertEquals(0xFF3366CC, Device.pixel(row, R.id.image_calllog));
	}

	@Test
	public void cancelledPickChangesNothing() {
		String before = Device.prefs().getString("picturepath_1", null);

		shadowOf(contacts).receiveResult(picker, Activity.RESULT_CANCELED, null);

		assertNotNull(before);
		assertEquals(before, Device.prefs().getString("picturepath_1", null));
	}
}
