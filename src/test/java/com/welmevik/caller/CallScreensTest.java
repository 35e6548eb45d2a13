package com.welmevik.caller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens that the receivers open for calls and messages, with Ann (111) and Bob (222, on a picture of bg2) stored. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

	@Before
	public void setUp() throws Exception {
		Device.addContacts("Ann:111", "Bob:222");
		Device.launch();
		Device.prefs().edit().putString("picturepath_1", Device.picture(R.drawable.bg2).toString()).commit();
	}

	private static void broadcast(Intent intent) {
		Device.context().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone enters a call state: listeners already registered hear it, then PHONE_STATE is broadcast. */
	private static void phone(int state, String extraState, String number) {
		shadowOf((TelephonyManager) Device.context().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extraState)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	private static void ring(String number) {
		phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, number);
	}

	private static void answer(String number) {
		phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, number);
	}

	private static void hangUp(String number) {
		phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, number);
	}

	private static void dial(String number) {
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
	}

	/** An SMS_RECEIVED broadcast of GSM SMS-DELIVER PDUs, each from a three-digit sender in 7-bit text. */
	private static void sms(String... senderAndBody) throws Exception {
		byte[][] pdus = new byte[senderAndBody.length / 2][];
		for (int i = 0; i < pdus.length; i++) {
			String sender = senderAndBody[2 * i];
			ByteArrayOutputStream pdu = new ByteArrayOutputStream();
			pdu.writeBytes(new byte[] { 0x00, 0x04, 0x03, (byte) 0x81, (byte) ((sender.charAt(1) - '0') << 4 | (sender.charAt(0) - '0')),
					(byte) (0xF0 | (sender.charAt(2) - '0')), 0x00, 0x00, 0x62, 0x21, 0x71, 0x22, 0x54, 0x00, 0x00 });
			pdu.writeBytes(GsmAlphabet.stringToGsm7BitPacked(senderAndBody[2 * i + 1]));
			pdus[i] = pdu.toByteArray();
		}
		broadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", (Object[]) pdus).putExtra("format", "3gpp"));
	}

	private static View open(Class<? extends Activity> screen, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get().getWindow().getDecorView();
	}

	@Test
	public void ringingOpensTheIncomingScreenWithTheStoredNameAndPicture() throws Exception {
		ring("222");

		View screen = open(IncomingCallsAct.class, Device.nextStarted(3000));
		assertEquals("222", Device.text(screen, R.id.contacno));
		assertEquals("Bob", Device.text(screen, R.id.contactname));
		assertEquals(0xFF33AA55, Device.pixel(screen, R.id.imagecall));
	}

	@Test
	public void diallingOpensTheOutgoingScreenWithTheNumberAndName() throws Exception {
		dial("111");

		View screen = open(OutgoingCallsActivity.class, Device.nextStarted(3000));
		assertEquals("111", Device.text(screen, R.id.contacno));
		assertEquals("Ann", Device.text(screen, R.id.contactname));
	}

	@Test
	public void unansweredRingOpensMissedCallWhoseCallButtonDials() throws Exception {
		ring("222");
		hangUp("222");

		Intent missed = Device.nextStarted(0);
		assertEquals(IncomingCallsAct.class.getName(), Device.nextStarted(3000).getComponent().getClassName());
		View screen = open(MissedCallsAct.class, missed);
		assertEquals("Bob", Device.text(screen, R.id.contactname));
		screen.findViewById(R.id.call_bt).performClick();
		Intent call = Device.nextStarted(0);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:222", call.getDataString());
	}

	@Test
	public void answeredCallOpensTheCallLogOnceNewestFirst() throws Exception {
		int[] types = { Calls.INCOMING_TYPE, Calls.OUTGOING_TYPE, Calls.MISSED_TYPE };
		for (int i = 0; i < types.length; i++) {
			ContentValues call = new ContentValues();
			call.put(Calls.NUMBER, "11" + i);
			call.put(Calls.TYPE, types[i]);
			call.put(Calls.DATE, 1000 * i);
			call.put(Calls.DURATION, 7 * i);
			Device.context().getContentResolver().insert(Calls.CONTENT_URI, call);
		}
		ring("111");
		answer("111");
		hangUp("111");

		Intent log = Device.nextStarted(0);
		assertEquals(IncomingCallsAct.class.getName(), Device.nextStarted(3000).getComponent().getClassName());
		assertNull(Device.nextStarted(0));
		ListView list = (ListView) open(CallLogAct.class, log).findViewById(R.id.listview_calllog);
		shadowOf(list).populateItems();
		String[] rows = { "Missed 14 Sec", "Outgoing 7 Sec", "Incoming 0 Sec" };
		int[] colours = { Color.RED, Color.BLUE, Color.GREEN };
		for (int i = 0; i < rows.length; i++) {
			TextView type = (TextView) list.getChildAt(i).findViewById(R.id.call_type);
			assertEquals(rows[i], type.getText() + " " + Device.text(list.getChildAt(i), R.id.call_dur));
			assertEquals(colours[i], type.getCurrentTextColor());
		}

		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "Call", "Message", "Cancel" }, dialog.getItems());
		dialog.clickOnItem(0);
		assertEquals("tel:112", Device.nextStarted(0).getDataString());
	}

	@Test
	public void eachMessageOpensTheMessageScreenAndReplyAddressesTheSender() throws Exception {
		sms("222", "See you at noon", "999", "Who is this");

		// The latest start comes out first.
		View unknown = open(MessageActivity.class, Device.nextStarted(0));
		assertEquals("999", Device.text(unknown, R.id.number));
		assertEquals("Who is this", Device.text(unknown, R.id.msg));
		View known = open(MessageActivity.class, Device.nextStarted(0));
		assertEquals("222(Bob)", Device.text(known, R.id.number));
		assertEquals("See you at noon", Device.text(known, R.id.msg));
		assertEquals(0xFF33AA55, Device.pixel(known, R.id.imagemessage));

		known.findViewById(R.id.replyl).performClick();
		Intent reply = Device.nextStarted(0);
		assertEquals("vnd.android-dir/mms-sms", reply.getType());
		assertEquals("222", reply.getStringExtra("address"));
	}

	@Test
	public void switchedOffModesOpenNoScreen() throws Exception {
		Device.prefs().edit().putBoolean("callerid_mode", false).commit();
		ring("222");
		hangUp("222");
		dial("111");
		sms("222", "Hello");
		assertNull(Device.nextStarted(1600));

		Device.prefs().edit().putBoolean("callerid_mode", true).putBoolean("calllog_mode", false).putBoolean("message_mode", false).commit();
		answer("111");
		hangUp("111");
		sms("222", "Hello");
		assertNull(Device.nextStarted(0));
	}
}
