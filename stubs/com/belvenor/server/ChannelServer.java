// Stand-in for the channel operator's HTTP API (channelapi/v1) the SDK talks to: users, captchas, shares,
// logs and orders kept in memory behind the JDK HttpServer on 127.0.0.1, one line of JSON per reply.
// Captchas are "sent" by printing them to stdout and kept in an outbox readable through captchaSentTo().
package com.belvenor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ChannelServer {
    private static final String PREFIX = "/channelapi/v1/";
    private static final String SIGNFORMAT = "appid=%s&nonce=%s&openid=%s&ts=%s%s";
    private static final int DAILY_LIMIT = 3;
    private static final Set<String> SIGNED = new HashSet<>(Arrays.asList(
            "share/getdata", "share/report", "share/limit", "log/up", "user/addr", "user/guessactive",
            "user/bindphone", "user/bindemail", "user/aas", "user/changepwd", "user/certification",
            "friends/add", "friends/remove", "pay/order", "pay/clientback/googleplay",
            "pay/clientback/googleplaygp"));
    private static final Set<String> UNSIGNED = new HashSet<>(Arrays.asList(
            "user/register", "user/sendcaptcha", "user/email/sendcaptcha", "user/login", "user/resetpwd",
            "common/check", "log/spider"));
    // The operator's share function table: func -> type ("ad", "share" or "text").
    private static final Map<String, String> FUNCS = new HashMap<>();
    private static final Map<Integer, String> MESSAGES = new HashMap<>();
    private static final DateTimeFormatter BIRTH =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    private static final byte[] POSTER = solidPng(16, 16, 0x33, 0x99, 0xff);

    static {
        FUNCS.put("video_reward", "ad");
        FUNCS.put("invite", "share");
        FUNCS.put("poster", "share");
        FUNCS.put("notice", "text");

        MESSAGES.put(1000000, "System error");
        MESSAGES.put(1000001, "Interface not found");
        MESSAGES.put(1000003, "unauthorized");
        MESSAGES.put(1000004, "Parameter error");
        MESSAGES.put(1000005, "Signature error");
        MESSAGES.put(1000006, "Application information does not exist");
        MESSAGES.put(2000003, "The verification code of the SMS message failed");
        MESSAGES.put(3000001, "User already exists");
        MESSAGES.put(3000003, "The user does not exist");
        MESSAGES.put(3000004, "User password error");
        MESSAGES.put(3000007, "Third party verification failure");
        MESSAGES.put(3000010, "WeChat login failed");
        MESSAGES.put(3000012, "Real name authentication error");
        MESSAGES.put(3000013, "User not logged in");
        MESSAGES.put(3000015, "The phone number has been bound");
        MESSAGES.put(4000006, "Wrong payment method");
        MESSAGES.put(4000007, "Order acquisition failed（The order does not exist）");
        MESSAGES.put(4000008, "The order has been completed");
        MESSAGES.put(4000009, "Order verification failed");
        MESSAGES.put(5000001, "Function point invalid");
        MESSAGES.put(5000003, "UUID error");
        MESSAGES.put(5000005, "Failed sharing");
        MESSAGES.put(5000006, "Close the AD");
    }

    private static final class User {
        String openid;
        String token;
        int uid;
        int accountType;
        String name = "";
        String phone = "";
        String email = "";
        String password = "";
        String thirdId = "";
        String realname = "";
        String idcard = "";
        String deviceCode = "";
        final Set<String> friends = new LinkedHashSet<>();
    }

    private static final class Order {
        String orderNo;
        String tradeNo;
        String payType;
        String googleTag;
        String owner;
        String status = "unpaid";
        String channel = "";
        int amount;
        JsonElement goods;
    }

    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code) {
            super(MESSAGES.get(code));
            this.code = code;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> thirdUsers = new HashMap<>();
    private final Map<String, User> guests = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final Map<String, String[]> issued = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> usedTokens = new HashMap<>();
    private int nextUid = 10001;
    private long nextOrder = 100001;

    private ChannelServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "channel-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ChannelServer start(int port) {
        try {
            return new ChannelServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized String captchaSentTo(String phoneOrEmail) {
        return outbox.get(phoneOrEmail);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("channel.port", "18080"));
        ChannelServer s = start(port);
        System.out.println("[channel-server] listening on " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String api = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
            byte[] raw = ex.getRequestBody().readAllBytes();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            String type;
            byte[] body;
            synchronized (this) {
                if (api.equals("share/poster.png")) {
                    type = "image/png";
                    body = POSTER;
                } else if (api.equals("share/invite") || api.startsWith("pay/h5/") && orders.containsKey(api.substring(7))) {
                    type = "text/html; charset=UTF-8";
                    body = page(api, query).getBytes(StandardCharsets.UTF_8);
                } else {
                    JsonObject reply;
                    try {
                        reply = dispatch(api, raw, query, ip);
                    } catch (ApiError e) {
                        reply = error(e.code);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        reply = error(1000000);
                    }
                    type = "application/json; charset=UTF-8";
                    body = (reply.toString() + "\n").getBytes(StandardCharsets.UTF_8);
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private String page(String api, Map<String, String> query) {
        if (api.equals("share/invite")) {
            return "<html><head><title>Invite</title></head><body><h1>Invite</h1><p>Invited by "
                    + html(query.getOrDefault("from", "")) + "</p></body></html>\n";
        }
        Order o = orders.get(api.substring(7));
        return "<html><head><title>Pay " + html(o.orderNo) + "</title></head><body><h1>Order "
                + html(o.orderNo) + "</h1><p>Amount: " + o.amount + "</p><p>Pay type: " + html(o.payType)
                + "</p><p>Status: " + o.status + "</p></body></html>\n";
    }

    private JsonObject dispatch(String api, byte[] raw, Map<String, String> query, String ip) {
        if (api.startsWith("pay/h5/")) {
            throw new ApiError(4000007);
        }
        boolean hwjos = api.matches("pay/callback/[^/]+/hwjos");
        boolean signed = hwjos || SIGNED.contains(api);
        if (!signed && !UNSIGNED.contains(api)) {
            throw new ApiError(1000001);
        }
        User caller = signed ? checkSign(query) : null;
        JsonObject b = parseBody(raw);
        if (hwjos) {
            return pay(b, "hwjos", false);
        }
        switch (api) {
            case "user/sendcaptcha":
                return sendCaptcha(str(b, "phone"));
            case "user/email/sendcaptcha":
                return sendCaptcha(str(b, "email"));
            case "user/register":
                return register(b);
            case "user/login":
                return login(b);
            case "user/resetpwd":
                return resetPwd(b);
            case "user/guessactive":
                return guestActive(caller, b);
            case "user/bindphone":
                return bind(caller, b, "phone");
            case "user/bindemail":
                return bind(caller, b, "email");
            case "user/changepwd":
                return changePwd(caller, b);
            case "user/certification":
                return certify(caller, b);
            case "user/aas": {
                LocalDate birth = birthOf(caller.idcard);
                JsonObject o = ok();
                o.addProperty("certified", birth != null);
                o.addProperty("adult", birth != null && isAdult(birth));
                return o;
            }
            case "user/addr": {
                JsonObject o = ok();
                o.addProperty("ip", ip);
                return o;
            }
            case "common/check":
                return check(b);
            case "friends/add":
                return friends(caller, b, true);
            case "friends/remove":
                return friends(caller, b, false);
            case "share/getdata":
                return getData(caller, b);
            case "share/report":
                return report(caller, b);
            case "share/limit":
                return limit(caller, b);
            case "log/up":
            case "log/spider": {
                logs.add(b);
                JsonObject o = ok();
                o.addProperty("id", logs.size());
                return o;
            }
            case "pay/order":
                return order(caller, b);
            default:
                return pay(b, api.substring("pay/clientback/".length()), true);
        }
    }

    private User checkSign(Map<String, String> q) {
        String openid = q.getOrDefault("openid", "");
        User u = users.get(openid);
        if (u == null || u.token == null) {
            throw new ApiError(3000013);
        }
        String expect = md5(String.format(SIGNFORMAT, q.getOrDefault("appid", ""), q.getOrDefault("nonce", ""),
                openid, q.getOrDefault("ts", ""), u.token));
        if (!expect.equals(q.get("sign"))) {
            throw new ApiError(1000005);
        }
        return u;
    }

    // ---- users ----

    private JsonObject sendCaptcha(String target) {
        if (target.isEmpty()) {
            throw new ApiError(1000004);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(target, code);
        outbox.put(target, code);
        System.out.println("[channel-server] captcha for " + target + ": " + code);
        return ok();
    }

    private void verifyCaptcha(String target, String code) {
        if (code.isEmpty() || !code.equals(captchas.get(target))) {
            throw new ApiError(2000003);
        }
    }

    private JsonObject register(JsonObject b) {
        String name = str(b, "name");
        String phone = str(b, "phone");
        String email = str(b, "email");
        String password = str(b, "password");
        if ((name + phone + email).isEmpty() || password.isEmpty()) {
            throw new ApiError(1000004);
        }
        String captcha = str(b, "captcha");
        String target = phone.isEmpty() ? email : phone;
        if (!captcha.isEmpty()) {
            verifyCaptcha(target, captcha);
        }
        if (findBy("name", name) != null || findBy("phone", phone) != null || findBy("email", email) != null) {
            throw new ApiError(3000001);
        }
        if (!captcha.isEmpty()) {
            captchas.remove(target);
        }
        User u = newUser(1);
        u.name = name;
        u.phone = phone;
        u.email = email;
        u.password = password;
        u.deviceCode = str(b, "deviceCode");
        return userReply(logIn(u));
    }

    private JsonObject login(JsonObject b) {
        String type = str(b, "type");
        switch (type) {
            case "":
                throw new ApiError(1000004);
            case "captcha": {
                String field = str(b, "phone").isEmpty() ? "email" : "phone";
                String target = str(b, field);
                if (target.isEmpty()) {
                    throw new ApiError(1000004);
                }
                verifyCaptcha(target, str(b, "captcha"));
                captchas.remove(target);
                User u = findBy(field, target);
                if (u == null) {
                    u = newUser(1);
                    set(u, field, target);
                }
                return userReply(logIn(u));
            }
            case "name": {
                String field = !str(b, "name").isEmpty() ? "name" : !str(b, "phone").isEmpty() ? "phone" : "email";
                User u = findBy(field, str(b, field));
                if (u == null) {
                    throw new ApiError(3000003);
                }
                String password = str(b, "password");
                if (password.isEmpty() || !password.equals(u.password)) {
                    throw new ApiError(3000004);
                }
                return userReply(logIn(u));
            }
            case "unname": {
                String device = str(b, "deviceCode");
                if (device.isEmpty()) {
                    throw new ApiError(1000004);
                }
                User u = guests.get(device);
                if (u == null) {
                    u = newUser(0);
                    u.deviceCode = device;
                    guests.put(device, u);
                }
                return userReply(logIn(u));
            }
            case "wechat": {
                String code = str(b, "code");
                if (code.isEmpty()) {
                    throw new ApiError(3000010);
                }
                return thirdReply(thirdUser("wechat", code, ""));
            }
            default: {
                String openid = str(b, "openid");
                if (!openid.isEmpty()) {
                    User u = users.get(openid);
                    if (u == null) {
                        throw new ApiError(3000003);
                    }
                    return thirdReply(logIn(u));
                }
                JsonObject ext = object(b.get("ext"));
                String id = "";
                for (String key : new String[]{"id", "mId", "userId", "email"}) {
                    if (id.isEmpty() && ext != null) {
                        id = str(ext, key);
                    }
                }
                if (id.isEmpty()) {
                    throw new ApiError(3000007);
                }
                return thirdReply(thirdUser(type, id, str(ext, "name")));
            }
        }
    }

    private User thirdUser(String type, String id, String name) {
        User u = thirdUsers.get(type + ":" + id);
        if (u == null) {
            u = newUser(3);
            u.thirdId = id;
            u.name = name;
            thirdUsers.put(type + ":" + id, u);
        }
        return logIn(u);
    }

    private JsonObject resetPwd(JsonObject b) {
        String field = str(b, "phone").isEmpty() ? "email" : "phone";
        String target = str(b, field);
        String password = str(b, "password");
        if (target.isEmpty() || password.isEmpty()) {
            throw new ApiError(1000004);
        }
        User u = findBy(field, target);
        if (u == null) {
            throw new ApiError(3000003);
        }
        verifyCaptcha(target, str(b, "captcha"));
        captchas.remove(target);
        u.password = password;
        return ok();
    }

    private JsonObject guestActive(User caller, JsonObject b) {
        if (caller.accountType != 0) {
            throw new ApiError(1000003);
        }
        String field = str(b, "name").isEmpty() ? "phone" : "name";
        String account = str(b, field);
        String password = str(b, "password");
        if (account.isEmpty() || password.isEmpty()) {
            throw new ApiError(1000004);
        }
        if (findBy(field, account) != null) {
            throw new ApiError(3000001);
        }
        set(caller, field, account);
        caller.password = password;
        caller.accountType = 1;
        guests.remove(caller.deviceCode);
        return userReply(caller);
    }

    private JsonObject bind(User caller, JsonObject b, String field) {
        String target = str(b, field);
        if (target.isEmpty()) {
            throw new ApiError(1000004);
        }
        verifyCaptcha(target, str(b, "captcha"));
        User owner = findBy(field, target);
        if (owner != null && owner != caller) {
            throw new ApiError(3000015);
        }
        captchas.remove(target);
        set(caller, field, target);
        if (!str(b, "password").isEmpty()) {
            caller.password = str(b, "password");
        }
        return userReply(caller);
    }

    private JsonObject changePwd(User caller, JsonObject b) {
        String oldPassword = str(b, "oldPassword");
        String newPassword = str(b, "newPassword");
        if (!oldPassword.isEmpty() && !newPassword.isEmpty()) {
            if (!oldPassword.equals(caller.password)) {
                throw new ApiError(3000004);
            }
            caller.password = newPassword;
        } else if (!str(b, "password").isEmpty()) {
            caller.password = str(b, "password");
        } else {
            throw new ApiError(1000004);
        }
        return ok();
    }

    private JsonObject certify(User caller, JsonObject b) {
        String realname = str(b, "realname");
        String idcard = str(b, "idcard");
        if (realname.isEmpty() || idcard.isEmpty()) {
            throw new ApiError(1000004);
        }
        LocalDate birth = birthOf(idcard);
        if (birth == null) {
            throw new ApiError(3000012);
        }
        caller.realname = realname;
        caller.idcard = idcard;
        JsonObject o = ok();
        o.addProperty("adult", isAdult(birth));
        return o;
    }

    private static LocalDate birthOf(String idcard) {
        if (!idcard.matches("\\d{17}[\\dX]")) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(idcard.substring(6, 14), BIRTH);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static boolean isAdult(LocalDate birth) {
        return !birth.plusYears(18).isAfter(LocalDate.now());
    }

    private JsonObject friends(User caller, JsonObject b, boolean add) {
        List<String> ids = new ArrayList<>();
        if (b.has("openids") && b.get("openids").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("openids")) {
                if (e.isJsonPrimitive() && !e.getAsString().isEmpty()) {
                    ids.add(e.getAsString());
                }
            }
        }
        if (!str(b, "openid").isEmpty()) {
            ids.add(str(b, "openid"));
        }
        if (ids.isEmpty()) {
            throw new ApiError(1000004);
        }
        if (add) {
            for (String id : ids) {
                if (!users.containsKey(id)) {
                    throw new ApiError(3000003);
                }
            }
            caller.friends.addAll(ids);
        } else {
            caller.friends.removeAll(ids);
        }
        JsonArray list = new JsonArray();
        for (String id : caller.friends) {
            list.add(id);
        }
        JsonObject o = ok();
        o.add("friends", list);
        return o;
    }

    private User newUser(int accountType) {
        User u = new User();
        u.openid = hex32();
        u.uid = nextUid++;
        u.accountType = accountType;
        users.put(u.openid, u);
        return u;
    }

    private User logIn(User u) {
        u.token = hex32();
        return u;
    }

    private User findBy(String field, String value) {
        if (value.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            String v = field.equals("name") ? u.name : field.equals("phone") ? u.phone : u.email;
            if (value.equals(v)) {
                return u;
            }
        }
        return null;
    }

    private static void set(User u, String field, String value) {
        if (field.equals("name")) {
            u.name = value;
        } else if (field.equals("phone")) {
            u.phone = value;
        } else {
            u.email = value;
        }
    }

    private static JsonObject userReply(User u) {
        JsonObject o = ok();
        o.addProperty("openid", u.openid);
        o.addProperty("token", u.token);
        o.addProperty("uid", u.uid);
        o.addProperty("name", u.name);
        o.addProperty("phone", u.phone);
        o.addProperty("email", u.email);
        o.addProperty("account_type", u.accountType);
        return o;
    }

    private static JsonObject thirdReply(User u) {
        JsonObject o = userReply(u);
        JsonObject ext = new JsonObject();
        ext.addProperty("thirdid", u.thirdId);
        o.add("ext", ext);
        return o;
    }

    private static JsonObject check(JsonObject b) {
        if (str(b, "appid").isEmpty()) {
            throw new ApiError(1000006);
        }
        JsonObject o = ok();
        o.addProperty("appid", str(b, "appid"));
        o.addProperty("channelid", str(b, "channelid"));
        o.addProperty("server_time", System.currentTimeMillis() / 1000);
        return o;
    }

    // ---- share ----

    private JsonObject getData(User caller, JsonObject b) {
        String func = str(b, "func");
        String type = FUNCS.get(func);
        if (type == null) {
            throw new ApiError(5000001);
        }
        String uuid = UUID.randomUUID().toString();
        issued.put(uuid, new String[]{func, caller.openid});
        String material = "";
        String url = "";
        String title = "";
        String image = "";
        String content = "";
        int materialId = 0;
        if (func.equals("invite")) {
            material = "url";
            materialId = 1;
            url = baseUrl() + "share/invite?from=" + caller.openid;
            title = "Invite";
        } else if (func.equals("poster")) {
            material = "image";
            materialId = 2;
            image = baseUrl() + "share/poster.png";
        } else if (func.equals("notice")) {
            content = "Welcome";
        }
        JsonObject o = ok();
        o.addProperty("type", type);
        o.addProperty("func", func);
        o.addProperty("uuid", uuid);
        o.addProperty("method", type);
        o.addProperty("material", material);
        o.addProperty("materialid", materialId);
        o.addProperty("url", url);
        o.addProperty("title", title);
        o.addProperty("image", image);
        o.addProperty("content", content);
        JsonElement args = b.get("transmitargs");
        o.add("transmitargs", args == null || args.isJsonNull() ? new JsonPrimitive("") : args);
        return o;
    }

    private JsonObject report(User caller, JsonObject b) {
        String func = str(b, "func");
        String result = str(b, "result");
        if (func.isEmpty() || result.isEmpty()) {
            throw new ApiError(1000004);
        }
        String uuid = str(b, "uuid");
        String[] issue = issued.get(uuid);
        if (!uuid.isEmpty() && (issue == null || !issue[0].equals(func) || !issue[1].equals(caller.openid))) {
            throw new ApiError(5000003);
        }
        JsonObject stored = b.deepCopy();
        stored.addProperty("openid", caller.openid);
        stored.addProperty("day", LocalDate.now().toString());
        reports.add(stored);
        if (result.equals("fail")) {
            throw new ApiError(5000005);
        }
        if (result.equals("closead")) {
            throw new ApiError(5000006);
        }
        JsonObject o = ok();
        o.addProperty("func", func);
        o.addProperty("result", result);
        o.addProperty("count", okCount(caller, func));
        return o;
    }

    private JsonObject limit(User caller, JsonObject b) {
        String func = str(b, "func");
        if (!FUNCS.containsKey(func)) {
            throw new ApiError(5000001);
        }
        int count = okCount(caller, func);
        JsonObject o = ok();
        o.addProperty("func", func);
        o.addProperty("count", count);
        o.addProperty("limit", DAILY_LIMIT);
        o.addProperty("remain", Math.max(0, DAILY_LIMIT - count));
        return o;
    }

    private int okCount(User caller, String func) {
        String today = LocalDate.now().toString();
        int count = 0;
        for (JsonObject r : reports) {
            if (str(r, "openid").equals(caller.openid) && str(r, "func").equals(func)
                    && str(r, "day").equals(today) && str(r, "result").equals("ok")) {
                count++;
            }
        }
        return count;
    }

    // ---- pay ----

    private JsonObject order(User caller, JsonObject b) {
        String type = str(b, "type");
        if (type.isEmpty()) {
            throw new ApiError(4000006);
        }
        int amount = positiveInt(b.get("amount"));
        Order order = new Order();
        order.orderNo = "O" + nextOrder++;
        order.tradeNo = "T" + hex32().substring(0, 20);
        order.payType = type;
        order.amount = amount;
        order.googleTag = str(b, "google_tag");
        order.goods = b.get("goods");
        order.owner = caller.openid;
        orders.put(order.orderNo, order);
        JsonObject o = ok();
        o.addProperty("orderNo", order.orderNo);
        o.addProperty("tradeNo", order.tradeNo);
        o.addProperty("amount", amount);
        o.addProperty("usd_amount", amount);
        o.addProperty("pay_type", type);
        o.addProperty("google_tag", order.googleTag);
        if (type.equals("wechath5") || type.equals("alipayh5")) {
            o.addProperty("pay_url", baseUrl() + "pay/h5/" + order.orderNo);
        }
        if (type.equals("wechath5")) {
            o.addProperty("referer", baseUrl());
        }
        return o;
    }

    private JsonObject pay(JsonObject b, String channel, boolean googlePlay) {
        Order order = orders.get(str(b, "orderNo"));
        if (order == null) {
            throw new ApiError(4000007);
        }
        if (order.status.equals("paid")) {
            throw new ApiError(4000008);
        }
        JsonObject o = ok();
        o.addProperty("orderNo", order.orderNo);
        if (googlePlay) {
            String token = str(b, "purchasetoken");
            JsonObject purchase = object(b.get("originaljson"));
            String productId = str(purchase, "productId");
            if (productId.isEmpty() || !productId.equals(order.googleTag) || token.isEmpty()
                    || !token.equals(str(purchase, "purchaseToken")) || usedTokens.containsKey(token)) {
                throw new ApiError(4000009);
            }
            usedTokens.put(token, order.orderNo);
            o.addProperty("productId", productId);
        }
        order.status = "paid";
        order.channel = channel;
        o.addProperty("status", order.status);
        return o;
    }

    private static int positiveInt(JsonElement e) {
        try {
            int v = new BigDecimal(e.getAsString()).intValueExact();
            if (v > 0) {
                return v;
            }
        } catch (RuntimeException ignored) {
            // absent, not a number or not an integer
        }
        throw new ApiError(1000004);
    }

    // ---- helpers ----

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        return o;
    }

    private static JsonObject error(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", MESSAGES.get(code));
        return o;
    }

    private static JsonObject parseBody(byte[] raw) {
        String s = new String(raw, StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(s);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (JsonParseException ignored) {
            // reported below
        }
        throw new ApiError(1000004);
    }

    /** A JSON object given either as an object or as a string holding one; null otherwise. */
    private static JsonObject object(JsonElement e) {
        if (e != null && e.isJsonObject()) {
            return e.getAsJsonObject();
        }
        if (e != null && e.isJsonPrimitive()) {
            try {
                JsonElement parsed = JsonParser.parseString(e.getAsString());
                return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            } catch (JsonParseException ignored) {
                return null;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String hex32() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : digest) {
                sb.append(String.format("%02X", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encodes a w x h RGB PNG of one colour. */
    private static byte[] solidPng(int w, int h, int r, int g, int b) {
        int stride = 1 + 3 * w;
        byte[] rows = new byte[h * stride];
        for (int i = 0; i < h * w; i++) {
            int p = (i / w) * stride + 1 + 3 * (i % w);
            rows[p] = (byte) r;
            rows[p + 1] = (byte) g;
            rows[p + 2] = (byte) b;
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        byte[] buf = new byte[rows.length + 64];
        int n = deflater.deflate(buf);
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
