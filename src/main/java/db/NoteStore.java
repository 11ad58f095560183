package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.Note;

/**
 * The user's notes (NoteEditPopup), in the app's database user_notes.db: one row a note, keyed by
 * the time it was made; saving a note again replaces its row.
 */
public class NoteStore {
    private static final String TABLE = "notes";
    private final Helper helper;

    public NoteStore(Context context) {
        helper = new Helper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "user_notes.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (create_time TEXT PRIMARY KEY, update_time TEXT, content TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** Throws SQLException when the row can't be written. */
    public void saveNote(Note note) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("create_time", note.getCreateTime());
        values.put("update_time", note.getUpdateTime());
        values.put("content", note.getContent());
        helper.getWritableDatabase().replaceOrThrow(TABLE, null, values);
    }
}
