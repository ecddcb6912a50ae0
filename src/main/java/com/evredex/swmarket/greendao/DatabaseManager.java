package com.evredex.swmarket.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app database once and keeps the single DaoSession used by the caches.
 */
public class DatabaseManager {

    private static final String DB_NAME = "market.db";

    private static DatabaseManager instance;

    private final DaoSession daoSession;

    private DatabaseManager(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME, null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Saved rows stay: only the tables that the older schema lacked are created.
                DaoMaster.createAllTables(db, true);
            }
        };
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

}
