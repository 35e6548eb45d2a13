package com.welmevik.caller;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import device.PhoneProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the device stand-in, filled as the phone would be, and the app's launch. */
final class Device {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void setUp() {
		Robolectric.setupContentProvider(PhoneProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(PhoneProvider.class, "call_log");
	}

	static void addContact(String name, String... numbers) {
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		Uri uri = context().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put(Phone.CONTACT_ID, uri.getLastPathSegment());
			phone.put(Phone.NUMBER, number);
			phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
			context().getContentResolver().insert(Phone.CONTENT_URI, phone);
		}
	}

	static void addCall(String number, String name, int type, long date, int duration) {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, number);
		call.put(CallLog.Calls.CACHED_NAME, name);
		call.put(CallLog.Calls.TYPE, type);
		call.put(CallLog.Calls.DATE, date);
		call.put(CallLog.Calls.DURATION, duration);
		context().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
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
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (started == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return started;
	}

	/** Ann (111) and Bob (222) on the device, the app launched once, and Bob (entry 1) on a picture of bg2. */
	static MainActivity launchWithAnnAndBob() throws Exception {
		setUp();
		addContact("Ann", "111");
		addContact("Bob", "222");
		MainActivity activity = launch();
		prefs().edit().putString("picturepath_1", picture(R.drawable.bg2).toString()).commit();
		return activity;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The colour of the top left pixel that an ImageView shows. */
	static int pixel(View view, int id) {
		return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap().getPixel(0, 0);
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences(context().getString(R.string.app_name), Context.MODE_PRIVATE);
	}

	/** Starts the activity that the manifest's launcher intent names and waits until it has loaded. */
	static MainActivity launch() throws Exception {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		MainActivity activity = (MainActivity) Robolectric.buildActivity(main, launcher).setup().get();
		CountDownLatch loaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		loaded.await(10, SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
