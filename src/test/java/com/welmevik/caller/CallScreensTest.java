/*
 * Checks, under Robolectric, the screens that the app's receivers start for phone-state,
 * outgoing-call and SMS broadcasts. setUp saves Ann 111 and Bob 222 as entries 0 and 1 by
 * launching the main activity, then gives Bob a bundled picture. Each test broadcasts through
 * phone, dial or sms, takes started intents with nextStarted, builds each screen with open and
 * reads its text and top-left pixel.
 */
package com.welmevik.caller;

import static android.telephony.TelephonyManager.*;
import static com.welmevik.caller.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HexFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens that the receivers open. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

	@Before
	public void setUp() throws Exception {
		// The field is static and outlives a test, so it is cleared first.
		IncomingcallReceiver.phoneListener = null;
		addContacts("Ann:111", "Bob:222");
		launch();
		// Set after launch, which saves every entry with the default picture.
		prefs().edit().putString("picturepath_1", "android.resource://com.welmevik.caller/" + R.drawable.bg2).commit();
	}

	private static void broadcast(Intent intent) {
		context().sendBroadcast(intent);
		// Idling the main looper delivers the broadcast before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A registered listener hears the new call state before PHONE_STATE is broadcast. */
	private static void phone(String state, String number) {
		// The list position is the TelephonyManager call-state code: IDLE 0, RINGING 1, OFFHOOK 2.
		int code = Arrays.asList(EXTRA_STATE_IDLE, EXTRA_STATE_RINGING, EXTRA_STATE_OFFHOOK).indexOf(state);
		shadowOf(context().getSystemService(TelephonyManager.class)).setCallState(code, number);
		broadcast(new Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, state).putExtra(EXTRA_INCOMING_NUMBER, number));
	}

	private static void dial(String number) {
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
	}

	/** GSM SMS-DELIVER PDUs in 7-bit text: "Hi" from 222 and "Who" from 999. */
	private static final String HI_FROM_BOB = "0004038122F200006221712254000002C834", WHO_FROM_999 = "0004038199F90000622171225400000357F41B";

	private static void sms(String... pdus) {
		// Each hex string becomes one byte array. The array of them goes in as the "pdus" extra,
		// with "3gpp" naming the format to parse.
		Object[] bytes = Arrays.stream(pdus).map(HexFormat.of()::parseHex).toArray();
		broadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", bytes).putExtra("format", "3gpp"));
	}

	private static View open(Class<? extends Activity> screen, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get().getWindow().getDecorView();
	}

	@Test
	public void ringingOpensTheIncomingScreenWithTheStoredNameAndPicture() throws Exception {
		phone(EXTRA_STATE_RINGING, "222");

		View screen = open(IncomingCallsAct.class, nextStarted(3000));
		assertEquals("222 Bob", text(screen, R.id.contacno) + " " + text(screen, R.id.contactname));
		assertEquals(0xFF33AA55, pixel(screen, R.id.imagecall));
	}

	@Test
	public void diallingOpensTheOutgoingScreenWithTheNumberAndName() throws Exception {
		dial("111");

		View screen = open(OutgoingCallsActivity.class, nextStarted(3000));
		assertEquals("111 Ann", text(screen, R.id.contacno) + " " + text(screen, R.id.contactname));
	}

	@Test
	public void unansweredRingOpensMissedCallWhoseCallButtonDials() throws Exception {
		phone(EXTRA_STATE_RINGING, "222");
		// Ringing then idle without off-hook is a missed call. The missed-call screen is taken
		// before the incoming one, which gets up to three seconds.
		phone(EXTRA_STATE_IDLE, "222");

		Intent missed = nextStarted(0);
		open(IncomingCallsAct.class, nextStarted(3000));
		View screen = open(MissedCallsAct.class, missed);
		assertEquals("Bob", text(screen, R.id.contactname));
		screen.findViewById(R.id.call_bt).performClick();
		Intent call = nextStarted(0);
		assertEquals(Intent.ACTION_CALL + " tel:222", call.getAction() + " " + call.getDataString());

		// A new ring with no idle must start only the incoming screen, so the earlier missed call
		// isn't reported again.
		phone(EXTRA_STATE_RINGING, "111");
		open(IncomingCallsAct.class, nextStarted(3000));
		assertNull(nextStarted(1600));
	}

	@Test
	public void answeredCallOpensTheCallLogOnceNewestFirst() throws Exception {
		// Inserts calls 110 to 113 with dates 0 to 3000 and durations 0, 7, 14 and 21 s. 113, of
		// BLOCKED type, is the newest.
		int[] types = { Calls.INCOMING_TYPE, Calls.OUTGOING_TYPE, Calls.MISSED_TYPE, Calls.BLOCKED_TYPE };
		for (int i = 0; i < types.length; i++) {
			ContentValues call = new ContentValues();
			call.put(Calls.NUMBER, "11" + i);
			call.put(Calls.TYPE, types[i]);
			call.put(Calls.DATE, 1000 * i);
			call.put(Calls.DURATION, 7 * i);
			context().getContentResolver().insert(Calls.CONTENT_URI, call);
		}
		phone(EXTRA_STATE_RINGING, "111");
		phone(EXTRA_STATE_OFFHOOK, "111");
		// Ring, off-hook, idle is an answered call, which opens the call log. The null check after
		// the incoming screen shows it opens only once.
		phone(EXTRA_STATE_IDLE, "111");

		Intent log = nextStarted(0);
		open(IncomingCallsAct.class, nextStarted(3000));
		assertNull(nextStarted(0));
		ListView list = (ListView) open(CallLogAct.class, log).findViewById(R.id.listview_calllog);
		shadowOf(list).populateItems();
		// Newest first: row 0 is 113, blocked, whose type text is empty and colour green; row 3 is
		// 110, incoming, 0 s.
		String[] rows = { " 21 Sec", "Missed 14 Sec", "Outgoing 7 Sec", "Incoming 0 Sec" };
		int[] colours = { Color.GREEN, Color.RED, Color.BLUE, Color.GREEN };
		for (int i = 0; i < rows.length; i++) {
			TextView type = (TextView) list.getChildAt(i).findViewById(R.id.call_type);
			assertEquals(rows[i], type.getText() + " " + text(list.getChildAt(i), R.id.call_dur));
			assertEquals(colours[i], type.getCurrentTextColor());
		}

		// Tapping row 0 offers Call, Message and Cancel, and Call dials its number, 113.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "Call", "Message", "Cancel" }, dialog.getItems());
		dialog.clickOnItem(0);
		assertEquals("tel:113", nextStarted(0).getDataString());
	}

	@Test
	public void eachMessageOpensTheMessageScreenAndReplyAddressesTheSender() throws Exception {
		sms(HI_FROM_BOB, WHO_FROM_999);

		// The latest start comes out first.
		View unknown = open(MessageActivity.class, nextStarted(0));
		assertEquals("999 Who", text(unknown, R.id.number) + " " + text(unknown, R.id.msg));
		View known = open(MessageActivity.class, nextStarted(0));
		// A stored sender shows as number with name in brackets and gets the entry's picture. 999
		// matches no entry, so it shows the number alone.
		assertEquals("222(Bob) Hi", text(known, R.id.number) + " " + text(known, R.id.msg));
		assertEquals(0xFF33AA55, pixel(known, R.id.imagemessage));

		known.findViewById(R.id.replyl).performClick();
		Intent reply = nextStarted(0);
		assertEquals("vnd.android-dir/mms-sms 222", reply.getType() + " " + reply.getStringExtra("address"));
	}

	@Test
	public void switchedOffModesOpenNoScreen() throws Exception {
		prefs().edit().putBoolean("callerid_mode", false).commit();
		phone(EXTRA_STATE_RINGING, "222");
		phone(EXTRA_STATE_IDLE, "222");
		dial("111");
		sms(HI_FROM_BOB);
		// With caller ID off, no ring, idle, dial or message starts a screen within 1.6 s.
		assertNull(nextStarted(1600));

		prefs().edit().putBoolean("callerid_mode", true).putBoolean("calllog_mode", false).putBoolean("message_mode", false).commit();
		phone(EXTRA_STATE_OFFHOOK, "111");
		phone(EXTRA_STATE_IDLE, "111");
		sms(HI_FROM_BOB);
		// With caller ID on but call log and message modes off, an answered call's idle and a
		// message start nothing.
		assertNull(nextStarted(0));
	}
}
