/*
 * Each request runs through handle, which merges the body and query form into one key-sorted map,
 * logs it, and routes by path prefix to the user/pay handler or the 602 handler; any
 * RuntimeException becomes a 500 with the exception text.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the servers the two SDKs call (sign-in, billing and ad services, not rebuilt):
 * the user API (/syrivio_user/), the pay API (/syrivio_pay/) and the 602 API (everything else),
 * on one port of this machine. It keeps users, codes, tokens and orders in memory, checks each
 * request's signature, and answers from its input. No SMS goes out: each code is printed.
 * Billing answers unpaid; only test code calls setPaid(true) or addCdKey.
 */
public class StandInServer {
    private final HttpServer http;
    private final String appId;
    private final String appKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
    private final Map<String, Float> cdKeys = new HashMap<String, Float>();
    private final Map<String, String> methods = new HashMap<String, String>();
    /** Every request as path plus its form, newest last. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private boolean paid;
    private String latestVersion = "3.1.1";
    private int uidSeq = 10000;

    public StandInServer(int port, String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        methods.put("alipay", "1");
        methods.put("wxh5pay", "1");
        methods.put("tenpay", "0");
        // The server listens on the loopback address only. Port 0 lets the system pick a free
        // port, and baseUrl then reports the port actually bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), args[1], args[2]);
        server.start();
        System.out.println("stand-in server on " + server.baseUrl());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Points the SDKs' base URLs at this server. */
    public void pointSettingsHere() {
        System.setProperty("syrivio.user.url", baseUrl() + "syrivio_user/");
        System.setProperty("syrivio.pay.url", baseUrl() + "syrivio_pay/");
        System.setProperty("game602.url", baseUrl());
    }

    /** Test code only: every order counts as paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** Test code only: a CD key worth the given price. */
    public void addCdKey(String key, float price) {
        cdKeys.put(key, price);
    }

    /** Turns a pay method of payment_method on ("1") or off ("0"). */
    public void setMethod(String name, String on) {
        methods.put(name, on);
    }

    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** The last code sent to a phone or account. */
    public synchronized String codeFor(String target) {
        return codes.get(target);
    }

    /**
     * Because handle is synchronized, requests are served one at a time. That is why the plain
     * HashMaps need no other locking; codeFor takes the same lock.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(read(exchange.getRequestBody()));
        if (exchange.getRequestURI().getRawQuery() != null) {
            // Query pairs are put after the body pairs, so a key present in both takes its value
            // from the query.
            form.putAll(parse(exchange.getRequestURI().getRawQuery()));
        }
        requests.add(path + " " + form);
        try {
            if (path.startsWith("/syrivio_user/") || path.startsWith("/syrivio_pay/")) {
                xm(exchange, path.substring(path.indexOf('/', 1) + 1), form);
            } else {
                game602(exchange, path.substring(1), form);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
        }
    }

    // ---- user and pay API: {"code","msg","data"} ----

    private void xm(HttpExchange ex, String name, Map<String, String> f) throws IOException {
        if (name.equals("wechat_h5")) {
            send(ex, 200, "text/html", ("<html><body><h3>WeChat H5 " + f.get("order_id")
                    + "</h3><button onclick=\"xm_pay.close()\">close</button></body></html>").getBytes("UTF-8"));
            return;
        }
        // The check concatenates the values of all fields except Signature in key order, with no
        // separator, then appends appKey and takes the MD5. For Appid=a and Username=b under key
        // k, the text is "abk".
        if (!appId.equals(f.get("Appid")) || !signOf(f).equals(f.get("Signature"))) {
            reply(ex, 100, "签名错误", null);
            return;
        }
        String username = lower(f.get("Username"));
        Map<String, String> user = find(username);
        switch (name) {
            case "init":
                reply(ex, 0, "ok", "{\"qq\":\"800602\",\"phone\":\"400-602-0602\",\"notice\":\"欢迎来到游戏\",\"in_pay\":true}");
                return;
            case "login_normal":
                if (user == null) {
                    reply(ex, 3, "账号不存在", null);
                } else if (!user.get("password").equals(f.get("Password"))) {
                    reply(ex, 2, "密码错误", null);
                } else {
                    replyUser(ex, "登录成功", user);
                }
                return;
            case "login_token":
                user = byUid(f.get("Uid"));
                if (user == null || !user.get("token").equals(f.get("Token"))) {
                    reply(ex, 4, "登录已失效，请重新登录", null);
                } else {
                    replyUser(ex, "登录成功", user);
                }
                return;
            case "quick_register":
                if (user != null) {
                    reply(ex, 5, "账号已存在", null);
                } else {
                    replyUser(ex, "注册成功", create(username, f.get("Password"), ""));
                }
                return;
            case "resiter_verification":
                if (find(f.get("Phone")) != null) {
                    reply(ex, 6, "手机号已注册", null);
                } else {
                    sendCode(ex, f.get("Phone"));
                }
                return;
            case "normal_register":
                if (user != null) {
                    reply(ex, 6, "手机号已注册", null);
                } else if (checkCode(ex, username, f.get("Verification"))) {
                    replyUser(ex, "注册成功", create(username, f.get("Password"), username));
                }
                return;
            case "reset_passwd_verification":
            case "unbind_verification":
                if (user == null) {
                    reply(ex, 3, "账号不存在", null);
                } else if (user.get("phone").isEmpty()) {
                    reply(ex, 7, "账号未绑定手机", null);
                } else {
                    sendCode(ex, user.get("username"));
                }
                return;
            case "reset_passwd":
                if (user == null) {
                    reply(ex, 3, "账号不存在", null);
                } else if (checkCode(ex, user.get("username"), f.get("Verification"))) {
                    user.put("password", f.get("New_passwd"));
                    replyUser(ex, "密码已重置", user);
                }
                return;
            case "modify_passwd":
                user = byUid(f.get("Uid"));
                if (user == null) {
                    reply(ex, 3, "账号不存在", null);
                } else if (!user.get("password").equals(f.get("Old_passwd"))) {
                    reply(ex, 2, "旧密码错误", null);
                } else {
                    user.put("password", f.get("New_passwd"));
                    replyUser(ex, "密码已修改，请重新登录", user);
                }
                return;
            case "unbind_phone":
                if (user == null) {
                    reply(ex, 3, "账号不存在", null);
                } else if (checkCode(ex, user.get("username"), f.get("Verification"))) {
                    user.put("phone", "");
                    reply(ex, 0, "解绑成功", null);
                }
                return;
            case "bind_verification":
                if (find(f.get("Phone")) != null) {
                    reply(ex, 6, "手机号已绑定", null);
                } else {
                    sendCode(ex, f.get("Phone"));
                }
                return;
            case "bind_phone":
                if (user == null) {
                    reply(ex, 3, "账号不存在", null);
                } else if (checkCode(ex, f.get("Phone"), f.get("Verification"))) {
                    user.put("phone", f.get("Phone"));
                    reply(ex, 0, "绑定成功", null);
                }
                return;
            case "payment_method":
                reply(ex, 0, "ok", json(methods));
                return;
            case "alipay_sdk_order":
            case "wechat_sdk_order": {
                String orderId = "XM" + System.nanoTime();
                Map<String, String> order = new TreeMap<String, String>(f);
                order.put("status", "WAIT_BUYER_PAY");
                orders.put(orderId, order);
                if (name.startsWith("alipay")) {
                    reply(ex, 0, "ok", "{\"order_id\":\"" + orderId + "\",\"order_info\":\"out_trade_no=" + orderId
                            + "&total_amount=" + f.get("Alipay_total_amount") + "\"}");
                } else {
                    reply(ex, 0, "ok", "{\"order_id\":\"" + orderId + "\",\"mweb_url\":\"" + baseUrl()
                            + "syrivio_pay/wechat_h5?order_id=" + orderId + "\",\"Referer\":\"" + baseUrl() + "\"}");
                }
                return;
            }
            case "query_wechatH5_result": {
                Map<String, String> order = orders.get(f.get("orderID"));
                if (order == null) {
                    reply(ex, 8, "订单不存在", null);
                } else {
                    // While paid is set, every existing order reports TRADE_SUCCESS, whatever its
                    // stored status.
                    reply(ex, 0, "ok", "{\"status\":\"" + (paid ? "TRADE_SUCCESS" : order.get("status")) + "\"}");
                }
                return;
            }
            case "submit_order_status":
                reply(ex, 0, "ok", null);
                return;
            case "check_cdkey": {
                // remove makes each CD key usable once; a second check of the same key answers
                // code 9.
                Float price = cdKeys.remove(f.get("CDKEY"));
                if (price == null) {
                    reply(ex, 9, "CDKEY无效", null);
                } else {
                    reply(ex, 0, "ok", "{\"price\":" + price + "}");
                }
                return;
            }
            default:
                reply(ex, 404, "no such api: " + name, null);
        }
    }

    private String signOf(Map<String, String> f) {
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(f).entrySet()) {
            if (!e.getKey().equals("Signature")) {
                values.append(e.getValue());
            }
        }
        return md5(values.append(appKey).toString());
    }

    private Map<String, String> find(String nameOrPhone) {
        for (Map<String, String> user : users.values()) {
            // An account with an empty phone never matches on phone, so a lookup by "" finds only
            // an account whose username is "".
            if (user.get("username").equals(nameOrPhone) || (!user.get("phone").isEmpty() && user.get("phone").equals(nameOrPhone))) {
                return user;
            }
        }
        return null;
    }

    private Map<String, String> byUid(String uid) {
        for (Map<String, String> user : users.values()) {
            if (user.get("uid").equals(uid)) {
                return user;
            }
        }
        return null;
    }

    private Map<String, String> create(String username, String password, String phone) {
        Map<String, String> user = new TreeMap<String, String>();
        user.put("uid", String.valueOf(++uidSeq));
        user.put("username", username);
        user.put("password", password);
        user.put("phone", phone);
        users.put(username, user);
        return user;
    }

    private void sendCode(HttpExchange ex, String target) throws IOException {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target, code);
        System.out.println("stand-in server: code " + code + " for " + target);
        reply(ex, 0, "验证码已发送", null);
    }

    private boolean checkCode(HttpExchange ex, String target, String code) throws IOException {
        // A wrong or missing code leaves the stored code in place. Only a match consumes it.
        if (code == null || !code.equals(codes.get(target))) {
            reply(ex, 10, "验证码错误", null);
            return false;
        }
        codes.remove(target);
        return true;
    }

    private void replyUser(HttpExchange ex, String msg, Map<String, String> user) throws IOException {
        // Each successful user reply issues a new token, so a token from an earlier reply no
        // longer passes login_token.
        user.put("token", md5(user.get("uid") + random.nextLong()));
        Map<String, String> data = new TreeMap<String, String>(user);
        data.remove("password");
        reply(ex, 0, msg, json(data));
    }

    private void reply(HttpExchange ex, int code, String msg, String data) throws IOException {
        String body = "{\"code\":" + code + ",\"msg\":\"" + msg + "\",\"data\":" + (data == null ? "\"\"" : data) + "}";
        send(ex, 200, "application/json", body.getBytes("UTF-8"));
    }

    // ---- 602 API: {"errno","msg","data"} ----

    private void game602(HttpExchange ex, String name, Map<String, String> f) throws IOException {
        switch (name) {
            case "log/danjiAppStartup": {
                String text = "gameid=" + f.get("gameid") + "&uid=" + f.get("uid") + "&suid=" + f.get("suid")
                        + "&deviceId=" + f.get("deviceId") + "&version=" + f.get("version") + "&package_name="
                        + f.get("package_name") + "&is_first=" + f.get("is_first");
                if (!md5(text).equals(f.get("signature"))) {
                    errno(ex, 1, "signature error", null);
                    return;
                }
                // Device sign-in creates an account the first time a device_token is seen, and
                // reuses it after that.
                Map<String, String> user = users.get("device:" + f.get("device_token"));
                if (user == null) {
                    user = create("device:" + f.get("device_token"), "", "");
                }
                user.put("token", md5(user.get("uid") + random.nextLong()));
                errno(ex, 0, "ok", "{\"user_id\":" + user.get("uid") + ",\"user_name\":\"g" + user.get("uid")
                        + "\",\"is_reg\":1,\"login_token\":\"" + user.get("token") + "\",\"session_token\":\""
                        + md5(user.get("token")) + "\"}");
                return;
            }
            case "order/payCenter": {
                Map<String, String> order = new TreeMap<String, String>(f);
                order.put("order_sn", "S" + System.nanoTime());
                orders.put("602:" + f.get("game_sn"), order);
                String page = "<html><head><title>支付中心</title></head><body><h3>" + f.get("subject") + " "
                        + f.get("total_fee") + "</h3>"
                        + "<button onclick=\"AndroidObject.paySuccess_V2()\">pay</button>"
                        + "<button onclick=\"AndroidObject.closeView()\">close</button></body></html>";
                send(ex, 200, "text/html", page.getBytes("UTF-8"));
                return;
            }
            case "order/clientOrder": {
                Map<String, String> order = orders.get("602:" + f.get("game_sn"));
                if (!checkSign(f) || order == null || !order.get("login_token").equals(f.get("login_token"))) {
                    errno(ex, 1, order == null ? "order not found" : "sign error", null);
                    return;
                }
                Map<String, String> data = new TreeMap<String, String>();
                data.put("status", paid ? "succ" : "unpaid");
                data.put("game_sn", f.get("game_sn"));
                data.put("order_sn", order.get("order_sn"));
                data.put("payment", "alipay");
                data.put("money", order.get("total_fee"));
                data.put("n", String.valueOf(random.nextInt(1000000)));
                data.put("sign", signAd(data));
                errno(ex, 0, "ok", json(data));
                return;
            }
            case "AdLog/view":
            case "AdLog/click":
            case "AdLog/appDuration": {
                boolean signed = checkSign(f);
                errno(ex, signed ? 0 : 1, signed ? "ok" : "sign error", null);
                return;
            }
            case "log/appExit":
                errno(ex, 0, "ok", "{\"key\":\"" + baseUrl() + "img/exit.png\",\"value\":\"" + baseUrl() + "activity/gamenews\"}");
                return;
            case "img/exit.png": {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(36, 16, BufferedImage.TYPE_INT_RGB), "png", png);
                send(ex, 200, "image/png", png.toByteArray());
                return;
            }
            case "checkVersion/index":
                // Versions are compared as strings, character by character. "3.1.0" sorts before
                // "3.1.1", so an update is offered; "3.10.0" sorts after it, because '0' follows
                // '.', so none is offered.
                if (f.get("version") != null && f.get("version").compareTo(latestVersion) < 0) {
                    errno(ex, 0, "ok", "{\"url\":\"" + baseUrl() + "apk/update.apk\"}");
                } else {
                    errno(ex, 0, "ok", null);
                }
                return;
            case "apk/update.apk": {
                byte[] apk = ("stand-in update " + latestVersion).getBytes("UTF-8");
                // The server always answers 206 with a Content-Range covering the whole body and
                // ignores any Range header.
                ex.getResponseHeaders().add("Content-Range", "bytes 0-" + (apk.length - 1) + "/" + apk.length);
                send(ex, 206, "application/vnd.android.package-archive", apk);
                return;
            }
            case "crashlog/index":
                errno(ex, f.get("logData") == null ? 1 : 0, "ok", null);
                return;
            default:
                errno(ex, 404, "no such api: " + name, null);
        }
    }

    private boolean checkSign(Map<String, String> f) {
        return f.get("sign") != null && f.get("sign").equals(signAd(f));
    }

    /** key=value pairs sorted by key, "sign" left out, joined with "&", then MD5. */
    private static String signAd(Map<String, String> f) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(f).entrySet()) {
            if (!e.getKey().equals("sign")) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append("=").append(e.getValue());
            }
        }
        return md5(text.toString());
    }

    private void errno(HttpExchange ex, int errno, String msg, String data) throws IOException {
        String body = "{\"errno\":" + errno + ",\"msg\":\"" + msg + "\",\"data\":" + (data == null ? "\"\"" : data) + "}";
        send(ex, 200, "application/json", body.getBytes("UTF-8"));
    }

    // ---- plumbing ----

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> form = new TreeMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no '=' or an empty name is dropped, and a repeated name keeps its last
            // value.
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String json(Map<String, String> map) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> e : map.entrySet()) {
            out.append(out.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":\"")
                    .append(e.getValue() == null ? "" : e.getValue().replace("\"", "\\\"")).append('"');
        }
        return out.append('}').toString();
    }

    private static String lower(String text) {
        return text == null ? null : text.toLowerCase();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
