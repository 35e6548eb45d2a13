package com.welmevik.caller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

	@Test
	public void chosenBackgroundReplacesTheDefaultPictureForUnknownCallers() throws Exception {
		MainActivity main = Device.launchWithAnnAndBob();
		main.findViewById(R.id.themes).performClick();
		ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		themes.findViewById(R.id.theme3).performClick();

		Bitmap saved = BitmapFactory.decodeFile(Uri.parse(Device.prefs().getString("defaultpath", null)).getPath());
		assertEquals(0xFFEE8833, saved.getPixel(0, 0));
		Device.prefs().edit().putString("IncomingNumber", "999").commit();
		IncomingCallsAct call = Robolectric.buildActivity(IncomingCallsAct.class, new Intent()).setup().get();
		assertEquals(0xFFEE8833, Device.pixel(call.getWindow().getDecorView(), R.id.imagecall));
	}
}
