package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Small records the login pages keep on the device (the fingerprint accounts, moved settings): a key,
 * its value and a flag ("1" on, "0" off), per product. One record a key and product; saving again
 * replaces it. Kept in the app's database notes.db.
 */
public class NoteStore {
    static final String DB_NAME = "notes.db";
    private static final String TABLE = "notes";

    private final Helper helper;

    public NoteStore(Context context) {
        helper = new Helper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (note_key TEXT NOT NULL, note_value TEXT, product TEXT NOT NULL,"
                    + " flag TEXT, PRIMARY KEY (note_key, product))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** Saves the record, replacing the one of the same key and product. */
    public void saveRecord(String key, String value, String product, String flag) {
        ContentValues values = new ContentValues();
        values.put("note_key", key);
        values.put("note_value", value);
        values.put("product", product);
        values.put("flag", flag);
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insert(String key, String value, String product, String flag) { saveRecord(key, value, product, flag); }
    public void save(String key, String value, String product, String flag) { saveRecord(key, value, product, flag); }
    public void saveNote(String key, String value, String product, String flag) { saveRecord(key, value, product, flag); }

    private String column(String key, String product, String column) {
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[] {column},
                "note_key = ? AND product = ?", new String[] {key, product}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The value of the record; null when there is none. */
    public String getValue(String key, String product) {
        return column(key, product, "note_value");
    }

    public boolean hasKey(String key, String product) {
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[] {"note_key"},
                "note_key = ? AND product = ?", new String[] {key, product}, null, null, null)) {
            return c.moveToFirst();
        }
    }

    public boolean contains(String key, String product) { return hasKey(key, product); }
    public boolean hasRecord(String key, String product) { return hasKey(key, product); }

    /** The record's flag is "1". */
    public boolean isEnabled(String key, String product) {
        return "1".equals(column(key, product, "flag"));
    }

    public boolean isRecordEnabled(String key, String product) { return isEnabled(key, product); }

    public void deleteRecord(String key, String product) {
        helper.getWritableDatabase().delete(TABLE, "note_key = ? AND product = ?", new String[] {key, product});
    }

    public void delete(String key, String product) { deleteRecord(key, product); }
    public void deleteNote(String key, String product) { deleteRecord(key, product); }

    /** The records of the product as {key, value, flag}, in the order they were saved. */
    public ArrayList<String[]> getRecords(String product) {
        ArrayList<String[]> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[] {"note_key", "note_value", "flag"},
                "product = ?", new String[] {product}, null, null, "rowid")) {
            while (c.moveToNext()) {
                list.add(new String[] {c.getString(0), c.getString(1), c.getString(2)});
            }
        }
        return list;
    }

    public ArrayList<String[]> loadNotes(String product) { return getRecords(product); }

    public void close() {
        helper.close();
    }
}
