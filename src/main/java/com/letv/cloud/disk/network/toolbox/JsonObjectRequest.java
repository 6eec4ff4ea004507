package com.letv.cloud.disk.network.toolbox;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Volley 的 JsonObjectRequest, 只留应用所用的 JSONObject 请求体构造 (Volley 1.0.19 另有 String 请求体构造, 传 null 时有歧义)
 */
public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {

    /**
     * A null jsonRequest sends the request with no body.
     */
    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
