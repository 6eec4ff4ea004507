/*
 * Turns the upgrade response JSON into an UpgradeInfo. parse copies the upgrade fields from the
 * object under the data key, then builds a RelatedAppUpgradeInfo for each element of its
 * relatedapps array. Fields are read with the opt methods, so a missing key gives an empty string
 * or 0 instead of an error.
 */
package com.letv.android.client.upgrade.core.upgrade;

import com.letv.android.client.upgrade.bean.RelatedAppUpgradeInfo;
import com.letv.android.client.upgrade.bean.UpgradeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeInfoParser extends UpgradeBaseParser {
	@Override
	public UpgradeInfo parse(Object obj) throws Exception {
		UpgradeInfo mUpgradeInfo = null;
		JSONObject josn = (JSONObject) obj;
		// A null input yields a null result.
		if (josn == null) {
			return mUpgradeInfo;
		}
		// Without a data key the result is null; a data value that is not an object yields an
		// empty UpgradeInfo.
		if (josn.has(DATA)) {
			mUpgradeInfo = new UpgradeInfo() ;
			JSONObject jsonData = josn.optJSONObject(DATA);
			if (jsonData == null) {
				return mUpgradeInfo;
			}
			mUpgradeInfo.setVersion(jsonData.optString("version"));
			mUpgradeInfo.setTitle(jsonData.optString("title"));
			mUpgradeInfo.setDesc(jsonData.optString("desc"));
			mUpgradeInfo.setUptype(jsonData.optInt("uptype"));
			mUpgradeInfo.setUpurl(jsonData.optString("upurl"));
			mUpgradeInfo.setUpgrade(jsonData.optInt("upgrade"));
			mUpgradeInfo.setAppName(jsonData.optString("filename"));
			mUpgradeInfo.setIsSilentDownload(jsonData.optInt("silentdl"));
			mUpgradeInfo.setIsSilentInstall(jsonData.optInt("silentinstall"));
			mUpgradeInfo.setRelatedInfoString(jsonData.optString("relatedinfo"));
			mUpgradeInfo.setRelatedcheck(jsonData.optInt("relatedcheck"));
			
			// If relatedapps is present but empty or not an array, an empty list is still set; if
			// the key is absent, no list is set at all.
			if (jsonData.has("relatedapps")) {
				JSONArray jsonArray = jsonData.optJSONArray("relatedapps");
				ArrayList<RelatedAppUpgradeInfo> RelatedAppUpgradeInfoList = new ArrayList<RelatedAppUpgradeInfo>();
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// getJSONObject throws JSONException for an element that is not an object,
						// and that aborts the whole parse.
						JSONObject mJsonObject = jsonArray.getJSONObject(i);
						RelatedAppUpgradeInfo mRelatedAppUpgradeInfo = new RelatedAppUpgradeInfo();
						mRelatedAppUpgradeInfo.setVersion(mJsonObject.optString("version"));
						mRelatedAppUpgradeInfo.setDownloadUrl(mJsonObject.optString("upurl"));
						mRelatedAppUpgradeInfo.setPackageName(mJsonObject.optString("pkgname"));
						mRelatedAppUpgradeInfo.setAppName(mJsonObject.optString("filename"));
						mRelatedAppUpgradeInfo.setIsDownloadSilent(mJsonObject.optInt("silentdl"));
						mRelatedAppUpgradeInfo.setIsInstallSlient(mJsonObject.optInt("silentinstall"));
						mRelatedAppUpgradeInfo.setRelatedTitle(mJsonObject.optString("relatedtitle"));
						RelatedAppUpgradeInfoList.add(mRelatedAppUpgradeInfo);
					}
				}
				
				mUpgradeInfo.setNeedUpgradeList(RelatedAppUpgradeInfoList);
			}
		}

		return mUpgradeInfo;
	}

}
