/*
 * Volley request that POSTs form parameters and passes the parsed JSON object to a listener.
 * Volley builds the form body from the map returned by getParams. parseNetworkResponse decodes the
 * response bytes with the charset from the response headers, falling back to UTF-8. Charset or
 * JSON failures become a ParseError, which Volley sends to the error listener instead of the
 * success listener.
 */
package com.letv.cloud.disk.network.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * POST 表单参数, 把应答解析为 JSONObject
 */
public class JsonObjectPostRequest extends Request<JSONObject> {

    private final Map<String, String> mParams;
    private final Response.Listener<JSONObject> mListener;

    public JsonObjectPostRequest(String url, Map<String, String> params,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        // A null map becomes an empty one, so getParams never returns null and the body is simply
        // empty.
        mParams = params == null ? new HashMap<String, String>() : params;
        mListener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The cache entry is built from the response headers, so Volley's caching follows what
            // the server sends.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // With a null listener a successful response is dropped without any callback.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
