/*
 * Maps AppInfoBean objects to rows of the APP_INFO_BEAN SQLite table through the hooks that
 * greenDAO's AbstractDao calls during insert, update, load and delete. The column order is fixed
 * in several places that must agree: the Properties ordinals, the CREATE TABLE column list, the
 * 1-based bind positions (ordinal + 1) and the cursor reads at offset + ordinal. Nullable
 * reference fields are bound only when non-null, while primitive fields are always bound, and
 * booleans are stored as 0/1 integers. SQLite assigns the _id key, which is copied back into the
 * entity after insert.
 */
package brivitor.netlibrary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "APP_INFO_BEAN".
*/
public class AppInfoBeanDao extends AbstractDao<AppInfoBean, Long> {

    /**
     * createTable and dropTable spell this name literally rather than using the constant, so a
     * rename must touch all three.
     */
    public static final String TABLENAME = "APP_INFO_BEAN";

    /**
     * Properties of entity AppInfoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as primary key (true), and it maps the id field
         * to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        /**
         * The byte array is stored as a BLOB column and bound with bindBlob, with no conversion
         * step.
         */
        public final static Property IconByte = new Property(3, byte[].class, "iconByte", false, "ICON_BYTE");
        public final static Property AppPath = new Property(4, String.class, "appPath", false, "APP_PATH");
        /**
         * Primitive-typed properties (long, int, boolean) map to NOT NULL columns, because the
         * entity cannot hold null for them.
         */
        public final static Property Size = new Property(5, long.class, "size", false, "SIZE");
        public final static Property ApkSize = new Property(6, String.class, "apkSize", false, "APK_SIZE");
        public final static Property CurrentProgress = new Property(7, int.class, "currentProgress", false, "CURRENT_PROGRESS");
        public final static Property TotalSize = new Property(8, long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property GrossSize = new Property(9, long.class, "grossSize", false, "GROSS_SIZE");
        public final static Property Start = new Property(10, long.class, "start", false, "START");
        public final static Property Finish = new Property(11, int.class, "finish", false, "FINISH");
        public final static Property FileData = new Property(12, String.class, "fileData", false, "FILE_DATA");
        public final static Property Md5 = new Property(13, String.class, "md5", false, "MD5");
        public final static Property Sha = new Property(14, String.class, "sha", false, "SHA");
        public final static Property AutoInstall = new Property(15, String.class, "autoInstall", false, "AUTO_INSTALL");
        /**
         * Boolean properties are persisted as INTEGER 0 or 1, and any non-zero value reads back as
         * true.
         */
        public final static Property IsUpload = new Property(16, boolean.class, "isUpload", false, "IS_UPLOAD");
        public final static Property IsUploadFinish = new Property(17, boolean.class, "isUploadFinish", false, "IS_UPLOAD_FINISH");
    }


    public AppInfoBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the owning DaoSession on to AbstractDao; the single-argument constructor above builds
     * the DAO without one.
     */
    public AppInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order must match Properties ordinals 0 to 17 and the bind positions below;
        // AUTOINCREMENT makes SQLite hand out increasing _id values that are not reused after
        // deletes.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_INFO_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PACKAGE_NAME\" TEXT," + // 1: packageName
                "\"FILE_NAME\" TEXT," + // 2: fileName
                "\"ICON_BYTE\" BLOB," + // 3: iconByte
                "\"APP_PATH\" TEXT," + // 4: appPath
                "\"SIZE\" INTEGER NOT NULL ," + // 5: size
                "\"APK_SIZE\" TEXT," + // 6: apkSize
                "\"CURRENT_PROGRESS\" INTEGER NOT NULL ," + // 7: currentProgress
                "\"TOTAL_SIZE\" INTEGER NOT NULL ," + // 8: totalSize
                "\"GROSS_SIZE\" INTEGER NOT NULL ," + // 9: grossSize
                "\"START\" INTEGER NOT NULL ," + // 10: start
                "\"FINISH\" INTEGER NOT NULL ," + // 11: finish
                "\"FILE_DATA\" TEXT," + // 12: fileData
                "\"MD5\" TEXT," + // 13: md5
                "\"SHA\" TEXT," + // 14: sha
                "\"AUTO_INSTALL\" TEXT," + // 15: autoInstall
                "\"IS_UPLOAD\" INTEGER NOT NULL ," + // 16: isUpload
                "\"IS_UPLOAD_FINISH\" INTEGER NOT NULL );"); // 17: isUploadFinish
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, IF EXISTS is added, so for example dropTable(db, true) on a database
        // without this table completes without error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_INFO_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement through greenDAO's Database abstraction; the
     * SQLiteStatement overload below repeats the same steps, and both must be edited together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AppInfoBean entity) {
        // Statements are reused, and a null field skips its bind, so clearing first makes that
        // position NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // Position 1 is _id; leaving it unbound when id is null inserts NULL there, which makes
        // SQLite generate the next rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
 
        byte[] iconByte = entity.getIconByte();
        if (iconByte != null) {
            stmt.bindBlob(4, iconByte);
        }
 
        String appPath = entity.getAppPath();
        if (appPath != null) {
            stmt.bindString(5, appPath);
        }
        // Positions are ordinal + 1; for example, size has ordinal 5 and binds at position 6.
        stmt.bindLong(6, entity.getSize());
 
        String apkSize = entity.getApkSize();
        if (apkSize != null) {
            stmt.bindString(7, apkSize);
        }
        // int fields widen to long for bindLong, so a currentProgress of 42 is stored as INTEGER
        // 42.
        stmt.bindLong(8, entity.getCurrentProgress());
        stmt.bindLong(9, entity.getTotalSize());
        stmt.bindLong(10, entity.getGrossSize());
        stmt.bindLong(11, entity.getStart());
        stmt.bindLong(12, entity.getFinish());
 
        String fileData = entity.getFileData();
        if (fileData != null) {
            stmt.bindString(13, fileData);
        }
 
        String Md5 = entity.getMd5();
        if (Md5 != null) {
            stmt.bindString(14, Md5);
        }
 
        String sha = entity.getSha();
        if (sha != null) {
            stmt.bindString(15, sha);
        }
 
        String autoInstall = entity.getAutoInstall();
        if (autoInstall != null) {
            stmt.bindString(16, autoInstall);
        }
        // Booleans become 1L or 0L, matching the != 0 test used when reading.
        stmt.bindLong(17, entity.getIsUpload() ? 1L: 0L);
        stmt.bindLong(18, entity.getIsUploadFinish() ? 1L: 0L);
    }

    /**
     * Performs the same binding as the overload above, for a raw Android SQLiteStatement, with
     * identical positions and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AppInfoBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
 
        byte[] iconByte = entity.getIconByte();
        if (iconByte != null) {
            stmt.bindBlob(4, iconByte);
        }
 
        String appPath = entity.getAppPath();
        if (appPath != null) {
            stmt.bindString(5, appPath);
        }
        stmt.bindLong(6, entity.getSize());
 
        String apkSize = entity.getApkSize();
        if (apkSize != null) {
            stmt.bindString(7, apkSize);
        }
        stmt.bindLong(8, entity.getCurrentProgress());
        stmt.bindLong(9, entity.getTotalSize());
        stmt.bindLong(10, entity.getGrossSize());
        stmt.bindLong(11, entity.getStart());
        stmt.bindLong(12, entity.getFinish());
 
        String fileData = entity.getFileData();
        if (fileData != null) {
            stmt.bindString(13, fileData);
        }
 
        String Md5 = entity.getMd5();
        if (Md5 != null) {
            stmt.bindString(14, Md5);
        }
 
        String sha = entity.getSha();
        if (sha != null) {
            stmt.bindString(15, sha);
        }
 
        String autoInstall = entity.getAutoInstall();
        if (autoInstall != null) {
            stmt.bindString(16, autoInstall);
        }
        stmt.bindLong(17, entity.getIsUpload() ? 1L: 0L);
        stmt.bindLong(18, entity.getIsUploadFinish() ? 1L: 0L);
    }

    /**
     * The key is the first column of this entity's block, hence offset + 0; a NULL _id yields a
     * null key rather than the 0 that getLong would return.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from the cursor row; offset is the index of this entity's first column,
     * so the 18 columns can sit anywhere in a wider row.
     */
    @Override
    public AppInfoBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the AppInfoBean constructor's parameter order, which must match the
        // ordinals; nullable columns are tested with isNull so NULL stays null, while NOT NULL
        // primitive columns are read directly.
        AppInfoBean entity = new AppInfoBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packageName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3), // iconByte
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // appPath
            cursor.getLong(offset + 5), // size
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // apkSize
            cursor.getInt(offset + 7), // currentProgress
            cursor.getLong(offset + 8), // totalSize
            cursor.getLong(offset + 9), // grossSize
            cursor.getLong(offset + 10), // start
            cursor.getInt(offset + 11), // finish
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // fileData
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // md5
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // sha
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // autoInstall
            cursor.getShort(offset + 16) != 0, // isUpload
            cursor.getShort(offset + 17) != 0 // isUploadFinish
        );
        return entity;
    }
     
    /**
     * Refreshes an existing instance in place, column for column like the constructor path above,
     * so both readEntity versions must change together.
     */
    @Override
    public void readEntity(Cursor cursor, AppInfoBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIconByte(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        entity.setAppPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSize(cursor.getLong(offset + 5));
        entity.setApkSize(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCurrentProgress(cursor.getInt(offset + 7));
        entity.setTotalSize(cursor.getLong(offset + 8));
        entity.setGrossSize(cursor.getLong(offset + 9));
        entity.setStart(cursor.getLong(offset + 10));
        entity.setFinish(cursor.getInt(offset + 11));
        entity.setFileData(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMd5(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSha(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAutoInstall(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // Any non-zero stored value reads as true; for example, 1 gives true and 0 gives false.
        entity.setIsUpload(cursor.getShort(offset + 16) != 0);
        entity.setIsUploadFinish(cursor.getShort(offset + 17) != 0);
     }
    
    /**
     * Called after insert with SQLite's new rowid; storing it in the entity lets later updates and
     * deletes find the row, and the first insert into a never-used table gets 1.
     */
    @Override
    protected final Long updateKeyAfterInsert(AppInfoBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for one whose id has not yet been assigned.
     */
    @Override
    public Long getKey(AppInfoBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences entity directly, so the argument must be non-null; an
     * entity with a null id counts as not yet stored.
     */
    @Override
    public boolean hasKey(AppInfoBean entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true allows update calls on this DAO, which locate the row by its _id key.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
