/*
 * Stand-in for the shop's backend: the HTTP service behind the app's ".../ms/api/..." and
 * ".../api/pay/..." URLs, which is not part of this project. It runs on loopback (JDK
 * com.sun.net.httpserver + org.json only), keeps users, SMS codes, tokens, orders, addresses,
 * collections, comments, coin balances and logs, withdrawals and suggestions in memory, and seeds
 * goods, stores, kinds, adverts, notices and a few users from stubs/server/shop-data.txt (read from
 * the working directory). Requests are routed by path only, whatever host the app wrote. Every
 * answer is {"success":bool,"msg":String,"record":...}; record is an object, except for
 * parameter/getKhPhone, whose caller reads it as a String. Image URLs point at GET /static/<name>.png
 * on this server, which draws a solid-colour PNG for any name (uploaded avatars are served as sent).
 * WeChat Pay and Alipay are billing services: pay/wxPay, pay/wxPayVip and pay/ali/getRSA only answer
 * the fields the app reads; coin payment (pay/zbPay, order/successPay) is real.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Holds the shop's state in memory and serves it over HTTP on the loopback address. start() first
 * loads the seed file, in which coinlog, withdraw, comment, order and collect lines find users by
 * phone, and img, color and order lines find goods by id, so those records must come earlier in
 * the file. It then opens a loopback server on a free port with four daemon worker threads.
 * handle() serves /static/ images directly; for other paths it merges the query string with a form
 * or multipart body and calls dispatch while holding LOCK, so route handlers never run
 * concurrently. dispatch looks up the handler by the path text after "/ms/api/" or "/api/", among
 * those that ShopRoutes registers, and wraps the result in the success/msg/record shape. A Fail
 * becomes a success-false reply, and any other error gets a plain-text "server error" body.
 */
public final class ShopServer {

    /** Seed file, relative to the working directory (the project root). */
    public static final String DATA_FILE = "stubs/server/shop-data.txt";
    /** Page size of every paged goods list. */
    static final int PAGE = 6;
    private static final String STARTED = "shop.server.started";

    static String base;
    private static final Object LOCK = new Object();
    static final SecureRandom RND = new SecureRandom();
    private static final Map<String, Route> ROUTES = new HashMap<>();

    // ---- state ----
    static final Map<String, String> settings = new HashMap<>();
    static final Map<Integer, Store> stores = new LinkedHashMap<>();
    static final List<String[]> kinds = new ArrayList<>();          // key, cname, val
    static final List<Kind1> kinds1 = new ArrayList<>();
    static final Map<Integer, Integer> kind2Parent = new HashMap<>(); // second-level id -> first-level id
    static final Map<Integer, Good> goods = new LinkedHashMap<>();
    static final Map<Integer, List<String[]>> adverts = new HashMap<>(); // type -> image, goodId, content
    static final Map<Integer, List<String[]>> notices = new HashMap<>(); // type -> title, dateStr, content
    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final Map<String, Integer> tokens = new HashMap<>();
    static final Map<String, String> codes = new HashMap<>();       // phone -> last SMS code
    static final List<CoinLog> coinLogs = new ArrayList<>();
    static final List<Withdraw> withdraws = new ArrayList<>();
    static final List<Comment> comments = new ArrayList<>();
    static final Map<Integer, Order> orders = new LinkedHashMap<>();
    static final List<Collect> collects = new ArrayList<>();
    static final List<String[]> suggestions = new ArrayList<>();    // userId, content, time
    static final Map<String, byte[]> uploads = new HashMap<>();     // static name -> bytes
    static final Map<String, byte[]> pngCache = new HashMap<>();
    static int nextOrderId = 1001, nextCollectId = 1, nextUpload = 1;
    static KeyPair aliKey;

    static class Store { int id; String name, icon; }
    static class Kind1 { int id; String parentVal, name, icon; }
    static class Size { String name; double price; int stock; }
    static class Colour { String name; List<Size> sizes = new ArrayList<>(); }
    static class Good {
        int id, stock, sold, goldCoin, storeId, kind2;
        String name, fare, area, intro;
        double newPrice, oldPrice;
        Set<Integer> types = new LinkedHashSet<>();
        List<String[]> images = new ArrayList<>(); // description, name
        List<Colour> colours = new ArrayList<>();
    }
    static class User {
        int id, status;
        String phone, password, nickName, headImg, tjPhone, zfPassWord, weixinCard, zifubaoCard;
        String adrMan, adrPhone, adr, adrPost;
        double coins, frozen;
    }
    static class Order {
        int id, userId, goodId, acount, status;
        double newPrice, postPrice;
        String color, size, man, phone, adr, post, comment, time;
        boolean paid;
    }
    static class CoinLog { int userId; double amount; String type, time; }
    static class Withdraw { int userId, payType, status; double amount; String date; }
    static class Comment { int goodId, userId, star; String date, text; }
    static class Collect { int id, userId, type, target; }

    /** A refusal: answered as success false with this msg. */
    static class Fail extends Exception {
        Fail(String msg) { super(msg); }
    }

    interface Route { Object run(Req q) throws Exception; }

    static {
        ShopRoutes.register(ROUTES);
    }

    private ShopServer() {}

    // =====================================================================================
    // start, HTTP plumbing
    // =====================================================================================

    /**
     * Starts the server once per JVM (a marker property also covers a second class loader), sets
     * System property "shop.backend" to its base URL and returns it.
     */
    public static synchronized String start() {
        String running = System.getProperty(STARTED);
        if (running != null) {
            System.setProperty("shop.backend", running);
            return running;
        }
        if (base != null) return base;
        try {
            load(new File(DATA_FILE));
            final HttpServer[] hs = new HttpServer[1];
            final Exception[] err = new Exception[1];
            // Started from a daemon thread so that the server's own threads are daemons too and
            // never keep the JVM alive.
            Thread t = new Thread(() -> {
                try {
                    hs[0] = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                    hs[0].createContext("/", ShopServer::handle);
                    ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                        Thread w = new Thread(r, "shop-server");
                        w.setDaemon(true);
                        return w;
                    });
                    hs[0].setExecutor(pool);
                    hs[0].start();
                } catch (Exception e) {
                    err[0] = e;
                }
            });
            t.setDaemon(true);
            t.start();
            t.join();
            if (err[0] != null) throw err[0];
            base = "http://127.0.0.1:" + hs[0].getAddress().getPort();
        } catch (Exception e) {
            throw new RuntimeException("shop server failed to start: " + e, e);
        }
        System.setProperty("shop.backend", base);
        System.setProperty(STARTED, base);
        return base;
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/static/")) {
                byte[] png = image(path.substring("/static/".length()));
                send(ex, "image/png", png);
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parseMultipart(body, ct, p, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            JSONObject reply;
            synchronized (LOCK) {
                reply = dispatch(path, new Req(p, files));
            }
            send(ex, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, "text/plain", ("server error: " + t).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static JSONObject dispatch(String path, Req q) throws Exception {
        int i = path.indexOf("/ms/api/");
        String key = null;
        if (i >= 0) key = path.substring(i + "/ms/api/".length());
        else if ((i = path.indexOf("/api/")) >= 0) key = path.substring(i + "/api/".length());
        Route r = key == null ? null : ROUTES.get(key);
        if (r == null) return reply(false, "接口不存在: " + path, new JSONObject());
        try {
            Object out = r.run(q);
            return out instanceof JSONObject && ((JSONObject) out).has("success")
                    ? (JSONObject) out : reply(true, "操作成功", out == null ? new JSONObject() : out);
        } catch (Fail f) {
            return reply(false, f.getMessage(), new JSONObject());
        }
    }

    static JSONObject reply(boolean success, String msg, Object record) throws Exception {
        JSONObject o = new JSONObject();
        o.put("success", success);
        o.put("msg", msg);
        o.put("record", record);
        return o;
    }

    static JSONObject ok(String msg, Object record) throws Exception {
        return reply(true, msg, record == null ? new JSONObject() : record);
    }

    static void send(HttpExchange ex, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    static void parseForm(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), "UTF-8");
            String v = e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), "UTF-8");
            p.put(k, v);
        }
    }

    static void parseMultipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
        String b = ct.substring(ct.indexOf("boundary=") + 9);
        if (b.indexOf(';') >= 0) b = b.substring(0, b.indexOf(';'));
        b = b.replace("\"", "").trim();
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int hdrEnd = indexOf(body, crlf2, start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            String name = attr(headers, "name");
            if (name != null) {
                if (attr(headers, "filename") != null) files.put(name, content);
                else p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static String attr(String headers, String a) {
        int i = headers.indexOf(" " + a + "=\"");
        if (i < 0) i = headers.indexOf(";" + a + "=\"");
        if (i < 0) return null;
        int s = i + a.length() + 3;
        int e = headers.indexOf('"', s);
        return e < 0 ? null : headers.substring(s, e);
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Parameters of one request, with the lookups the routes share. */
    static class Req {
        final Map<String, String> p;
        final Map<String, byte[]> files;

        Req(Map<String, String> p, Map<String, byte[]> files) { this.p = p; this.files = files; }

        boolean has(String k) { return p.containsKey(k); }

        /** The first of these names that was sent, or null. */
        String s(String... names) {
            for (String n : names) if (p.containsKey(n)) return p.get(n);
            return null;
        }

        String need(String msg, String... names) throws Fail {
            String v = s(names);
            if (v == null || v.trim().isEmpty()) throw new Fail(msg);
            return v.trim();
        }

        int i(String name, int def) {
            try {
                return (int) Double.parseDouble(p.get(name).trim());
            } catch (Exception e) {
                return def;
            }
        }

        double d(String name, double def) {
            try {
                return Double.parseDouble(p.get(name).trim());
            } catch (Exception e) {
                return def;
            }
        }

        /** The user of the token sent. */
        User user() throws Fail {
            String t = p.get("token");
            Integer id = t == null ? null : tokens.get(t);
            if (id == null) throw new Fail(t == null || t.isEmpty() ? "请先登录" : "登录已失效，请重新登录");
            return users.get(id);
        }

        /** The user of the token if one was sent, else of userId. */
        User userOrId() throws Fail {
            String t = p.get("token");
            if (t != null && !t.isEmpty()) return user();
            User u = users.get(i("userId", -1));
            if (u == null) throw new Fail("用户不存在");
            return u;
        }
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static String img(String name) {
        return base + "/static/" + name + ".png";
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
    }

    // =====================================================================================
    // placeholder images
    // =====================================================================================

    static byte[] image(String file) throws Exception {
        String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
        synchronized (LOCK) {
            byte[] up = uploads.get(name);
            if (up != null) return up;
            byte[] p = pngCache.get(name);
            if (p == null) {
                int h = name.hashCode();
                int rgb = ((64 + ((h >>> 16) & 0x7f)) << 16) | ((64 + ((h >>> 8) & 0x7f)) << 8) | (64 + (h & 0x7f));
                p = png(64, 64, rgb);
                pngCache.put(name, p);
            }
            return p;
        }
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) throws Exception {
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    // =====================================================================================
    // seed data (format: see the comment at the top of shop-data.txt)
    // =====================================================================================

    static void load(File f) throws Exception {
        if (!f.isFile()) throw new IllegalStateException("seed data not found: " + f.getAbsolutePath());
        int lineNo = 0;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] c = line.split("\\|", -1);
            try {
                loadLine(c);
            } catch (Exception e) {
                throw new IllegalStateException(f + ":" + lineNo + ": " + e, e);
            }
        }
    }

    static void loadLine(String[] c) throws Exception {
        switch (c[0]) {
            case "set":
                settings.put(c[1], c[2]);
                break;
            case "store": {
                Store s = new Store();
                s.id = Integer.parseInt(c[1]);
                s.name = c[2];
                s.icon = c[3];
                stores.put(s.id, s);
                break;
            }
            case "kind":
                kinds.add(new String[]{c[1], c[2], c[3]});
                break;
            case "kind1": {
                Kind1 k = new Kind1();
                k.id = Integer.parseInt(c[1]);
                k.parentVal = c[2];
                k.name = c[3];
                k.icon = c[4];
                kinds1.add(k);
                break;
            }
            case "kind2":
                kind2Parent.put(Integer.parseInt(c[1]), Integer.parseInt(c[2]));
                break;
            case "good": {
                Good g = new Good();
                g.id = Integer.parseInt(c[1]);
                g.name = c[2];
                g.newPrice = num(c[3]);
                g.oldPrice = num(c[4]);
                g.stock = Integer.parseInt(c[5]);
                g.sold = Integer.parseInt(c[6]);
                g.fare = c[7];
                g.goldCoin = Integer.parseInt(c[8]);
                g.storeId = Integer.parseInt(c[9]);
                for (String t : c[10].split(",")) if (!t.trim().isEmpty()) g.types.add(Integer.parseInt(t.trim()));
                g.kind2 = Integer.parseInt(c[11]);
                g.area = c[12];
                g.intro = c[13];
                goods.put(g.id, g);
                break;
            }
            case "img":
                for (String pair : c[2].split(",")) {
                    String[] dn = pair.split(":");
                    goods.get(Integer.parseInt(c[1])).images.add(new String[]{dn[0], dn[1]});
                }
                break;
            case "color": {
                Colour col = new Colour();
                col.name = c[2];
                for (String s : c[3].split(",")) {
                    String[] v = s.split(":");
                    Size z = new Size();
                    z.name = v[0];
                    z.price = num(v[1]);
                    z.stock = Integer.parseInt(v[2]);
                    col.sizes.add(z);
                }
                goods.get(Integer.parseInt(c[1])).colours.add(col);
                break;
            }
            case "advert":
                adverts.computeIfAbsent(Integer.parseInt(c[1]), k -> new ArrayList<>()).add(new String[]{c[2], c[3], c[4]});
                break;
            case "notice":
                notices.computeIfAbsent(Integer.parseInt(c[1]), k -> new ArrayList<>()).add(new String[]{c[2], c[3], c[4]});
                break;
            case "user": {
                User u = new User();
                u.id = Integer.parseInt(c[1]);
                u.phone = c[2];
                u.password = c[3];
                u.nickName = c[4];
                u.coins = num(c[5]);
                u.tjPhone = dash(c[6]);
                u.status = Integer.parseInt(c[7]);
                u.zfPassWord = dash(c[8]);
                u.weixinCard = dash(c[9]);
                u.zifubaoCard = dash(c[10]);
                u.headImg = "head_" + u.id;
                users.put(u.id, u);
                break;
            }
            case "coinlog": {
                CoinLog l = new CoinLog();
                l.userId = ShopRoutes.byPhone(c[1]).id;
                l.amount = num(c[2]);
                l.type = c[3];
                l.time = c[4];
                coinLogs.add(l);
                break;
            }
            case "withdraw": {
                Withdraw w = new Withdraw();
                User u = ShopRoutes.byPhone(c[1]);
                w.userId = u.id;
                w.amount = num(c[2]);
                w.payType = Integer.parseInt(c[3]);
                w.status = Integer.parseInt(c[4]);
                w.date = c[5];
                if (w.status == 0) u.frozen = round(u.frozen + w.amount);
                withdraws.add(w);
                break;
            }
            case "comment": {
                Comment m = new Comment();
                m.goodId = Integer.parseInt(c[1]);
                m.userId = ShopRoutes.byPhone(c[2]).id;
                m.star = Integer.parseInt(c[3]);
                m.date = c[4];
                m.text = c[5];
                comments.add(m);
                break;
            }
            case "order": {
                Order o = new Order();
                User u = ShopRoutes.byPhone(c[1]);
                Good g = goods.get(Integer.parseInt(c[2]));
                o.id = nextOrderId++;
                o.userId = u.id;
                o.goodId = g.id;
                o.acount = Integer.parseInt(c[3]);
                o.color = c[4];
                o.size = c[5];
                o.status = Integer.parseInt(c[6]);
                o.paid = o.status > 0;
                o.newPrice = g.newPrice;
                for (Colour col : g.colours)
                    if (col.name.equals(o.color)) for (Size s : col.sizes) if (s.name.equals(o.size)) o.newPrice = s.price;
                o.postPrice = ShopRoutes.fare(g);
                if (o.status > 0) {
                    // paid orders went to the seed address (settings seedAdress, seedPost)
                    o.man = u.nickName;
                    o.phone = u.phone;
                    o.adr = settings.get("seedAdress");
                    o.post = settings.get("seedPost");
                }
                o.time = "2024-04-01 10:00";
                orders.put(o.id, o);
                break;
            }
            case "collect": {
                Collect k = new Collect();
                k.id = nextCollectId++;
                k.userId = ShopRoutes.byPhone(c[1]).id;
                k.type = Integer.parseInt(c[2]);
                k.target = Integer.parseInt(c[3]);
                collects.add(k);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown record " + c[0]);
        }
    }

    static String dash(String s) {
        return s == null || s.isEmpty() || s.equals("-") ? null : s;
    }
}
