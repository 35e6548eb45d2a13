package com.welmevik.caller;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import device.PhoneProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the device stand-in, filled as the phone would be, and the app's launch. */
final class Device {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void addContacts(String... contacts) {
		Robolectric.setupContentProvider(PhoneProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(PhoneProvider.class, "call_log");
		for (String contact : contacts) {
			addContact(contact);
		}
	}

	/** Adds a contact given as "Name:number,number". */
	static void addContact(String contact) {
		String[] parts = contact.split(":");
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, parts[0]);
		String id = context().getContentResolver().insert(Contacts.CONTENT_URI, values).getLastPathSegment();
		for (String number : parts[1].split(",")) {
			values = new ContentValues();
			values.put(Phone.CONTACT_ID, id);
			values.put(Phone.NUMBER, number);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			context().getContentResolver().insert(Phone.CONTENT_URI, values);
		}
	}

	/** Starts the activity that the manifest's launcher intent names and waits until it has loaded. */
	static MainActivity launch() throws Exception {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Class<?> main = Class.forName(launcher.getComponent().getClassName());
		MainActivity activity = (MainActivity) Robolectric.buildActivity(main.asSubclass(MainActivity.class), launcher).setup().get();
		CountDownLatch loaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		loaded.await(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences(context().getString(R.string.app_name), Context.MODE_PRIVATE);
	}

	/** Writes a bundled drawable to a PNG file, as a picture the user could pick. */
	static Uri picture(int drawable) throws Exception {
		File file = new File(context().getCacheDir(), drawable + ".png");
		FileOutputStream out = new FileOutputStream(file);
		BitmapFactory.decodeResource(context().getResources(), drawable).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	/** The next activity the app started, waiting up to the given time for the receivers' threads. */
	static Intent nextStarted(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return started;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The colour of the top left pixel that an ImageView shows. */
	static int pixel(View view, int id) {
		return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap().getPixel(0, 0);
	}
}
