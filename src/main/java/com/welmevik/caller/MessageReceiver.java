/*
 * Starts MessageActivity once per message in an incoming SMS broadcast, passing sender and body,
 * when caller ID and message modes are both on.
 */
package com.welmevik.caller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Opens MessageActivity for each message of an incoming SMS.
 */
public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

		// Both default to true, so with no saved settings messages are shown.
		if (prefs.getBoolean("callerid_mode", true) && prefs.getBoolean("message_mode", true)) {
			for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
				Intent i = new Intent(context, MessageActivity.class);
				// A receiver's context isn't an activity, so a new task is needed.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("MsgAddrs", sms.getOriginatingAddress());
				i.putExtra("MsgBody", sms.getMessageBody());
				context.startActivity(i);
			}
		}
	}
}
