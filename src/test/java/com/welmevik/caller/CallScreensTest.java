package com.welmevik.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

	@Before
	public void setUp() throws Exception {
		Device.launchWithAnnAndBob();
	}

	/** The phone enters a call state: listeners already registered hear it, then PHONE_STATE is broadcast. */
	private static void phone(int state, String extraState, String number) {
		TelephonyManager telephony = (TelephonyManager) Device.context().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(state, number);
		Device.context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extraState).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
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

	@Test
	public void ringingOpensTheIncomingScreenWithTheStoredNameAndPicture() throws Exception {
		ring("222");

		Intent started = Device.nextStarted(3000);
		assertEquals(IncomingCallsAct.class.getName(), started.getComponent().getClassName());
		View screen = Robolectric.buildActivity(IncomingCallsAct.class, started).setup().get().getWindow().getDecorView();
		assertEquals("222", Device.text(screen, R.id.contacno));
		assertEquals("Bob", Device.text(screen, R.id.contactname));
		assertEquals(0xFF33AA55, Device.pixel(screen, R.id.imagecall));
	}

	@Test
	public void diallingOpensTheOutgoingScreenWithTheNumberAndName() throws Exception {
		Device.context().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "111"));
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = Device.nextStarted(3000);
		assertEquals("111", started.getStringExtra("number"));
		View screen = Robolectric.buildActivity(OutgoingCallsActivity.class, started).setup().get().getWindow().getDecorView();
		assertEquals("111", Device.text(screen, R.id.contacno));
		assertEquals("Ann", Device.text(screen, R.id.contactname));
	}

	@Test
	public void unansweredRingOpensMissedCallWhoseCallButtonDials() throws Exception {
		ring("222");
		hangUp("222");

		Intent missed = Device.nextStarted(0);
		assertEquals(MissedCallsAct.class.getName(), missed.getComponent().getClassName());
		assertEquals(IncomingCallsAct.class.getName(), Device.nextStarted(3000).getComponent().getClassName());
		MissedCallsAct screen = Robolectric.buildActivity(MissedCallsAct.class, missed).setup().get();
		assertEquals("Bob", Device.text(screen.getWindow().getDecorView(), R.id.contactname));
		screen.findViewById(R.id.call_bt).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:222", call.getDataString());
	}

	@Test
	public void answeredCallOpensTheCallLogOnceNewestFirst() throws Exception {
		Device.addCall("111", "Ann", CallLog.Calls.INCOMING_TYPE, 1000, 42);
		Device.addCall("999", null, CallLog.Calls.MISSED_TYPE, 2000, 0);
		Device.addCall("222", "Bob", CallLog.Calls.OUTGOING_TYPE, 3000, 7);
		ring("111");
		answer("111");
		hangUp("111");

		Intent log = Device.nextStarted(0);
		assertEquals(CallLogAct.class.getName(), log.getComponent().getClassName());
		assertEquals(IncomingCallsAct.class.getName(), Device.nextStarted(3000).getComponent().getClassName());
		assertNull(Device.nextStarted(0));
		CallLogAct screen = Robolectric.buildActivity(CallLogAct.class, log).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview_calllog);
		shadowOf(list).populateItems();
		String[][] rows = { { "Bob", "Outgoing", "7 Sec" }, { "Unknown", "Missed", "0 Sec" }, { "Ann", "Incoming", "42 Sec" } };
		int[] colours = { Color.BLUE, Color.RED, Color.GREEN };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(rows[i][0], Device.text(row, R.id.contact_Title));
			assertEquals(rows[i][1], Device.text(row, R.id.call_type));
			assertEquals(rows[i][2], Device.text(row, R.id.call_dur));
			assertEquals(colours[i], ((TextView) row.findViewById(R.id.call_type)).getCurrentTextColor());
		}

		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Call", dialog.getItems()[0]);
		assertEquals("Message", dialog.getItems()[1]);
		assertEquals("Cancel", dialog.getItems()[2]);
		dialog.clickOnItem(0);
		assertEquals("tel:222", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void callLogModeOffOpensNoCallLog() throws Exception {
		Device.prefs().edit().putBoolean("calllog_mode", false).commit();
		answer("111");
		hangUp("111");

		assertNull(Device.nextStarted(0));
	}

	@Test
	public void callerIdOffOpensNoScreen() throws Exception {
		Device.prefs().edit().putBoolean("callerid_mode", false).commit();
		ring("222");
		hangUp("222");
		Device.context().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "111"));
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(Device.nextStarted(1600));
	}
}
