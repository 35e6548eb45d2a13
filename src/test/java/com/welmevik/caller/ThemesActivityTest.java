package com.welmevik.caller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

	@Test
	public void chosenBackgroundReplacesTheDefaultPictureForUnknownCallers() throws Exception {
		Device.setUp();
		Device.addContact("Ann", "111");
		MainActivity main = Device.launch();
		main.findViewById(R.id.themes).performClick();
		ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		themes.findViewById(R.id.theme3).performClick();

		Bitmap saved = BitmapFactory.decodeFile(Uri.parse(Device.prefs().getString("defaultpath", null)).getPath());
		assertEquals(0xFFEE8833, saved.getPixel(0, 0));
		Device.prefs().edit().putString("IncomingNumber", "999").commit();
		IncomingCallsAct call = Robolectric.buildActivity(IncomingCallsAct.class, new Intent()).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) call.findViewById(R.id.imagecall)).getDrawable()).getBitmap();
		assertEquals(0xFFEE8833, shown.getPixel(0, 0));
	}
}
