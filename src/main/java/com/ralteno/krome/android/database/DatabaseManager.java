/*
 * Process-wide holder of one DatabaseHelper; init must run before getInstance, which returns null
 * until then, and later init calls keep the first instance.
 */
package com.ralteno.krome.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

public class DatabaseManager implements DatabaseFields {
    static String TAG = DatabaseManager.class.getSimpleName();

    private static DatabaseManager mInstance = null;

    private DatabaseHelper mHelper;

    public static void init(Context context) {
        if (mInstance == null) {
            // The application context keeps the singleton from holding on to an Activity.
            mInstance = new DatabaseManager(context.getApplicationContext());

        }
    }

    public static DatabaseManager getInstance() {
        return mInstance;
    }

    private DatabaseManager(Context context) {

        // This onCreate override only delegates to DatabaseHelper's own table creation.
        mHelper = new DatabaseHelper(context) {

            @Override
            public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
                super.onCreate(database, connectionSource);
            }
        };
    }

    private DatabaseHelper getDatabaseHelper() {
        return mHelper;
    }

    public void clearAllTables() {
        mHelper.clearAllTables();
    }
}
