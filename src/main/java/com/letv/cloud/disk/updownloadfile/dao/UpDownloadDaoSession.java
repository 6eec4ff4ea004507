/*
 * Holds the session-level DAO for upload/download file items. The constructor clones the master's
 * config for UpDownloadFileDao, so the identity scope chosen for this session does not touch the
 * shared config. It then builds the DAO on that copy and registers it for UpDownloadFileItem.
 */
package com.letv.cloud.disk.updownloadfile.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class UpDownloadDaoSession extends AbstractDaoSession {

    private final DaoConfig upDownloadFileItemDaoConfig;
   
    private final UpDownloadFileDao upDownloadFileDao;

    
    public UpDownloadDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        upDownloadFileItemDaoConfig = daoConfigMap.get(UpDownloadFileDao.class).clone();
        upDownloadFileItemDaoConfig.initIdentityScope(type);

        upDownloadFileDao = new UpDownloadFileDao(upDownloadFileItemDaoConfig, this);

        registerDao(UpDownloadFileItem.class, upDownloadFileDao);
   }
    
    public void clear() {
        // Empties only this session's identity cache; rows in the database are left as they are.
        upDownloadFileItemDaoConfig.getIdentityScope().clear();
    }

    public UpDownloadFileDao getUpDownloadFileDao() {
        return upDownloadFileDao;
    }

}
