/*
 * Fills the call screen with the number that number() returns, first with the default picture,
 * then with the name and picture of any stored entry whose number matches. With no match, the name
 * view keeps the layout's text.
 */
package com.welmevik.caller;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Full-screen pop-up for a ringing call: the number, and the stored name and picture.
 */
public class IncomingCallsAct extends Activity {

	/**
	 * OutgoingCallsActivity overrides this to read the "number" extra; here it is the saved
	 * "IncomingNumber".
	 */
	protected String number(SharedPreferences prefs) {
		return prefs.getString("IncomingNumber", null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.callsact);

		SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		String number = number(prefs);
		((TextView) findViewById(R.id.contacno)).setText(number);
		ImageView imageviewcall = findViewById(R.id.imagecall);
		imageviewcall.setImageURI(Uri.parse(prefs.getString("defaultpath", null)));

		int size = prefs.getInt("contactname_size", 0);
		for (int i = 0; i < size; i++) {
			// compare allows differing formats of one number. The loop doesn't stop at a match, so
			// the last matching entry sets the name and picture.
			if (PhoneNumberUtils.compare(number, prefs.getString("contactnumber_" + i, null))) {
				((TextView) findViewById(R.id.contactname)).setText(prefs.getString("contactname_" + i, null));
				imageviewcall.setImageURI(Uri.parse(prefs.getString("picturepath_" + i, null)));
			}
		}

		findViewById(R.id.close_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
