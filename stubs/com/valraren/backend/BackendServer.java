/*
 * Stands in for the SDK's server, which can't be had: a small HTTP server (JDK com.sun.net.httpserver)
 * on 127.0.0.1 that answers every endpoint ApiService calls in the
 * JSON shapes the SDK's listeners and parsers read. Accounts, sessions, OTPs and purchases live in
 * memory; every answer is computed from the request and that state. An OTP it "sends" is printed to
 * its log (System.out). Config, banners, news, events, KOL codes and products are data it starts with.
 * It also answers the channel framework's login check (pool/login-check) and order (pool/create-order).
 * Run alone: java com.valraren.backend.BackendServer [port]   (or -Dbackend.port=N; 0 = a free port).
 */
package com.valraren.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BackendServer {

    /** One account. Guests are named "_fastlogin_<n>", which the SDK's SessionParser reads as a guest. */
    static final class Account {
        final String userId;
        String username, password = "", email = "", mobile = "", name = "";
        String deviceId = "", googleId = "", facebookId = "", googleEmail = "", facebookEmail = "";
        String kolCode = "", playerInfo = "";
        boolean locked, loggedInBefore, kolRejected;
        byte[] avatar;
        int playMinutes;
        final List<Map<String, Object>> purchases = new ArrayList<>();
        Account(String userId, String username) { this.userId = userId; this.username = username; }
    }

    private static final long SERVICE_ID = 1001L;
    private static final int EXPIRES_IN = 86400;
    private static final int PLAY_LIMIT_MINUTES = 180;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();     // by username
    private final Map<String, Account> sessions = new HashMap<>();           // by access token
    private final Map<String, String> otps = new HashMap<>();                // by purpose + ":" + key
    private final Map<String, String[]> pendingMobile = new HashMap<>();     // username -> {password}
    private final Map<String, Account> supportTokens = new HashMap<>();
    private final Map<String, Boolean> orderIds = new HashMap<>();
    private int nextUserId = 100000, nextTransactionId = 5000, nextRequestId = 1;
    private String maintenance;
    /** Paths answered so far, in order ("kol/support 200"); tests read it. */
    public final List<String> answered = java.util.Collections.synchronizedList(new ArrayList<>());
    /** What tracking/event received, one form each in order ("event_name", the keys, "sandbox"); tests read it. */
    public final List<Map<String, String>> tracked = java.util.Collections.synchronizedList(new ArrayList<>());

    // Data the server starts with.
    private final Map<String, Object> config = map(
            "showLog", true, "serviceId", SERVICE_ID, "lang", "vi|en", "ip_client", "127.0.0.1",
            "minVersionAndroid", 0, "enableITOXI", 1, "enable_play_time", 1,
            "loginMethods", List.of("LOGIN_SCOIN", "GUEST", "GOOGLE", "FACEBOOK"),
            "registerMethods", List.of("USERNAME", "MOBILE"),
            "tracking_partners", List.of("appsflyer", "firebase", "thinkingdata"), "other_config", "{}",
            "gameCurrency", map("type", "Kim cương", "data", "kim_cuong"),
            "term_info", map("privacy_url_vi", "https://example.invalid/privacy-vi", "privacy_url_en", "https://example.invalid/privacy-en",
                    "privacy_url_km", "", "tos_url_vi", "https://example.invalid/tos-vi", "tos_url_en", "https://example.invalid/tos-en", "tos_url_km", ""),
            "paymentMethods", List.of(map("method", "GOOGLE_PLAY", "notice", "Thanh toán qua Google Play",
                    "options", List.of(map("currency", "VND", "amounts", List.of(
                            map("amount", 20000, "gameCurrency", 20, "promotion", 0),
                            map("amount", 50000, "gameCurrency", 55, "promotion", 10)))))));
    private final List<Map<String, Object>> products = List.of(
            map("productid", "com.game.kc20", "name", "com.game.kc20", "price", "20000", "gameCurrency", 20, "promotion", 0, "address", "kc20", "title", "20 Kim cương"),
            map("productid", "com.game.kc55", "name", "com.game.kc55", "price", "50000", "gameCurrency", 55, "promotion", 10, "address", "kc55", "title", "55 Kim cương"));
    private final List<Map<String, Object>> banners = List.of(
            map("id", 1, "position", 1, "title", "Sự kiện mở server", "image_url", "https://example.invalid/banner1.jpg", "link", "https://example.invalid/event1", "type", "browser", "banner_type", "popup"),
            map("id", 2, "position", 2, "title", "Nạp lần đầu x2", "image_url", "https://example.invalid/banner2.jpg", "link", "https://example.invalid/event2", "type", "webview", "banner_type", "trigger-banner"));
    private final List<Map<String, Object>> news = List.of(
            map("id", 11, "title", "Cập nhật phiên bản 1.2", "image_url", "https://example.invalid/news11.jpg", "link", "https://example.invalid/news/11", "timestamp", 1765843200L),
            map("id", 12, "title", "Bảo trì định kỳ", "image_url", "https://example.invalid/news12.jpg", "link", "https://example.invalid/news/12", "timestamp", 1765929600L));
    private final List<Map<String, Object>> events = List.of(
            map("id", 21, "title", "Đua top cấp độ", "image_url", "https://example.invalid/event21.jpg", "link", "https://example.invalid/events/21", "timestamp", 1765843200L));
    private final Map<String, String> kolCodes = Map.of("KOL2026", "Streamer A", "VALRAREN", "Streamer B");

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            log("listening on " + backend.baseUrl());
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); }

    /** The OTP last "sent" (printed to the log) for a purpose ("register", "mobile", "info") and key; for tests. */
    public synchronized String otp(String purpose, String key) { return otps.get(purpose + ":" + key); }

    /** The player info an account's update-info OTP confirmed ("userId|name|phone|date|guardian name|phone|date"); for tests. */
    public synchronized String playerInfo(String username) { Account a = accounts.get(username); return a == null ? null : a.playerInfo; }

    /** An operator locks an account: its device check and logins answer 234. */
    public synchronized void lock(String username) { accounts.get(username).locked = true; }

    /** The account's email, as if the player had added it elsewhere; the SDK has no call that sets it. */
    public synchronized void setEmail(String username, String email) { accounts.get(username).email = email; }

    /** Maintenance: while a message is set (null ends it), every endpoint answers error -48 with it. */
    public synchronized void setMaintenance(String message) { maintenance = message; }

    /** Minutes of play time the server has counted for an account. */
    public synchronized int playMinutes(String username) { return accounts.get(username).playMinutes; }

    /** The oldest app version (versionCode) the config lets in. */
    public synchronized void setMinVersionAndroid(int version) { config.put("minVersionAndroid", version); }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 0);
        start(port);
    }

    private static void log(String message) { System.out.println("[backend] " + message); }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        Map<String, String> p = parseForm(exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            p.putAll(parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if (path.startsWith("avatar/")) {
                Account account = byId(path.substring("avatar/".length()));
                body = account == null || account.avatar == null ? new byte[0] : account.avatar;
                status = body.length == 0 ? 404 : 200;
                type = "image/png";
            } else {
                Object[] answer = answer(path, p);
                status = (Integer) answer[0];
                body = toJson(answer[1]).getBytes(StandardCharsets.UTF_8);
            }
        }
        log(exchange.getRequestMethod() + " /" + path + " " + p.keySet() + " -> " + status);
        answered.add(path + " " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
    }

    /** Returns {httpStatus, json}. */
    private Object[] answer(String path, Map<String, String> p) {
        Account me = sessions.get(p.getOrDefault("access_token", ""));
        // A deleted account's session only lets the SDK log out (it does right after the delete).
        if (me != null && accounts.get(me.username) != me && !path.equals("account/logout")) me = null;
        if (maintenance != null) return ok(fail(-48, maintenance));
        switch (path) {
            case "appconfig/default.aspx":
                return p.getOrDefault("api_key", "").isEmpty() ? ok(fail(1, "Thiếu api_key")) : ok(success("OK", config));
            case "account/check-device":
                if (me == null) return ok(fail(1, "Phiên đăng nhập không hợp lệ"));
                if (me.locked) return ok(fail(234, "Tài khoản " + me.username + " đã bị khóa"));
                return ok(success("OK", sessionData(me, p.get("access_token"))));
            case "account/login": {
                Account a = accounts.get(p.getOrDefault("username", ""));
                if (a == null) return ok(fail(2, "Tài khoản không tồn tại"));
                if (!a.password.equals(p.get("password"))) return ok(fail(3, "Mật khẩu không đúng"));
                return ok(login(a));
            }
            case "account/fast-login": {
                String device = p.getOrDefault("device_id", "");
                Account a = accounts.values().stream().filter(x -> x.username.startsWith("_fastlogin_") && x.deviceId.equals(device) && !device.isEmpty())
                        .findFirst().orElse(null);
                if (a == null) { a = create("_fastlogin_" + (nextUserId + 1)); a.deviceId = device; }
                return ok(login(a));
            }
            case "account/login-google":
            case "account/login-facebook": {
                boolean google = path.endsWith("google");
                String id = p.getOrDefault(google ? "google_id" : "facebook_id", "");
                if (id.isEmpty()) return ok(fail(7, "Thiếu thông tin tài khoản " + (google ? "Google" : "Facebook")));
                Account a = accounts.values().stream().filter(x -> id.equals(google ? x.googleId : x.facebookId)).findFirst().orElse(null);
                if (a == null) {
                    a = create((google ? "gg_" : "fb_") + id);
                    if (google) { a.googleId = id; a.googleEmail = p.getOrDefault("email", ""); } else { a.facebookId = id; a.facebookEmail = p.getOrDefault("email", ""); }
                    a.name = p.getOrDefault("display_name", "");
                }
                return ok(login(a));
            }
            case "account/register": {
                String username = p.getOrDefault("username", "").trim(), password = p.getOrDefault("password", "");
                if (username.isEmpty() || username.contains(" ")) return ok(fail(8, "Tên đăng nhập không hợp lệ"));
                if (accounts.containsKey(username)) return ok(fail(4, "Tài khoản đã tồn tại"));
                if (password.length() < 6) return ok(fail(6, "Mật khẩu phải có ít nhất 6 ký tự"));
                if (!password.equals(p.get("confirm_password"))) return ok(fail(5, "Mật khẩu xác nhận không khớp"));
                Account a = create(username);
                a.password = password;
                return ok(login(a));
            }
            case "account/register-mobile": {
                String username = p.getOrDefault("username", "");
                if (username.isEmpty()) return ok(fail(8, "Số điện thoại không hợp lệ"));
                if (accounts.containsKey(username)) return ok(fail(-701, "Số điện thoại đã được đăng ký"));
                pendingMobile.put(username, new String[]{p.getOrDefault("password", "")});
                sendOtp("register", username, username);
                return ok(success("Mã OTP đã được gửi tới " + username, null));
            }
            case "account/confirm-mobile": {
                String username = p.getOrDefault("username", "");
                String[] pending = pendingMobile.get(username);
                if (pending == null || !pending[0].equals(p.get("password"))) return ok(fail(9, "Không có yêu cầu đăng ký cho số điện thoại này"));
                if (!checkOtp("register", username, p.get("otp"))) return ok(fail(10, "Mã OTP không đúng"));
                pendingMobile.remove(username);
                Account a = create(username);
                a.password = pending[0];
                a.mobile = p.getOrDefault("phone", "").isEmpty() ? username : p.get("phone");
                return ok(login(a));
            }
            case "account/info": {
                Account a = accounts.get(p.getOrDefault("username", ""));
                if (a == null) return ok(fail(2, "Tài khoản không tồn tại"));
                if (!a.mobile.isEmpty()) sendOtp("mobile", a.username, a.mobile);
                return ok(success("OK", map("user_id", a.userId, "name", a.username, "username", a.username, "display_name", a.name,
                        "email", a.email, "mobile", a.mobile, "phone", a.mobile, "masked_mobile", mask(a.mobile),
                        "has_password", !a.password.isEmpty(), "facebook_email", a.facebookEmail, "google_email", a.googleEmail)));
            }
            case "account/delete":
                if (me == null) return ok(fail(1, "Phiên đăng nhập không hợp lệ"));
                return ok(delete(me));
            case "account/delete-by-mobile":
                if (me == null) return ok(fail(1, "Phiên đăng nhập không hợp lệ"));
                if (!mobileMatches(me, p.get("last_digits")) || !checkOtp("mobile", me.username, p.get("otp"))) return ok(fail(10, "Mã OTP không đúng"));
                return ok(delete(me));
            case "account/reset-password": {
                Account a = accounts.get(p.getOrDefault("username", ""));
                if (a == null) return ok(fail(2, "Tài khoản không tồn tại"));
                if (!mobileMatches(a, p.get("last_digits")) || !checkOtp("mobile", a.username, p.get("otp"))) return ok(fail(10, "Mã OTP không đúng"));
                String password = p.getOrDefault("new_password", "");
                if (password.length() < 6) return ok(fail(6, "Mật khẩu phải có ít nhất 6 ký tự"));
                a.password = password;
                sessions.values().removeIf(x -> x == a);
                return ok(success("Đổi mật khẩu thành công", null));
            }
            case "account/update-info/send-otp": {
                if (me == null) return ok(fail(1, "Phiên đăng nhập không hợp lệ"));
                String phone = p.getOrDefault("player_phone", "").isEmpty() ? p.getOrDefault("guardian_phone", "") : p.get("player_phone");
                if (phone.isEmpty()) return ok(fail(8, "Số điện thoại không hợp lệ"));
                int requestId = nextRequestId++;
                sendOtp("info", String.valueOf(requestId), phone);
                otps.put("infodata:" + requestId, me.userId + "|" + p.get("player_name") + "|" + phone + "|" + p.get("player_date")
                        + "|" + p.get("guardian_name") + "|" + p.get("guardian_phone") + "|" + p.get("guardian_date"));
                Map<String, Object> answer = success("Mã OTP đã được gửi tới " + mask(phone), null);
                answer.put("request_id", requestId);
                return ok(answer);
            }
            case "account/update-info/confirm": {
                String requestId = p.getOrDefault("request_id", "");
                String info = otps.get("infodata:" + requestId);
                if (info == null) return ok(fail(11, "Yêu cầu không tồn tại"));
                if (!checkOtp("info", requestId, p.get("otp"))) return ok(fail(10, "Mã OTP không đúng"));
                otps.remove("infodata:" + requestId);
                Account a = byId(info.split("\\|", 2)[0]);
                if (a != null) { a.playerInfo = info; if (a.mobile.isEmpty()) a.mobile = info.split("\\|")[2]; }
                return ok(success("Cập nhật thông tin thành công", null));
            }
            case "account/logout":
                if (me == null) return ok(map("_code", "0", "message", "Phiên đăng nhập không hợp lệ"));
                sessions.remove(p.get("access_token"));
                return ok(map("_code", "1", "message", "Đăng xuất thành công"));
            case "account/upload-image":
                if (me == null) return ok(fail(1, "Phiên đăng nhập không hợp lệ"));
                try {
                    me.avatar = Base64.getMimeDecoder().decode(p.getOrDefault("image", ""));
                } catch (IllegalArgumentException e) {
                    return ok(fail(12, "Ảnh không hợp lệ"));
                }
                return ok(success(baseUrl() + "/avatar/" + me.userId, null));
            case "purchase/list": {
                if (me == null) return ok(map("code", -1, "message", "Phiên đăng nhập không hợp lệ"));
                List<Map<String, Object>> unsynced = new ArrayList<>();
                for (Map<String, Object> t : me.purchases) if (!Boolean.TRUE.equals(t.get("synced"))) unsynced.add(t);
                return ok(map("code", 0, "message", "OK", "data", unsynced));
            }
            case "purchase/save": {
                if (me == null) return ok(map("code", -1, "message", "Phiên đăng nhập không hợp lệ"));
                String last = p.getOrDefault("transaction_id", "");
                boolean found = false;
                for (Map<String, Object> t : me.purchases) {
                    if (!found) t.put("synced", true);
                    if (String.valueOf(t.get("transaction_id")).equals(last)) found = true;
                }
                return ok(found ? map("code", 0, "message", "OK") : map("code", -2, "message", "Giao dịch không tồn tại"));
            }
            case "payment/config":
                if (me == null) return ok(fail(1, "Phiên đăng nhập không hợp lệ"));
                return ok(success("OK", products));
            case "payment/log-iap": {
                if (me == null) return ok(fail(1, "Phiên đăng nhập không hợp lệ"));
                String purchaseOrderId = p.getOrDefault("purchase_order_id", "");
                if (orderIds.containsKey(purchaseOrderId)) return ok(fail(13, "Giao dịch đã được xử lý"));
                String[] info = p.getOrDefault("product_info", "").split("\\|");
                String productId = info.length > 1 ? info[1] : "";
                Map<String, Object> product = products.stream().filter(x -> x.get("productid").equals(productId)).findFirst().orElse(null);
                if (product == null) return ok(fail(14, "Sản phẩm không tồn tại"));
                orderIds.put(purchaseOrderId, true);
                int transactionId = nextTransactionId++;
                String time = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
                me.purchases.add(map("product_id", productId, "transaction_id", String.valueOf(transactionId), "price", product.get("price"),
                        "currency", "VND", "purchase_date", System.currentTimeMillis(), "order_id", p.getOrDefault("order_id", ""), "synced", false));
                return ok(success("Giao dịch thành công", map("amount", Integer.parseInt((String) product.get("price")), "time", time,
                        "type", "GOOGLE_PLAY", "transaction_id", (long) transactionId, "currency", "VND")));
            }
            case "banner/list":
                return ok(serviceMatches(p) ? success("OK", banners) : fail(15, "Dịch vụ không tồn tại"));
            case "ingame-button":
                return ok(serviceMatches(p) ? success("OK", map("enable", true, "service_id", SERVICE_ID,
                        "image_url", "https://example.invalid/button.png", "review_url", "https://example.invalid/review")) : fail(15, "Dịch vụ không tồn tại"));
            case "news/list":
                return ok(serviceMatches(p) ? success("OK", map("news", news, "events", events)) : fail(15, "Dịch vụ không tồn tại"));
            case "kol/check":
                if (me == null) return new Object[]{401, map("code", "1001", "message", "Phiên đăng nhập không hợp lệ")};
                // After a rejected code the check itself fails with 1011: the SDK offers to enter it again.
                if (me.kolCode.isEmpty() && me.kolRejected) return new Object[]{400, map("code", "1011", "message", "Chưa nhận được mã KOL")};
                return ok(me.kolCode.isEmpty() ? map("code", "1011", "message", "Bạn chưa nhập mã KOL") : map("code", "1000", "message", "Đã nhập mã KOL " + me.kolCode));
            case "kol/input-code": {
                if (me == null) return new Object[]{401, map("code", 1001, "message", "Phiên đăng nhập không hợp lệ")};
                String code = p.getOrDefault("code", "").trim().toUpperCase();
                me.kolRejected = !kolCodes.containsKey(code);
                if (me.kolRejected) return new Object[]{400, map("code", 1012, "message", "Mã KOL không hợp lệ")};
                me.kolCode = code;
                return ok(map("code", 1000, "message", "Nhập mã KOL thành công", "data", kolCodes.get(code)));
            }
            case "kol/token": {
                if (me == null) return new Object[]{401, map("code", 1001, "message", "Phiên đăng nhập không hợp lệ")};
                String token = UUID.randomUUID().toString().replace("-", "");
                supportTokens.put(token, me);
                return ok(map("code", 1000, "message", "OK", "data", map("token", token)));
            }
            case "kol/support": {
                Account a = supportTokens.remove(p.getOrDefault("token", ""));
                if (a == null) return new Object[]{400, map("code", 1013, "message", "Token không hợp lệ")};
                log("support request from " + a.username + " (KOL " + a.kolCode + ")");
                return ok(map("code", 1000, "message", "OK"));
            }
            case "kol/list":
                return ok(map("exist", me != null && !me.kolCode.isEmpty() ? 1 : 0, "data", new ArrayList<>(kolCodes.values())));
            case "tracking/info": {
                String data = toJson(map("appId", "td-" + p.getOrDefault("api_key", ""), "apiUrl", baseUrl() + "/tracking/thinking",
                        "autoTrack", List.of("ta_app_start", "ta_app_end", "ta_app_install")));
                return ok(success("OK", Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8))));
            }
            case "tracking/event":
                tracked.add(new LinkedHashMap<>(p));
            case "tracking/thinking":
                log("event " + p.get("event_name") + " from user " + p.getOrDefault("user_id", "") + ": " + p);
                return ok(success("OK", null));
            case "playtime/send": {
                if (me == null) return ok(fail(1, "Phiên đăng nhập không hợp lệ"));
                me.playMinutes += Integer.parseInt(p.getOrDefault("minutes", "0"));
                if (me.playMinutes >= PLAY_LIMIT_MINUTES) return ok(fail(16, "Bạn đã chơi " + me.playMinutes + " phút, hết thời gian chơi cho phép"));
                return ok(success("OK", map("session_id", p.getOrDefault("session_id", ""), "total_minutes", me.playMinutes,
                        "remaining_minutes", PLAY_LIMIT_MINUTES - me.playMinutes)));
            }
            case "pool/login-check": {
                Account a = sessions.get(p.getOrDefault("token", ""));
                if (a == null || !a.userId.equals(p.get("openId"))) return ok(fail(1, "Phiên đăng nhập không hợp lệ"));
                return ok(success("OK", map("user_id", a.userId, "username", a.username)));
            }
            case "pool/create-order": {
                if (byId(p.getOrDefault("uid", "")) == null) return ok(fail(2, "Tài khoản không tồn tại"));
                Map<String, Object> byProduct = new LinkedHashMap<>();
                for (Map<String, Object> x : products) byProduct.put((String) x.get("productid"), map("amount", x.get("price"), "name", x.get("title")));
                return ok(success("OK", map("queryId", "Q" + (nextRequestId++), "products", byProduct)));
            }
            default:
                return new Object[]{404, fail(404, "Không tìm thấy " + path)};
        }
    }

    // --- state helpers

    private Account create(String username) {
        Account a = new Account(String.valueOf(++nextUserId), username);
        accounts.put(username, a);
        log("new account " + username + " (user_id " + a.userId + ")");
        return a;
    }

    private Account byId(String userId) {
        return accounts.values().stream().filter(a -> a.userId.equals(userId)).findFirst().orElse(null);
    }

    private Map<String, Object> login(Account a) {
        if (a.locked) return fail(234, "Tài khoản " + a.username + " đã bị khóa");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a);
        Map<String, Object> answer = success("Đăng nhập thành công", sessionData(a, token));
        answer.put("first_login", a.loggedInBefore ? 0 : 1);
        a.loggedInBefore = true;
        return answer;
    }

    private Map<String, Object> sessionData(Account a, String token) {
        return map("access_token", token, "refresh_token", Integer.toHexString(token.hashCode()), "expires_in", String.valueOf(EXPIRES_IN),
                "user_id", a.userId, "username", a.username, "email", a.email, "age", 18);
    }

    private Map<String, Object> delete(Account a) {
        accounts.remove(a.username);
        return success("Tài khoản " + a.username + " đã được xóa", null);
    }

    private void sendOtp(String purpose, String key, String phone) {
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(purpose + ":" + key, otp);
        log("OTP " + otp + " sent to " + phone + " (" + purpose + " " + key + ")");
    }

    private boolean checkOtp(String purpose, String key, String otp) {
        boolean match = otp != null && otp.equals(otps.get(purpose + ":" + key));
        if (match) otps.remove(purpose + ":" + key);
        return match;
    }

    private static boolean mobileMatches(Account a, String lastDigits) {
        return lastDigits != null && !a.mobile.isEmpty() && a.mobile.endsWith(lastDigits);
    }

    private static boolean serviceMatches(Map<String, String> p) {
        return String.valueOf(SERVICE_ID).equals(p.get("service_id"));
    }

    private static String mask(String phone) {
        return phone.length() <= 3 ? phone : "*".repeat(phone.length() - 3) + phone.substring(phone.length() - 3);
    }

    // --- JSON and forms

    private static Object[] ok(Map<String, Object> json) { return new Object[]{200, json}; }

    private static Map<String, Object> success(String message, Object data) {
        Map<String, Object> m = map("status", true, "error_code", 0, "message", message);
        if (data != null) m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(int code, String message) {
        return map("status", false, "error_code", code, "message", message);
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> m = new HashMap<>();
        if (form == null || form.isEmpty()) return m;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            m.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static String toJson(Object value) {
        if (value == null) return "null";
        if (value instanceof Boolean || value instanceof Number) return value.toString();
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(toJson(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) value) sb.append(sb.length() > 1 ? "," : "").append(toJson(o));
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
