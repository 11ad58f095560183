package com.drateto.finance.sqlite;

import android.content.Context;

import storage.NoteStore;

/**
 * The app's databases by name: the finance database keeps the notes store (NoteStore), where the
 * login keeps its fingerprint entries.
 */
public final class SQLiteHelperFactory {

    public enum Database {
        FinanceDatabase,
    }

    private static NoteStore financeDatabase;

    private SQLiteHelperFactory() {
    }

    /** One helper a database for the process. */
    public static synchronized Object getHelper(Context context, Database database) {
        if (financeDatabase == null) {
            financeDatabase = new NoteStore(context.getApplicationContext());
        }
        return financeDatabase;
    }
}
