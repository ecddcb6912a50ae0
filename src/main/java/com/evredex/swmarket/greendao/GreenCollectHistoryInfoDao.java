package com.evredex.swmarket.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_APP_INFO".
 */
public class GreenCollectHistoryInfoDao extends AbstractDao<DownloadAppInfo, Long> {

    public static final String TABLENAME = "DOWNLOAD_APP_INFO";

    /**
     * Properties of entity DownloadAppInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property appId = new Property(1, int.class, "appId", false, "APP_ID");
        public final static Property versionCode = new Property(2, Integer.class, "versionCode", false, "VERSION_CODE");
        public final static Property appSize = new Property(3, Long.class, "appSize", false, "APP_SIZE");
        public final static Property state = new Property(4, int.class, "state", false, "STATE");
        public final static Property name = new Property(5, String.class, "name", false, "NAME");
        public final static Property packageName = new Property(6, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property url = new Property(7, String.class, "url", false, "URL");
        public final static Property apkUrl = new Property(8, String.class, "apkUrl", false, "APK_URL");
        public final static Property autoDownload = new Property(9, boolean.class, "autoDownload", false, "AUTO_DOWNLOAD");
    };

    public GreenCollectHistoryInfoDao(DaoConfig config) {
        super(config);
    }

    public GreenCollectHistoryInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_APP_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"APP_ID\" INTEGER NOT NULL ," + // 1: appId
                "\"VERSION_CODE\" INTEGER ," + // 2: versionCode
                "\"APP_SIZE\" INTEGER ," + // 3: appSize
                "\"STATE\" INTEGER NOT NULL ," + // 4: state
                "\"NAME\" TEXT ," + // 5: name
                "\"PACKAGE_NAME\" TEXT ," + // 6: packageName
                "\"URL\" TEXT ," + // 7: url
                "\"APK_URL\" TEXT ," + // 8: apkUrl
                "\"AUTO_DOWNLOAD\" INTEGER NOT NULL);"); // 9: autoDownload
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_APP_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadAppInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAppId());

        Integer versionCode = entity.getVersionCode();
        if (versionCode != null) {
            stmt.bindLong(3, versionCode);
        }

        Long appSize = entity.getAppSize();
        if (appSize != null) {
            stmt.bindLong(4, appSize);
        }
        stmt.bindLong(5, entity.getState());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(7, packageName);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }

        String apkUrl = entity.getApkUrl();
        if (apkUrl != null) {
            stmt.bindString(9, apkUrl);
        }
        stmt.bindLong(10, entity.isAutoDownload() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DownloadAppInfo readEntity(Cursor cursor, int offset) {
        DownloadAppInfo entity = new DownloadAppInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // appId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // versionCode
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // appSize
            cursor.getInt(offset + 4), // state
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // packageName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // apkUrl
            cursor.getShort(offset + 9) != 0 // autoDownload
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadAppInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppId(cursor.getInt(offset + 1));
        entity.setVersionCode(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setAppSize(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setState(cursor.getInt(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPackageName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setApkUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAutoDownload(cursor.getShort(offset + 9) != 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DownloadAppInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DownloadAppInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
