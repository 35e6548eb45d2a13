/*
 * Reacts to each phone-state broadcast. When the callerid_mode and incoming_mode preferences are
 * both true (each defaults to true), it registers one static CallerIdListener with
 * TelephonyManager and saves the broadcast's incoming number under IncomingNumber. The listener
 * then follows call-state changes. On ringing, it finishes the open CallLogAct and, after a 750 ms
 * pause on a background thread, opens IncomingCallsAct. On return to idle, it opens MissedCallsAct
 * if the previous state was ringing, or CallLogAct if it was off-hook and calllog_mode is set. The
 * static lastState carries the previous state from one callback to the next.
 */
package com.welmevik.caller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class IncomingcallReceiver extends BroadcastReceiver{

	/**
	 * Static, so one listener outlives the receiver objects; with the null check below, only the
	 * first qualifying broadcast registers it.
	 */
	public static CallerIdListener phoneListener=null;
	public TelephonyManager telephony=null;
	public String calleridModeKey="callerid_mode";
	public Boolean incoming_mode;
	// The call state before the current one.
	private static int lastState = TelephonyManager.CALL_STATE_IDLE;

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

		boolean caller_mode=prefs.getBoolean(calleridModeKey, true);
		incoming_mode = prefs.getBoolean("incoming_mode", true);

		if(caller_mode&&incoming_mode){
			//register our listener once: it hears every later call
			telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (phoneListener == null) {
				phoneListener = new CallerIdListener(context);
				telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}

			Bundle bundle=intent.getExtras();

			SharedPreferences.Editor ed=prefs.edit();
			ed.remove("IncomingNumber");
			String number=bundle.getString("incoming_number");
			ed.putString("IncomingNumber",number);										
			// commit writes synchronously, so the listener finds the number when the call goes
			// idle and builds the missed-call intent.
			ed.commit();
			Log.d("PhoneStateReceiver::onReceive", "set PhoneStateListener");
		}
	}

	private class CallerIdListener extends  PhoneStateListener {
		private Context context = null;
		private boolean incoming_mode;
		private boolean caller_mode;
		private boolean outgoing_mode;

		private CallerIdListener(Context c) {
			Log.i("CallRecorder", "PhoneListener constructor");
			context = c;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.d("CallRecorder", "PhoneListener::onCallStateChanged state:"+state+" incomingNumber:"+ incomingNumber);
			SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			// Preferences are read again on every state change, so toggling a mode takes effect
			// without registering again.
			incoming_mode = prefs.getBoolean("incoming_mode", true);//set to incoming mode by default.
			caller_mode=prefs.getBoolean("callerid_mode", true);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Log.d("CallRecorder", "CALL_STATE_IDLE");
				Intent end = null;
				// Ringing followed by idle means the call was not answered, so the missed screen
				// gets the stored number. Off-hook followed by idle means a call ended, so the
				// call log opens if calllog_mode is on. Idle followed by idle starts nothing.
				if (lastState == TelephonyManager.CALL_STATE_RINGING) {
					end = new Intent(context, MissedCallsAct.class);
					end.putExtra("Missed", prefs.getString("IncomingNumber", null));
				} else if (lastState == TelephonyManager.CALL_STATE_OFFHOOK && prefs.getBoolean("calllog_mode", true)) {
					end = new Intent(context, CallLogAct.class);
				}
				if (caller_mode && incoming_mode && end != null) {
					end.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(end);
				}
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				Log.d("CallRecorder", "CALL_STATE_RINGING");
				if(caller_mode&&incoming_mode){
					// If finish throws, for example because no CallLogAct exists yet and the
					// static is null, the first retry fails the same way and the innermost attempt
					// launches the screen without finishing.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{new Thread (){
						public void run() {
							try {
								CallLogAct.calllogact.finish();
								Thread.sleep(750);
								Intent i = new Intent(context, IncomingCallsAct.class);
								// NO_HISTORY keeps the incoming screen off the back stack;
								// NEW_TASK is needed because the launch comes from a non-activity
								// context.
								i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);}
							catch (Exception e){
								try{
									e.printStackTrace();
									CallLogAct.calllogact.finish();
									Thread.sleep(750);
									Intent i = new Intent(context, IncomingCallsAct.class);
									i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(i);}
								catch (Exception e1){
									e1.printStackTrace();
									try{
										Thread.sleep(750);
										Intent i = new Intent(context, IncomingCallsAct.class);
										i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(i);}
									catch (Exception e2){
										e2.printStackTrace();
									}}	}}}.start();}
					else{
						new Thread (){
							public void run() {
								try {
									Thread.sleep(750);
									Intent i = new Intent(context, IncomingCallsAct.class);
									i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(i);}
								catch (Exception e){
									try{
										Intent i = new Intent(context, IncomingCallsAct.class);
										i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(i);}
									catch (Exception e1){
										e1.printStackTrace();
									}}	}}.start();}}break;

			// Nothing is started here; only lastState changes, which later lets idle choose the
			// call-log screen.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.d("CallRecorder", "CALL_STATE_OFFHOOK starting recording");

				break;

			}
			// Updated after handling, so the next callback compares against this state.
			lastState = state;
		}
	}

}
