/*
 * Sends a blocking form POST over HttpURLConnection and returns the response body as UTF-8 text.
 * It must run off the UI thread. Parameters are joined as key=value pairs without encoding. Any
 * status other than 200, or any network failure, surfaces as an IOException. The connection is
 * released whether the call succeeds or not.
 */
package com.letv.cloud.disk.network.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 同步的表单 POST, 供后台线程使用
 */
public class NetTools {

    /**
     * Thirty seconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 30 * 1000;

    /**
     * 以 application/x-www-form-urlencoded 提交参数并返回应答正文.
     * 参数值按原样发送, 需要编码的值由调用方先编码 (如 Uri.encode 文件名).
     */
    public static String submitPostData(URL url, Map<String, String> params) throws IOException {
        // Pairs follow the map's iteration order. For example, {a=1, b=null} becomes "a=1&b=",
        // because a null value is sent as empty.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        // Content-Length counts UTF-8 bytes, not characters; a single Chinese character adds three
        // bytes.
        byte[] data = body.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Content-Length", String.valueOf(data.length));
            // The body is written and the stream closed before getResponseCode, which is what
            // sends the request and waits for the reply.
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data);
                out.flush();
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            // Only 200 succeeds. Other 2xx codes such as 201 or 204 also throw, and their body is
            // never read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    result.write(buffer, 0, len);
                }
                // The reply is always decoded as UTF-8, whatever charset the server declares.
                return new String(result.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // disconnect runs even after an exception, so the connection is not left open.
            connection.disconnect();
        }
    }
}
