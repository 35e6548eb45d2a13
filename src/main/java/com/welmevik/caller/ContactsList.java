/*
 * Lists the phone book saved in the app's preferences, one row per stored entry, and lets the user
 * give an entry a gallery picture. A row click keeps its index and starts the image picker.
 * onActivityResult saves the returned URI under "picturepath_" plus that index and redraws the
 * list. The adapter reads every row's fields from the same keys.
 */
package com.welmevik.caller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lists the stored phone book. Choosing an entry opens the image picker for its picture.
 */
public class ContactsList extends Activity {
	/**
	 * Request code matched in onActivityResult, which ignores results for any other code.
	 */
	private static final int SELECT_PICTURE = 1;
	private static final int THUMBNAIL_SIZE = 96;
	SharedPreferences prefs;
	ListView list;
	/**
	 * The picker's result carries no row index, so the clicked one is kept here until
	 * onActivityResult.
	 */
	int clickposition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactslist);
		prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		list = findViewById(R.id.listview_contacts);
		list.setAdapter(new MyAdapter());

		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				clickposition = position;
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, SELECT_PICTURE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
			// Only that entry's key changes: row 1, for example, writes picturepath_1. A cancelled
			// pick never gets here.
			prefs.edit().putString("picturepath_" + clickposition, data.getData().toString()).commit();
			((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		}
	}

	// Decodes the picture at uri, its longer side scaled down near THUMBNAIL_SIZE.
	public static Bitmap getThumbnail(Uri uri, Context context) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size into outWidth and outHeight. It uses up the stream,
		// so a new one is opened.
		options.inJustDecodeBounds = true;
		InputStream input = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(input, null, options);
		input.close();

		options.inJustDecodeBounds = false;
		// For example, 1000x600 gives 1000/96 = 10 by integer division, while an 80x60 picture
		// gives 0, raised to 1 so it decodes at full size.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
		input = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		input.close();
		return bitmap;
	}

	public class MyAdapter extends BaseAdapter {

		public int getCount() {
			return prefs.getInt("contactname_size", 0);
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = getLayoutInflater().inflate(R.layout.customcalllogliststyle, null);
			((TextView) vi.findViewById(R.id.contact_Title)).setText(prefs.getString("contactname_" + position, null));
			((TextView) vi.findViewById(R.id.contact_number)).setText(prefs.getString("contactnumber_" + position, null));
			// If the picture can't be opened or decoded, the error is printed and the row keeps
			// its text and the layout's image.
			try {
				Uri image = Uri.parse(prefs.getString("picturepath_" + position, null));
				((ImageView) vi.findViewById(R.id.image_calllog)).setImageBitmap(getThumbnail(image, ContactsList.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return vi;
		}
	}
}
