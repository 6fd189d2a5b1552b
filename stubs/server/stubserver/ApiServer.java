package stubserver;

// Test stand-in for the app's content, ad, stats, market, update, user and forum servers: answers by path and
// query from a JSON data file, whatever the host (the app reaches it as an HTTP proxy).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {
    private final Map<String, Object> data;
    private final Map<Integer, Integer> clicks = new HashMap<>();
    private HttpServer server;
    private ExecutorService pool;

    public ApiServer() {
        try (InputStream in = ApiServer.class.getResourceAsStream("/content.json")) {
            data = load(readAll(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ApiServer(String dataFile) {
        try {
            data = load(Files.readAllBytes(Paths.get(dataFile)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> load(byte[] bytes) {
        return (Map<String, Object>) new JsonReader(new String(bytes, StandardCharsets.UTF_8)).value();
    }

    public int start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdown();
    }

    public synchronized int clicks(int aid) {
        Integer n = clicks.get(aid);
        return n == null ? 0 : n;
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer s = args.length > 0 ? new ApiServer(args[0]) : new ApiServer();
        System.out.println(s.start());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path == null) {
                path = "";
            }
            String lower = path.toLowerCase();
            if (lower.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", madeBytes(path));
            } else if (lower.endsWith("version.json")) {
                sendJson(ex, data.get("version"));
            } else if (lower.endsWith(".png") || lower.endsWith(".jpg")) {
                send(ex, 200, "image/png", image(path));
            } else {
                Object reply = route(q);
                if (reply instanceof byte[]) {
                    send(ex, 200, "application/vnd.android.package-archive", (byte[]) reply);
                } else if (reply != null) {
                    sendJson(ex, reply);
                } else {
                    send(ex, 404, null, null);
                }
            }
        } finally {
            ex.close();
        }
    }

    @SuppressWarnings("unchecked")
    private Object route(Map<String, String> q) {
        String m = q.get("m");
        String a = q.get("a");
        if ("deletecomment".equals(q.get("action"))) {
            return deleteComment(q);
        }
        if ("Article".equals(m) && "lists".equals(a)) {
            return lists(q);
        }
        if ("Article".equals(m) && "show".equals(a)) {
            Map<String, Object> art = find(list("articles"), "aid", q.get("aid"));
            if (art == null) {
                return obj("status", 0, "msg", "文章不存在");
            }
            Map<String, Object> d = pick(art, "aid", "title", "shorttitle", "description", "pubdate", "writer", "litpic");
            d.put("arcurl", "http://www.carbox.example/article/" + art.get("aid") + ".html");
            d.put("body", art.get("body"));
            return obj("status", 1, "data", d);
        }
        if ("Advert".equals(m) && "start".equals(a)) {
            Object ad = data.get("startAd");
            return ad == null ? obj("status", 0) : obj("status", 1, "data", ad);
        }
        if ("statistics".equals(m) && "index".equals(a)) {
            List<Map<String, Object>> ads = new ArrayList<>(list("ads"));
            if (data.get("startAd") != null) {
                ads.add(map(data.get("startAd")));
            }
            Map<String, Object> ad = find(ads, "aid", q.get("aid"));
            if (ad == null) {
                return obj("status", 0, "msg", "unknown");
            }
            synchronized (this) {
                int aid = ((Number) ad.get("aid")).intValue();
                clicks.put(aid, clicks(aid) + 1);
            }
            return obj("status", ad.get("status"), "msg", "ok");
        }
        if ("android".equals(m)) {
            if ("lists".equals(a)) {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> app : list("apps")) {
                    out.add(pick(app, "id", "name", "litpic", "token"));
                }
                return obj("status", 1, "data", out);
            }
            Map<String, Object> app = find(list("apps"), "id", q.get("aid"));
            if ("detail".equals(a)) {
                return app == null ? obj("status", 0)
                        : obj("status", 1, "data", pick(app, "id", "name", "litpic", "description", "token", "url"));
            }
            if ("download".equals(a)) {
                boolean ok = app != null && String.valueOf(app.get("token")).equals(q.get("token"));
                return ok ? madeBytes("app" + app.get("id")) : null;
            }
        }
        if ("user".equals(m) && "getpwd".equals(a)) {
            List<Object> users = (List<Object>) data.get("users");
            return users != null && users.contains(q.get("email"))
                    ? obj("status", 1, "msg", "找回密码邮件已发送") : obj("status", 0, "msg", "该邮箱未注册");
        }
        return null;
    }

    private Map<String, Object> lists(Map<String, String> q) {
        List<Map<String, Object>> hits = new ArrayList<>();
        String[] flags = q.get("flag") == null || q.get("flag").isEmpty() ? new String[0] : q.get("flag").split(",");
        String keyword = q.get("keyword");
        for (Map<String, Object> art : list("articles")) {
            if (q.get("typeid") != null && !str(art.get("typeid")).equals(q.get("typeid"))) {
                continue;
            }
            if (q.get("arcenumid") != null && !str(art.get("arcenumid")).equals(q.get("arcenumid"))) {
                continue;
            }
            if (keyword != null && !str(art.get("title")).contains(keyword)) {
                continue;
            }
            List<String> has = Arrays.asList(str(art.get("flag")).split(","));
            boolean all = true;
            for (String f : flags) {
                all &= has.contains(f);
            }
            if (all) {
                hits.add(art);
            }
        }
        String order = q.get("order");
        final String key = order != null && !hits.isEmpty() && hits.get(0).containsKey(order) ? order : "pubdate";
        Collections.sort(hits, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                Object a = x.get(key);
                Object b = y.get(key);
                if (a instanceof Number && b instanceof Number) {
                    return Double.compare(((Number) b).doubleValue(), ((Number) a).doubleValue());
                }
                return str(b).compareTo(str(a));
            }
        });
        int page = Math.max(1, num(q.get("page"), 1));
        int size = Math.max(1, num(q.get("pageSize"), 10));
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            out.add(pick(hits.get(i), "aid", "title", "shorttitle", "litpic", "pubdate", "writer", "description"));
        }
        return obj("status", 1, "next", page * size < hits.size(), "total", hits.size(), "data", out);
    }

    private synchronized Map<String, Object> deleteComment(Map<String, String> q) {
        for (Iterator<Map<String, Object>> it = list("comments").iterator(); it.hasNext(); ) {
            Map<String, Object> c = it.next();
            if (str(c.get("id")).equals(q.get("id")) && str(c.get("tid")).equals(q.get("tid"))
                    && str(c.get("pid")).equals(q.get("pid"))) {
                it.remove();
                return obj("status", 1, "msg", "删除成功");
            }
        }
        return obj("status", 0, "msg", "删除失败");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String name) {
        Object v = data.get(name);
        return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String key, String value) {
        for (Map<String, Object> item : items) {
            if (str(item.get(key)).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, from.get(k));
        }
        return m;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    // 40 KB of bytes that depend only on the seed.
    private static byte[] madeBytes(String seed) {
        byte[] b = new byte[40 * 1024];
        new Random(seed.hashCode()).nextBytes(b);
        return b;
    }

    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, Object reply) throws IOException {
        StringBuilder sb = new StringBuilder();
        write(sb, reply);
        send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                write(sb, e.getKey());
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(v); // numbers, booleans, null
        }
    }

    // A minimal JSON reader: objects become LinkedHashMaps, arrays ArrayLists, integers Longs.
    private static class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                if (next() != '}') {
                    i--;
                    do {
                        next();
                        String k = string();
                        next(); // ':'
                        m.put(k, value());
                    } while (next() == ',');
                }
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                if (next() != ']') {
                    i--;
                    do {
                        l.add(value());
                    } while (next() == ',');
                }
                return l;
            }
            if (c == '"') {
                return string();
            }
            int start = --i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String t = s.substring(start, i);
            if (t.equals("true") || t.equals("false")) {
                return Boolean.valueOf(t);
            }
            if (t.equals("null")) {
                return null;
            }
            return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
        }

        // Skips whitespace and returns the next character.
        private char next() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i++);
        }

        // Reads a string whose opening quote was just consumed.
        private String string() {
            StringBuilder sb = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }
    }
}
