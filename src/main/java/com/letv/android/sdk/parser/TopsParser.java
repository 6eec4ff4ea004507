/*
 * Parses a ranking response into a Tops object. The "nav" array becomes SiftKVP pairs, labelled
 * from "cname" with ids from "cid". The "block" object supplies a cid, a cname and a "video"
 * array, and each element of that array is parsed by AlbumParse into an AlbumList in the same
 * order.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.AlbumList;
import com.letv.android.sdk.bean.SiftKVP;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopsParser extends LetvMobileParser<Tops> {

    @Override
    public Tops parse(JSONObject jsonObject) throws JSONException {
        JSONArray nav = getJSONArray(jsonObject, "nav");
        JSONObject block = getJSONObject(jsonObject, "block");
        Tops tops = new Tops();
        ArrayList<SiftKVP> kvps = new ArrayList<SiftKVP>();
        if (nav != null) {
            for (int i = 0; i < nav.length(); i++) {
                JSONObject temp = getJSONObject(nav, i);
                SiftKVP kvp = new SiftKVP();
                kvp.setKey(getString(temp, "cname"));
                kvp.setId(getString(temp, "cid"));
                kvps.add(kvp);
            }
            // The nav list is set whenever "nav" is non-null, even when it has no elements; when
            // "nav" is null the setter is not called.
            tops.setNavKvps(kvps);
        }
        if (block != null) {
            tops.setCid(getString(block, "cid"));
            tops.setCname(getString(block, "cname"));
            JSONArray array = getJSONArray(block, "video");
            // Albums are set only when both "block" and its "video" array are non-null.
            if (array != null) {
                AlbumList videoList = new AlbumList();
                for (int i = 0; i < array.length(); i++) {
                    videoList.add(new AlbumParse(263).parse(getJSONObject(array, i)));
                }
                tops.setAlbums(videoList);
            }
        }
        return tops;
    }
}
