// Stand-in for LeTV's servers (passport, cloud disk API, upload/download, upgrade, images):
// a small working replacement on 127.0.0.1:80 (http) and :443 (https), JDK only.
// Usage: java -cp target/server Main <accounts.txt> <keystore.jks> [httpPort] [httpsPort]
// The newest app version offered by the upgrade calls comes from release.txt beside accounts.txt.
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public class Main {

    /** One request as the handlers see it: the method, path, host and every parameter sent. */
    static final class Req {
        String method, path, host, contentType = "";
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String range;

        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }
    }

    /** An answer: status, type and bytes. */
    static final class Res {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Res json(Object o) {
            Res r = new Res();
            r.body = Json.write(o).getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    public static void main(String[] args) throws Exception {
        Path accounts = Paths.get(args.length > 0 ? args[0] : "stubs/server/accounts.txt");
        Path keystore = Paths.get(args.length > 1 ? args[1] : "target/server/keystore.jks");
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        int httpsPort = args.length > 3 ? Integer.parseInt(args[3]) : 443;

        Store store = new Store();
        store.loadAccounts(accounts);
        store.loadRelease(accounts.toAbsolutePath().resolveSibling("release.txt"));
        Api api = new Api(store);
        HttpHandler handler = ex -> serve(api, ex);

        InetAddress lo = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
        http.createContext("/", handler);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();

        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        System.out.println("letv stand-in server: http " + httpPort + ", https " + httpsPort
                + ", " + store.accountsByName.size() + " accounts");
    }

    private static void serve(Api api, HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = read(ex);
            res = api.handle(req);
            System.out.println(req.method + " " + req.host + req.path + " " + req.params.keySet() + " -> " + res.status);
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(Json.obj("errorCode", 100001, "message", "服务器错误: " + e));
            res.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(res.status, head || res.body.length == 0 ? -1 : res.body.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
        ex.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        try {
            r.path = URLDecoder.decode(r.path, "UTF-8");
        } catch (IllegalArgumentException ignored) {
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
        r.range = ex.getRequestHeaders().getFirst("Range");
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        r.contentType = ct == null ? "" : ct;
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        try (InputStream in = ex.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        if (r.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        } else if (r.contentType.startsWith("multipart/form-data")) {
            parseMultipart(r);
        }
        return r;
    }

    static void parseForm(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(Req r) {
        String ct = r.contentType;
        int b = ct.indexOf("boundary=");
        if (b < 0) return;
        String boundary = ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        String s = new String(sep, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(s))) {
            int hEnd = part.indexOf("\r\n\r\n");
            if (hEnd < 0) continue;
            String headers = part.substring(0, hEnd);
            String content = part.substring(hEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!m.find()) continue;
            String name = m.group(1);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) r.files.put(name, bytes);
            else r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }
}
