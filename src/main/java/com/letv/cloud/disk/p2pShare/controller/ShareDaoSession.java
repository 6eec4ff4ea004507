/*
 * Builds one greenDAO session over the share database, holding a ShareFileItemDao and a
 * ShareFileUserDao. Each DAO gets its own copy of the master's config, so the identity cache
 * chosen by the scope type belongs to this session alone. clear empties those caches without
 * touching database rows.
 */
package com.letv.cloud.disk.p2pShare.controller;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class ShareDaoSession extends AbstractDaoSession {

    private final DaoConfig shareFileItemDaoConfig;
    private final DaoConfig shareFileUserDaoConfig;

    private final ShareFileItemDao shareFileItemDao;
    private final ShareFileUserDao shareFileUserDao;

    public ShareDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity scope is not shared with the master or
        // with other sessions; the class must be registered in the master or get returns null.
        shareFileItemDaoConfig = daoConfigMap.get(ShareFileItemDao.class).clone();
        shareFileItemDaoConfig.initIdentityScope(type);

        shareFileUserDaoConfig = daoConfigMap.get(ShareFileUserDao.class).clone();
        shareFileUserDaoConfig.initIdentityScope(type);

        shareFileItemDao = new ShareFileItemDao(shareFileItemDaoConfig, this);
        shareFileUserDao = new ShareFileUserDao(shareFileUserDaoConfig, this);

        // Maps each entity class to its DAO so the session's generic entity methods can find the
        // right DAO.
        registerDao(ShareFileItem.class, shareFileItemDao);
        registerDao(ShareFileUser.class, shareFileUserDao);
    }

    /**
     * Only forgets cached entities; later loads read fresh from the database.
     */
    public void clear() {
        shareFileItemDaoConfig.getIdentityScope().clear();
        shareFileUserDaoConfig.getIdentityScope().clear();
    }

    public ShareFileItemDao getShareFileItemDao() {
        return shareFileItemDao;
    }

    public ShareFileUserDao getShareFileUserDao() {
        return shareFileUserDao;
    }

}
