/*
 * Both tables hold text columns filled field for field from UserData and ImageData. Every read
 * orders by the autoincrement id, so lists come back in insert order. Each call opens the helper's
 * database through getReadableDatabase or getWritableDatabase and writes straight through, one
 * statement at a time. Check-in rows are found again for deletion by their ImageName.
 */
package doublea.mobile.kunna.camlocator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's SQLite store: the template list fetched from the service (UserData rows, laid out as
 * TemplateCommentActivity.GetData fills them) and the captured photos whose check-in is still to
 * be sent (ImageData rows).
 */
public class Database extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "camlocator.db";
    /**
     * Raising this runs onUpgrade, which drops both tables, so template rows and every check-in
     * still waiting are lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_TEMPLATE = "template";
    private static final String TABLE_IMAGE = "image_data";

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id serves only to keep insert order for the queries below.
        db.execSQL("CREATE TABLE " + TABLE_TEMPLATE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " UserID TEXT, FirstName TEXT, LastName TEXT, StaffID TEXT, Position TEXT, Telephone TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_IMAGE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " userID TEXT, ImageName TEXT, regisUser TEXT, regisPass TEXT, DateTime TEXT,"
                + " Address TEXT, GPS_lat_lon TEXT, IMEI TEXT, Application_name TEXT,"
                + " Version_code INTEGER, Version_name TEXT, Note TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: both tables are rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMPLATE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGE);
        onCreate(db);
    }

    // ---------- Templates ----------

    public ArrayList<UserData> GetTemplateData() {
        ArrayList<UserData> list = new ArrayList<UserData>();
        Cursor cursor = getReadableDatabase().query(TABLE_TEMPLATE, null, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            UserData data = new UserData();
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is not in the
            // table, rather than reading from a wrong index.
            data.UserID = cursor.getString(cursor.getColumnIndexOrThrow("UserID"));
            data.FirstName = cursor.getString(cursor.getColumnIndexOrThrow("FirstName"));
            data.LastName = cursor.getString(cursor.getColumnIndexOrThrow("LastName"));
            data.StaffID = cursor.getString(cursor.getColumnIndexOrThrow("StaffID"));
            data.Position = cursor.getString(cursor.getColumnIndexOrThrow("Position"));
            data.Telephone = cursor.getString(cursor.getColumnIndexOrThrow("Telephone"));
            list.add(data);
        }
        // Closed once all rows are copied out; the returned objects don't depend on the cursor.
        cursor.close();
        return list;
    }

    /**
     * Empties the template table. Adding a new list without calling this first would append it to
     * the old rows.
     */
    public void RemoveTemplateDataAll() {
        getWritableDatabase().delete(TABLE_TEMPLATE, null, null);
    }

    public void InsertTemplateData(UserData data) {
        ContentValues values = new ContentValues();
        // Null fields are stored as SQL NULL and read back as null.
        values.put("UserID", data.UserID);
        values.put("FirstName", data.FirstName);
        values.put("LastName", data.LastName);
        values.put("StaffID", data.StaffID);
        values.put("Position", data.Position);
        values.put("Telephone", data.Telephone);
        getWritableDatabase().insert(TABLE_TEMPLATE, null, values);
    }

    // ---------- Captured photos ----------

    /**
     * Oldest first, so the last one is the photo taken most recently.
     */
    public ArrayList<ImageData> GetImageData() {
        ArrayList<ImageData> list = new ArrayList<ImageData>();
        // Id order is what makes a send go oldest first.
        Cursor cursor = getReadableDatabase().query(TABLE_IMAGE, null, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            ImageData data = new ImageData();
            data.userID = cursor.getString(cursor.getColumnIndexOrThrow("userID"));
            data.ImageName = cursor.getString(cursor.getColumnIndexOrThrow("ImageName"));
            data.regisUser = cursor.getString(cursor.getColumnIndexOrThrow("regisUser"));
            data.regisPass = cursor.getString(cursor.getColumnIndexOrThrow("regisPass"));
            data.DateTime = cursor.getString(cursor.getColumnIndexOrThrow("DateTime"));
            data.Address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
            data.GPS_lat_lon = cursor.getString(cursor.getColumnIndexOrThrow("GPS_lat_lon"));
            data.IMEI = cursor.getString(cursor.getColumnIndexOrThrow("IMEI"));
            data.Application_name = cursor.getString(cursor.getColumnIndexOrThrow("Application_name"));
            // Version_code is the only column read as a number.
            data.Version_code = cursor.getInt(cursor.getColumnIndexOrThrow("Version_code"));
            data.Version_name = cursor.getString(cursor.getColumnIndexOrThrow("Version_name"));
            data.Note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
            list.add(data);
        }
        cursor.close();
        return list;
    }

    /**
     * Deletes every row with that ImageName, so two rows for the same file go together. A name
     * that matches no row leaves the table unchanged.
     */
    public void RemoveImageData(String imageName) {
        getWritableDatabase().delete(TABLE_IMAGE, "ImageName = ?", new String[] { imageName });
    }

    /**
     * Each new row gets a higher id, so GetImageData lists it last.
     */
    public void InsertImageData(ImageData data) {
        ContentValues values = new ContentValues();
        values.put("userID", data.userID);
        values.put("ImageName", data.ImageName);
        values.put("regisUser", data.regisUser);
        values.put("regisPass", data.regisPass);
        values.put("DateTime", data.DateTime);
        values.put("Address", data.Address);
        values.put("GPS_lat_lon", data.GPS_lat_lon);
        values.put("IMEI", data.IMEI);
        values.put("Application_name", data.Application_name);
        // Stored in the INTEGER column; all other columns are text.
        values.put("Version_code", data.Version_code);
        values.put("Version_name", data.Version_name);
        values.put("Note", data.Note);
        getWritableDatabase().insert(TABLE_IMAGE, null, values);
    }
}
