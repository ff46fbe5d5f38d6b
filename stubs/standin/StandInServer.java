// Stand-in for the app's servers, which can't be had here: remote config, feedback and config
// reports, and the account and pay-history service. One HTTP server on loopback
// (the JDK's built-in one) keeps everything in memory. Sign-in and billing are not rebuilt: codes
// "sent" by SMS are kept for the run to read, and pay history stays empty unless a test's own call
// records a purchase.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
    private static final String NO_PASSWORD = "d41d8cd98f00b204e9800998ecf8427e";

    public static class Account {
        public final String phone;
        public String passwordHash;
        public final long userId;
        public final long createTs = System.currentTimeMillis() / 1000;
        public final List<long[]> purchases = new ArrayList<>();

        Account(String phone, long userId) {
            this.phone = phone;
            this.userId = userId;
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    public final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> configReports = new CopyOnWriteArrayList<>();
    public final List<String> configRequests = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config/", this::serveConfig);
        server.createContext("/feedback/api/report/", exchange -> {
            feedbacks.add(form(exchange));
            reply(exchange, 200, "{}");
        });
        server.createContext("/monitor/api/report_config_not_exists/", exchange -> {
            configReports.add(form(exchange));
            reply(exchange, 200, "{}");
        });
        server.createContext("/account/api/", this::serveAccount);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The remote config of an app version, as RemoteConfig.update fetches it. */
    public void putConfig(String packageName, String resourceId, int versionCode, String json) {
        configs.put("/config/" + packageName + "/" + resourceId + "_" + versionCode + ".json", json);
    }

    /** The last code "sent" by SMS to a phone. */
    public String smsCode(String phone) {
        return codes.get(phone);
    }

    public Account account(String phone) {
        return accounts.get(phone);
    }

    /** Billing is not rebuilt: only a test records a purchase, of a number of days, bought now. */
    public void recordPurchase(String phone, int days) {
        accounts.get(phone).purchases.add(new long[]{days, System.currentTimeMillis() / 1000});
    }

    private void serveConfig(HttpExchange exchange) throws IOException {
        configRequests.add(exchange.getRequestURI().getPath());
        String config = configs.get(exchange.getRequestURI().getPath());
        reply(exchange, config == null ? 404 : 200, config == null ? "" : config);
    }

    private void serveAccount(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String action = exchange.getRequestURI().getPath().substring("/account/api/".length());
        Account user = sessions.get(cookie(exchange));
        String phone = form.getOrDefault("phone_num", "");
        JSONObject body = new JSONObject();
        try {
            switch (action) {
                case "user/send_sms_verify_code/":
                    codes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
                    break;
                case "user/pre_check/":
                    // a known phone signs in with a code, a new one registers with a password too
                    body.put("register", accounts.containsKey(phone) ? 1 : 0).put("pass", accounts.containsKey(phone) ? 1 : 0);
                    break;
                case "user/login/":
                    // a wrong code is refused; a phone with a password needs it, with or without a code
                    String passwordHash = NO_PASSWORD.equals(form.get("password")) ? null : form.get("password");
                    String code = form.getOrDefault("verify_code", "");
                    Account known = accounts.get(phone);
                    if (!code.isEmpty() && !checkCode(phone, code)) {
                        reply(exchange, 200, status(400, "验证码错误").toString());
                        return;
                    }
                    if (known != null && known.passwordHash != null && passwordHash == null) {
                        reply(exchange, 200, status(422, "请输入密码").toString());
                        return;
                    }
                    if (known != null && known.passwordHash != null && !known.passwordHash.equals(passwordHash)
                            || known == null && code.isEmpty()) {
                        reply(exchange, 200, status(400, "密码错误").toString());
                        return;
                    }
                    if (known == null) {
                        known = new Account(phone, accounts.size() + 1L);
                        known.passwordHash = passwordHash;
                        accounts.put(phone, known);
                    }
                    user = known;
                    String token = Long.toHexString(random.nextLong());
                    sessions.put(token, user);
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
                    body.put("user_id", user.userId).put("phone_num", user.phone).put("create_ts", user.createTs)
                            .put("device_uuid", form.get("device_uuid")).put("head_img_url", "");
                    break;
                case "user/reset_password/":
                    if (accounts.get(phone) == null || !checkCode(phone, form.get("verify_code"))) {
                        reply(exchange, 200, status(400, "验证码错误").toString());
                        return;
                    }
                    accounts.get(phone).passwordHash = form.get("password");
                    break;
                case "user/logout/":
                    sessions.remove(cookie(exchange));
                    break;
                case "user/delete/":
                    if (user == null) {
                        reply(exchange, 200, status(410, "请先登录").toString());
                        return;
                    }
                    Account deleted = user;
                    accounts.remove(deleted.phone);
                    sessions.values().removeIf(account -> account == deleted);
                    break;
                case "user/query_wechat_config/":
                    body.put("appid", "wx-standin");
                    break;
                case "user/wechat_login/":
                    Account wechatUser = accounts.computeIfAbsent("wechat:" + form.get("code"),
                            key -> new Account(key, accounts.size() + 1L));
                    String wechatToken = Long.toHexString(random.nextLong());
                    sessions.put(wechatToken, wechatUser);
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + wechatToken + "; Path=/");
                    body.put("user_id", wechatUser.userId).put("wechat_nickname", "微信用户").put("head_img_url", "")
                            .put("create_ts", wechatUser.createTs).put("device_uuid", form.get("device_uuid"));
                    break;
                case "user/query_user_bl_pay_info/":
                    if (user == null) {
                        reply(exchange, 200, status(410, "请先登录").toString());
                        return;
                    }
                    JSONArray history = new JSONArray();
                    for (long[] purchase : user.purchases) {
                        history.put(new JSONObject().put("recharge_days", purchase[0]).put("buy_ts", purchase[1]));
                    }
                    body.put("now_ts", System.currentTimeMillis() / 1000).put("pay_history", history);
                    break;
                case "pay/app_bl_choose_recharge_type/":
                case "pay/app_bl_wechat_choose_recharge_type/":
                    if (user == null) {
                        reply(exchange, 200, status(410, "请先登录").toString());
                        return;
                    }
                    String order = Long.toHexString(random.nextLong());
                    form.put("order", order);
                    orders.add(form);
                    body.put("pay_url", "out_trade_no=" + order).put("appid", "wx-standin").put("partnerid", "standin")
                            .put("prepayid", order).put("package", "Sign=WXPay").put("noncestr", order)
                            .put("timestamp", System.currentTimeMillis() / 1000).put("sign", order);
                    break;
                case "pay/alipay_sync_notify/":
                    break;
                default:
                    reply(exchange, 404, "");
                    return;
            }
            reply(exchange, 200, body.put("status_code", 200).put("desc", "ok").toString());
        } catch (Exception e) {
            reply(exchange, 500, "");
        }
    }

    private boolean checkCode(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    private static JSONObject status(int code, String desc) throws Exception {
        return new JSONObject().put("status_code", code).put("desc", desc);
    }

    private static String cookie(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header == null) return "";
        for (String part : header.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("session")) return pair[1];
        }
        return "";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
