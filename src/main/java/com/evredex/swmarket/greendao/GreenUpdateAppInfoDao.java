package com.evredex.swmarket.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "UPGRADE_APP_ENTITY".
 */
public class GreenUpdateAppInfoDao extends AbstractDao<UpgradeAppEntity, Long> {

    public static final String TABLENAME = "UPGRADE_APP_ENTITY";

    /**
     * Properties of entity UpgradeAppEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property VersionCodeNew = new Property(2, Integer.class, "versionCodeNew", false, "VERSION_CODE_NEW");
        public final static Property AppId = new Property(3, int.class, "appId", false, "APP_ID");
        public final static Property Size = new Property(4, long.class, "size", false, "SIZE");
        public final static Property Label = new Property(5, String.class, "label", false, "LABEL");
        public final static Property LogoPath = new Property(6, String.class, "logoPath", false, "LOGO_PATH");
        public final static Property ApkPath = new Property(7, String.class, "apkPath", false, "APK_PATH");
        public final static Property Md5 = new Property(8, String.class, "md5", false, "MD5");
        public final static Property VersionName = new Property(9, String.class, "versionName", false, "VERSION_NAME");
        public final static Property UpdateDescription = new Property(10, String.class, "updateDescription", false, "UPDATE_DESCRIPTION");
        public final static Property SortKey = new Property(11, String.class, "sortKey", false, "SORT_KEY");
        public final static Property AutoUpdate = new Property(12, boolean.class, "autoUpdate", false, "AUTO_UPDATE");
        public final static Property Checked = new Property(13, boolean.class, "checked", false, "CHECKED");
    };

    public GreenUpdateAppInfoDao(DaoConfig config) {
        super(config);
    }

    public GreenUpdateAppInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"UPGRADE_APP_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PACKAGE_NAME\" TEXT ," + // 1: packageName
                "\"VERSION_CODE_NEW\" INTEGER ," + // 2: versionCodeNew
                "\"APP_ID\" INTEGER NOT NULL ," + // 3: appId
                "\"SIZE\" INTEGER NOT NULL ," + // 4: size
                "\"LABEL\" TEXT ," + // 5: label
                "\"LOGO_PATH\" TEXT ," + // 6: logoPath
                "\"APK_PATH\" TEXT ," + // 7: apkPath
                "\"MD5\" TEXT ," + // 8: md5
                "\"VERSION_NAME\" TEXT ," + // 9: versionName
                "\"UPDATE_DESCRIPTION\" TEXT ," + // 10: updateDescription
                "\"SORT_KEY\" TEXT ," + // 11: sortKey
                "\"AUTO_UPDATE\" INTEGER NOT NULL ," + // 12: autoUpdate
                "\"CHECKED\" INTEGER NOT NULL);"); // 13: checked
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UPGRADE_APP_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UpgradeAppEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }

        Integer versionCodeNew = entity.getVersionCodeNew();
        if (versionCodeNew != null) {
            stmt.bindLong(3, versionCodeNew);
        }
        stmt.bindLong(4, entity.getAppId());
        stmt.bindLong(5, entity.getSize());

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(6, label);
        }

        String logoPath = entity.getLogoPath();
        if (logoPath != null) {
            stmt.bindString(7, logoPath);
        }

        String apkPath = entity.getApkPath();
        if (apkPath != null) {
            stmt.bindString(8, apkPath);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(9, md5);
        }

        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(10, versionName);
        }

        String updateDescription = entity.getUpdateDescription();
        if (updateDescription != null) {
            stmt.bindString(11, updateDescription);
        }

        String sortKey = entity.getSortKey();
        if (sortKey != null) {
            stmt.bindString(12, sortKey);
        }
        stmt.bindLong(13, entity.isAutoUpdate() ? 1L: 0L);
        stmt.bindLong(14, entity.isChecked() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UpgradeAppEntity readEntity(Cursor cursor, int offset) {
        UpgradeAppEntity entity = new UpgradeAppEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packageName
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // versionCodeNew
            cursor.getInt(offset + 3), // appId
            cursor.getLong(offset + 4), // size
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // label
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // logoPath
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // apkPath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // md5
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // versionName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // updateDescription
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // sortKey
            cursor.getShort(offset + 12) != 0, // autoUpdate
            cursor.getShort(offset + 13) != 0 // checked
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UpgradeAppEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersionCodeNew(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setAppId(cursor.getInt(offset + 3));
        entity.setSize(cursor.getLong(offset + 4));
        entity.setLabel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLogoPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setApkPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMd5(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVersionName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUpdateDescription(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSortKey(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAutoUpdate(cursor.getShort(offset + 12) != 0);
        entity.setChecked(cursor.getShort(offset + 13) != 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UpgradeAppEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UpgradeAppEntity entity) {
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
