/*
 * Listener through which an upgrade flow receives parsed UpgradeInfo, upgrade state and type
 * values, and a request to exit.
 */
package com.letv.android.client.upgrade.core.upgrade;

import com.letv.android.client.upgrade.bean.UpgradeInfo;

public interface UpgradeCallBack {

	public void exitApp();
	
	public void setUpgradeData(UpgradeInfo mUpgradeInfo);
	
	public void setUpgradeState(int upgradeState);
	
	public void setUpgradeType(int upate, int type);
	
	public void upgradeData(UpgradeInfo info, int upate, int type);
	
}
