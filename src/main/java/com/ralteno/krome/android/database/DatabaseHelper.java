/*
 * Opens the app's SQLite file through ORMLite and runs table creation, upgrade and clearing over
 * the TABLES array. Each step catches SQLException, logs it and returns normally, so callers never
 * see a failure. With TABLES empty, every loop does nothing and the helper only opens the file.
 */
package com.ralteno.krome.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's local database. Each class in TABLES is an ORMLite table; none is stored yet.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "krome.db";
    /**
     * Raising this makes the open helper call onUpgrade, which drops and rebuilds every table
     * listed in TABLES.
     */
    private static final int DATABASE_VERSION = 1;

    private static final Class<?>[] TABLES = {};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // Only missing tables are created, so running this again from onUpgrade does not
                // fail when a drop was skipped.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Could not create the tables", e);
        }
    }

    /**
     * Tables are dropped and created again; nothing is migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // With ignoreErrors set to true, dropping a table that does not exist does not
                // throw.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Could not drop the tables", e);
        }
        // Runs even when dropping stopped partway, and creates only the tables that are now
        // missing.
        onCreate(database, connectionSource);
    }

    public void clearAllTables() {
        try {
            for (Class<?> table : TABLES) {
                // Removes every row but keeps the table; the first failure stops the loop, so
                // later tables keep their rows.
                TableUtils.clearTable(getConnectionSource(), table);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Could not clear the tables", e);
        }
    }
}
