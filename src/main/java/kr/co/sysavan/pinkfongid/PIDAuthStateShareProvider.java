/*
 * Keeps the sign-in values in two preference files. The static helpers reach a shared copy through
 * the content resolver, at an authority built from the calling app's package name, and read or
 * write a local copy in this process directly. The provider's query, insert, update and delete all
 * work on the shared preference file, and every write replaces the whole set rather than merging
 * into it. Values cross the cursor as key/value rows: longs stay numbers, and everything else
 * becomes a string.
 */
package kr.co.sysavan.pinkfongid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

/**
 * Shares the sign-in state (refresh token, user id, email and the time it was last written)
 * between apps through this content provider; each app keeps its local copy in preferences.
 */
public class PIDAuthStateShareProvider extends ContentProvider {
    /**
     * The shared copy lives in this file, behind the provider; the local copy's file is opened
     * straight from the caller's context.
     */
    private static final String SHARED_PREFS = "PIDAuthStateShared";
    private static final String LOCAL_PREFS = "PIDAuthStateLocal";
    /**
     * Because each write clears the file, this timestamp survives a putSharedValues only when
     * updateTime is set or the caller's values already carry it.
     */
    private static final String UPDATE_TIME = "__UPDATE_TIME__";

    private static Uri uri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".pidauthstate/values");
    }

    /**
     * Longs stay Long, and any other stored type, such as an int or a boolean, becomes its text,
     * so a boolean true comes back as the string "true".
     */
    private static ContentValues read(SharedPreferences prefs) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof Long) {
                values.put(entry.getKey(), (Long) entry.getValue());
            } else {
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return values;
    }

    private static void write(SharedPreferences prefs, ContentValues values) {
        // Starting from clear() makes this a full replacement: a key missing from values is
        // removed, and a null value is dropped rather than stored.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            // Integers are widened so that reading them back yields a Long; an Integer 5 is
            // stored, and returned, as 5L.
            if (value instanceof Long || value instanceof Integer) {
                editor.putLong(key, ((Number) value).longValue());
            } else if (value != null) {
                editor.putString(key, value.toString());
            }
        }
        // commit() writes synchronously, so a query right after an insert sees the new values.
        editor.commit();
    }

    /** The shared copy; empty when nothing was shared yet. */
    public static ContentValues getSharedValues(Context context) {
        ContentValues values = new ContentValues();
        // A null cursor leaves the result empty; try-with-resources skips closing a null resource.
        try (Cursor cursor = context.getContentResolver().query(uri(context), null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Column 1 holds the value: the provider puts Longs there, which report as
                // integers, and everything else as text.
                if (cursor.getType(1) == Cursor.FIELD_TYPE_INTEGER) {
                    values.put(cursor.getString(0), cursor.getLong(1));
                } else {
                    values.put(cursor.getString(0), cursor.getString(1));
                }
            }
        }
        return values;
    }

    /** Replaces the shared copy; with updateTime it is stamped as the newest. */
    public static void putSharedValues(Context context, ContentValues values, boolean updateTime) {
        // Copied so that adding the timestamp does not change the caller's values.
        ContentValues copy = new ContentValues(values);
        if (updateTime) {
            copy.put(UPDATE_TIME, System.currentTimeMillis());
        }
        // Goes to this provider's insert, which replaces the stored set as a whole.
        context.getContentResolver().insert(uri(context), copy);
    }

    public static ContentValues getLocalValues(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_PREFS, Context.MODE_PRIVATE);
        // Unlike the shared copy, an empty local store gives null rather than empty values.
        return prefs.getAll().isEmpty() ? null : read(prefs);
    }

    public static void putLocalValues(Context context, ContentValues values) {
        write(context.getSharedPreferences(LOCAL_PREFS, Context.MODE_PRIVATE), values);
    }

    public static String getSharedValue(Context context, String key, String defaultValue) {
        // A long stored under key comes back as its decimal text.
        String value = getSharedValues(context).getAsString(key);
        return value == null ? defaultValue : value;
    }

    public static long getSharedValue(Context context, String key, long defaultValue) {
        Long value = getSharedValues(context).getAsLong(key);
        return value == null ? defaultValue : value;
    }

    private SharedPreferences shared() {
        return getContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Nothing needs setting up, because shared() opens the preference file on each access.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored, and every stored key becomes one row.
        MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
        ContentValues values = read(shared());
        for (String key : values.keySet()) {
            cursor.addRow(new Object[] {key, values.get(key)});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        write(shared(), values);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        write(shared(), values);
        // Behaves as insert does; the count returned is the number of values written, not the
        // number of rows changed.
        return values.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Clears the whole shared store regardless of selection, yet reports 0 rows deleted.
        write(shared(), new ContentValues());
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
