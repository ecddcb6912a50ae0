package com.evredex.swmarket.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "APP_INFO_ENTITY".
 */
public class GreenDownloadAppInfoDao extends AbstractDao<AppInfoEntity, Long> {

    public static final String TABLENAME = "APP_INFO_ENTITY";

    /**
     * Properties of entity AppInfoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, int.class, "id", true, "_id");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property VersionCode = new Property(2, int.class, "versionCode", false, "VERSION_CODE");
        public final static Property VersionName = new Property(3, String.class, "versionName", false, "VERSION_NAME");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Logo = new Property(5, String.class, "logo", false, "LOGO");
        public final static Property IconUrl = new Property(6, String.class, "iconUrl", false, "ICON_URL");
        public final static Property DownloadUrl = new Property(7, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property AppSize = new Property(8, long.class, "appSize", false, "APP_SIZE");
        public final static Property SavePath = new Property(9, String.class, "savePath", false, "SAVE_PATH");
        public final static Property FileName = new Property(10, String.class, "fileName", false, "FILE_NAME");
        public final static Property DisplayName = new Property(11, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property DownloadState = new Property(12, int.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property DownloadedBytes = new Property(13, long.class, "downloadedBytes", false, "DOWNLOADED_BYTES");
        public final static Property AutoResume = new Property(14, boolean.class, "autoResume", false, "AUTO_RESUME");
        public final static Property CreatedTime = new Property(15, long.class, "createdTime", false, "CREATED_TIME");
        public final static Property Visible = new Property(16, boolean.class, "visible", false, "VISIBLE");
        public final static Property AutoClean = new Property(17, boolean.class, "autoClean", false, "AUTO_CLEAN");
    };

    public GreenDownloadAppInfoDao(DaoConfig config) {
        super(config);
    }

    public GreenDownloadAppInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"APP_INFO_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"PACKAGE_NAME\" TEXT ," + // 1: packageName
                "\"VERSION_CODE\" INTEGER NOT NULL ," + // 2: versionCode
                "\"VERSION_NAME\" TEXT ," + // 3: versionName
                "\"NAME\" TEXT ," + // 4: name
                "\"LOGO\" TEXT ," + // 5: logo
                "\"ICON_URL\" TEXT ," + // 6: iconUrl
                "\"DOWNLOAD_URL\" TEXT ," + // 7: downloadUrl
                "\"APP_SIZE\" INTEGER NOT NULL ," + // 8: appSize
                "\"SAVE_PATH\" TEXT ," + // 9: savePath
                "\"FILE_NAME\" TEXT ," + // 10: fileName
                "\"DISPLAY_NAME\" TEXT ," + // 11: displayName
                "\"DOWNLOAD_STATE\" INTEGER NOT NULL ," + // 12: downloadState
                "\"DOWNLOADED_BYTES\" INTEGER NOT NULL ," + // 13: downloadedBytes
                "\"AUTO_RESUME\" INTEGER NOT NULL ," + // 14: autoResume
                "\"CREATED_TIME\" INTEGER NOT NULL ," + // 15: createdTime
                "\"VISIBLE\" INTEGER NOT NULL ," + // 16: visible
                "\"AUTO_CLEAN\" INTEGER NOT NULL);"); // 17: autoClean
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_INFO_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AppInfoEntity entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
        stmt.bindLong(3, entity.getVersionCode());

        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(4, versionName);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(6, logo);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(7, iconUrl);
        }

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(8, downloadUrl);
        }
        stmt.bindLong(9, entity.getAppSize());

        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(10, savePath);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(11, fileName);
        }

        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(12, displayName);
        }
        stmt.bindLong(13, entity.getDownloadState());
        stmt.bindLong(14, entity.getDownloadedBytes());
        stmt.bindLong(15, entity.isAutoResume() ? 1L: 0L);
        stmt.bindLong(16, entity.getCreatedTime());
        stmt.bindLong(17, entity.isVisible() ? 1L: 0L);
        stmt.bindLong(18, entity.isAutoClean() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public AppInfoEntity readEntity(Cursor cursor, int offset) {
        AppInfoEntity entity = new AppInfoEntity( //
            cursor.getInt(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packageName
            cursor.getInt(offset + 2), // versionCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // versionName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // logo
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // iconUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // downloadUrl
            cursor.getLong(offset + 8), // appSize
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // savePath
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fileName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // displayName
            cursor.getInt(offset + 12), // downloadState
            cursor.getLong(offset + 13), // downloadedBytes
            cursor.getShort(offset + 14) != 0, // autoResume
            cursor.getLong(offset + 15), // createdTime
            cursor.getShort(offset + 16) != 0, // visible
            cursor.getShort(offset + 17) != 0 // autoClean
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppInfoEntity entity, int offset) {
        entity.setId(cursor.getInt(offset + 0));
        entity.setPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersionCode(cursor.getInt(offset + 2));
        entity.setVersionName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLogo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIconUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDownloadUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAppSize(cursor.getLong(offset + 8));
        entity.setSavePath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFileName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDisplayName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDownloadState(cursor.getInt(offset + 12));
        entity.setDownloadedBytes(cursor.getLong(offset + 13));
        entity.setAutoResume(cursor.getShort(offset + 14) != 0);
        entity.setCreatedTime(cursor.getLong(offset + 15));
        entity.setVisible(cursor.getShort(offset + 16) != 0);
        entity.setAutoClean(cursor.getShort(offset + 17) != 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AppInfoEntity entity, long rowId) {
        return (long) entity.getId();
    }

    /** @inheritdoc */
    @Override
    public Long getKey(AppInfoEntity entity) {
        if(entity != null) {
            return (long) entity.getId();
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
