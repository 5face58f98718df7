/*
 * Each HTTP request goes through handle, which merges the body's form fields with the URL query
 * (query values win) and picks a reply by path: JSON, HTML for the pay and agreement pages, 404
 * for unknown paths, or an attempted 500 when a step throws. All state lives in the public maps
 * and sets, so a test can seed or read it. /pay decrypts the order with the key from its URL,
 * stores it under a new id and names that id in a cookie. A socket that opens with that order_id
 * is sent the same result as /pay/query once markPaid runs, which needs start first.
 */
package com.lorsadex.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SDK's server, which is not part of this project: an HTTP server and the
 * pay-result WebSocket on 127.0.0.1 with ephemeral ports, keeping everything in memory. Tests and
 * the example start it and point URLConstant at baseUrl and wsUrl.
 */
public class StubServer {
    public static class Account {
        public String password;
        public String phone;
        public String uid;
        public boolean verified;

        public Account(String password, String phone) {
            this.password = password;
            this.phone = phone;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** phone -> the last code sent to it */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** imei -> the usernames that logged in on that device */
    public final Map<String, Set<String>> devices = new ConcurrentHashMap<>();
    /** behaviour reports as "event:value", pay-success reports as "pay_success:orderId" */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    /** order id -> the decrypted order's fields */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    public final Set<String> paid = ConcurrentHashMap.newKeySet();
    /** When true, logins of accounts not yet verified ask for real-name verification. */
    public volatile boolean realNameRequired;
    public String baseUrl;
    public String wsUrl;
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final Gson gson = new Gson();
    private HttpServer http;
    private WebSocketServer ws;

    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        final CountDownLatch started = new CountDownLatch(1);
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                conn.setAttachment(query(handshake.getResourceDescriptor()).get("order_id"));
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        ws.start();
        started.await(10, TimeUnit.SECONDS);
        wsUrl = "ws://127.0.0.1:" + ws.getPort() + "/pay_result";
    }

    public void stop() throws Exception {
        http.stop(0);
        ws.stop(1000);
    }

    /** Marks the order paid and pushes its result to the sockets waiting for it; returns how many. */
    public int markPaid(String orderId) {
        paid.add(orderId);
        int pushed = 0;
        for (WebSocket conn : ws.getConnections()) {
            if (orderId.equals(conn.getAttachment())) {
                conn.send(gson.toJson(orderResult(orderId)));
                pushed++;
            }
        }
        return pushed;
    }

    private static Map<String, String> query(String s) {
        Map<String, String> map = new HashMap<>();
        int q = s.indexOf('?');
        for (String pair : (q < 0 ? s : s.substring(q + 1)).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static Map<String, Object> status(int status, String msg) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("msg", msg);
        return map;
    }

    private static String decrypt(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }

    private Map<String, Object> orderResult(String orderId) {
        Map<String, String> order = orders.get(orderId);
        if (order == null) {
            return status(1, "订单不存在");
        }
        boolean isPaid = paid.contains(orderId);
        Map<String, Object> map = status(0, "ok");
        map.put("result", isPaid ? "1" : "0");
        map.put("amount", order.get("price"));
        map.put("callback_amount", isPaid ? order.get("price") : "0");
        map.put("username", order.get("username"));
        map.put("orderId", orderId);
        map.put("firstPay", isPaid && paid.stream().filter(id -> orders.containsKey(id)
                && String.valueOf(order.get("username")).equals(orders.get(id).get("username"))).count() == 1);
        return map;
    }

    private Map<String, Object> login(String username, Map<String, String> p) {
        Account account = accounts.get(username);
        if (account.uid == null) {
            account.uid = String.valueOf(ids.incrementAndGet());
        }
        devices.computeIfAbsent(p.getOrDefault("imei", ""), k -> new LinkedHashSet<>()).add(username);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", account.uid);
        user.put("username", username);
        Map<String, Object> map = status(0, "登录成功");
        map.put("user", user);
        map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("session_id", Long.toHexString(Double.doubleToLongBits(Math.random())));
        map.put("adultVerify", realNameRequired && !account.verified ? 1 : 0);
        return map;
    }

    private boolean codeOk(Map<String, String> p) {
        String code = p.get("code");
        return code != null && !code.isEmpty() && code.equals(codes.get(p.get("phone")));
    }

    private String userByPhone(String phone) {
        for (Map.Entry<String, Account> e : accounts.entrySet()) {
            if (phone != null && phone.equals(e.getValue().phone)) return e.getKey();
        }
        return null;
    }

    private void handle(HttpExchange ex) {
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            String body = bytes.toString(StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = query(body);
            p.putAll(query(String.valueOf(ex.getRequestURI().getRawQuery())));
            Object answer;
            String type = "application/json; charset=utf-8";
            String user = p.get("username");
            Account account = user == null ? null : accounts.get(user);
            switch (path) {
                case "/register":
                    if (user == null || user.isEmpty() || account != null) {
                        answer = status(1, "用户名已存在");
                    } else {
                        accounts.put(user, new Account(p.get("password"), null));
                        answer = status(0, "注册成功");
                    }
                    break;
                case "/login":
                    answer = account != null && account.password.equals(p.get("password"))
                            ? login(user, p) : status(1, "账号或密码错误");
                    break;
                case "/login/openid/!/type/cellphone":
                    String phone = p.get("phone");
                    if (!p.containsKey("code")) {
                        codes.put(phone, String.valueOf(100000 + (int) (Math.random() * 900000)));
                        answer = status(0, "验证码已发送");
                    } else if (!codeOk(p)) {
                        answer = status(1, "验证码错误");
                    } else {
                        String name = userByPhone(phone);
                        if (name == null) {
                            accounts.put(phone, new Account(null, phone));
                            name = phone;
                        }
                        answer = login(name, p);
                    }
                    break;
                case "/sdk/imei":
                    List<Map<String, String>> items = new ArrayList<>();
                    for (String name : devices.getOrDefault(p.getOrDefault("imei", ""), Collections.emptySet())) {
                        items.add(Collections.singletonMap("username", name));
                    }
                    Map<String, Object> history = status(0, "ok");
                    history.put("items", items);
                    answer = history;
                    break;
                case "/sdk/behavior":
                    reports.add(p.get("event") + ":" + p.get("value"));
                    answer = status(0, "ok");
                    break;
                case "/pay":
                    Map<String, String> order = query(decrypt(body, p.get("key")));
                    String orderId = "CT" + ids.incrementAndGet();
                    orders.put(orderId, order);
                    ex.getResponseHeaders().add("Set-Cookie", "order_id=" + orderId + "; Path=/");
                    type = "text/html; charset=utf-8";
                    answer = "<html><body><p>" + order.get("product_name") + " ¥" + order.get("price") + "</p>"
                            + "<a href=\"alipays://platformapi/startapp?order_id=" + orderId + "\">支付宝</a> "
                            + "<a href=\"weixin://wap/pay?order_id=" + orderId + "\">微信</a> "
                            + "<a href=\"javascript:chitu.close()\">关闭</a></body></html>";
                    break;
                case "/pay/query":
                    answer = orderResult(p.getOrDefault("order_id", ""));
                    break;
                case "/pay/success":
                    reports.add("pay_success:" + p.get("order_id"));
                    answer = status(0, "ok");
                    break;
                case "/sdk/bind_phone":
                    if (account == null || !codeOk(p)) {
                        answer = status(1, "验证码错误");
                    } else {
                        account.phone = p.get("phone");
                        answer = status(0, "绑定成功");
                    }
                    break;
                case "/sdk/real_name":
                    if (account == null || p.getOrDefault("name", "").isEmpty()
                            || !p.getOrDefault("id_card", "").matches("\\d{17}[\\dXx]")) {
                        answer = status(1, "身份信息有误");
                    } else {
                        account.verified = true;
                        answer = status(0, "认证成功");
                    }
                    break;
                case "/sdk/forget_password":
                    String owner = userByPhone(p.get("phone"));
                    if (owner == null || !codeOk(p) || p.getOrDefault("password", "").isEmpty()) {
                        answer = status(1, "验证码错误");
                    } else {
                        accounts.get(owner).password = p.get("password");
                        answer = status(0, "密码已重置");
                    }
                    break;
                case "/error_page/agreement.html":
                    type = "text/html; charset=utf-8";
                    answer = "<html><body>用户协议</body></html>";
                    break;
                default:
                    answer = null;
            }
            byte[] out = answer == null ? new byte[0] : (answer instanceof String ? (String) answer
                    : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", type);
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }
}
