package com.welmevik.caller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app on the device stand-in holding the contacts given as
 * -Dcontacts="Name:number,number;Name:number", and prints the main screen and the saved phone book.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Device.setUp();
		for (String contact : System.getProperty("contacts", "Ann:111;Bob:222,333;Cy:444").split(";")) {
			String[] parts = contact.split(":");
			Device.addContact(parts[0], parts[1].split(","));
		}
		MainActivity activity = Device.launch();

		System.out.println("Main screen:");
		print(activity.getWindow().getDecorView());
		System.out.println("Phone book saved (" + activity.getString(R.string.app_name) + " preferences):");
		for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(Device.prefs().getAll()).entrySet()) {
			System.out.println("  " + entry.getKey() + " = " + entry.getValue());
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
