/*
 * Maps UploadBean objects to rows of the UPLOAD_BEAN SQLite table and back for the greenDAO base
 * class. Properties lists the 22 columns with their ordinals, and createTable and dropTable manage
 * the schema. The two bindValues methods copy an entity into statement parameters, and the
 * readEntity methods rebuild an entity from a cursor row. Property ordinals, SQL column order,
 * bind indexes and cursor offsets all follow one 0-to-21 sequence, so a column change must touch
 * each of them.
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
 * DAO for table "UPLOAD_BEAN".
*/
public class UploadBeanDao extends AbstractDao<UploadBean, Long> {

    /**
     * The same name is also written literally inside createTable and dropTable, so renaming the
     * table means changing all three.
     */
    public static final String TABLENAME = "UPLOAD_BEAN";

    /**
     * Properties of entity UploadBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds an ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the column's position in createTable and the amount readEntity adds to
         * its offset, and only Id is flagged as the key, mapped to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        public final static Property IconByte = new Property(3, byte[].class, "iconByte", false, "ICON_BYTE");
        public final static Property AppPath = new Property(4, String.class, "appPath", false, "APP_PATH");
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
         * The Java type is boolean, but the column is an INTEGER holding 1 or 0.
         */
        public final static Property IsUpload = new Property(16, boolean.class, "isUpload", false, "IS_UPLOAD");
        public final static Property IsUploadFinish = new Property(17, boolean.class, "isUploadFinish", false, "IS_UPLOAD_FINISH");
        public final static Property IsFileOrApk = new Property(18, int.class, "isFileOrApk", false, "IS_FILE_OR_APK");
        public final static Property PadCode = new Property(19, String.class, "padCode", false, "PAD_CODE");
        public final static Property UserId = new Property(20, String.class, "userId", false, "USER_ID");
        public final static Property BlankValue = new Property(21, String.class, "blankValue", false, "BLANK_VALUE");
    };


    /**
     * Builds the DAO without a session; DaoSession uses the two-argument form below.
     */
    public UploadBeanDao(DaoConfig config) {
        super(config);
    }
    
    public UploadBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "UPLOAD_BEAN"
        // (...), so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns backed by primitive fields are NOT NULL, while the String, blob and id columns
        // allow NULL. Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, inserting with a NULL id
        // lets SQLite choose the next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"UPLOAD_BEAN\" (" + //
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
                "\"IS_UPLOAD_FINISH\" INTEGER NOT NULL ," + // 17: isUploadFinish
                "\"IS_FILE_OR_APK\" INTEGER NOT NULL ," + // 18: isFileOrApk
                "\"PAD_CODE\" TEXT," + // 19: padCode
                "\"USER_ID\" TEXT," + // 20: userId
                "\"BLANK_VALUE\" TEXT);"); // 21: blankValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false and no such table, SQLite reports an error instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UPLOAD_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Clearing bindings first matters because a statement may be reused: a null field is handled
     * by not binding its parameter, which stays NULL only because the previous entity's value was
     * cleared.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UploadBean entity) {
        stmt.clearBindings();
 
        // Bind indexes are 1-based, one above the Property ordinal: id (ordinal 0) binds at 1 and
        // blankValue (ordinal 21) at 22. A null id leaves parameter 1 NULL, so the database
        // assigns the key on insert.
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
        // Primitive fields such as size are always bound, which keeps the NOT NULL columns filled;
        // int values such as currentProgress widen to long.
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
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(14, md5);
        }
 
        String sha = entity.getSha();
        if (sha != null) {
            stmt.bindString(15, sha);
        }
 
        String autoInstall = entity.getAutoInstall();
        if (autoInstall != null) {
            stmt.bindString(16, autoInstall);
        }
        // Booleans are written as 1L or 0L, and readEntity turns any non-zero value back into
        // true.
        stmt.bindLong(17, entity.getIsUpload() ? 1L: 0L);
        stmt.bindLong(18, entity.getIsUploadFinish() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsFileOrApk());
 
        String padCode = entity.getPadCode();
        if (padCode != null) {
            stmt.bindString(20, padCode);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(21, userId);
        }
 
        String blankValue = entity.getBlankValue();
        if (blankValue != null) {
            stmt.bindString(22, blankValue);
        }
    }

    /**
     * Makes the same bindings as the DatabaseStatement overload above, but on Android's
     * SQLiteStatement. The base class may use either one, so a column change must be made
     * identically in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UploadBean entity) {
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
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(14, md5);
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
        stmt.bindLong(19, entity.getIsFileOrApk());
 
        String padCode = entity.getPadCode();
        if (padCode != null) {
            stmt.bindString(20, padCode);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(21, userId);
        }
 
        String blankValue = entity.getBlankValue();
        if (blankValue != null) {
            stmt.bindString(22, blankValue);
        }
    }

    /**
     * The key is read at offset + 0 because id has ordinal 0, and a NULL _id gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * offset is the cursor column where this entity's columns start, and each field is read at
     * offset plus its ordinal; with offset 3, for example, SIZE (ordinal 5) is read from column 8.
     */
    @Override
    public UploadBean readEntity(Cursor cursor, int offset) {
        // Values go positionally into the 22-argument constructor. Primitive columns are read
        // without a null check because the table declares them NOT NULL, and the two booleans are
        // read with getShort and compared to zero to match the 1/0 that bindValues writes.
        UploadBean entity = new UploadBean( //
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
            cursor.getShort(offset + 17) != 0, // isUploadFinish
            cursor.getInt(offset + 18), // isFileOrApk
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // padCode
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // userId
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // blankValue
        );
        return entity;
    }
     
    /**
     * Refreshes an existing object in place using the same offsets as the method above,
     * overwriting every field, including id.
     */
    @Override
    public void readEntity(Cursor cursor, UploadBean entity, int offset) {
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
        entity.setIsUpload(cursor.getShort(offset + 16) != 0);
        entity.setIsUploadFinish(cursor.getShort(offset + 17) != 0);
        entity.setIsFileOrApk(cursor.getInt(offset + 18));
        entity.setPadCode(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setUserId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setBlankValue(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UploadBean entity, long rowId) {
        // The base class passes the row id SQLite returned for the insert. With an INTEGER PRIMARY
        // KEY column, that row id is the _id value, so the entity now carries its real key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UploadBean entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UploadBean entity) {
        // True once id has been set, either by the caller or by updateKeyAfterInsert; a null
        // entity throws NullPointerException here.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
