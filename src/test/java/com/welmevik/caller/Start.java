package com.welmevik.caller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
		Device.addContacts(System.getProperty("contacts", "Ann:111;Bob:222,333;Cy:444").split(";"));
		System.out.println("Main screen:");
		print(Device.launch().getWindow().getDecorView());
		System.out.println("Phone book saved:");
		new TreeMap<>(Device.prefs().getAll()).forEach((key, value) -> System.out.println("  " + key + " = " + value));
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
