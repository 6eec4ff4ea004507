/*
 * Issues GET and POST requests through a given AsyncHttpClient and stamps each request handle with
 * this proxy's tag, so cancelRequest can cancel every request this proxy started, by tag, without
 * tracking each one. Only the most recent handle is kept, and isCanaled reports on that one
 * request alone.
 */
package com.letv.cloud.commonlibs.updownload;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.util.UUID;

public class UpDownloadFileProxy {
    private static final String LOG_TAG = "UpDownloadFileProxy";
    /**
     * The client may be shared, for example the provider's single instance; the redirect settings
     * each method applies then hold for every user of it.
     */
    private AsyncHttpClient client;
    /**
     * Replaced by each new request, so earlier handles are no longer reachable from here; null
     * until the first call.
     */
    private RequestHandle requestHandle;
    private String tag;

    /**
     * A random UUID tag keeps this proxy's requests apart from those of other proxies on the same
     * client.
     */
    public UpDownloadFileProxy(AsyncHttpClient client) {
        this(client, UUID.randomUUID().toString());
    }

    /**
     * Two proxies given the same tag cancel each other's requests.
     */
    public UpDownloadFileProxy(AsyncHttpClient client, String tag) {
        this.client = client;
        this.tag = tag;
        Log.i(LOG_TAG, "UpDownloadFileProxy construct");
    }

    public void get(Context context, String url, ResponseHandlerInterface responseHandler) {
        // Turns on redirects, relative redirects and circular redirects on the client before every
        // request, the same in each overload.
        client.setEnableRedirects(true, true, true);
        requestHandle = client.get(context, url, responseHandler);
        requestHandle.setTag(tag);
    }

    public void get(Context context, String url, RequestParams params,
                    ResponseHandlerInterface responseHandler) {
        client.setEnableRedirects(true, true, true);
        requestHandle = client.get(context, url, params, responseHandler);
        requestHandle.setTag(tag);
    }

    public void get(Context context, String url, HttpEntity entity, String contentType,
                    ResponseHandlerInterface responseHandler) {
        client.setEnableRedirects(true, true, true);
        requestHandle = client.get(context, url, entity, contentType, responseHandler);
        requestHandle.setTag(tag);
    }

    public void get(Context context, String url, Header[] headers, RequestParams params,
                    ResponseHandlerInterface responseHandler) {
        client.setEnableRedirects(true, true, true);
        requestHandle = client.get(context, url, headers, params, responseHandler);
        requestHandle.setTag(tag);
    }

    public void post(
            Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        client.setEnableRedirects(true, true, true);
        requestHandle = client.post(context, url, params, responseHandler);
        requestHandle.setTag(tag);
    }

    public void post(Context context, String url, HttpEntity entity, String contentType,
                     ResponseHandlerInterface responseHandler) {
        client.setEnableRedirects(true, true, true);
        requestHandle = client.post(context, url, entity, contentType, responseHandler);
        requestHandle.setTag(tag);
    }

    public void post(Context context, String url, Header[] headers, RequestParams params,
                     String contentType, ResponseHandlerInterface responseHandler) {
        client.setEnableRedirects(true, true, true);
        requestHandle = client.post(context, url, headers, params, contentType, responseHandler);
        requestHandle.setTag(tag);
    }

    public void post(Context context, String url, Header[] headers, HttpEntity entity,
                     String contentType, ResponseHandlerInterface responseHandler) {
        client.setEnableRedirects(true, true, true);
        requestHandle = client.post(context, url, headers, entity, contentType, responseHandler);
        requestHandle.setTag(tag);
    }

    /**
     * Passes true so requests already running may be interrupted, not just those still queued.
     */
    public void cancelRequest() {
        client.cancelRequestsByTAG(tag, true);
    }

    /**
     * False before any request; true once the latest request is cancelled or has finished, so a
     * completed request also counts.
     */
    public boolean isCanaled() {
        return requestHandle != null && (requestHandle.isCancelled() || requestHandle.isFinished());
    }

}
