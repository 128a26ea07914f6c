/*
 * A ContentProvider that keeps each inserted ContentValues in a list. On delete, it removes every
 * row whose "_data" equals the first selection argument; the selection text itself is not read.
 */
package doublea.mobile.kunna.camlocator;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore for the tests: keeps the rows the app registers and deletes them by
 * "_data", the file path (Robolectric's own media provider refuses "_data").
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * Rows in insertion order; insert and delete are synchronized on the provider.
     */
    final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // The id is the list size after adding, so the first row gets 1.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        rows.removeIf(row -> selectionArgs[0].equals(row.getAsString("_data")));
        // The count of removed rows; duplicate paths are all removed at once.
        return before - rows.size();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
