package com.welmevik.caller;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.io.FileOutputStream;

/**
 * Choosing a bundled background writes it over the default picture file.
 */
public class ThemesActivity extends Activity {
	int[] themes = { R.id.theme1, R.id.theme2, R.id.theme3, R.id.theme4 };
	int[] backgrounds = { R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.themesact);

		for (int i = 0; i < themes.length; i++) {
			final int background = backgrounds[i];
			findViewById(themes[i]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
					Bitmap bitm = BitmapFactory.decodeResource(getResources(), background);
					try {
						FileOutputStream out = new FileOutputStream(Uri.parse(prefs.getString("defaultpath", null)).getPath());
						bitm.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					finish();
				}
			});
		}
	}
}
