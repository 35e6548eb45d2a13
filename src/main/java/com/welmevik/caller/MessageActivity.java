/*
 * Shows a received text message on a full-screen screen with no title bar. onCreate first calls
 * get to load the saved contact list from the app's private preferences. It then matches the
 * sender number from the launching intent against that list: a match shows the contact's name and
 * picture, otherwise the number alone with the stored default picture. The current local time is
 * shown with the message, and the two buttons either close the screen or open the messaging app
 * addressed to the sender.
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

public class MessageActivity  extends Activity {

	Button close, reply;
	TextView msgbody, msgaddrs, time;
	ImageView imagemessage;
	String msg, number;
	Context ctx;

	public ArrayList<Map<String, String>> mPeopleList = new ArrayList<Map<String, String>>();
	public Uri defaultpath;
	public boolean check_mode = false;
	
	/**
	 * Rebuilds mPeopleList from indexed preference keys: a count under contactname_size, then
	 * contactname_i, contactnumber_i and picturepath_i for each i, stored in maps as Name, Phone
	 * and Image. A count of 2 reads indexes 0 and 1, and a missing count gives an empty list.
	 */
	public void get(Context context) {

		String ContactName="contactname";
		String ContactPhone="contactnumber";
		String ContactImage="picturepath";
		String DefaultPath = "defaultpath";
		
		SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		
		int size = pref.getInt(ContactName + "_size", 0);
		mPeopleList.clear();
		mPeopleList = new ArrayList<Map<String, String>>(size);
		for (int i = 0; i < size; i++) {
			Map<String, String> NamePhoneType = new HashMap<String, String>();
			NamePhoneType.put("Name", pref.getString(ContactName + "_" + i, null));
			NamePhoneType.put("Phone", pref.getString(ContactPhone + "_" + i, null));
			NamePhoneType.put("Image", pref.getString(ContactImage + "_" + i, null));
			mPeopleList.add(NamePhoneType);
		} 
		defaultpath = Uri.parse(pref.getString(DefaultPath, null));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		// Window features must be requested before setContentView, so this order has to stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messageact);
	
		msgbody = findViewById(R.id.msg);
		msgaddrs = findViewById(R.id.number);
		time = findViewById(R.id.time);
		close = findViewById(R.id.close_button);
		reply = findViewById(R.id.replyl);
		imagemessage= findViewById(R.id.imagemessage);

		ctx = getApplicationContext();
		
		get(ctx);
		
		// The launching intent is expected to carry the sender under MsgAddrs and the text under
		// MsgBody.
		Bundle extras = getIntent().getExtras();

		number = extras.getString("MsgAddrs");
		msg = extras.getString("MsgBody");
		
		// The loop does not stop at a match, so if several entries match, the last one decides
		// what is shown; check_mode only records that at least one matched.
		for (int i = 0; i < mPeopleList.size(); i++) {
			Map<String, String> NamePhoneType = mPeopleList.get(i);
			String phone = NamePhoneType.get("Phone");
			// PhoneNumberUtils.compare compares the numbers as phone numbers rather than as exact
			// strings, so differently formatted forms of one number can match.
			if (PhoneNumberUtils.compare(number, phone)){
				Uri imgpath = Uri.parse(NamePhoneType.get("Image"));
				String name = NamePhoneType.get("Name");
				// Shows the number followed by the contact name in parentheses, with no space
				// between them.
				msgaddrs.setText(number+"("+name+")");
				msgbody.setText(msg);
				imagemessage.setImageURI(imgpath);
				
				check_mode = true;
			}
		}
		if(!check_mode){
			imagemessage.setImageURI(defaultpath);
			msgaddrs.setText(number);
			msgbody.setText(msg);
		}

		Time mTime = new Time(Time.getCurrentTimezone());
		mTime.setToNow();
		// Time.month is zero-based
		String final_time = mTime.format("%k:%M:%S")+" "+mTime.monthDay+"/"+(mTime.month + 1)+"/"+mTime.year;
		time.setText(final_time);
		
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}

		});
		
		reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Opens the messaging app with the sender as recipient and an empty body, then
				// closes this screen.
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.putExtra("address", number);
				smsIntent.putExtra("sms_body","");
				startActivity(smsIntent);
				finish();
			}

		});
		
	}

	/**
	 * Left empty so the back key does nothing; only the close and reply buttons dismiss this
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		
	}

}
