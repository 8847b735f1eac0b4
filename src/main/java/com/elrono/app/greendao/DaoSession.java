/*
 * Holds this session's DAO for download records. It copies the master's DaoConfig for that DAO,
 * gives the copy its own identity scope of the requested type, builds the DAO on the copy and
 * registers it under the entity class, so the session's generic calls find it.
 */
package com.elrono.app.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.elrono.app.entitys.PolyvDownloadInfo;

/**
 * Written by hand in the form greenDAO's generator gives (the generator is a Gradle plugin).
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig polyvDownloadInfoDaoConfig;

    private final PolyvDownloadInfoDao polyvDownloadInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity cache stays apart from the master's
        // config and from other sessions.
        polyvDownloadInfoDaoConfig = daoConfigMap.get(PolyvDownloadInfoDao.class).clone();
        // With IdentityScopeType.Session, loading the same row twice in this session returns the
        // same object. That is why GreenDaoManager makes a new session when it wants fresh data.
        polyvDownloadInfoDaoConfig.initIdentityScope(type);

        polyvDownloadInfoDao = new PolyvDownloadInfoDao(polyvDownloadInfoDaoConfig, this);

        registerDao(PolyvDownloadInfo.class, polyvDownloadInfoDao);
    }

    public PolyvDownloadInfoDao getPolyvDownloadInfoDao() {
        return polyvDownloadInfoDao;
    }

}
