/*
 * Runs the app on a given phone book, printing the main screen's visible texts and every saved
 * preference, and holds helpers shared by the other tests. The helpers register PhoneProvider, add
 * contacts, launch the manifest's launcher activity and wait for its queued work, and read back
 * started intents, texts and pixels.
 */
package com.welmevik.caller;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import device.PhoneProvider;

import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, on contacts given as -Dcontacts="Name:number,number;Name:number", and the tests' helpers. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		addContacts(System.getProperty("contacts", "Ann:111;Bob:222,333;Cy:444").split(";"));
		System.out.println("Main screen:");
		print(launch().getWindow().getDecorView());
		System.out.println("Phone book saved:");
		// A TreeMap prints keys in string order, so contactname_10 comes before contactname_2.
		new TreeMap<>(prefs().getAll()).forEach((key, value) -> System.out.println("  " + key + " = " + value));
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// The instanceof check in the loop condition lets leaf views skip the loop.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void addContacts(String... contacts) {
		Robolectric.setupContentProvider(PhoneProvider.class, "com.android.contacts");
		// The same provider class serves both authorities the app queries. addContact alone adds
		// to providers already set up.
		Robolectric.setupContentProvider(PhoneProvider.class, "call_log");
		for (String contact : contacts) {
			addContact(contact);
		}
	}

	static void addContact(String contact) {
		// For example, "Bob:222,333" gives one contact row and two mobile phone rows; without a
		// colon, parts[1] throws.
		String[] parts = contact.split(":");
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, parts[0]);
		// The new contact's id is the inserted URI's last segment and links each phone row to it.
		String id = context().getContentResolver().insert(Contacts.CONTENT_URI, values).getLastPathSegment();
		for (String number : parts[1].split(",")) {
			values = new ContentValues();
			values.put(Phone.CONTACT_ID, id);
			values.put(Phone.NUMBER, number);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			context().getContentResolver().insert(Phone.CONTENT_URI, values);
		}
	}

	/** Starts the launcher activity that the manifest names and waits until it has loaded. */
	static MainActivity launch() throws Exception {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Class<?> main = Class.forName(launcher.getComponent().getClassName());
		// The cast holds only if the launcher is MainActivity or a subclass.
		MainActivity activity = (MainActivity) Robolectric.buildActivity(main.asSubclass(MainActivity.class), launcher).setup().get();
		CountDownLatch loaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		// A task on AsyncTask's serial executor runs after every task queued earlier, so its
		// countdown marks that work done. The wait gives up after 10 s either way.
		loaded.await(10, TimeUnit.SECONDS);
		// Then runs what is waiting on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences(context().getString(R.string.app_name), Context.MODE_PRIVATE);
	}

	/** The next activity started, waiting up to millis for the receivers' threads. */
	static Intent nextStarted(long millis) throws Exception {
		Intent started;
		// Checks every 50 ms: with 0 it checks once, with 3000 it checks 61 times over about 3 s.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null && (millis -= 50) >= 0) {
			Thread.sleep(50);
		}
		return started;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int pixel(View view, int id) {
		// Top-left pixel of the view's bitmap drawable.
		return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap().getPixel(0, 0);
	}
}
