package com.welmevik.caller;

import android.content.SharedPreferences;

/**
 * The call screen for the number that OutgoingReceiver passes.
 */
public class OutgoingCallsActivity extends IncomingCallsAct {

	@Override
	protected String number(SharedPreferences prefs) {
		return getIntent().getStringExtra("number");
	}
}
