/*
 * Builds the upgrade-check HTTP request and turns its reply into a bean. getRequestParams takes
 * pcode and appkey from the call's arguments, gathers OS, network, screen, device and client
 * details through LetvUtil, and packs them with those two values into a Bundle of named fields.
 * That Bundle goes into a LetvHttpParameter aimed at UPGRADE_BASE_URL. parseData hands the
 * response text to a fresh UpgradeInfoParser.
 */
package com.letv.android.client.upgrade.core.upgrade;

import android.content.Context;
import android.os.Bundle;

import com.letv.android.client.upgrade.utils.LetvUtil;
import com.letv.android.client.upgrade.utils.UpgradeHttpApi;
import com.letv.component.core.async.LetvHttpAsyncRequest;
import com.letv.component.core.async.TaskCallBack;
import com.letv.component.core.http.bean.LetvBaseBean;
import com.letv.component.core.http.impl.LetvHttpParameter;

public class HttpUpgradeRequest extends LetvHttpAsyncRequest {

	public HttpUpgradeRequest(Context context, TaskCallBack callback) {
		super(context, callback);
	}

	@Override
	public LetvHttpParameter getRequestParams(Object... params) {
		// params must hold at least two entries; String.valueOf turns a null argument into the
		// text "null" instead of failing.
		String pcode = String.valueOf(params[0]);
		String appkey = String.valueOf(params[1]);

		String osversion = LetvUtil.getDataEmpty(LetvUtil.getOSVersionName());
		String accesstype = LetvUtil.getDataEmpty(LetvUtil.getNetType(context));
		String resolution = LetvUtil.getDataEmpty(LetvUtil.getResolution(context));
		String model = LetvUtil.getDataEmpty(LetvUtil.getDeviceName());
		String devid = LetvUtil.getDataEmpty(LetvUtil.getDeviceID(context));
		pcode=LetvUtil.getDataEmpty(pcode);
		String version = LetvUtil.getClientVersionName(context);
		String macaddr = LetvUtil.getMacAddress(context);
		Bundle mBundle = new Bundle();
		mBundle.putString("appkey", appkey);
		mBundle.putString("appversion", version);
		mBundle.putString("macaddr", macaddr);
		mBundle.putString("devid", devid); 
		mBundle.putString("devmodel", model);
		mBundle.putString("pcode", pcode);
		mBundle.putString("osversion", osversion);
		mBundle.putString("accesstype", accesstype);
		mBundle.putString("resolution", resolution);
		
		LetvHttpParameter parameter = new LetvHttpParameter(UpgradeHttpApi.UPGRADE_BASE_URL, "", mBundle, 8194);

		return parameter;
	}

	@Override
	public LetvBaseBean parseData(String sourceData) throws Exception {
		// The cast throws ClassCastException if initialParse returns anything that is not a
		// LetvBaseBean.
		LetvBaseBean bean = (LetvBaseBean) new UpgradeInfoParser().initialParse(sourceData);
		return bean;
	}


}
