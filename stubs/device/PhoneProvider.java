/*
 * Stand-in for the phone's contacts (com.android.contacts: contacts, data/phones) and call log
 * (call_log: calls) providers: it keeps what is inserted in SQLite and answers queries from it.
 * Register it once for each authority.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class PhoneProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, date INTEGER, duration INTEGER, name TEXT)");
		return true;
	}

	// The table is the last path segment. As on the device, clauses may name only its columns, and
	// a limit comes as the "limit" parameter.
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(uri.getLastPathSegment());
		Map<String, String> columns = new HashMap<>();
		try (Cursor table = db.query(uri.getLastPathSegment(), null, null, null, null, null, null)) {
			for (String column : table.getColumnNames()) {
				columns.put(column, column);
			}
		}
		builder.setProjectionMap(columns);
		builder.setStrictGrammar(true);
		return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder, uri.getQueryParameter("limit"));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(uri.getLastPathSegment(), null, values);
		if (uri.getLastPathSegment().equals("phones")) {
			db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?", new Object[] { values.get("contact_id") });
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
