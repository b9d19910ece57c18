// Stand-in for the SDK's HTTPS server, on loopback (127.0.0.1), for runs and tests.
package com.valtavo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static final class Account {
        String username;
        String password;
        String openid;
        String phone = "";
        String identityStatus = "0";
        String birth = "";
        String accesstoken;
    }

    static final class Order {
        long id;
        int amount;
        String roleName;
        String roleId;
        String serverName;
        boolean paid;
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String NOT_LOGGED_IN = "登录已失效";
    private static final DateTimeFormatter BIRTH =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    private final HttpsServer server;
    private final ExecutorService executor;
    private final boolean verbose;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, List<Map<String, String>>> requests = new HashMap<String, List<Map<String, String>>>();
    private final List<String> uris = new ArrayList<String>();
    private final Map<String, String> secrets = new HashMap<String, String>();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<Long, Order> orders = new HashMap<Long, Order>();
    private long nextOrderId = 100001;
    private int openidCounter = 0;
    private int latestVersion = 1;
    private boolean forceUpgrade = false;
    private boolean quitImage = false;
    private String marqueeStart = "00:00:00";
    private String marqueeEnd = "23:59:59";
    private int statusInterval = 60;
    private volatile boolean down = false;
    private byte[] png;

    public StandInServer(int port, String keystorePath) throws Exception {
        this(port, keystorePath, false);
    }

    private StandInServer(int port, String keystorePath, boolean verbose) throws Exception {
        this.verbose = verbose;
        secrets.put("10001", "xp_example_secret");

        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystorePath);
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    // ---- public API for tests ----

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String base() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    public List<Map<String, String>> requests(String path) {
        synchronized (requests) {
            List<Map<String, String>> list = requests.get(path);
            return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
        }
    }

    /** Each request's URI as it came, query included, in the order they came. */
    public List<String> uris() {
        synchronized (requests) {
            return new ArrayList<String>(uris);
        }
    }

    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    public synchronized void markPaid(long orderId) {
        Order o = orders.get(orderId);
        if (o != null) {
            o.paid = true;
        }
    }

    public synchronized void setLatestVersion(int versionCode, boolean force) {
        latestVersion = versionCode;
        forceUpgrade = force;
    }

    public synchronized void setQuitImage(boolean on) {
        quitImage = on;
    }

    public synchronized void setMarqueeHours(String startTime, String endTime) {
        marqueeStart = startTime;
        marqueeEnd = endTime;
    }

    public synchronized void setStatusInterval(int seconds) {
        statusInterval = seconds;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18443;
        String keystore = args.length > 1 ? args[1] : "target/stub-server.p12";
        System.setProperty("java.awt.headless", "true");
        StandInServer s = new StandInServer(port, keystore, true);
        System.out.println("stand-in server at " + s.base());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                if (type == null || type.toLowerCase().contains("application/x-www-form-urlencoded")) {
                    parseForm(body, params);
                }
            }
            synchronized (requests) {
                List<Map<String, String>> list = requests.get(path);
                if (list == null) {
                    list = new ArrayList<Map<String, String>>();
                    requests.put(path, list);
                }
                list.add(Collections.unmodifiableMap(params));
                uris.add(ex.getRequestURI().toString());
            }
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " " + path + " " + params);
                System.out.flush();
            }
            Reply r;
            if (down) {
                r = new Reply(503, null, new byte[0]);
            } else {
                try {
                    r = answer(path, params);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    r = new Reply(500, null, new byte[0]);
                }
            }
            if (r.contentType != null) {
                ex.getResponseHeaders().set("Content-Type", r.contentType);
            }
            if (r.body.length == 0) {
                ex.sendResponseHeaders(r.status, -1);
            } else {
                ex.sendResponseHeaders(r.status, r.body.length);
                OutputStream out = ex.getResponseBody();
                out.write(r.body);
                out.close();
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---- endpoints ----

    private synchronized Reply answer(String path, Map<String, String> p) {
        String base = base();
        if (path.equals("/v1/config")) {
            return ok("ok", config(base));
        }
        if (path.equals("/v1/upgrade")) {
            Map<String, Object> d = obj();
            if (toInt(p.get("app_version_code"), 0) < latestVersion) {
                d.put("has_new", 1);
                d.put("title", "发现新版本");
                d.put("description", "版本 " + latestVersion + " 已发布");
                d.put("download_url", base + "/v1/page/download");
                d.put("is_force", forceUpgrade ? 1 : 0);
            } else {
                d.put("has_new", 0);
            }
            return ok("ok", d);
        }
        if (path.equals("/v1/device/activate")) {
            Map<String, Object> d = obj();
            d.put("channel", "standin");
            d.put("device_id", "dev-" + get(p, "kid"));
            return ok("ok", d);
        }
        if (Arrays.asList("/v1/tuia", "/v1/hio/activate", "/v1/hio/login", "/v1/hio/pay",
                "/v1/role/create", "/v1/role/login", "/v1/role/upgrade").contains(path)) {
            return ok("ok", obj());
        }
        if (path.equals("/v1/user/register")) {
            String name = get(p, "username");
            if (accounts.containsKey(name)) {
                return fail("该账号已被注册");
            }
            Account a = new Account();
            a.username = name;
            a.password = get(p, "password");
            a.openid = "op" + (100000 + (++openidCounter));
            accounts.put(name, a);
            newToken(a);
            return ok("注册成功", user(a, 1));
        }
        if (path.equals("/v1/user/login")) {
            Account a = accounts.get(get(p, "username"));
            if (a == null || !a.password.equals(get(p, "password"))) {
                return fail("账号或密码错误");
            }
            newToken(a);
            return ok("登录成功", user(a, 0));
        }
        if (path.equals("/v1/user/send_code")) {
            String phone = get(p, "phone");
            if (!phone.matches("1\\d{10}")) {
                return fail("手机号码格式错误");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            if (verbose) {
                System.out.println("verify code for " + phone + ": " + code);
                System.out.flush();
            }
            return ok("验证码已发送", obj());
        }
        if (path.equals("/v1/user/bind_phone")) {
            Account a = byToken(p);
            if (a == null) {
                return fail(NOT_LOGGED_IN);
            }
            String phone = get(p, "phone");
            String kept = codes.get(phone);
            if (kept == null || !kept.equals(get(p, "verify_code"))) {
                return fail("验证码错误");
            }
            a.phone = phone;
            codes.remove(phone);
            return ok("绑定成功", obj());
        }
        if (path.equals("/v1/user/change_password")) {
            Account a = byToken(p);
            if (a == null) {
                return fail(NOT_LOGGED_IN);
            }
            if (!a.password.equals(get(p, "old_password"))) {
                return fail("原密码错误");
            }
            String np = get(p, "new_password");
            if (!np.matches("\\S{6,18}")) {
                return fail("新密码格式错误");
            }
            a.password = np;
            return ok("密码修改成功", obj());
        }
        if (path.equals("/v1/user/bind_identity")) {
            Account a = byToken(p);
            if (a == null) {
                return fail(NOT_LOGGED_IN);
            }
            if (get(p, "real_name").trim().isEmpty()) {
                return fail("请输入真实姓名");
            }
            String no = get(p, "identity_no");
            if (!no.matches("\\d{17}[\\dXx]") || parseBirth(no.substring(6, 14)) == null) {
                return fail("身份证号码错误");
            }
            a.identityStatus = "1";
            a.birth = no.substring(6, 14);
            Map<String, Object> d = obj();
            d.put("identity_status", "1");
            return ok("实名认证成功", d);
        }
        if (path.equals("/v1/user/identity_info")) {
            Account a = byToken(p);
            if (a == null) {
                return fail(NOT_LOGGED_IN);
            }
            Map<String, Object> d = obj();
            d.put("identity_status", "1".equals(a.identityStatus) ? 1 : 0);
            d.put("birth", a.birth);
            return ok("ok", d);
        }
        if (path.equals("/v1/heartbeat")) {
            Account a = byToken(p);
            if (a == null) {
                return fail(NOT_LOGGED_IN);
            }
            Map<String, Object> d = obj();
            if (!"1".equals(a.identityStatus)) {
                d.put("alert_text", "您还未进行实名认证，根据国家规定，未实名用户游戏时间受限。");
                d.put("is_quit", 0);
                d.put("hour", "1");
            } else if (isMinor(a.birth)) {
                d.put("alert_text", "您是未成年人，当前时段无法继续游戏。");
                d.put("is_quit", 1);
                d.put("hour", "0");
            } else {
                d.put("alert_text", "");
                d.put("is_quit", 0);
                d.put("hour", "");
            }
            return ok("ok", d);
        }
        if (path.equals("/v1/pay/order")) {
            return payOrder(base, p);
        }
        if (path.equals("/v1/pay/page")) {
            return payPage(p);
        }
        if (path.equals("/v1/usercenter/index")) {
            String body = "<h1>用户中心</h1>\n"
                    + "<p><a href=\"" + base + "/v1/usercenter/modify_password\">修改密码</a></p>\n"
                    + "<p><a href=\"" + base + "/v1/usercenter/identity\">实名认证</a></p>\n"
                    + "<p><a href=\"" + base + "/v1/usercenter/verify_identity\">绑定手机</a></p>\n"
                    + "<p><a href=\"kwsdk://switch_account\">切换账号</a></p>\n";
            return html("用户中心", body);
        }
        if (path.equals("/v1/page/quit.png")) {
            return new Reply(200, "image/png", quitPng());
        }
        if (path.startsWith("/v1/page/") && path.length() > "/v1/page/".length()) {
            String name = esc(path.substring("/v1/page/".length()));
            return html(name, "<h1>" + name + "</h1>\n");
        }
        return new Reply(404, null, new byte[0]);
    }

    private Map<String, Object> config(String base) {
        Map<String, Object> d = obj();
        d.put("heartbeat_url", base + "/v1/heartbeat");
        d.put("statusInterval", statusInterval);
        d.put("hio_report", 1);
        d.put("identity_url", base + "/v1/usercenter/identity");
        d.put("force_identity_url", base + "/v1/page/force_identity");
        d.put("force_identity", "0");
        d.put("service_url", base + "/v1/page/service");
        d.put("agreement_url", base + "/v1/page/agreement");
        List<Object> menu = new ArrayList<Object>();
        menu.add(menu("用户中心", base + "/v1/usercenter/index", 1));
        menu.add(menu("礼包", base + "/v1/page/gift", 1));
        menu.add(menu("论坛", base + "/v1/page/forum", 0));
        d.put("menu_list", menu);
        String today = LocalDate.now().toString();
        Map<String, Object> m = obj();
        m.put("start_date", today);
        m.put("end_date", today);
        m.put("start_time", marqueeStart);
        m.put("end_time", marqueeEnd);
        m.put("interval", 1);
        m.put("circle_times", 3);
        m.put("content", "欢迎来到游戏，祝您游戏愉快！");
        m.put("link", base + "/v1/page/notice");
        m.put("distance_x", 8);
        m.put("distance_y", 1);
        d.put("marquee", m);
        if (quitImage) {
            Map<String, Object> q = obj();
            q.put("image", base + "/v1/page/quit.png");
            q.put("url", base + "/v1/page/notice");
            d.put("quit", q);
        } else {
            d.put("quit", null);
        }
        return d;
    }

    private static Map<String, Object> menu(String name, String url, int show) {
        Map<String, Object> m = obj();
        m.put("menu_name", name);
        m.put("icon", "");
        m.put("selected_icon", "");
        m.put("base_url", url);
        m.put("is_show", show);
        return m;
    }

    private Reply payOrder(String base, Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return fail(NOT_LOGGED_IN);
        }
        String amount = get(p, "amount");
        String appId = get(p, "app_id");
        String secret = secrets.get(appId);
        String plain = "accesstoken=" + get(p, "accesstoken") + "&amount=" + amount + "&app_id=" + appId
                + "&timestamp=" + get(p, "timestamp") + "|||appsecret=" + secret;
        if (secret == null || !md5(plain).equals(get(p, "sign"))) {
            return fail("签名错误");
        }
        int fen = amount.matches("[1-9]\\d{0,9}") ? toInt(amount, -1) : -1;
        if (fen <= 0) {
            return fail("金额错误");
        }
        Order o = new Order();
        o.id = nextOrderId++;
        o.amount = fen;
        o.roleName = get(p, "role_name");
        o.roleId = get(p, "role_id");
        o.serverName = get(p, "server_name");
        orders.put(o.id, o);
        Map<String, Object> d = obj();
        d.put("order_id", String.valueOf(o.id));
        d.put("amount", fen);
        d.put("is_report", 1);
        d.put("pay_url", base + "/v1/pay/page?order_id=" + o.id);
        return ok("下单成功", d);
    }

    private Reply payPage(Map<String, String> p) {
        Order o = null;
        try {
            o = orders.get(Long.parseLong(get(p, "order_id")));
        } catch (NumberFormatException e) {
            o = null;
        }
        if (o == null) {
            return html("支付", "<h1>订单不存在</h1>\n");
        }
        String body = "<h1>支付</h1>\n"
                + "<p id=\"order\">订单号 " + o.id + "</p>\n"
                + "<p id=\"amount\">金额 " + String.format("%d.%02d", o.amount / 100, o.amount % 100) + " 元</p>\n"
                + "<p id=\"role\">角色 " + esc(o.roleName) + "</p>\n"
                + "<p id=\"server\">区服 " + esc(o.serverName) + "</p>\n"
                + "<p id=\"status\">" + (o.paid ? "已支付" : "未支付") + "</p>\n"
                + "<p><a id=\"cancel\" href=\"kwsdk://close_window_pay_cancel\">取消支付</a></p>\n";
        return html("支付", body);
    }

    // ---- helpers ----

    private void newToken(Account a) {
        if (a.accesstoken != null) {
            tokens.remove(a.accesstoken);
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        a.accesstoken = hex(b);
        tokens.put(a.accesstoken, a.username);
    }

    private Account byToken(Map<String, String> p) {
        String name = tokens.get(get(p, "accesstoken"));
        return name == null ? null : accounts.get(name);
    }

    private static Map<String, Object> user(Account a, int isNew) {
        Map<String, Object> u = obj();
        u.put("username", a.username);
        u.put("openid", a.openid);
        u.put("accesstoken", a.accesstoken);
        u.put("phone", a.phone);
        u.put("identity_status", a.identityStatus);
        u.put("is_newuser", isNew);
        u.put("is_report", 1);
        return u;
    }

    private static LocalDate parseBirth(String s) {
        try {
            return LocalDate.parse(s, BIRTH);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static boolean isMinor(String birth) {
        LocalDate b = parseBirth(birth);
        return b != null && Period.between(b, LocalDate.now()).getYears() < 18;
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private byte[] quitPng() {
        if (png == null) {
            BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 90; y++) {
                for (int x = 0; x < 160; x++) {
                    img.setRGB(x, y, 0x3366CC);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            png = out.toByteArray();
        }
        return png;
    }

    private static Map<String, Object> obj() {
        return new LinkedHashMap<String, Object>();
    }

    private static Reply ok(String msg, Object data) {
        return envelope(0, msg, data);
    }

    private static Reply fail(String msg) {
        return envelope(1, msg, null);
    }

    private static Reply envelope(int code, String msg, Object data) {
        Map<String, Object> m = obj();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        StringBuilder sb = new StringBuilder();
        json(m, sb);
        return new Reply(200, JSON, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n"
                + body + "</body></html>\n";
        return new Reply(200, HTML, page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @SuppressWarnings("unchecked")
    private static void json(Object v, StringBuilder sb) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof String) {
            quote((String) v, sb);
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                quote(e.getKey(), sb);
                sb.append(':');
                json(e.getValue(), sb);
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<Object>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                json(o, sb);
            }
            sb.append(']');
        } else {
            quote(v.toString(), sb);
        }
    }

    private static void quote(String s, StringBuilder sb) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
