package com.welmevik.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

	@Before
	public void setUp() throws Exception {
		Device.launchWithAnnAndBob();
	}

	/** A GSM SMS-DELIVER PDU from a three-digit sender, with no service centre, in 7-bit text. */
	private static byte[] pdu(String sender, String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.writeBytes(new byte[] { 0x00, 0x04, 0x03, (byte) 0x81 });
		pdu.write((sender.charAt(1) - '0') << 4 | (sender.charAt(0) - '0'));
		pdu.write(0xF0 | (sender.charAt(2) - '0'));
		pdu.writeBytes(new byte[] { 0x00, 0x00, 0x62, 0x21, 0x71, 0x22, 0x54, 0x00, 0x00 });
		pdu.writeBytes(GsmAlphabet.stringToGsm7BitPacked(body));
		return pdu.toByteArray();
	}

	private static void receive(byte[]... pdus) {
		Device.context().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", (Object[]) pdus).putExtra("format", "3gpp"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View open(Intent started) {
		return Robolectric.buildActivity(MessageActivity.class, started).setup().get().getWindow().getDecorView();
	}

	@Test
	public void eachMessageOpensTheMessageScreenAndReplyAddressesTheSender() throws Exception {
		receive(pdu("222", "See you at noon"), pdu("999", "Who is this"));

		// The latest start comes out first.
		View unknown = open(Device.nextStarted(0));
		assertEquals("999", Device.text(unknown, R.id.number));
		assertEquals("Who is this", Device.text(unknown, R.id.msg));
		String defaultpath = Uri.parse(Device.prefs().getString("defaultpath", null)).getPath();
		assertEquals(BitmapFactory.decodeFile(defaultpath).getPixel(0, 0), Device.pixel(unknown, R.id.imagemessage));
		View known = open(Device.nextStarted(0));
		assertEquals("222(Bob)", Device.text(known, R.id.number));
		assertEquals("See you at noon", Device.text(known, R.id.msg));
		assertEquals(0xFF33AA55, Device.pixel(known, R.id.imagemessage));

		known.findViewById(R.id.replyl).performClick();
		Intent reply = Device.nextStarted(0);
		assertEquals("vnd.android-dir/mms-sms", reply.getType());
		assertEquals("222", reply.getStringExtra("address"));
	}

	@Test
	public void messageModeOrCallerIdOffOpensNothing() throws Exception {
		Device.prefs().edit().putBoolean("message_mode", false).commit();
		receive(pdu("222", "Hello"));
		assertNull(Device.nextStarted(0));

		Device.prefs().edit().putBoolean("message_mode", true).putBoolean("callerid_mode", false).commit();
		receive(pdu("222", "Hello"));
		assertNull(Device.nextStarted(0));
	}
}
