/*
 * Builds the filter options for one channel from five shared lookup objects, each mapping a
 * channel id string to that channel's data. The id is fixed at construction and parse never reads
 * its argument, so callers pass null. Parse first pulls the raw arrays for category, area, year,
 * sort order and video type. It then turns each non-empty array into a SiftKVP list and stores it
 * on a new SubChannelType.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.SiftKVP;
import com.letv.android.sdk.bean.SubChannelType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubChannelItemParser extends LetvMobileParser<SubChannelType> {

    /**
     * Any of these five lookup objects may be null; parse checks each one before reading it.
     */
    private JSONObject cate;
    private JSONObject area;
    private JSONObject year;
    private JSONObject order;
    private JSONObject videotype;
    /**
     * Channel id as a decimal string, e.g. 66 becomes "66", so it can be used as a key into the
     * lookup objects.
     */
    private String key;

    public SubChannelItemParser(JSONObject cate, JSONObject area, JSONObject year, JSONObject order, JSONObject videotype, int key) {
        this.cate = cate;
        this.area = area;
        this.year = year;
        this.order = order;
        this.videotype = videotype;
        this.key = "" + key;
    }

    @Override
    public SubChannelType parse(JSONObject jsonObject) throws JSONException {
        JSONArray cateList = null;
        JSONArray areaList = null;
        JSONArray yearList = null;
        JSONArray orderList = null;
        JSONArray vedioTypeList = null;

        SubChannelType subChannelType = new SubChannelType();

        // Category data is nested: the channel's entry is an object whose "sub" array holds the
        // options. Area and year, by contrast, map the id straight to an array.
        if (cate != null && has(cate, key)) {
            JSONObject subcate = getJSONObject(cate, key);
            if (has(subcate, "sub")) {
                cateList = getJSONArray(subcate, "sub");
            }
        }

        if (area != null && has(area, key)) {
            areaList = getJSONArray(area, key);
        }
        if (year != null && has(year, key)) {
            yearList = getJSONArray(year, key);
        }
        if (order != null && has(order, key)) {
            // These eight channel ids read their sort options from the "vrsvideo" array, and every
            // other id reads "album". A new channel whose order data sits under "vrsvideo" has to
            // be added to this list, or its options are looked up under "album".
            if ("66".equals(key) || "186".equals(key) || "221".equals(key)
                    || "86".equals(key) || "169".equals(key) || "307".equals(key) || "298".equals(key) || "1001".equals(key)) {
                JSONObject orders = getJSONObject(order, key);
                if (has(orders, "vrsvideo")) {
                    orderList = getJSONArray(orders, "vrsvideo");
                }
            } else {
                JSONObject orders = getJSONObject(order, key);
                if (has(orders, "album")) {
                    orderList = getJSONArray(orders, "album");
                }
            }
        }
        if (videotype != null && has(videotype, key)) {
            JSONObject vedioType = getJSONObject(videotype, key);
            if (has(vedioType, "type")) {
                vedioTypeList = getJSONArray(vedioType, "type");
            }
        }
        // Category, area, year and video-type lists start with a fixed entry with id "0" ahead of
        // the parsed items. For example, a "sub" array of two elements yields three entries, with
        // the fixed one at index 0.
        if (cateList != null && cateList.length() > 0) {
            ArrayList<SiftKVP> cateArray = new ArrayList<SiftKVP>();
            SiftKVP l = new SiftKVP();
            l.setKey("全部");
            l.setId("0");
            cateArray.add(0, l);
            for (int i = 0; i < cateList.length(); i++) {
                // Inside these loops the locals cate, area, year and order shadow the fields of
                // the same name and refer to the new SiftKVP, not to the lookup objects.
                SiftKVP cate = new SiftKVP();
                cate.setKey(getString(getJSONObject(cateList, i), "name"));
                cate.setId(getString(getJSONObject(cateList, i), "id"));
                cateArray.add(cate);
            }
            subChannelType.setCateList(cateArray);
        }

        if (areaList != null && areaList.length() > 0) {
            ArrayList<SiftKVP> areaArray = new ArrayList<SiftKVP>();
            SiftKVP l = new SiftKVP();
            l.setKey("全部");
            l.setId("0");
            areaArray.add(0, l);
            for (int i = 0; i < areaList.length(); i++) {
                SiftKVP area = new SiftKVP();
                area.setKey(getString(getJSONObject(areaList, i), "name"));
                area.setId(getString(getJSONObject(areaList, i), "id"));
                areaArray.add(area);
            }
            subChannelType.setAreaList(areaArray);
        }

        if (yearList != null && yearList.length() > 0) {
            ArrayList<SiftKVP> yearArray = new ArrayList<SiftKVP>();
            SiftKVP l = new SiftKVP();
            l.setKey("全部");
            l.setId("0");
            yearArray.add(0, l);
            for (int i = 0; i < yearList.length(); i++) {
                SiftKVP year = new SiftKVP();
                year.setKey(getString(getJSONObject(yearList, i), "name"));
                year.setId(getString(getJSONObject(yearList, i), "id"));
                yearArray.add(year);
            }
            subChannelType.setYearList(yearArray);
        }
        // Sort options get no leading fixed entry and take their label from "shortname" rather
        // than "name".
        if (orderList != null && orderList.length() > 0) {
            ArrayList<SiftKVP> orderArray = new ArrayList<SiftKVP>();
            for (int i = 0; i < orderList.length(); i++) {
                SiftKVP order = new SiftKVP();
                order.setKey(getString(getJSONObject(orderList, i),
                        "shortname"));
                order.setId(getString(getJSONObject(orderList, i), "id"));
                orderArray.add(order);
            }
            subChannelType.setOrderList(orderArray);
        }
        if (vedioTypeList != null && vedioTypeList.length() > 0) {
            ArrayList<SiftKVP> vearray = new ArrayList<SiftKVP>();
            SiftKVP t = new SiftKVP();
            t.setKey("全部");
            t.setId("0");
            vearray.add(0, t);
            for (int i = 0; i < vedioTypeList.length(); i++) {
                SiftKVP ty = new SiftKVP();
                ty.setKey(getString(getJSONObject(vedioTypeList, i), "name"));
                ty.setId(getString(getJSONObject(vedioTypeList, i), "id"));
                vearray.add(ty);
            }
            subChannelType.setVedioTypeList(vearray);
        }

        // When a source array was missing or empty, its setter is never called on the returned
        // object.
        return subChannelType;
    }

}
