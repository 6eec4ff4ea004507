/*
 * Builds the parameters common to every request and signs a parameter map: keys are sorted, joined
 * as name=value pairs, the secret is appended, and the result is hashed with Tools.md5.
 * signForParams builds an encoded query string from the same sorted pairs and appends
 * signForParamsMd5's result as _sign, so both methods must sort and skip _sign in the same way.
 */
package com.letv.cloud.disk.uitls;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口签名
 * <p>
 * _sign = md5(按参数名排序的 "名=值" 用 & 连接 + 签名密钥), 不含 _sign 本身。
 */
public class LetvSign {

    /** 签名密钥 */
    private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    /**
     * 每个接口都要带的参数
     */
    public static Map<String, String> commonParams(Context context) {
        // A new map on each call, so callers can add their own parameters without affecting other
        // requests.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sso_tk", LoginUtils.getInstance().getSSoTk());
        params.put("platform", "android");
        // getAPPVersion returns the versionName text, or an empty string when it is unknown.
        params.put("version_code", Tools.getAPPVersion(context));
        params.put("channel", Tools.getChannel(context));
        // Unix time in whole seconds: integer division drops the milliseconds, so 12345678 ms
        // becomes 12345.
        params.put("_time", String.valueOf(System.currentTimeMillis() / 1000L));
        return params;
    }

    /**
     * 参数的签名值 (_sign)
     */
    public static String signForParamsMd5(Map<String, String> params, Context context) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys by String.compareTo, so {b=2, a=1} is hashed as "a=1&b=2" followed
        // by the secret; a null key throws here, and a null value counts as empty.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if ("_sign".equals(entry.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        // The secret follows the last pair directly, with no separator.
        sb.append(SIGN_SECRET);
        return Tools.md5(sb.toString());
    }

    /**
     * 带签名的查询串: 排序后的 名=值 (值已编码) 再接 _sign
     */
    public static String signForParams(Map<String, String> params, Context context) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if ("_sign".equals(entry.getKey())) {
                continue;
            }
            sb.append(Uri.encode(entry.getKey())).append('=')
                    .append(Uri.encode(entry.getValue() == null ? "" : entry.getValue())).append('&');
        }
        // The hash covers the raw values while the query carries encoded ones, and every pair
        // already ends in &, so {a=x y} gives "a=x%20y&_sign=" plus md5 of "a=x y" and the secret.
        sb.append("_sign=").append(signForParamsMd5(params, context));
        return sb.toString();
    }
}
