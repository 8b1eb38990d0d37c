/*
 * Holds one database session that builds and hands out the DAOs for AppInfoBean and UploadBean
 * rows. The constructor gives each DAO its own copy of the shared config with a fresh identity
 * scope and registers it by entity class, and clear() empties those scopes again.
 */
package brivitor.netlibrary.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig appInfoBeanDaoConfig;
    private final DaoConfig uploadBeanDaoConfig;

    private final AppInfoBeanDao appInfoBeanDao;
    private final UploadBeanDao uploadBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map; if the map has no entry for the DAO class, get returns null and the clone call
        // throws NullPointerException.
        appInfoBeanDaoConfig = daoConfigMap.get(AppInfoBeanDao.class).clone();
        appInfoBeanDaoConfig.initIdentityScope(type);

        uploadBeanDaoConfig = daoConfigMap.get(UploadBeanDao.class).clone();
        uploadBeanDaoConfig.initIdentityScope(type);

        appInfoBeanDao = new AppInfoBeanDao(appInfoBeanDaoConfig, this);
        uploadBeanDao = new UploadBeanDao(uploadBeanDaoConfig, this);

        registerDao(AppInfoBean.class, appInfoBeanDao);
        registerDao(UploadBean.class, uploadBeanDao);
    }

    /**
     * Empties both identity scopes, so later loads build new objects from the database instead of
     * returning cached instances.
     */
    public void clear() {
        appInfoBeanDaoConfig.clearIdentityScope();
        uploadBeanDaoConfig.clearIdentityScope();
    }

    public AppInfoBeanDao getAppInfoBeanDao() {
        return appInfoBeanDao;
    }

    public UploadBeanDao getUploadBeanDao() {
        return uploadBeanDao;
    }

}
