/*
 * Turns a search response into a SearchResultInfo. The main result list is parsed first, and the
 * "subNav" entries are read through SubNavParser only when that list holds at least one album.
 * When the main list is null or empty, the result list is built from the "tv" and "film" arrays
 * instead, and the show flag is set to 1.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.AlbumNewList;
import com.letv.android.sdk.bean.SearchResultInfo;
import com.letv.android.sdk.bean.SubNavInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultParser extends LetvMobileParser<SearchResultInfo> {

    @Override
    public SearchResultInfo parse(JSONObject jsonObject) throws JSONException {
        SearchResultInfo info = new SearchResultInfo();
        info.setResultList(new AlbumNewListParser(259).parse(jsonObject));
        // A non-empty result always gets a sub-navigation list, which may be empty when "subNav"
        // is absent; the fallback branch never sets one.
        if (info.getResultList() != null && info.getResultList().size() != 0) {
            JSONArray jsonArray = getJSONArray(jsonObject, "subNav");
            ArrayList<SubNavInfo> list = new ArrayList<SubNavInfo>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = getJSONObject(jsonArray, i);
                    SubNavInfo subNavInfo = new SubNavParser().parse(jsonObject2);
                    list.add(subNavInfo);
                }
            }
            info.setSubNavInfoList(list);
        } else {
            // No regular results: merge the "tv" and "film" lists instead
            JSONObject jsonObject2 = new JSONObject();
            // Each array is placed under a "data" key in a fresh object, and that wrapper object
            // is what AlbumNewListParser is given.
            JSONArray dataArray = getJSONArray(jsonObject, "tv");
            jsonObject2.put("data", dataArray);
            AlbumNewList tv = new AlbumNewListParser(259).parse(jsonObject2);

            JSONObject jsonObject3 = new JSONObject();
            dataArray = getJSONArray(jsonObject, "film");
            jsonObject3.put("data", dataArray);
            // Film entries are appended after the tv entries, so 3 tv items and 2 film items give
            // a list of 5 with the tv items first.
            tv.addAll(new AlbumNewListParser(259).parse(jsonObject3));
            info.setResultList(tv);
            info.setShow(1);
        }

        return info;
    }

}
