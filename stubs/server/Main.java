// Stand-in for the app's back-end servers (reader.example, api.example, publisher.example,
// library.example): one process answering every host the app names on 127.0.0.1 port 80 (HTTP) and 443 (HTTPS).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Usage: java -cp target/classes server.Main [seed.json]. Makes target/stub-server/server.p12 (key and
 * certificate for every host of stubs/server/hosts) and target/stub-server/truststore.p12 (password
 * "changeit") at its first start. Tests alone call the loopback endpoints under /__test/.
 */
public final class Main {

    static final String PASSWORD = "changeit";
    static final String SAN = "dns:reader.example,dns:*.reader.example,dns:api.example,dns:*.publisher.example,"
            + "dns:library.example,dns:partynews.example,dns:m.example,dns:localhost";

    private static final Pattern PAGE = Pattern.compile("/j?page\\w+/(\\d+)/\\d+-(\\d+)/([0-9a-zA-Z]+?)(_big|_small)?\\.(mg|jpg)");
    private static final Pattern PAPER_PAGE = Pattern.compile("/dbtxt/[^/]+/([^/]+)/([^/]+)/JPG/pages_(\\d+)\\.jpg");
    private static final Pattern EPUB_COVER = Pattern.compile("/(epub\\w+|paper\\w+/epub)/(\\d+)/\\d+-(\\d+)/cover_small\\.jpg");
    private static final Pattern EPUB = Pattern.compile("/(epub\\w+|paper\\w+/epub)/(\\d+)/\\d+-(\\d+)/(\\d+)_[^/]*\\.epub");
    private static final Pattern OWN = Pattern.compile("/(cover|audio|voice|ad|img/article|avatar|article|apk|logo)/([^/]+)\\.(png|mp3|html|apk)");

    private final Api api;

    private Main(Api api) {
        this.api = api;
    }

    public static void main(String[] args) throws Exception {
        Path seed = Paths.get(args.length > 0 ? args[0] : "stubs/server/seed.json");
        Api api = new Api(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        Path dir = Paths.get(System.getProperty("stub.server.dir", "target/stub-server"));
        File keyStore = makeKeys(dir);
        Main main = new Main(api);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.server.http", 80)), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.server.https", 443)), 50);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", main::handle);
            s.setExecutor(Executors.newFixedThreadPool(8));
            s.start();
        }
        System.out.println("stub server on 127.0.0.1:" + http.getAddress().getPort() + " and :" + https.getAddress().getPort()
                + ", truststore " + dir.resolve("truststore.p12").toAbsolutePath());
    }

    /** Makes the key store (certificate for the app's hosts) and a trust store trusting it, unless present. */
    private static File makeKeys(Path dir) throws IOException, InterruptedException {
        Path ks = dir.resolve("server.p12");
        Path ts = dir.resolve("truststore.p12");
        if (Files.exists(ks) && Files.exists(ts)) return ks.toFile();
        Files.createDirectories(dir);
        Path tmp = Files.createTempDirectory(dir, "keys");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        keytool(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=reader.example", "-ext", "SAN=" + SAN, "-keystore", tmp.resolve("server.p12").toString(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool(keytool, "-exportcert", "-alias", "stub", "-keystore", tmp.resolve("server.p12").toString(),
                "-storepass", PASSWORD, "-rfc", "-file", tmp.resolve("server.cer").toString());
        keytool(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", tmp.resolve("server.cer").toString(),
                "-keystore", tmp.resolve("truststore.p12").toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        Files.move(tmp.resolve("server.p12"), ks, StandardCopyOption.REPLACE_EXISTING);
        Files.move(tmp.resolve("server.cer"), dir.resolve("server.cer"), StandardCopyOption.REPLACE_EXISTING);
        Files.move(tmp.resolve("truststore.p12"), ts, StandardCopyOption.REPLACE_EXISTING);
        Files.delete(tmp);
        return ks.toFile();
    }

    private static void keytool(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + String.join(" ", cmd));
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            System.out.println(ex.getRequestMethod() + " " + host + ex.getRequestURI());
            if (path.startsWith("/__test/")) {
                admin(ex, path);
                return;
            }
            Map<String, byte[]> parts = null;
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if ("POST".equals(ex.getRequestMethod()) && ct.startsWith("multipart/form-data")) parts = multipart(ct, body);
            Map<String, Object> answer = api.call(path, q, parts);
            if (answer != null) {
                send(ex, 200, "application/json;charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            file(ex, host, path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void admin(HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/");
        String out = null;
        if (path.equals("/__test/reset")) {
            api.reset();
            out = "ok";
        } else if (p.length == 5 && p[2].equals("org") && p[4].equals("current")) {
            api.setCurrent(Api.num(p[3]));
            out = "ok";
        } else if (p.length == 5 && p[2].equals("org") && p[4].equals("expired")) {
            api.setExpired(Api.num(p[3]));
            out = "ok";
        } else if (p.length == 4 && p[2].equals("sms")) {
            out = api.smsCode(p[3]);
        } else if (p.length == 4 && p[2].equals("captcha")) {
            out = api.captchaText(p[3]);
        }
        if (out == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "text/plain;charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            q.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int start = at + boundary.length();
            int next = text.indexOf("\r\n" + boundary, start);
            if (next < 0) break;
            String part = text.substring(start, next);
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head >= 0 && name.find() && name.start() < head) {
                parts.put(name.group(1), part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1));
            }
            at = next + 2;
        }
        return parts;
    }

    // ---- files and pages ----

    private void file(HttpExchange ex, String host, String path) throws IOException {
        Matcher m;
        if ((m = PAGE.matcher(path)).matches()) {
            Map<String, Object> is = api.issues.get(Api.num(m.group(2)));
            if (is == null || Api.num(((Map<?, ?>) is.get("_resource")).get("id")) != Api.num(m.group(1))) {
                notFound(ex);
            } else if (m.group(3).equals("cover") && "_small".equals(m.group(4))) {
                bytes(ex, "image/png", Media.png(150, 200, m.group(1) + "-" + m.group(2) + " cover"));
            } else {
                int n = api.pageOf(is, m.group(3));
                boolean big = "_big".equals(m.group(4));
                bytes(ex, "image/png", Media.png(big ? 600 : 150, big ? 800 : 200,
                        m.group(1) + "-" + m.group(2) + " p" + (n < 0 ? "?" : String.valueOf(n))));
            }
        } else if ((m = PAPER_PAGE.matcher(path)).matches()) {
            for (Map<String, Object> is : api.issues.values()) {
                Map<?, ?> r = (Map<?, ?>) is.get("_resource");
                if (m.group(1).equals(r.get("code")) && m.group(2).equals(is.get("no"))) {
                    bytes(ex, "image/png", Media.png(600, 900, r.get("code") + " " + is.get("no") + " p" + m.group(3)));
                    return;
                }
            }
            notFound(ex);
        } else if ((m = EPUB_COVER.matcher(path)).matches()) {
            bytes(ex, "image/png", Media.png(150, 200, m.group(2) + "-" + m.group(3) + " cover"));
        } else if ((m = EPUB.matcher(path)).matches()) {
            Map<String, Object> is = api.issues.get(Api.num(m.group(3)));
            if (is == null || !m.group(3).equals(m.group(4)) || "0".equals(((Map<?, ?>) is.get("_resource")).get("html"))) {
                notFound(ex);
                return;
            }
            Map<?, ?> r = (Map<?, ?>) is.get("_resource");
            bytes(ex, "application/epub+zip", Media.epub(m.group(3), String.valueOf(r.get("name")), String.valueOf(r.get("owner")),
                    Api.list(is.get("catalog"))));
        } else if ((m = OWN.matcher(path)).matches()) {
            own(ex, m.group(1), m.group(2));
        } else if (path.equals("/") && host.equals("library.example")) {
            page(ex, "书苑", bookstorePage());
        } else if (path.equals("/") && (host.equals("reader.example") || host.endsWith("party.publisher.example")
                || host.equals("partynews.example") || host.equals("partywk.reader.example"))) {
            page(ex, "党讯", newsPage());
        } else if (path.startsWith("/url/html/useragreement/")) {
            page(ex, path.endsWith("privacy.html") ? "隐私政策" : "用户协议",
                    "<p>本页为用户协议与隐私政策的占位文本：使用本应用即表示同意按约定使用阅读服务。</p>");
        } else if (path.equals("/url/html/about/partyAbout.html")) {
            page(ex, "关于我们", "<p>党政读书：为机关单位提供期刊、报纸、图书和音频阅读服务。</p>");
        } else if (path.startsWith("/club/forum/")) {
            page(ex, "售后服务", "<p>如有问题，请联系所在单位管理员。</p>");
        } else {
            notFound(ex);
        }
    }

    private void own(HttpExchange ex, String kind, String name) throws IOException {
        switch (kind) {
            case "cover":
            case "ad":
            case "img/article":
            case "logo":
                bytes(ex, "image/png", Media.png(kind.equals("ad") ? 720 : 240, kind.equals("ad") ? 1280 : 240, kind + " " + name));
                return;
            case "avatar": {
                String[] p = name.split("-");
                byte[] up = api.avatars.get(Api.num(p[0]) * 1000 + Api.num(p[p.length - 1]));
                bytes(ex, "image/png", up != null ? up : Media.png(120, 120, "user " + p[0]));
                return;
            }
            case "audio": {
                Map<String, Object> is = api.issues.get(Api.num(name));
                if (is == null || !is.containsKey("show")) break;
                bytes(ex, "audio/mpeg", Media.mp3((int) Api.num(is.get("show"))));
                return;
            }
            case "voice": {
                Map<String, Object> v = api.voices.get(Api.num(name));
                if (v == null) break;
                bytes(ex, "audio/mpeg", Media.mp3((int) Api.num(v.get("duration"))));
                return;
            }
            case "article": {
                Map<String, Object> a = api.voiceArticles.get(Api.num(name));
                if (a == null) break;
                page(ex, Api.s(a, "title"), "<p>" + Media.esc(Api.s(a, "text")) + "</p>");
                return;
            }
            case "apk":
                bytes(ex, "application/vnd.android.package-archive", Media.apk((int) Api.num(name.replace("dz-", "")), "release"));
                return;
            default:
        }
        notFound(ex);
    }

    private String bookstorePage() {
        return "<ul id=\"list\"></ul>\n<script>\nvar DATA = " + Json.write(api.bookstoreData()) + ";\nvar items = [];\n"
                + "function esc(s) { return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;'); }\n"
                + "function show() {\n  var p = location.hash.replace(/^#\\/?/, '').split('/');\n"
                + "  var tabs = DATA[p[0]] || {};\n  items = tabs[p.length > 2 ? p[p.length - 1] : '0'] || [];\n"
                + "  var html = '';\n  for (var i = 0; i < items.length; i++) html += '<li><a href=\"javascript:openDetail(' + i + ')\">'"
                + " + esc(items[i].resourceName) + ' ' + esc(items[i].issueName) + '</a></li>';\n"
                + "  document.getElementById('list').innerHTML = html || '<li>暂无内容</li>';\n}\n"
                + "function openDetail(i) {\n  var bridge = window.nativeApp || window.NativeAppBridge;\n"
                + "  bridge.send(JSON.stringify({open: {detail: JSON.stringify(items[i])}}));\n}\n"
                + "window.onhashchange = show;\nshow();\n</script>";
    }

    private String newsPage() {
        return "<div id=\"list\"></div>\n<script>\nvar DATA = " + Json.write(api.newsData()) + ";\n"
                + "function esc(s) { return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;'); }\n"
                + "function show() {\n  var p = location.hash.replace(/^#\\/?/, '').split('/');\n"
                + "  var news = DATA[p[p.length - 1]] || [];\n  var html = '';\n"
                + "  for (var i = 0; i < news.length; i++) html += '<h3>' + esc(news[i].title) + '</h3><p>' + esc(news[i].text) + '</p>';\n"
                + "  document.getElementById('list').innerHTML = html || '<p>暂无内容</p>';\n}\n"
                + "window.onhashchange = show;\nshow();\n</script>";
    }

    private static void page(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html;charset=utf-8", Media.html(title, body).getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** A file answer honouring "Range: bytes=a-b", "a-" and "-n". */
    private static void bytes(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            send(ex, 200, type, data);
            return;
        }
        long from;
        long to;
        if (m.group(1).isEmpty()) {
            from = Math.max(0, data.length - Long.parseLong(m.group(2)));
            to = data.length - 1;
        } else {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(m.group(2)));
        }
        if (from >= data.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(data, (int) from, part, 0, part.length);
        send(ex, 206, type, part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
