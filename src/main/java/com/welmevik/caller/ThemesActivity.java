/*
 * Wires four theme image views. A tap compresses the shown bitmap to JPEG over the file that the
 * "defaultpath" URI names, then closes the screen, so later screens that load that path show the
 * chosen theme.
 */
package com.welmevik.caller;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;

/**
 * Choosing a bundled background writes it over the default picture file.
 */
public class ThemesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.themesact);

		for (int theme : new int[] { R.id.theme1, R.id.theme2, R.id.theme3, R.id.theme4 }) {
			findViewById(theme).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
					Bitmap bitm = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
					// getPath turns the stored file URI into a path. The stream is closed by
					// try-with-resources, and any failure is printed while finish still runs.
					try (FileOutputStream out = new FileOutputStream(Uri.parse(prefs.getString("defaultpath", null)).getPath())) {
						bitm.compress(Bitmap.CompressFormat.JPEG, 90, out);
					} catch (Exception e) {
						e.printStackTrace();
					}
					finish();
				}
			});
		}
	}
}
