/*
 * Parses the channel filter configuration into a SubChannelTypes keyed by channel id. The five
 * top-level objects "cate", "area", "year", "order" and "videotype" are read once. They are then
 * shared by sixteen SubChannelItemParser instances, one per channel id, each of which only reads
 * them. Each result is put under the same integer id its parser was built with.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.SubChannelTypes;

import org.json.JSONException;
import org.json.JSONObject;

public class SubChannelTypesParse extends LetvMobileParser<SubChannelTypes> {

    @Override
    public SubChannelTypes parse(JSONObject jsonObject) throws JSONException {
        SubChannelTypes subChannelList = new SubChannelTypes();

        JSONObject cate = getJSONObject(jsonObject, "cate");
        JSONObject area = getJSONObject(jsonObject, "area");
        JSONObject year = getJSONObject(jsonObject, "year");
        JSONObject order = getJSONObject(jsonObject, "order");
        JSONObject videotype = getJSONObject(jsonObject, "videotype");

        // The argument is null because SubChannelItemParser.parse works only from its constructor
        // data. A channel id absent from all five objects still gets an entry: a SubChannelType
        // with none of its lists set.
        subChannelList.put(4, new SubChannelItemParser(cate, area, year, order, videotype, 4).parse(null));
        subChannelList.put(5, new SubChannelItemParser(cate, area, year, order, videotype, 5).parse(null));
        subChannelList.put(6, new SubChannelItemParser(cate, area, year, order, videotype, 6).parse(null));
        subChannelList.put(66, new SubChannelItemParser(cate, area, year, order, videotype, 66).parse(null));
        subChannelList.put(78, new SubChannelItemParser(cate, area, year, order, videotype, 78).parse(null));
        subChannelList.put(86, new SubChannelItemParser(cate, area, year, order, videotype, 86).parse(null));
        subChannelList.put(92, new SubChannelItemParser(cate, area, year, order, videotype, 92).parse(null));
        subChannelList.put(111, new SubChannelItemParser(cate, area, year, order, videotype, 111).parse(null));
        subChannelList.put(164, new SubChannelItemParser(cate, area, year, order, videotype, 164).parse(null));
        subChannelList.put(186, new SubChannelItemParser(cate, area, year, order, videotype, 186).parse(null));
        subChannelList.put(202, new SubChannelItemParser(cate, area, year, order, videotype, 202).parse(null));
        subChannelList.put(221, new SubChannelItemParser(cate, area, year, order, videotype, 221).parse(null));
        // Adding a channel takes a new line here. If its sort options sit under "vrsvideo", its id
        // also has to be added to the id list checked in SubChannelItemParser.
        subChannelList.put(1001, new SubChannelItemParser(cate, area, year, order, videotype, 1001).parse(null));
        subChannelList.put(169, new SubChannelItemParser(cate, area, year, order, videotype, 169).parse(null));
        subChannelList.put(307, new SubChannelItemParser(cate, area, year, order, videotype, 307).parse(null));
        subChannelList.put(298, new SubChannelItemParser(cate, area, year, order, videotype, 298).parse(null));
        return subChannelList;
    }
}
