/*
 * Shows a missed call on a full-screen screen: the number passed in the Missed extra, the current
 * local time, and the name and picture of a matching saved contact. If no saved contact matches,
 * the stored default picture is shown instead. get loads the contact list from the app's private
 * preferences before the views are filled. The call button dials the shown number and closes the
 * screen, while close only closes it.
 */
package com.welmevik.caller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MissedCallsAct extends Activity {
	TextView  textnumber, textname, time;
	Button call, close;
	ImageView imageviewmissed;

	/**
	 * Set to the running instance in onCreate so other code can reach this screen through a static
	 * reference.
	 */
	public static Activity missedcallact;
	public ArrayList<Map<String, String>> mPeopleList = new ArrayList<Map<String, String>>();
	public Uri defaultpath;
	int count = 0;
	public boolean check_mode = false;
	
	/**
	 * Reads a count under contactname_size, then the indexed contactname_i, contactnumber_i and
	 * picturepath_i keys into maps keyed Name, Phone and Image. It replaces mPeopleList with a
	 * fresh list.
	 */
	public void get(Context context) {

		String ContactName = "contactname";
		String ContactPhone = "contactnumber";
		String ContactImage = "picturepath";
		String DefaultPath = "defaultpath";

		SharedPreferences pref = context.getSharedPreferences(
				context.getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE);

		int size = pref.getInt(ContactName + "_size", 0);
		mPeopleList.clear();
		mPeopleList = new ArrayList<Map<String, String>>(size);
		for (int i = 0; i < size; i++) {
			Map<String, String> NamePhoneType = new HashMap<String, String>();
			NamePhoneType.put("Name",
					pref.getString(ContactName + "_" + i, null));
			NamePhoneType.put("Phone",
					pref.getString(ContactPhone + "_" + i, null));
			NamePhoneType.put(
					"Image",
					pref.getString(ContactImage + "_" + i, null));
			mPeopleList.add(NamePhoneType);
		}
		defaultpath = Uri.parse(pref.getString(DefaultPath, null));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.missedcallsact);
		System.gc();

		missedcallact= this;
		
		get(getApplicationContext());

		call = findViewById(R.id.call_bt);
		close = findViewById(R.id.close_bt);
		textnumber = findViewById(R.id.contacno);
		textname = findViewById(R.id.contactname);
		imageviewmissed = findViewById(R.id.imagemissed);

		time = findViewById(R.id.time);
		Time mTime = new Time(Time.getCurrentTimezone());
		mTime.setToNow();
		// Time.month is zero-based
		String final_time = mTime.format("%k:%M:%S") + "\n" + mTime.monthDay
				+ "/" + (mTime.month + 1) + "/" + mTime.year;
		time.setText(final_time);

		textnumber.setText(getIntent().getExtras().getString("Missed"));

		// Every entry is checked; with several matches, the last one sets the name and picture.
		for (int i = 0; i < mPeopleList.size(); i++) {
			Map<String, String> NamePhoneType = mPeopleList.get(i);
			String phone = NamePhoneType.get("Phone");
			if (PhoneNumberUtils.compare(
					getIntent().getExtras().getString("Missed"), phone)) {
				Uri imgpath = Uri.parse(NamePhoneType.get("Image"));
				String name = NamePhoneType.get("Name");
				textname.setText(name);
				imageviewmissed.setImageURI(imgpath);
				check_mode = true;
			}

		}
		if(!check_mode){
			imageviewmissed.setImageURI(defaultpath);
		}
		
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});

		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// Builds the dial URI from the number as displayed, trimmed and percent-encoded,
				// so +12 345 becomes tel:%2B12%20345. ACTION_CALL places the call directly instead
				// of opening the dialer.
				callIntent.setData(Uri.parse("tel:"
						+ Uri.encode(textnumber.getText().toString().trim())));
				startActivity(callIntent);

				finish();
			}
		});

	}
	
	/**
	 * Left empty so the back key leaves the screen open.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
