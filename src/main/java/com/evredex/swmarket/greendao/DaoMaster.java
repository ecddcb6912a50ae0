package com.evredex.swmarket.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        GreenDownloadAppInfoDao.createTable(db, ifNotExists);
        GreenThreadInfoDao.createTable(db, ifNotExists);
        GreenUpdateAppInfoDao.createTable(db, ifNotExists);
        GreenSearchHistoryInfoDao.createTable(db, ifNotExists);
        GreenCollectHistoryInfoDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        GreenDownloadAppInfoDao.dropTable(db, ifExists);
        GreenThreadInfoDao.dropTable(db, ifExists);
        GreenUpdateAppInfoDao.dropTable(db, ifExists);
        GreenSearchHistoryInfoDao.dropTable(db, ifExists);
        GreenCollectHistoryInfoDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(GreenDownloadAppInfoDao.class);
        registerDaoClass(GreenThreadInfoDao.class);
        registerDaoClass(GreenUpdateAppInfoDao.class);
        registerDaoClass(GreenSearchHistoryInfoDao.class);
        registerDaoClass(GreenCollectHistoryInfoDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
