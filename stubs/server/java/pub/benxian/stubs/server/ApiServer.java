package pub.benxian.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

/**
 * Stands in for the app's API server (which can't be had): a small HTTP server holding its state
 * in memory. This core class does the routing, the envelope {code, desc, msg, data}, request
 * bodies (query string, form, JSON, multipart), users and tokens, uploads and list pages. Each
 * area of the API is one class that registers its routes; add an area with one line in AREAS
 * below.
 */
public final class ApiServer {

    /** Code 0: success; 401: token invalid or missing; anything else: a failure the app shows. */
    public static final int OK = 0;
    public static final int FAIL = 1;
    public static final int TOKEN_INVALID = 401;

    /** One area of the API: registers its routes on the server. */
    public interface Area {
        void register(ApiServer server);
    }

    /** A route's work: returns the envelope's data or throws Fail. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** Ends a request with a code other than 0 and a message. */
    public static final class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }

        public Fail(String message) {
            this(FAIL, message);
        }
    }

    /** A member of the app, identified by uid; info holds the fields the areas keep on them. */
    public static final class User {
        public final String uid;
        public final JSONObject info = new JSONObject(true);

        User(String uid) {
            this.uid = uid;
            info.put("uid", uid);
        }
    }

    /** One request: its parameters (query and form merged), JSON body, uploaded files and user. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> pathParams = new HashMap<>();
        /** Part name to the URLs of the files uploaded under it, in order. */
        public final Map<String, List<String>> files = new LinkedHashMap<>();
        public String body = "";
        public String token;
        /** The token's user; null on an open route called without a valid token. */
        public User user;
        /** Extra top-level keys of the envelope. */
        public final Map<String, Object> top = new LinkedHashMap<>();

        Call(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            String value = params.get(name);
            return value != null ? value : pathParams.get(name);
        }

        /** The parameter, failing the request when it is missing or empty. */
        public String require(String name) {
            String value = param(name);
            if (value == null || value.isEmpty()) {
                throw new Fail("缺少参数 " + name);
            }
            return value;
        }

        public JSONObject json() {
            return JSON.parseObject(body);
        }

        /** The URLs of every uploaded file, in order. */
        public List<String> fileUrls() {
            List<String> urls = new ArrayList<>();
            for (List<String> list : files.values()) {
                urls.addAll(list);
            }
            return urls;
        }
    }

    private static final class Route {
        final String[] segments;
        final boolean needsToken;
        final Handler handler;

        Route(String path, boolean needsToken, Handler handler) {
            this.segments = path.split("/");
            this.needsToken = needsToken;
            this.handler = handler;
        }

        boolean matches(String[] path, Map<String, String> vars) {
            if (path.length != segments.length) {
                return false;
            }
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) {
                    vars.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> mobiles = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private final AtomicInteger nextUid = new AtomicInteger(10001);
    private static final String DEFAULT_HEAD = "default-head.png";
    private final Path uploads;
    private HttpServer http;
    private int port;

    public ApiServer() throws IOException {
        uploads = Files.createTempDirectory("benxian-uploads");
        // the head image a member has until they set one: a plain grey square, served like any upload
        BufferedImage head = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = head.getGraphics();
        graphics.setColor(Color.GRAY);
        graphics.fillRect(0, 0, 96, 96);
        ImageIO.write(head, "png", uploads.resolve(DEFAULT_HEAD).toFile());
        // the areas of the API, one line each
        new AccountArea().register(this);
        new HomeArea().register(this);
        new QrCodeArea().register(this);
        new MemberArea().register(this);
        new WalletArea().register(this);
        new MessageArea().register(this);
        new LetterArea().register(this);
        new SettingsArea().register(this);
        new MovementArea().register(this);
        new ProfileArea().register(this);
        new TrystArea().register(this);
        route("/v1/gift", call -> GIFTS);
    }

    // ---- routes ----

    /** A route that needs a valid token (401 otherwise); {name} segments match any one segment. */
    public void route(String path, Handler handler) {
        routes.add(new Route(path, true, handler));
    }

    /** A route open without a token; call.user is still set when a valid one is sent. */
    public void open(String path, Handler handler) {
        routes.add(new Route(path, false, handler));
    }

    // ---- users and tokens ----

    public User newUser() {
        User user = new User(String.valueOf(nextUid.getAndIncrement()));
        users.put(user.uid, user);
        return user;
    }

    public User user(String uid) {
        return uid == null ? null : users.get(uid);
    }

    public Collection<User> users() {
        return users.values();
    }

    /** The user of a mobile number, created (nickname "未设置") on first use. */
    public synchronized User userByMobile(String mobile) {
        User user = user(mobiles.get(mobile));
        if (user == null) {
            user = newUser();
            user.info.put("mobile", mobile);
            user.info.put("nickname", "未设置");
            user.info.put("headImageUrl", baseUrl() + "/files/" + DEFAULT_HEAD);
            user.info.put("headImageUrlTemp", "");
            user.info.put("auditStatus", "0");
            user.info.put("expire", "");
            user.info.put("memberName", "");
            mobiles.put(mobile, user.uid);
        }
        return user;
    }

    // ---- SMS codes: no SMS can be sent, so the code is kept and printed ----

    public String issueSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[api-server] SMS code for " + mobile + ": " + code);
        return code;
    }

    /** The last code issued for the mobile, null when none. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Fails the request unless code is the one issued for the mobile; a matching code is used up. */
    public void checkSmsCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(smsCodes.get(mobile))) {
            throw new Fail("验证码错误");
        }
        smsCodes.remove(mobile);
    }

    public String issueToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.uid);
        return token;
    }

    public void revokeToken(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }

    // ---- money and membership, shared by every area that charges, pays or checks them ----
    // A user's balance is info "cash" (cents), the pay password info "payPassword" (as the app
    // sends it, md5 of md5), the membership info "memberName" with info "expire"
    // ("yyyy-MM-dd HH:mm:ss"); every change of balance adds a row to the user's cash log.

    public static final java.text.SimpleDateFormat TIME = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static synchronized String now() {
        return TIME.format(new java.util.Date());
    }

    /** The gift catalogue {id, name, image, price (cents), unit}; a user's own gifts are info "gifts", id to count. */
    public static final List<JSONObject> GIFTS = new ArrayList<>();

    static {
        String[] names = {"糖果", "红玫瑰", "蓝色妖姬", "巧克力", "项链", "跑车"};
        int[] prices = {100, 500, 1000, 2000, 10000, 50000};
        String[] units = {"颗", "朵", "朵", "盒", "条", "辆"};
        for (int i = 0; i < names.length; i++) {
            JSONObject gift = new JSONObject(true);
            gift.put("id", i + 1);
            gift.put("name", names[i]);
            gift.put("image", "");
            gift.put("price", prices[i]);
            gift.put("unit", units[i]);
            GIFTS.add(gift);
        }
    }

    /** The balance log rows {payId, remark, createTime, cash, symbol} of each uid, newest last. */
    public final Map<String, List<JSONObject>> cashLogs = new ConcurrentHashMap<>();
    private final AtomicInteger nextPayId = new AtomicInteger(1);

    public synchronized void credit(User user, int cents, String remark) {
        user.info.put("cash", user.info.getIntValue("cash") + cents);
        logCash(user, cents, "+", remark);
    }

    /** WalletPay: checks the pay password and the balance, then takes the sum. */
    public synchronized void payFromWallet(User user, int cents, String password, String remark) {
        String set = user.info.getString("payPassword");
        if (set == null || set.isEmpty()) {
            throw new Fail("请先设置支付密码");
        }
        if (!set.equals(password)) {
            throw new Fail("支付密码错误");
        }
        if (user.info.getIntValue("cash") < cents) {
            throw new Fail("余额不足");
        }
        user.info.put("cash", user.info.getIntValue("cash") - cents);
        logCash(user, cents, "-", remark);
    }

    private void logCash(User user, int cents, String symbol, String remark) {
        JSONObject row = new JSONObject(true);
        row.put("payId", String.valueOf(nextPayId.getAndIncrement()));
        row.put("remark", remark);
        row.put("createTime", now());
        row.put("cash", cents);
        row.put("symbol", symbol);
        cashLogs.computeIfAbsent(user.uid, k -> new ArrayList<>()).add(row);
    }

    /** A paid membership that has not expired. */
    public synchronized boolean isMember(User user) {
        String expire = user.info.getString("expire");
        try {
            return !user.info.getString("memberName").isEmpty() && expire != null && !expire.isEmpty()
                    && TIME.parse(expire).after(new java.util.Date());
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    // ---- uploads and pages ----

    /** Keeps a file and returns the absolute URL it is served back at. */
    public String saveUpload(String fileName, byte[] content) throws IOException {
        String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String name = UUID.randomUUID().toString().replace("-", "") + ext.replaceAll("[^.A-Za-z0-9]", "");
        Files.write(uploads.resolve(name), content);
        return baseUrl() + "/files/" + name;
    }

    /** One page of rows: {pages, current, total, records}, current counted from 1. */
    public static JSONObject page(List<?> rows, int current, int size) {
        int from = Math.min(Math.max(current - 1, 0) * size, rows.size());
        JSONObject page = new JSONObject(true);
        page.put("pages", (rows.size() + size - 1) / size);
        page.put("current", current);
        page.put("total", rows.size());
        page.put("records", new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size()))));
        return page;
    }

    // ---- listening ----

    /** Listens on the loopback address, on the given port (0: a free one). */
    public synchronized void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        this.port = http.getAddress().getPort();
    }

    public synchronized void close() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int port() {
        return port;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            JSONObject envelope;
            try {
                envelope = dispatch(exchange, path);
            } catch (Fail fail) {
                envelope = envelope(fail.code, fail.getMessage(), null);
            } catch (Exception e) {
                e.printStackTrace();
                envelope = envelope(500, "服务器错误", null);
            }
            send(exchange, 200, "application/json; charset=utf-8", envelope.toJSONString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JSONObject dispatch(HttpExchange exchange, String path) throws Exception {
        Call call = new Call(exchange.getRequestMethod(), path);
        Route route = null;
        for (Route r : routes) {
            if (r.matches(path.split("/"), call.pathParams)) {
                route = r;
                break;
            }
            call.pathParams.clear();
        }
        if (route == null) {
            throw new Fail(404, "接口不存在: " + path);
        }
        parseQuery(exchange.getRequestURI().getRawQuery(), call.params);
        readBody(exchange, call);

        String token = exchange.getRequestHeaders().getFirst("token");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (isEmpty(token) && authorization != null && authorization.startsWith("Bearer ")) {
            token = authorization.substring("Bearer ".length());
        }
        if (isEmpty(token)) {
            token = call.params.get("token");
        }
        call.token = isEmpty(token) ? null : token;
        call.user = call.token == null ? null : user(tokens.get(call.token));
        if (route.needsToken && call.user == null) {
            throw new Fail(TOKEN_INVALID, "登录已失效,请重新登录");
        }
        Object data = route.handler.handle(call);
        JSONObject envelope = envelope(OK, "成功", data);
        envelope.putAll(call.top);
        return envelope;
    }

    private static JSONObject envelope(int code, String message, Object data) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("code", code);
        envelope.put("desc", message);
        envelope.put("msg", message);
        envelope.put("data", data);
        return envelope;
    }

    private void readBody(HttpExchange exchange, Call call) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/")) {
            readMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), call);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
        } else {
            call.body = new String(body, StandardCharsets.UTF_8);
        }
    }

    private void readMultipart(byte[] body, String boundary, Call call) throws IOException {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int at = indexOf(all, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 >= all.length || (all[start] == '-' && all[start + 1] == '-')) {
                return;
            }
            start += 2;
            int headersEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(all, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(all, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            int from = headersEnd + 4;
            byte[] content = new byte[next - from];
            System.arraycopy(all, from, content, 0, content.length);
            if (fileName != null) {
                call.files.computeIfAbsent(name, k -> new ArrayList<>()).add(saveUpload(fileName, content));
            } else if (name != null) {
                call.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String headerParam(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void parseQuery(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (isEmpty(query)) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        Path file = uploads.resolve(name).normalize();
        if (!file.startsWith(uploads) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
