/*
 * Copies "cname", "num", "c" and "show" from one sub-navigation JSON entry into a new SubNavInfo,
 * reading the first with getString and the rest with getInt.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.SubNavInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SubNavParser extends LetvMobileParser<SubNavInfo> {

    @Override
    public SubNavInfo parse(JSONObject jsonObject) throws JSONException {
        SubNavInfo subNavInfo = new SubNavInfo();
        subNavInfo.setCname(getString(jsonObject, "cname"));
        subNavInfo.setNum(getInt(jsonObject, "num"));
        subNavInfo.setC(getInt(jsonObject, "c"));
        subNavInfo.setShow(getInt(jsonObject, "show"));
        return subNavInfo;
    }
}
