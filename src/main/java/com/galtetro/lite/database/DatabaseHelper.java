/*
 * Keeps one process-wide holder around the Database from Database.getInstance. initializeInstance
 * must be called first, since getInstance returns null until then. Every openDatabase call asks
 * that same Database for its writable connection.
 */
package com.galtetro.lite.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Shares one connection to the local database between the provider and the jobs.
 */
public class DatabaseHelper {

    private static DatabaseHelper sInstance;

    private final Database mDatabase;

    private DatabaseHelper(Context context) {
        mDatabase = Database.getInstance(context);
    }

    public static synchronized void initializeInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context);
        }
    }

    public static synchronized DatabaseHelper getInstance() {
        return sInstance;
    }

    public SQLiteDatabase openDatabase() {
        return mDatabase.getWritableDatabase();
    }
}
