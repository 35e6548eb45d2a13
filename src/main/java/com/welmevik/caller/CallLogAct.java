/*
 * Shows up to 75 recent call-log entries as a list and, when one is tapped, offers to call or text
 * its number. onCreate runs calllog(), which queries the call log at once on the calling thread
 * and fills mCalllog with one map per call, keyed Name, Phone, Duration, Type and Time. It then
 * runs init(), which loads saved contacts and a default image URI from shared preferences.
 * MyAdapter reads both lists to draw each row. The loader callbacks and populateCalllist also
 * replace mCalllog, and the static calllogact field holds the latest instance so
 * IncomingcallReceiver can close it when a call rings.
 */
package com.welmevik.caller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class CallLogAct extends Activity implements LoaderCallbacks<Cursor>{
	/**
	 * Holds the row most recently inflated by getView, which reassigns it on every call and
	 * returns it.
	 */
	public View vi;
	/**
	 * The adapter and selectAction both index this list by list position, so it must stay in step
	 * with what the ListView shows; each loader replaces it with a new list rather than editing
	 * it.
	 */
	ArrayList<Map<String, String>> mCalllog = new ArrayList<Map<String, String>>();
	ListView list_calllog;
	private ListView list;
	/**
	 * Saved contacts with Name, Phone and Image keys, used only to match a call's cached name to a
	 * thumbnail URI.
	 */
	private ArrayList<Map<String, String>> mcontactList = new ArrayList<Map<String, String>>();
	/**
	 * Written by the item click listener just before selectAction reads it.
	 */
	int clickposition;
	Cursor cursor;
	/**
	 * Set in onCreate to the newest instance; IncomingcallReceiver calls finish on it when the
	 * phone starts ringing.
	 */
	public static Activity calllogact;
	/**
	 * Image shown for calls with no cached name and in the row fallback path.
	 */
	Uri defaultpath;
	private static final String TAG = "one";
	private static final int URL_LOADER = 1;


	/**
	 * Keys are a prefix plus an index. For example, with contactname_size = 2 it reads
	 * contactname_0, contactnumber_0 and picturepath_0, then the _1 keys; any missing key gives a
	 * null value in that map.
	 */
	public void init (Context context){
		String ContactName="contactname";
		String ContactPhone="contactnumber";
		String ContactImage="picturepath";
		String DefaultPath="defaultpath";
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		int size = prefs.getInt(ContactName+"_"+"size", 0);
		mcontactList.clear();
		mcontactList= new ArrayList<Map<String, String>>(size); 
		for(int i = 0; i < size; i++)
		{
			Map<String, String> NamePhoneType = new HashMap<String, String>();
			NamePhoneType.put("Name", prefs.getString(ContactName+"_"+i, null));
			NamePhoneType.put("Phone", prefs.getString(ContactPhone+"_"+i, null));
			NamePhoneType.put("Image", prefs.getString(ContactImage+"_"+i, null));
			mcontactList.add(NamePhoneType);
		}

		// The fallback image URI comes from the "defaultpath" preference.
		defaultpath=Uri.parse(prefs.getString(DefaultPath, null));
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllogact);
		calllogact=this;
		list = findViewById(R.id.listview_calllog);
		// every time activity is called calllog method is run and
		// new array list for items is created 
		calllog();
		// Both calllog and init must run before setAdapter, because getView reads mCalllog,
		// mcontactList and defaultpath.
		init(getApplicationContext());
		list.setAdapter(new MyAdapter(getApplicationContext()));

		list.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				clickposition=position;
				selectAction();
			}

		});
	}
	private  void selectAction()
	{
		// The number is read when the dialog is built and captured by the click listener below.
		String num=mCalllog.get(clickposition).get("Phone");
		final CharSequence[] options = { "Call", "Message","Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Function...!");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Each choice is matched by its label text, so renaming an option means changing
				// these comparisons too.
				if (options[item].equals("Call")) 
				{
					// ACTION_CALL dials straight away instead of opening the dialer, and needs the
					// CALL_PHONE permission; finish then closes the log screen.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					
					// Uri.encode escapes characters such as # so they survive inside the tel: URI.
					callIntent.setData(Uri.parse("tel:" + Uri.encode( num)));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(callIntent);
					finish();
				}
				else if (options[item].equals("Message")) 
				{
					Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW); 
					// The "address" extra pre-fills the recipient with the tapped number, and the
					// message body starts empty.
					smsIntent.setType("vnd.android-dir/mms-sms"); 
					smsIntent.putExtra("address",num); 
					smsIntent .putExtra("sms_body",""); 
					startActivity(smsIntent);
					finish();
				}
				else if (options[item].equals("Cancel")) {
					dialog.dismiss();
				}}});builder.show();}
	



	@Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
        // Only URL_LOADER (1) builds a CursorLoader; any other id falls through and returns null.
        Log.d(TAG, "onCreateLoader() >> loaderID : " + loaderID);

        String[] projection = { CallLog.Calls._ID,CallLog.Calls._ID, CallLog.Calls.NUMBER, 
        CallLog.Calls.CACHED_NAME,CallLog.Calls.DATE };

        // The "limit" parameter caps the result at 75 rows; newer platforms refuse a limit in the
        // sort order.
        String orderBy = CallLog.Calls.DEFAULT_SORT_ORDER;

        CursorLoader cursor = null;

            switch (loaderID) {
                case URL_LOADER:
                    // Returns a new CursorLoader
                    cursor = new CursorLoader(
                            this,   // Parent activity context
                            CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY, "75").build(),        // Table to query
                            null,     // Projection to return
                            null,            // No selection clause
                            null,            // No selection arguments
                            orderBy             // Default sort order
                    );
                    break;
                default:
                    break;
            }
        return cursor;
	}

	@Override
	public void onLoadFinished(
			Loader<Cursor> loader, 
			Cursor managedCursor) {
		// Parses rows the same way as calllog(): it replaces mCalllog and closes the cursor when
		// done.
		Log.d(TAG, "onLoadFinished()");
		
		
		mCalllog = new ArrayList<Map<String, String>>();
		mCalllog.clear();

		int number = managedCursor.getColumnIndex( CallLog.Calls.NUMBER ); 
		int type = managedCursor.getColumnIndex( CallLog.Calls.TYPE );
		int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
		int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
		while ( managedCursor.moveToNext() ) {
			// CACHED_NAME is null when the number was not matched to a contact, and the adapter
			// then shows "Unknown".
			String phName=managedCursor.getString(managedCursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
			String phNumber = managedCursor.getString( number );
			String callType = managedCursor.getString( type );
			String callDate = managedCursor.getString( date );
			// DATE holds epoch milliseconds; Date's toString turns it into the local-time text
			// stored under Time.
			Date callDayTime = new Date(Long.valueOf(callDate));
			String callDuration = managedCursor.getString( duration );
			String dir = null;
			int callTypeCode = Integer.parseInt( callType );
			// Any code other than outgoing, incoming or missed leaves dir null, and the adapter
			// then colours that row green.
			switch( callTypeCode ) {
			case CallLog.Calls.OUTGOING_TYPE:
				dir = "Outgoing";
				break;
			case CallLog.Calls.INCOMING_TYPE:
				dir = "Incoming";
				break;
			case CallLog.Calls.MISSED_TYPE:
				dir = "Missed";
				break;}
			Map<String, String> contactMap=new HashMap<String, String>();
			contactMap.put("Name", phName);
			contactMap.put("Phone", phNumber);
			// DURATION is in seconds, so a 42-second call is stored as "42 Sec".
			contactMap.put("Duration", callDuration+" "+"Sec");
			contactMap.put("Type", dir);
			contactMap.put("Time", callDayTime+"");
			mCalllog.add(contactMap);}
		managedCursor.close();
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.d(TAG, "onLoaderReset()");
	}




	/**
	 * Queries the provider on the calling thread, capped at 75 rows in the default sort order
	 * (newest first). It builds the same map per row as onLoadFinished and closes the cursor.
	 */
	public void calllog() {
		mCalllog = new ArrayList<Map<String, String>>();
		mCalllog.clear();
		Uri calls = CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY, "75").build();
		String orderBy = CallLog.Calls.DEFAULT_SORT_ORDER;
		Cursor managedCursor = this.getContentResolver().query(
				calls,null, null,null, orderBy);

		int number = managedCursor.getColumnIndex( CallLog.Calls.NUMBER ); 
		int type = managedCursor.getColumnIndex( CallLog.Calls.TYPE );
		int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
		int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
		while ( managedCursor.moveToNext() ) {
			String phName=managedCursor.getString(managedCursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
			String phNumber = managedCursor.getString( number );
			String callType = managedCursor.getString( type );
			String callDate = managedCursor.getString( date );
			Date callDayTime = new Date(Long.valueOf(callDate));
			String callDuration = managedCursor.getString( duration );
			String dir = null;
			int callTypeCode = Integer.parseInt( callType );
			switch( callTypeCode ) {
			case CallLog.Calls.OUTGOING_TYPE:
				dir = "Outgoing";
				break;
			case CallLog.Calls.INCOMING_TYPE:
				dir = "Incoming";
				break;
			case CallLog.Calls.MISSED_TYPE:
				dir = "Missed";
				break;}
			Map<String, String> contactMap=new HashMap<String, String>();
			contactMap.put("Name", phName);
			contactMap.put("Phone", phNumber);
			contactMap.put("Duration", callDuration+" "+"Sec");
			contactMap.put("Type", dir);
			contactMap.put("Time", callDayTime+"");
			mCalllog.add(contactMap);}
		managedCursor.close();}



	/**
	 * Fills mCalllog from a query capped at 50 rows, but keeps only Name, Phone and the raw
	 * numeric type string. Because of that, the adapter's "Missed" and "Outgoing" tests never
	 * match and every row shows green, while Duration and Time are absent.
	 */
	public void populateCalllist() {
		mCalllog = new ArrayList<Map<String, String>>();
		mCalllog.clear();
		Uri calls = CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY, "50").build();
		String orderBy = CallLog.Calls.DEFAULT_SORT_ORDER;
		String[] projection = { CallLog.Calls._ID,CallLog.Calls._ID, CallLog.Calls.NUMBER, 
		CallLog.Calls.CACHED_NAME,CallLog.Calls.DATE };
		cursor = this.getContentResolver().query(
				calls,projection, null,null, orderBy);
		int number = cursor.getColumnIndex( CallLog.Calls.NUMBER ); 
		int type = cursor.getColumnIndex( CallLog.Calls.TYPE );
		int date = cursor.getColumnIndex(CallLog.Calls.DATE);
		int duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
		while ( cursor.moveToNext() ) {
			String phoneNumber = cursor.getString( number );
			String phName=cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
			String callType = cursor.getString( type );
			Map<String, String> contactMap=new HashMap<String, String>();
			contactMap.put("Name", phName);
			contactMap.put("Phone", phoneNumber);
			contactMap.put("Type", callType);
			mCalllog.add(contactMap);}
	}


	public void onBackPressed() {
		super.onBackPressed();
		finish();}




	/**
	 * getItem and getItemId return placeholders, so clicks rely on the position alone.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mCalllog.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// inflates a new row view for each call log entry
		public View getView(int position, View convertView, ViewGroup parent) {
			// These three views are declared outside the try so the catch block can write fallback
			// values into them.
			TextView contactname = null;
			TextView callduration=null;
			ImageView imagecalllog=null;
			// A new row is inflated for each call and convertView is ignored.
			try{
				LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				vi=inflater.inflate(R.layout.customcalllogliststyle, null);
				contactname = vi.findViewById(R.id.contact_Title); 
				TextView contactnumber = vi.findViewById(R.id.contact_number); 
				TextView calldate = vi.findViewById(R.id.call_time); 
				TextView calltype= vi.findViewById(R.id.call_type);
				callduration= vi.findViewById(R.id.call_dur);
				imagecalllog = vi.findViewById(R.id.image_calllog);
				Map<String, String> map = mCalllog.get(position);
				String num=map.get("Phone");
				contactnumber.setText(num);
				String time=map.get("Time");
				calldate.setText(time);
				String duration=map.get("Duration");
				String type=map.get("Type");
				calltype.setText(type);
				// Colours the type: Missed is red, Outgoing is blue, and anything else (Incoming
				// or null) is green.
				if("Missed".equals(type)){
					calltype.setTextColor(Color.RED);
				}
				else if("Outgoing".equals(type)){
					calltype.setTextColor(Color.BLUE);
				}
				else {
					calltype.setTextColor(Color.GREEN);
				}
				String name=map.get("Name");
				if(name==null){
					Bitmap thumbnail = ContactsList.getThumbnail(defaultpath, mContext);
					imagecalllog.setImageBitmap(thumbnail);
					name="Unknown";}
				else{
					// Scans every saved contact. Each one whose Name equals the cached name sets
					// the image, so the last match wins, and a failure on one image is printed
					// while the scan goes on. With no match, the image stays as the layout's
					// default.
					for(int i=0;i<mcontactList.size();i++){
						Map<String, String> hmap=mcontactList.get(i);
						if(name.equals(hmap.get("Name"))){
							Uri image=Uri.parse(hmap.get("Image"));
							try {
								Bitmap thumbnail = ContactsList.getThumbnail(image, mContext);
								imagecalllog.setImageBitmap(thumbnail);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}}
				contactname.setText(name);
				callduration.setText(duration);}

			catch(Exception e){
				e.printStackTrace();
				callduration.setText("0"+" "+"Sec");
				contactname.setText("Unknown");
				Bitmap thumbnail = null;
				try {
					thumbnail = ContactsList.getThumbnail(defaultpath, mContext);
					imagecalllog.setImageBitmap(thumbnail);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return vi;}
	}}
