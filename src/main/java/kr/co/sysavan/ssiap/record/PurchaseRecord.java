/*
 * SQLite helper that keeps each item's quantity, state and auth info in a file named
 * ssiap_<table>.db, whose one table has the same name. Each store's subclass picks the name and
 * writes through setItemState or its own updates. Every accessor is synchronized on the record, so
 * one instance serializes its reads and writes.
 */
package kr.co.sysavan.ssiap.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The purchase state of the store's items, kept on the device in the table named by the store.
 */
public class PurchaseRecord extends SQLiteOpenHelper {
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
	public static final int STATE_NONE = 0;
	public static final int STATE_PURCHASED = 1;
	protected final String table;

	public PurchaseRecord(Context context, String table) {
		// Database version 1; raising it runs onUpgrade, which drops every recorded purchase.
		super(context, "ssiap_" + table + ".db", null, 1);
		this.table = table;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + table + " (item_id TEXT PRIMARY KEY, quantity INTEGER, state INTEGER, auth_info TEXT, expires INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + table);
		onCreate(db);
	}

	public synchronized void setItemState(String itemId, int quantity, int state) {
		ContentValues values = new ContentValues();
		values.put("quantity", quantity);
		values.put("state", state);
		// Upsert: it updates first and inserts only when no row matched, so an item keeps one row
		// under its primary key. The auth_info and expires of an existing row are left as they
		// are.
		if (getWritableDatabase().update(table, values, "item_id = ?", new String[] {itemId}) == 0) {
			values.put("item_id", itemId);
			getWritableDatabase().insert(table, null, values);
		}
	}

	public synchronized int getItemState(String itemId) {
		try (Cursor c = getReadableDatabase().rawQuery("SELECT state FROM " + table + " WHERE item_id = ?", new String[] {itemId})) {
			// An item never recorded reads as STATE_NONE.
			return c.moveToFirst() ? c.getInt(0) : STATE_NONE;
		}
	}

	/** Items in any state but STATE_NONE. */
	public synchronized Set<String> getPurchasedIds() {
		Set<String> ids = new LinkedHashSet<String>();
		try (Cursor c = getReadableDatabase().rawQuery("SELECT item_id FROM " + table + " WHERE state <> ?", new String[] {String.valueOf(STATE_NONE)})) {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
		}
		return ids;
	}
}
