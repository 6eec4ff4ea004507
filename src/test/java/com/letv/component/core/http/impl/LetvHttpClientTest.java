/*
 * Runs LetvHttpClient against a JDK HttpServer on a loopback port chosen by the system. /echo
 * records the exchange and its body, then answers a fixed JSON that names the method, gzipped when
 * the client accepts gzip. /broken answers 500 with no body. Each test sends one request and
 * checks the hull's dataType and sourceData together with what the server received. The handler
 * writes seen and seenBody on the server's thread, so those fields are volatile for the test
 * thread to read.
 */
package com.letv.component.core.http.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.letv.component.core.http.bean.LetvDataHull;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies a working Bundle for the request parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class LetvHttpClientTest {

    /**
     * Passed for both timeout arguments of requestData, so a stuck request ends the test instead
     * of hanging.
     */
    private static final int TIMEOUT = 5000;

    private HttpServer server;
    private String domain;
    /** what the server saw last: method, raw query, body, request headers **/
    private volatile HttpExchange seen;
    private volatile String seenBody;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The exchange is stored before the body is read, so the tests can inspect the
                // method, URI and headers afterwards.
                seen = ex;
                seenBody = new String(readAll(ex.getRequestBody()), "UTF-8");
                byte[] answer = ("{\"code\":\"A000000\",\"method\":\"" + ex.getRequestMethod() + "\"}").getBytes("UTF-8");
                String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
                // The answer is compressed only when the client asks for it; the gzip test depends
                // on this.
                if (accept != null && accept.contains("gzip")) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    GZIPOutputStream gz = new GZIPOutputStream(zipped);
                    gz.write(answer);
                    gz.close();
                    answer = zipped.toByteArray();
                    ex.getResponseHeaders().set("Content-Encoding", "gzip");
                }
                // The length is that of the bytes actually sent, compressed or not, so
                // Content-Length matches the body.
                ex.sendResponseHeaders(200, answer.length);
                OutputStream out = ex.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.createContext("/broken", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The body is read before answering, so a POST's body is consumed; -1 sends the
                // 500 with no body.
                readAll(ex.getRequestBody());
                ex.sendResponseHeaders(500, -1);
                ex.close();
            }
        });
        server.start();
        // The URL is built from the port the server actually got.
        domain = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Bundle params() {
        Bundle b = new Bundle();
        b.putString("name", "云盘 a&b");
        b.putString("ver", "3.1.0");
        return b;
    }

    private LetvDataHull request(LetvHttpBaseParameter p, boolean gzip, HashMap<String, String> header, String cookie) {
        // All requests share these settings; null is passed as the second argument.
        return new LetvHttpClient().requestData(p, null, TIMEOUT, TIMEOUT, gzip, header, cookie);
    }

    /**
     * Splits on '&' and on the first '=' only, so values are decoded only after splitting; every
     * pair must contain '='.
     */
    private static HashMap<String, String> decode(String form) throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }

    @Test
    public void getSendsEncodedQueryHeadersAndCookie() throws Exception {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("X-Client", "disk");
        LetvDataHull hull = request(new LetvHttpParameter(domain, "/echo", params(), LetvHttpParameter.Type.GET),
                false, header, "sso_tk=abc");

        // 0 is the dataType these tests expect for a successful answer.
        assertEquals(0, hull.dataType);
        assertEquals("{\"code\":\"A000000\",\"method\":\"GET\"}", hull.sourceData);
        assertEquals("GET", seen.getRequestMethod());
        // "云盘 a&b" comes back whole only if the client percent-encoded its '&' and space.
        HashMap<String, String> query = decode(seen.getRequestURI().getRawQuery());
        assertEquals("云盘 a&b", query.get("name"));
        assertEquals("3.1.0", query.get("ver"));
        assertEquals("disk", seen.getRequestHeaders().getFirst("X-Client"));
        assertEquals("sso_tk=abc", seen.getRequestHeaders().getFirst("Cookie"));
    }

    @Test
    public void gzipAnswerIsUnpacked() {
        LetvDataHull hull = request(new LetvHttpParameter(domain, "/echo", params(), LetvHttpParameter.Type.GET),
                true, null, null);

        // Passing gzip=true makes the client send Accept-Encoding: gzip, and sourceData equals the
        // plain JSON, so the client inflated the answer.
        assertEquals("gzip", seen.getRequestHeaders().getFirst("Accept-Encoding"));
        assertEquals("{\"code\":\"A000000\",\"method\":\"GET\"}", hull.sourceData);
    }

    @Test
    public void postSendsParamsAsFormBody() throws Exception {
        LetvDataHull hull = request(new LetvHttpParameter(domain, "/echo", params(), LetvHttpParameter.Type.POST),
                false, null, null);

        assertEquals(0, hull.dataType);
        assertEquals("{\"code\":\"A000000\",\"method\":\"POST\"}", hull.sourceData);
        // A POST carries no query; the parameters go in the form body.
        assertNull(seen.getRequestURI().getRawQuery());
        HashMap<String, String> form = decode(seenBody);
        assertEquals("云盘 a&b", form.get("name"));
        assertEquals("3.1.0", form.get("ver"));
    }

    @Test
    public void multipartPostSendsItsOwnBody() {
        Bundle b = new Bundle();
        b.putString("title", "album");
        // LetvHttpMultiParameter builds its own multipart body; the checks cover the first part, a
        // picture part and the closing boundary.
        LetvDataHull hull = request(new LetvHttpMultiParameter(domain, "/echo", b, LetvHttpParameter.Type.POST),
                false, null, null);

        assertEquals("{\"code\":\"A000000\",\"method\":\"POST\"}", hull.sourceData);
        assertTrue(seenBody, seenBody.startsWith("--7cd4a6d158c\r\ncontent-disposition: form-data; name=\"title\"\r\n\r\nalbum\r\n"));
        assertTrue(seenBody, seenBody.contains("name=\"pic\"; filename=\"news_image.jpg\""));
        assertTrue(seenBody, seenBody.endsWith("\r\n--7cd4a6d158c--"));
    }

    @Test
    public void failedConnectionsAreMarked() throws Exception {
        // A 500 answer is reported as CONNECTION_FAIL with no data.
        LetvDataHull get = request(new LetvHttpParameter(domain, "/broken", params(), LetvHttpParameter.Type.GET),
                false, null, null);
        assertEquals(LetvDataHull.DataType.CONNECTION_FAIL, get.dataType);
        assertNull(get.sourceData);

        LetvDataHull post = request(new LetvHttpParameter(domain, "/broken", params(), LetvHttpParameter.Type.POST),
                false, null, null);
        assertEquals(LetvDataHull.DataType.CONNECTION_FAIL, post.dataType);

        // Binding an ephemeral port and closing it again yields a port with nothing listening, so
        // the connection is refused.
        ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        LetvDataHull refused = request(new LetvHttpParameter("http://127.0.0.1:" + port, "/echo", params(),
                LetvHttpParameter.Type.GET), false, null, null);
        assertEquals(LetvDataHull.DataType.CONNECTION_FAIL, refused.dataType);
        assertNull(refused.sourceData);
    }

    @Test
    public void badRequestsAreRefusedBeforeConnecting() {
        // A null parameter object is rejected before any connection is made.
        assertEquals(LetvDataHull.DataType.DATA_PARAMS_IS_NULL, request(null, false, null, null).dataType);

        // 0 is not taken as a method. seen staying null proves that no request reached the server.
        LetvDataHull hull = request(new LetvHttpParameter(domain, "/echo", params(), 0), false, null, null);
        assertEquals(LetvDataHull.DataType.DATA_REQUEST_METHOD_ERROR, hull.dataType);
        assertNull(seen);
    }
}
