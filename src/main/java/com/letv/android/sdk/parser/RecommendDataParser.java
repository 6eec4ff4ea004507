/*
 * Builds RecommData from three optional sections: "exchangechannel" columns, "exchangefocus" focus
 * apps and the "exchange" object with a total and an app list. It calls JSONObject methods
 * directly, so a present key with the wrong type throws a JSONException instead of being skipped.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.RecommData;
import com.letv.android.sdk.bean.RecommenApp;
import com.letv.android.sdk.bean.RecommendColumn;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendDataParser extends LetvMobileParser<RecommData>{

	@Override
	public RecommData parse(JSONObject data) throws Exception {
		RecommData recommData = new RecommData();
		if (data.has("exchangechannel")) {
			JSONArray array1 = data.getJSONArray("exchangechannel");
			for (int i = 0; i < array1.length(); i++) {
				RecommendColumn column = new RecommendColumn();
				JSONObject obj = array1.getJSONObject(i);
				// Each field is set only when its key exists. The column is still added with the
				// rest unset.
				if (obj.has("name")) {
					column.setName(obj.getString("name"));
				}
				
				if (obj.has("exchid")) {
					column.setId(obj.getString("exchid"));
				}
				recommData.getColumns().add(column);
			}
		}
		if (data.has("exchangefocus")) {
			JSONArray array = data.getJSONArray("exchangefocus");
			for (int i = 0; i < array.length(); i++) {
				RecommenApp app = new RecommenApp();
				JSONObject obj = array.getJSONObject(i);
				// A focus app carries only an image URL and a download URL. The name and
				// description are read only in the exchange list below.
				if (obj.has("icon")) {
					app.setImgUrl(obj.getString("icon"));
				}
				if (obj.has("url")) {
					app.setDwonUrl(obj.getString("url"));
				}
				recommData.getFocusApps().add(app);
			}
		}
		if (data.has("exchange")) {
			JSONObject obj = data.getJSONObject("exchange");
			// The total comes from the server and is not recounted from the list.
			if (obj.has("total")) {
				recommData.setTotalNum(obj.getInt("total"));
			}
			
			if (obj.has("data")) {
				JSONArray array = obj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					RecommenApp app = new RecommenApp();
					JSONObject objj = array.getJSONObject(i);
					if (objj.has("name")) {
						app.setName(objj.getString("name"));
					}
					if (objj.has("desc")) {
						app.setDesc(objj.getString("desc"));
					}
					if (objj.has("icon")) {
						app.setImgUrl(objj.getString("icon"));
					}
					
					if (objj.has("url")) {
						app.setDwonUrl(objj.getString("url"));
					}
					recommData.getAppList().add(app);
				}
				
				// Pad an odd-sized list with a duplicate entry so it becomes even
				if (recommData.getAppList() != null && recommData.getAppList().size() > 0) {
					// For example, five apps become six, and the sixth is the same object as the
					// first, so that app is listed twice.
					if (recommData.getAppList().size() % 2 != 0) {
						recommData.getAppList().add(recommData.getAppList().get(0));
					}
				}
			}
		}
		return recommData;
	}
	
}
