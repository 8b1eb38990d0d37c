package brivitor.netlibrary.db;

import android.content.Context;

import com.brivitor.global.BriviTor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's upload database: table APP_INFO_BEAN (apps offered for upload) and table UPLOAD_BEAN
 * (uploads in progress), both reached through one DaoSession. Used from the main thread and from
 * background tasks.
 */
public class DbHelper {

    private static final String DB_NAME = "brivitor.db";
    private static final int SCHEMA_VERSION = 1;

    private static DbHelper instance;

    private final Context context;
    private final Database db;
    private final DaoSession daoSession;

    /**
     * Opens the database of the application context, which BriviTor sets in its onCreate; a new
     * application (as each Robolectric test makes) gets its own database.
     */
    public static synchronized DbHelper getInstance() {
        Context context = BriviTor.appContext;
        if (context == null) {
            throw new IllegalStateException("DbHelper used before the application was created");
        }
        if (instance == null || instance.context != context) {
            if (instance != null) {
                instance.db.close();
            }
            instance = new DbHelper(context);
        }
        return instance;
    }

    private DbHelper(Context context) {
        this.context = context;
        db = new OpenHelper(context).getWritableDb();
        Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap = new HashMap<>();
        daoConfigMap.put(AppInfoBeanDao.class, new DaoConfig(db, AppInfoBeanDao.class));
        daoConfigMap.put(UploadBeanDao.class, new DaoConfig(db, UploadBeanDao.class));
        daoSession = new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /** The apps offered for upload. */
    public AppInfoBeanDao getAppInfoBeanDao() {
        return daoSession.getAppInfoBeanDao();
    }

    /** The uploads in progress. */
    public UploadBeanDao getUploadBeanDao() {
        return daoSession.getUploadBeanDao();
    }

    /** Creates both tables when the database file is new (there is no generated DaoMaster). */
    private static class OpenHelper extends DatabaseOpenHelper {

        OpenHelper(Context context) {
            super(context, DB_NAME, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            AppInfoBeanDao.createTable(db, true);
            UploadBeanDao.createTable(db, true);
        }
    }
}
