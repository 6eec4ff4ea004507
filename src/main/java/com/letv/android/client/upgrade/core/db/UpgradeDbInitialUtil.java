/*
 * Registers the upgrade database with LetvDatebase by pairing the given context with a new
 * LetvDataBaseHelperAgent that supplies the database's name, version and schema.
 */
package com.letv.android.client.upgrade.core.db;

import android.content.Context;

import com.letv.component.core.database.IDatabaseHelperAgent;
import com.letv.component.core.database.LetvDatebase;

public class UpgradeDbInitialUtil {

    public UpgradeDbInitialUtil(){
    }

    /**
     * 初始化数据库
     */
    public void initDB(Context context){
        IDatabaseHelperAgent agent=new LetvDataBaseHelperAgent();
        LetvDatebase.initDatebase(context, agent);
    }
}//EOF
