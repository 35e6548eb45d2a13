/*
 * Reacts to an outgoing-call broadcast by opening OutgoingCallsActivity with the dialed number. It
 * does this only when the saved callerid_mode and outgoing_mode settings both allow it, and each
 * defaults to on when it was never saved. The screen is started from a background thread about 600
 * ms later. That thread reads the number from the phonenumber field and uses the receiver's
 * context kept in callContext.
 */
package com.welmevik.caller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class OutgoingReceiver extends BroadcastReceiver {

	public String phonenumber = null;
	Context callContext;

	String calleridModeKey="callerid_mode";

	public Boolean incoming_mode,outgoing_mode;

	@Override
	public void onReceive(Context context, Intent intent) {
		System.gc();
		callContext = context;
		
		SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

		boolean callerid_mode = pref.getBoolean(calleridModeKey, true);
		
		outgoing_mode = pref.getBoolean("outgoing_mode",true);
		
		if(callerid_mode){
			
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			
				// Stored in a field because the launch thread reads it after onReceive has
				// returned.
				phonenumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				
				if(outgoing_mode){
					
					// On Honeycomb and later the call log screen is closed first. Whether that
					// call succeeds or throws, exactly one delayed launch follows, either from the
					// try or from the catch.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						try{
							CallLogAct.calllogact.finish();
							// The thread lets onReceive return at once while the launch waits 600
							// ms.
							Thread background = new Thread(){
					            public void run(){
					                try {
					                    sleep(600);
					                    Intent intent = new Intent(callContext, OutgoingCallsActivity.class);
						                // NEW_TASK is required to start an activity from a
						                // receiver's context, and NO_HISTORY keeps the screen out
						                // of the back stack once the user leaves it.
						                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    			intent.putExtra("number", phonenumber);
						    			callContext.startActivity(intent);
					                } catch (Exception e) {
					                    e.printStackTrace();
					                }
					            }
					        };
					    background.start();
					        
					        
						} catch(Exception e){
							e.printStackTrace();
							Thread background = new Thread(){
						            public void run(){
						                try {
						                    sleep(600);
						                    Intent intent = new Intent(callContext, OutgoingCallsActivity.class);
							                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    			intent.putExtra("number", phonenumber);
							    			callContext.startActivity(intent);
						                } catch (Exception e) {
						                    e.printStackTrace();
						                }
						            }
						        };
						    background.start();
						}
						
					} else {
						// Older versions skip closing the call log and only schedule the delayed
						// launch.
						Thread background = new Thread(){
				            public void run(){
				                try {
				                    sleep(600);
				                    Intent intent = new Intent(callContext, OutgoingCallsActivity.class);
					                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    			intent.putExtra("number", phonenumber);
					    			callContext.startActivity(intent);
				                } catch (Exception e) {
				                    e.printStackTrace();
				                }
				            }
				        };
				    background.start();
						
					}
	
				}

			}
		}

		

	}
}
