/*
 * Builds the greenDAO session that owns one DAO for photo backup status and one for failure
 * status. For each DAO it copies the config from the supplied map, gives the copy an identity
 * scope of the requested type, creates the DAO over that copy and registers it against its entity
 * class, so session calls on either entity reach the right DAO.
 */
package com.letv.cloud.commonlibs.backupUtils.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig backupPhotoStatusDaoConfig;
    private final DaoConfig backupPhotoFailureStatusDaoConfig;

    private final BackupPhotoStatusDao backupPhotoStatusDao;
    private final BackupPhotoFailureStatusDao backupPhotoFailureStatusDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
                    daoConfigMap) {
        super(db);

        // The map must hold a config for both DAO classes; a missing entry makes get return null
        // and this call throw. Cloning keeps this session's identity cache apart from the map's
        // entry.
        backupPhotoStatusDaoConfig = daoConfigMap.get(BackupPhotoStatusDao.class).clone();
        backupPhotoStatusDaoConfig.initIdentityScope(type);

        backupPhotoFailureStatusDaoConfig = daoConfigMap.get(BackupPhotoFailureStatusDao.class)
                .clone();
        backupPhotoFailureStatusDaoConfig.initIdentityScope(type);

        backupPhotoStatusDao = new BackupPhotoStatusDao(backupPhotoStatusDaoConfig, this);
        backupPhotoFailureStatusDao = new BackupPhotoFailureStatusDao(
                backupPhotoFailureStatusDaoConfig, this);

        registerDao(BackupPhotoStatus.class, backupPhotoStatusDao);
        registerDao(BackupPhotoFailureStatus.class, backupPhotoFailureStatusDao);
    }

    /**
     * Empties both identity caches, so later loads no longer return objects cached earlier in this
     * session.
     */
    public void clear() {
        backupPhotoStatusDaoConfig.getIdentityScope().clear();
        backupPhotoFailureStatusDaoConfig.getIdentityScope().clear();
    }

    public BackupPhotoStatusDao getBackupPhotoStatusDao() {
        return backupPhotoStatusDao;
    }

    public BackupPhotoFailureStatusDao getBackupPhotoFailureStatusDao() {
        return backupPhotoFailureStatusDao;
    }

}
