// Stand-in for the app's API server (/App_API/services_1.1/ over HTTPS): answers from <dataDir>/<package>/catalogue.tsv and app.properties.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiStandIn {
    static final String BASE = "/App_API/services_1.1/";
    static final String[][] KINDS = {{"frame_cat", "frame", "FramesCategory", "Frames"},
            {"sticker_cat", "sticker", "StickersCategory", "Stickers"}, {"bg_cat", "bg", "BackgroundCategory", "Backgrounds"}};
    static Path data;

    record Row(String type, String id, String cat, String name, String photo, String dir, String order, String del, String changed) {}

    public static void main(String[] a) throws Exception {
        data = Paths.get(a[0]);
        char[] pw = a[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(a[1])) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", a.length > 3 ? Integer.parseInt(a[3]) : 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext(BASE, ApiStandIn::handle);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
    }

    static void handle(HttpExchange x) {
        int code = 500;
        try {
            String name = x.getRequestURI().getPath().substring(BASE.length());
            if (name.startsWith("files/")) {
                Path f = data.resolve(name.substring(6));
                code = Files.isRegularFile(f) ? 200 : 404;
                send(x, code, "image/png", code == 200 ? Files.readAllBytes(f) : null);
                return;
            }
            Map<String, String> p = params(x);
            String pkg = p.containsKey("package") ? p.get("package") : p.get("package_name");
            Map<String, Object> r = switch (name) {
                case "getFramesByPackage" -> sync(x, pkg, null);
                case "getnewdata" -> sync(x, pkg, p.getOrDefault("last_synced", ""));
                case "getStickersByCategory" -> stickers(p.containsKey("category_id") ? p.get("category_id") : p.get("cat_id"));
                case "getAppDetail" -> app(pkg, true);
                case "checkforUpdate" -> app(pkg, false);
                default -> Map.of();
            };
            code = r == null ? 204 : r.isEmpty() ? 404 : 200;
            send(x, code, "application/json; charset=utf-8", code == 200 ? json(r).getBytes(StandardCharsets.UTF_8) : null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + code);
            x.close();
        }
    }

    static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        if (b != null) x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b == null ? -1 : b.length);
        if (b != null) x.getResponseBody().write(b);
    }

    static Map<String, String> params(HttpExchange x) throws IOException {
        Map<String, String> p = new HashMap<>();
        String q = x.getRequestURI().getRawQuery();
        String all = (q == null ? "" : q) + "&" + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : all.split("&")) {
            int i = s.indexOf('=');
            if (i > 0) p.put(dec(s.substring(0, i)), dec(s.substring(i + 1)));
        }
        return p;
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static List<Row> rows(String pkg) throws IOException {
        Path f = data.resolve(pkg + "/catalogue.tsv");
        if (pkg == null || !Files.isRegularFile(f)) return null;
        List<Row> r = new ArrayList<>();
        for (String l : Files.readAllLines(f)) {
            if (l.isBlank() || l.startsWith("#")) continue;
            String[] c = l.split("\t");
            r.add(new Row(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8]));
        }
        return r;
    }

    static Properties props(String pkg) throws IOException {
        Path f = data.resolve(pkg + "/app.properties");
        if (pkg == null || !Files.isRegularFile(f)) return null;
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(f)) {
            p.load(in);
        }
        return p;
    }

    static String newest(List<Row> rows) {
        String n = "";
        for (Row r : rows) if (r.changed.compareTo(n) > 0) n = r.changed;
        return n;
    }

    static Map<String, Object> item(Row r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("category_id", r.cat);
        m.put("name", r.name);
        m.put("photo", r.photo);
        m.put("display_order", r.order);
        m.put("is_delete", r.del);
        return m;
    }

    // since == null: full fetch of live rows; else the rows changed after since, removals included.
    static Map<String, Object> sync(HttpExchange x, String pkg, String since) throws IOException {
        List<Row> rows = rows(pkg);
        if (rows == null || rows.isEmpty()) return null;
        Properties app = Objects.requireNonNullElse(props(pkg), new Properties());
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", app.getProperty("id", "1"));
        d.put("name", app.getProperty("name", pkg));
        d.put("package", pkg);
        d.put("is_update", app.getProperty("is_update", "0"));
        d.put("last_synced", newest(rows));
        String url = "https://" + x.getRequestHeaders().getFirst("Host") + BASE + "files/" + pkg + "/";
        for (String[] k : KINDS) {
            List<Object> cats = new ArrayList<>();
            int live = 0;
            for (Row c : rows) {
                if (!c.type.equals(k[0])) continue;
                if (!c.del.equals("1")) live++;
                List<Object> items = new ArrayList<>();
                for (Row i : rows)
                    if (i.type.equals(k[1]) && i.cat.equals(c.id) && (since == null ? !i.del.equals("1") : i.changed.compareTo(since) > 0))
                        items.add(item(i));
                if (since == null ? c.del.equals("1") : c.changed.compareTo(since) <= 0 && items.isEmpty()) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", c.id);
                m.put("name", c.name);
                m.put("photo", c.photo);
                m.put("photo_url", url + c.dir + "/");
                m.put("dir_name", c.dir);
                m.put("display_order", c.order);
                m.put("is_delete", c.del);
                m.put(k[3], items);
                cats.add(m);
            }
            if (k[0].equals("frame_cat")) d.put("frame_category", String.valueOf(live));
            if (k[0].equals("sticker_cat")) d.put("sticker_category", String.valueOf(live));
            d.put(k[2], cats);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", "success");
        r.put("message", since == null ? "Data found" : "Changes since " + since);
        r.put("AppDetail", List.of(d));
        return r;
    }

    static Map<String, Object> stickers(String cat) throws IOException {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(data)) {
            for (Path pkg : ds) {
                List<Row> rows = rows(pkg.getFileName().toString());
                if (rows == null || rows.stream().noneMatch(c -> c.type.equals("sticker_cat") && c.id.equals(cat) && !c.del.equals("1"))) continue;
                List<Object> items = new ArrayList<>();
                for (Row i : rows) if (i.type.equals("sticker") && i.cat.equals(cat) && !i.del.equals("1")) items.add(item(i));
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("status", "success");
                r.put("message", "Stickers found");
                r.put("last_synced", newest(rows));
                r.put("Stickers", items);
                return r;
            }
        }
        return null;
    }

    static Map<String, Object> app(String pkg, boolean recommended) throws IOException {
        Properties p = props(pkg);
        if (p == null) return null;
        Map<String, Object> d = new LinkedHashMap<>();
        for (String k : new String[]{"title", "description"}) d.put(k, p.getProperty(k, ""));
        for (String k : new String[]{"ver_no", "is_update"}) d.put(k, Integer.parseInt(p.getProperty(k, "0")));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", "success");
        r.put("message", "App detail found");
        r.put("Appdetail", d);
        if (recommended) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("status", p.getProperty("recommended_package1", "").isEmpty() ? "fail" : "success");
            for (String k : new String[]{"package", "title", "description"})
                for (int i = 1; i <= 2; i++) m.put("recommended_" + k + i, p.getProperty("recommended_" + k + i, ""));
            r.put("Recommendedapp", m);
        }
        return r;
    }

    static String json(Object o) {
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof List<?> l) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            l.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        if (o instanceof Number) return o.toString();
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }
}
