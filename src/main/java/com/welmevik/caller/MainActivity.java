/*
 * Main screen of a caller app that keeps a phone book of device numbers in SharedPreferences and
 * lets the user switch display modes. On start it shows ads and runs LoadPhoneBook, whose
 * background step calls get(). On the first run get() builds the book with populateContactsList()
 * and writes it with save(). On later runs it reads the stored book, rebuilds the device list with
 * contactsList(), merges the two and writes the result with saveupdate(). Every method uses one
 * preferences file named by the app_name string. Entries are stored under indexed keys such as
 * contactname_0, with the count under contactname_size.
 */
package com.welmevik.caller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {
	/**
	 * Boxed flags stay null until get() assigns them; the settings dialog unboxes them, so it
	 * needs loading to have finished first.
	 */
	Boolean incoming_mode, message_mode, outgoing_mode, calllog_mode;
	/**
	 * Read by LoadPhoneBook.onPostExecute to set the toggle; the toggle's own listener writes only
	 * the preference, not this field.
	 */
	public boolean callerid_mode;

	Button settings, moreapps, editcontacts,themes;
	CheckBox incoming, outgoing, messaging, calllog;
	ProgressBar progress;
	ToggleButton togglebt;
	/**
	 * Set by converturi() to the file URI of the default picture; save() reads it, so converturi()
	 * must run before it.
	 */
	Uri imageuri = null;

	ProgressDialog dialog;

	/**
	 * Created at field initialisation with this activity; onCreate() shows one ad and then loads
	 * the next.
	 */
	private StartAppAd startAppAd=new StartAppAd(this);
	// popup
	public PopupWindow popupWindow;
	/**
	 * True while the exit popup is showing; onBackPressed() uses it to choose between opening and
	 * closing the popup.
	 */
	public boolean back_mode = false;
	InterstitialAd mInterstitial;

	/**
	 * Loads the stored phone book and merges in new device numbers. On the first run it builds and
	 * saves a fresh book instead. It also loads the five mode flags. It runs off the UI thread
	 * from LoadPhoneBook.
	 */
	public void get(Context mContext) {
		SharedPreferences prefs;

		// This cursor is used only for its row count, which sizes contactbook; it is closed after
		// the branch below.
		Cursor contacts = getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		String SHARED_PREF_CONTACTNAME = "contactname";
		String SHARED_PREF_PHONENUMBER = "contactnumber";
		String SHARED_PREF_PHONEIMAGE = "picturepath";
		String SHARED_PREF_IMAGE = "defaultpath";
		String SHARED_INCOMINGMODE = "incoming_mode";
		String SHARED_MESSAGEMODE = "message_mode";
		String SHARED_OUTGOINGMODE = "outgoing_mode";
		String SHARED_CALLLOGMODE = "calllog_mode";
		String SHARED_CALLERIDMODE = "callerid_mode";

		// Using the app_name string as the file name makes every method here read and write the
		// same preferences store.
		String SHARED_PREF_NAME = mContext.getResources().getString(
				R.string.app_name);

		prefs = mContext.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);

		// retrieving the stored data

		// A size that was never stored means nothing has been saved yet, so the else branch builds
		// the book from the device and writes the defaults.
		if (prefs.contains(SHARED_PREF_CONTACTNAME + "_size")) {

			// The key is known to exist here, so the default of 0 only applies if it is stored as
			// 0, which gives an empty book.
			int size = prefs.getInt(SHARED_PREF_CONTACTNAME + "_size", 0);
			phonebook.clear();
			phonebook = new ArrayList<Map<String, String>>(size);

			for (int i = 0; i < size; i++) {
				Map<String, String> NamePhoneType = new HashMap<String, String>();
				// An index whose keys are missing yields null values in the map rather than an
				// error.
				NamePhoneType.put("Name", prefs.getString(
						SHARED_PREF_CONTACTNAME + "_" + i, null));
				NamePhoneType.put("Phone", prefs.getString(
						SHARED_PREF_PHONENUMBER + "_" + i, null));
				NamePhoneType.put("Image", prefs.getString(
						SHARED_PREF_PHONEIMAGE + "_" + i, null));
				phonebook.add(NamePhoneType);
			}

			contactbook.clear();
			contactbook = new ArrayList<Map<String, String>>(
					contacts.getCount());
			// Refills contactbook with one map per number of every contact that has a phone,
			// including a Type label.
			contactsList();

			// The default picture path written by save() on the first run; it becomes the Image of
			// every newly found number.
			Uri defaultpath = Uri.parse(prefs.getString(SHARED_PREF_IMAGE, null));

			boolean is_exist = false;
			newPhoneBook.clear();
			newPhoneBook = new ArrayList<Map<String, String>>(
					contactbook.size());

			// add device contacts not yet stored, then keep the stored entries
			if (contactbook.size() != phonebook.size()) {

				for (int i = 0; i < contactbook.size(); i++) {
					Map<String, String> conmap = contactbook.get(i);
					String phonenumber = conmap.get("Phone");
					is_exist = false;

					// A linear scan with exact string equality, so the same number written in
					// another format counts as new.
					for (int j = 0; j < phonebook.size(); j++) {
						Map<String, String> phonemap = phonebook.get(j);
						String localnumbr = phonemap.get("Phone");

						if (phonenumber.equals(localnumbr)) {
							is_exist = true;
						}
					}

					if (!is_exist) {
						String phname = conmap.get("Name");
						String phno = conmap.get("Phone");

						Map<String, String> NamePhoneType = new HashMap<String, String>();
						NamePhoneType.put("Name", phname);
						NamePhoneType.put("Phone", phno);
						NamePhoneType.put("Image", defaultpath.toString());
						newPhoneBook.add(NamePhoneType);

					}

				}

				// Stored entries follow the new ones and keep their own images. Entries whose
				// number left the device are kept too. Example: 5 device numbers against 3 stored,
				// 2 of them new, gives 2 new plus 3 stored, so 5 saved.
				for (int i = 0; i < phonebook.size(); i++) {

					Map<String, String> mapdup = phonebook.get(i);

					newPhoneBook.add(mapdup);
				}

				// Persists newPhoneBook. The in-memory phonebook still holds the list read above.
				saveupdate(mContext);

			}

		} else {

			// First run: read all device numbers, then store them with the default picture and all
			// modes on.
			populateContactsList();
			save(mContext);
		}
		contacts.close();

		// A missing key reads as true, matching the defaults that save() writes.
		incoming_mode = prefs.getBoolean(SHARED_INCOMINGMODE, true);
		message_mode = prefs.getBoolean(SHARED_MESSAGEMODE, true);
		outgoing_mode = prefs.getBoolean(SHARED_OUTGOINGMODE, true);
		calllog_mode = prefs.getBoolean(SHARED_CALLLOGMODE, true);
		callerid_mode = prefs.getBoolean(SHARED_CALLERIDMODE, true);

	}

	/**
	 * Writes newPhoneBook to the indexed keys and replaces the stored size, so the next get()
	 * reads exactly this list.
	 */
	public void saveupdate(Context mcontext) {
		SharedPreferences prefs;

		String SHARED_PREF_CONTACTNAME = "contactname";
		String SHARED_PREF_PHONENUMBER = "contactnumber";
		String SHARED_PREF_PHONEIMAGE = "picturepath";
		String SHARED_PREF_NAME = mcontext.getResources().getString(
				R.string.app_name);
		prefs = mcontext.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// Only the name keys of the old size are removed. Number and image keys are overwritten up
		// to the new size. Example: old size 5, new size 3 removes contactname_3 and
		// contactname_4; contactnumber_3 stays but is never read, because the size is now 3.
		int size1 = prefs.getInt(SHARED_PREF_CONTACTNAME + "_size", 0);
		for (int i = 0; i < size1; i++) {
			editor.remove(SHARED_PREF_CONTACTNAME + "_" + i);
		}

		for (int i = 0; i < newPhoneBook.size(); i++) {
			Map<String, String> map = newPhoneBook.get(i);
			String name = map.get("Name");
			String phone = map.get("Phone");
			String path = map.get("Image");

			editor.putString(SHARED_PREF_CONTACTNAME + "_" + i, name);
			editor.putString(SHARED_PREF_PHONENUMBER + "_" + i, phone);
			editor.putString(SHARED_PREF_PHONEIMAGE + "_" + i, path);

		}
		editor.putInt(SHARED_PREF_CONTACTNAME + "_size", newPhoneBook.size());
		// commit() writes synchronously, which is acceptable here because this runs on the
		// background thread of LoadPhoneBook.
		editor.commit();

	}

	/**
	 * Saves the bitmap as temp.jpg in a hidden folder named after the app on external storage.
	 * imageuri is set before writing, so it points at the file even if compressing fails.
	 */
	public void converturi(Bitmap bitm) {
		String extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		File myDir = new File(extStorageDirectory + "/."
				+ getResources().getString(R.string.app_name));
		myDir.mkdirs();
		String fname = "temp" + ".jpg";
		File file = new File(myDir, fname);

		imageuri = Uri.fromFile(file);

		// The media-mounted broadcast is only sent on API 18 and below.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}

		// Deleting first means each call replaces the previous picture rather than adding to it.
		if (file.exists())
			file.delete();
		// The stream is closed by try-with-resources; any failure is only printed, and the method
		// returns normally.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// saves the phone book with the default image and default modes in shared preferences
	public void save(Context mcontext) {
		// The bundled bg4 drawable becomes the default picture; converturi() sets imageuri to its
		// file.
		Bitmap bitm = BitmapFactory.decodeResource(mcontext.getResources(),
				R.drawable.bg4);
		converturi(bitm);

		SharedPreferences prefs;

		String SHARED_PREF_CONTACTNAME = "contactname";
		String SHARED_PREF_PHONENUMBER = "contactnumber";
		String SHARED_PREF_PHONEIMAGE = "picturepath";
		String SHARED_PREF_IMAGE = "defaultpath";
		String SHARED_INCOMINGMODE = "incoming_mode";
		String SHARED_MESSAGEMODE = "message_mode";
		String SHARED_OUTGOINGMODE = "outgoing_mode";
		String SHARED_CALLLOGMODE = "calllog_mode";
		String SHARED_CALLERIDMODE = "callerid_mode";

		String SHARED_PREF_NAME = mcontext.getResources().getString(
				R.string.app_name);

		prefs = mcontext.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// putting the data in shared preference

		int size1 = prefs.getInt(SHARED_PREF_CONTACTNAME + "_size", 0);
		// Clears name keys left by any earlier save before writing the new list.
		for (int i = 0; i < size1; i++) {
			editor.remove(SHARED_PREF_CONTACTNAME + "_" + i);
		}

		for (int i = 0; i < phonebook.size(); i++) {
			Map<String, String> map = phonebook.get(i);
			String name = map.get("Name");
			String phone = map.get("Phone");

			editor.putString(SHARED_PREF_CONTACTNAME + "_" + i, name);
			editor.putString(SHARED_PREF_PHONENUMBER + "_" + i, phone);
			// Every entry gets the same default picture URI on the first run.
			editor.putString(SHARED_PREF_PHONEIMAGE + "_" + i,
					imageuri.toString());
		}
		editor.putString(SHARED_PREF_IMAGE, imageuri.toString());
		editor.putInt(SHARED_PREF_CONTACTNAME + "_size", phonebook.size());
		// All five modes are reset to on whenever the book is built from scratch.
		editor.putBoolean(SHARED_INCOMINGMODE, true);
		editor.putBoolean(SHARED_MESSAGEMODE, true);
		editor.putBoolean(SHARED_OUTGOINGMODE, true);
		editor.putBoolean(SHARED_CALLLOGMODE, true);
		editor.putBoolean(SHARED_CALLERIDMODE, true);

		editor.commit();

	}

	/**
	 * Book as read from or written to preferences; each map has Name, Phone and, once stored,
	 * Image.
	 */
	private ArrayList<Map<String, String>> phonebook = new ArrayList<Map<String, String>>();
	/**
	 * Current device numbers from contactsList(), with Name, Phone and a Type label but no Image.
	 */
	private ArrayList<Map<String, String>> contactbook = new ArrayList<Map<String, String>>();

	/**
	 * Result of the merge in get(): new device numbers first, then the stored entries.
	 */
	private ArrayList<Map<String, String>> newPhoneBook = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView(), since window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	     setContentView(R.layout.mainact);
		//show start app
			StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
			startAppAd.showAd(); // show the ad
			startAppAd.loadAd(); // load the next ad
			StartAppAd.showSplash(this, savedInstanceState);
			StartAppAd.showSlider(this);

		mInterstitial = new InterstitialAd(MainActivity.this);
		mInterstitial.setAdUnitId(getResources().getString(R.string.ad_unit_id));
		mInterstitial.loadAd(new AdRequest.Builder().build());
		// The listener shows the interstitial as soon as it has loaded, so it appears without any
		// user action.
		mInterstitial.setAdListener(new ToastAdListener(this) {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (mInterstitial.isLoaded()) {
					mInterstitial.show();
				}
				System.out.println("ad show in block");

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				System.out.println("ad failed");
			}
		});

		// Its onPostExecute() uses togglebt. That runs on the main thread only after onCreate()
		// returns, by which time the view below has been found.
		new LoadPhoneBook().execute();

		togglebt = findViewById(R.id.togle_bt);
		themes=findViewById(R.id.themes);
		settings = findViewById(R.id.settings);
		editcontacts = findViewById(R.id.contacts);
		moreapps = findViewById(R.id.moreapps);
			// Opens the store search page for the developer's apps through an ACTION_VIEW intent.
			moreapps.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/search?q=sampledeveloper&hl=en"));
				startActivity(i);
			}
		});

		editcontacts.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(MainActivity.this, ContactsList.class);
				startActivity(i);

			}
		});
		themes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(MainActivity.this, ThemesActivity.class);
				startActivity(i);

			}
		});

		settings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on each click, and the checkbox fields are re-pointed to
				// its views.
				final Dialog dialog = new Dialog(MainActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.settingsact);

				incoming = dialog.findViewById(R.id.incoming_mode);
				outgoing = dialog.findViewById(R.id.outgoing_mode);
				messaging = dialog.findViewById(R.id.message_mode);
				calllog = dialog.findViewById(R.id.calllog_mode);

				final TextView incomingscreen = dialog
						.findViewById(R.id.incomingtext);
				final TextView outgoingscreen = dialog
						.findViewById(R.id.outgoingtext);
				final TextView messagescreen = dialog
						.findViewById(R.id.messagetext);
				final TextView calllogscreen = dialog
						.findViewById(R.id.calllogtext);

				// Labels start from the flags loaded by get(), so they reflect the stored state.
				if (message_mode) {
					messagescreen.setText("Message Screen on");
				} else {
					messagescreen.setText("Message Screen off");
				}

				incoming.setChecked(incoming_mode);

				if (incoming_mode) {
					incomingscreen.setText("Incomingcall Screen on");
				} else {
					incomingscreen.setText("Incomingcall Screen off");
				}

				outgoing.setChecked(outgoing_mode);
				if (outgoing_mode) {
					outgoingscreen.setText("outgoingcall Screen on");
				} else {
					outgoingscreen.setText("outgoingcall Screen off");
				}

				messaging.setChecked(message_mode);
				if (outgoing_mode) {
					outgoingscreen.setText("outgoingcall Screen on");
				} else {
					outgoingscreen.setText("outgoingcall Screen off");
				}

				calllog.setChecked(calllog_mode);
				if (calllog_mode) {
					calllogscreen.setText("Calllogscreen Screen on");
				} else {
					calllogscreen.setText("Calllogscreen Screen off");
				}

				// Each checkbox listener updates its flag, commits its one key and updates its
				// label at once, so no separate save step exists.
				incoming.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {

						incoming_mode = isChecked;

						SharedPreferences prefs;

						String SHARED_INCOMINGMODE = "incoming_mode";
						prefs = getApplicationContext()
								.getSharedPreferences(
										getApplicationContext()
												.getResources()
												.getString(
														R.string.app_name),
										MODE_PRIVATE);
						Editor editr;

						editr = prefs.edit();
						editr.putBoolean(SHARED_INCOMINGMODE, isChecked);
						editr.commit();
						if (isChecked) {
							incomingscreen
									.setText("Incomingcall Screen on");
						} else {
							incomingscreen
									.setText("Incomingcall Screen off");
						}
					}
				});

				outgoing.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						outgoing_mode = isChecked;

						SharedPreferences prefs;

						String SHARED_OUTGOINGMODE = "outgoing_mode";
						prefs = getApplicationContext()
								.getSharedPreferences(
										getApplicationContext()
												.getResources()
												.getString(
														R.string.app_name),
										MODE_PRIVATE);
						Editor editr;

						editr = prefs.edit();
						editr.putBoolean(SHARED_OUTGOINGMODE, isChecked);
						editr.commit();
						if (isChecked) {
							outgoingscreen
									.setText("outgoingcall Screen on");
						} else {
							outgoingscreen
									.setText("outgoingcall Screen off");
						}
					}
				});

				messaging
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								message_mode = isChecked;
								SharedPreferences prefs;
								String SHARED_MESSAGEMODE = "message_mode";
								prefs = getApplicationContext()
										.getSharedPreferences(
												getApplicationContext()
														.getResources()
														.getString(
																R.string.app_name),
												MODE_PRIVATE);
								Editor editr;
								editr = prefs.edit();

								editr.putBoolean(SHARED_MESSAGEMODE,
										isChecked);
								editr.commit();

								if (isChecked) {
									messagescreen
											.setText("Message Screen on");
								} else {
									messagescreen
											.setText("Message Screen off");
								}

							}
						});

				calllog.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {

						calllog_mode = isChecked;
						SharedPreferences prefs;
						String SHARED_CALLLOGMODE = "calllog_mode";
						prefs = getApplicationContext()
								.getSharedPreferences(
										getApplicationContext()
												.getResources()
												.getString(
														R.string.app_name),
										MODE_PRIVATE);
						Editor editr;
						editr = prefs.edit();

						editr.putBoolean(SHARED_CALLLOGMODE, isChecked);
						editr.commit();
						if (isChecked) {
							calllogscreen.setText("Calllog Screen on");
						} else {
							calllogscreen.setText("Calllog Screen off");

						}

					}
				});

				dialog.show();

			}
		});
		// Writes only the preference, so callerid_mode keeps its loaded value until get() runs
		// again. Calling setChecked() in onPostExecute() fires this listener if the state changes.
		togglebt.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton,
					boolean checked) {

				SharedPreferences prefs = getApplicationContext()
						.getSharedPreferences(
								getResources().getString(R.string.app_name),
								MODE_PRIVATE);
				Editor editr;
				editr = prefs.edit();
				// On commit the editor applies removals before puts, so the new value is the one
				// kept.
				editr.remove("callerid_mode");
				editr.putBoolean("callerid_mode", checked);
				editr.commit();

			}
		});

	}

	/**
	 * Rebuilds phonebook with one Name/Phone map per number of each contact that has a phone; no
	 * Type or Image is added.
	 */
	public void populateContactsList() {
		phonebook.clear();

		Cursor cursor = getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		// Loop for every contact in the phone
		while (cursor.moveToNext()) {

			String contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));

			String hasPhone = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

			// HAS_PHONE_NUMBER comes back as a string count, so it is parsed and compared with 0
			// before querying numbers.
			if ((Integer.parseInt(hasPhone) > 0)) {

				// the contact has numbers, so query them
				Cursor phones = getContentResolver().query(Phone.CONTENT_URI,
						null,
						Phone.CONTACT_ID + " = " + contactId,
						null, null);
				while (phones.moveToNext()) {
					String phoneNumber = phones
							.getString(phones
									.getColumnIndex(Phone.NUMBER));

					Map<String, String> NamePhoneType = new HashMap<String, String>();
					NamePhoneType.put("Name", contactName);
					NamePhoneType.put("Phone", phoneNumber);

					phonebook.add(NamePhoneType);

				}
				phones.close();// close it
			}
		}
		// Hands the contacts cursor to the activity, which manages its lifecycle instead of
		// closing it here.
		startManagingCursor(cursor);
	}

	/**
	 * Same walk over contacts as populateContactsList(), but it fills contactbook and adds a Type
	 * label for each number.
	 */
	public void contactsList() {

		contactbook.clear();

		Cursor cursor = getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		while (cursor.moveToNext()) {

			String contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));

			String hasPhone = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

			if ((Integer.parseInt(hasPhone) > 0)) {

				Cursor phones = getContentResolver().query(Phone.CONTENT_URI,
						null,
						Phone.CONTACT_ID + " = " + contactId,
						null, null);

				while (phones.moveToNext()) {
					String phoneNumber = phones
							.getString(phones
									.getColumnIndex(Phone.NUMBER));
					String numberType = phones
							.getString(phones
									.getColumnIndex(Phone.TYPE));

					Map<String, String> NamePhoneType = new HashMap<String, String>();
					NamePhoneType.put("Name", contactName);
					NamePhoneType.put("Phone", phoneNumber);

					// Only the raw type codes 1, 2 and 3 get their own label; every other code
					// becomes "Other".
					if (numberType.equals("3")) {
						NamePhoneType.put("Type", "Work");

					} else if (numberType.equals("1")) {
						NamePhoneType.put("Type", "Home");
					} else if (numberType.equals("2")) {
						NamePhoneType.put("Type", "Mobile");
					} else {
						NamePhoneType.put("Type", "Other");
					}

					contactbook.add(NamePhoneType);

				}
				phones.close();// close it
			}
		}
		startManagingCursor(cursor);

	}

	@Override
	public void onBackPressed() {

		// The first back press shows the exit popup; a second press while it shows closes it
		// instead of leaving.
		if (!back_mode) {
			LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popup2, null);
			popupWindow = new PopupWindow(popupView,
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			Button exit = popupView.findViewById(R.id.exit_bt);
			Button more = popupView.findViewById(R.id.more_bt);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(false);

			Button btnDismiss = popupView.findViewById(R.id.btn_dismiss);
			// A background drawable is what lets an outside touch dismiss the popup together with
			// setOutsideTouchable().
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			back_mode = true;
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Any dismissal resets the flag, so the next back press shows the popup again.
					back_mode = false;
				}
			});
			btnDismiss.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {

					popupWindow.dismiss();

				}
			});
			exit.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {

					finish();

				}
			});
			more.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/search?q=sampledeveloper&hl=en"));
					startActivity(i);
					popupWindow.dismiss();
					// After opening the store page the popup is dismissed and the activity
					// finishes.
					finish();

				}
			});

			// editcontacts is used only to supply a window to attach to; the popup is centred on
			// screen.
			popupWindow.showAtLocation(editcontacts, Gravity.CENTER, 0, 0);
		} else {
			back_mode = false;
			popupWindow.dismiss();
		}

	}

	/**
	 * Shows a spinner that cannot be cancelled, runs get() off the UI thread, then syncs the
	 * toggle.
	 */
	class LoadPhoneBook extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(MainActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Loading..!");
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// All loading, merging and committing happens here, away from the UI thread.
			MainActivity.this.get(MainActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();

			// Both branches set the toggle to the loaded callerid_mode, so it mirrors the stored
			// value.
			if (callerid_mode) {
				togglebt.setChecked(callerid_mode);
			} else {
				togglebt.setChecked(callerid_mode);
			}
		}

	}

	/**
	 * Orders entry maps by Name ignoring case, for example "anna" before "Bob"; a map whose Name
	 * is null makes compare() throw.
	 */
	private class SortBasedOnName implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			Map<String, String> map1 = (Map<String, String>) o1;
			Map<String, String> map2 = (Map<String, String>) o2;
			return map1.get("Name").compareToIgnoreCase(map2.get("Name"));
		}
	}

}
