package com.welmevik.caller;

import android.content.SharedPreferences;

/**
 * The incoming call screen for a dialled number, which OutgoingReceiver passes as extra "number".
 */
public class OutgoingCallsActivity extends IncomingCallsAct {

	@Override
	protected String number(SharedPreferences prefs) {
		return getIntent().getStringExtra("number");
	}
}
