// Stand-in for the channel operator's HTTP API (channelapi/v1) the SDK talks to: users, captchas, shares,
// logs and orders kept in memory behind the JDK HttpServer on 127.0.0.1, one line of JSON per reply.
// Captchas are "sent" by printing them to stdout and kept in an outbox readable through captchaSentTo().
package com.belvenor.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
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
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChannelServer {
    private static final String PREFIX = "/channelapi/v1/";
    private static final String SIGNFORMAT = "appid=%s&nonce=%s&openid=%s&ts=%s%s";
    private static final int DAILY_LIMIT = 3;
    private static final List<String> SIGNED = Arrays.asList("share/getdata", "share/report", "share/limit",
            "log/up", "user/addr", "user/guessactive", "user/bindphone", "user/bindemail", "user/aas",
            "user/changepwd", "user/certification", "friends/add", "friends/remove", "pay/order",
            "pay/clientback/googleplay", "pay/clientback/googleplaygp");
    private static final List<String> UNSIGNED = Arrays.asList("user/register", "user/sendcaptcha",
            "user/email/sendcaptcha", "user/login", "user/resetpwd", "common/check", "log/spider");
    // The operator's share function table: func -> type ("ad", "share" or "text").
    private static final Map<String, String> FUNCS = Map.of(
            "video_reward", "ad", "invite", "share", "poster", "share", "notice", "text");
    private static final Map<Integer, String> MESSAGES = new HashMap<>();
    private static final DateTimeFormatter BIRTH =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    // An 8x8 solid blue PNG.
    private static final byte[] POSTER = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mMwnvkfK2IYWhIAo1xywQnsJsYAAAAASUVORK5CYII=");
    private static final Gson GSON = new Gson();

    static {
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
        String openid, token;
        int uid, accountType;
        String name = "", phone = "", email = "", password = "";
        String thirdId = "", realname = "", idcard = "", deviceCode = "";
        final Set<String> friends = new LinkedHashSet<>();
    }

    private static final class Order {
        String orderNo, tradeNo, payType, googleTag, owner;
        String status = "unpaid", channel = "";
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
            // The pages (share/invite, share/poster.png, pay/h5/{orderNo}) are served both under the API
            // prefix and at the root, where the URLs handed out by baseUrl() point; JSON only under the prefix.
            String api = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path.substring(1);
            if (!path.startsWith(PREFIX) && !api.matches("share/invite|share/poster\\.png|pay/h5/.*")) {
                api = "";
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String type = "text/html; charset=UTF-8";
            String text = null;
            byte[] body;
            synchronized (this) {
                if (api.equals("share/invite")) {
                    text = "<html><head><title>Invite</title></head><body><h1>Invite</h1><p>Invited by "
                            + html(query.getOrDefault("from", "")) + "</p></body></html>";
                } else if (api.startsWith("pay/h5/") && orders.containsKey(api.substring(7))) {
                    Order o = orders.get(api.substring(7));
                    text = "<html><head><title>Pay " + html(o.orderNo) + "</title></head><body><h1>Order "
                            + html(o.orderNo) + "</h1><p>Amount: " + o.amount + "</p><p>Pay type: "
                            + html(o.payType) + "</p><p>Status: " + o.status + "</p></body></html>";
                } else if (!api.equals("share/poster.png")) {
                    JsonObject reply;
                    try {
                        reply = dispatch(api, raw, query, ex.getRemoteAddress().getAddress().getHostAddress());
                    } catch (ApiError e) {
                        reply = error(e.code);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        reply = error(1000000);
                    }
                    type = "application/json; charset=UTF-8";
                    text = reply.toString();
                }
            }
            if (text == null) {
                type = "image/png";
                body = POSTER;
            } else {
                body = (text + "\n").getBytes(StandardCharsets.UTF_8);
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

    private JsonObject dispatch(String api, byte[] raw, Map<String, String> query, String ip) {
        require(!api.startsWith("pay/h5/"), 4000007);
        boolean hwjos = api.matches("pay/callback/[^/]+/hwjos");
        boolean signed = hwjos || SIGNED.contains(api);
        require(signed || UNSIGNED.contains(api), 1000001);
        User caller = signed ? checkSign(query) : null;
        JsonObject b = parseBody(raw);
        if (hwjos) {
            return pay(b, "hwjos", false);
        }
        switch (api) {
            case "user/sendcaptcha": return sendCaptcha(str(b, "phone"));
            case "user/email/sendcaptcha": return sendCaptcha(str(b, "email"));
            case "user/register": return register(b);
            case "user/login": return login(b);
            case "user/resetpwd": return resetPwd(b);
            case "user/guessactive": return guestActive(caller, b);
            case "user/bindphone": return bind(caller, b, "phone");
            case "user/bindemail": return bind(caller, b, "email");
            case "user/changepwd": return changePwd(caller, b);
            case "user/certification": return certify(caller, b);
            case "user/aas": {
                LocalDate birth = birthOf(caller.idcard);
                return ok("certified", birth != null, "adult", birth != null && isAdult(birth));
            }
            case "user/addr": return ok("ip", ip);
            case "common/check": {
                require(!str(b, "appid").isEmpty(), 1000006);
                return ok("appid", str(b, "appid"), "channelid", str(b, "channelid"),
                        "server_time", System.currentTimeMillis() / 1000);
            }
            case "friends/add": return friends(caller, b, true);
            case "friends/remove": return friends(caller, b, false);
            case "share/getdata": return getData(caller, b);
            case "share/report": return report(caller, b);
            case "share/limit": return limit(caller, b);
            case "log/up":
            case "log/spider": {
                logs.add(b);
                return ok("id", logs.size());
            }
            case "pay/order": return order(caller, b);
            default: return pay(b, api.substring("pay/clientback/".length()), true);
        }
    }

    private User checkSign(Map<String, String> q) {
        String openid = q.getOrDefault("openid", "");
        User u = users.get(openid);
        require(u != null && u.token != null, 3000013);
        String expect = md5(String.format(SIGNFORMAT, q.getOrDefault("appid", ""), q.getOrDefault("nonce", ""),
                openid, q.getOrDefault("ts", ""), u.token));
        require(expect.equals(q.get("sign")), 1000005);
        return u;
    }

    // ---- users ----

    private JsonObject sendCaptcha(String target) {
        require(!target.isEmpty(), 1000004);
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(target, code);
        outbox.put(target, code);
        System.out.println("[channel-server] captcha for " + target + ": " + code);
        return ok();
    }

    private void verifyCaptcha(String target, String code) {
        require(!code.isEmpty() && code.equals(captchas.get(target)), 2000003);
    }

    private JsonObject register(JsonObject b) {
        String name = str(b, "name");
        String phone = str(b, "phone");
        String email = str(b, "email");
        String password = str(b, "password");
        require(!(name + phone + email).isEmpty() && !password.isEmpty(), 1000004);
        String captcha = str(b, "captcha");
        String target = phone.isEmpty() ? email : phone;
        if (!captcha.isEmpty()) {
            verifyCaptcha(target, captcha);
        }
        require(findBy("name", name) == null && findBy("phone", phone) == null && findBy("email", email) == null,
                3000001);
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
        require(!type.isEmpty(), 1000004);
        if (type.equals("captcha")) {
            String field = str(b, "phone").isEmpty() ? "email" : "phone";
            String target = str(b, field);
            require(!target.isEmpty(), 1000004);
            verifyCaptcha(target, str(b, "captcha"));
            captchas.remove(target);
            User u = findBy(field, target);
            if (u == null) {
                u = newUser(1);
                set(u, field, target);
            }
            return userReply(logIn(u));
        } else if (type.equals("name")) {
            String field = !str(b, "name").isEmpty() ? "name" : !str(b, "phone").isEmpty() ? "phone" : "email";
            User u = findBy(field, str(b, field));
            require(u != null, 3000003);
            require(!str(b, "password").isEmpty() && str(b, "password").equals(u.password), 3000004);
            return userReply(logIn(u));
        } else if (type.equals("unname")) {
            String device = str(b, "deviceCode");
            require(!device.isEmpty(), 1000004);
            User u = guests.get(device);
            if (u == null) {
                u = newUser(0);
                u.deviceCode = device;
                guests.put(device, u);
            }
            return userReply(logIn(u));
        } else if (type.equals("wechat")) {
            // The stand-in WeChat module issues the WeChat identity itself as the code.
            require(!str(b, "code").isEmpty(), 3000010);
            return thirdReply(thirdUser("wechat", str(b, "code"), ""));
        } else if (!str(b, "openid").isEmpty()) {
            User u = users.get(str(b, "openid"));
            require(u != null, 3000003);
            return thirdReply(logIn(u));
        }
        JsonObject ext = object(b.get("ext"));
        String id = "";
        for (String key : new String[]{"id", "mId", "userId", "email"}) {
            id = id.isEmpty() ? str(ext, key) : id;
        }
        require(!id.isEmpty(), 3000007);
        return thirdReply(thirdUser(type, id, str(ext, "name")));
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
        require(!target.isEmpty() && !str(b, "password").isEmpty(), 1000004);
        User u = findBy(field, target);
        require(u != null, 3000003);
        verifyCaptcha(target, str(b, "captcha"));
        captchas.remove(target);
        u.password = str(b, "password");
        return ok();
    }

    private JsonObject guestActive(User caller, JsonObject b) {
        require(caller.accountType == 0, 1000003);
        String field = str(b, "name").isEmpty() ? "phone" : "name";
        String account = str(b, field);
        require(!account.isEmpty() && !str(b, "password").isEmpty(), 1000004);
        require(findBy(field, account) == null, 3000001);
        set(caller, field, account);
        caller.password = str(b, "password");
        caller.accountType = 1;
        // The device's next guest login makes a new guest.
        guests.remove(caller.deviceCode);
        return userReply(caller);
    }

    private JsonObject bind(User caller, JsonObject b, String field) {
        String target = str(b, field);
        require(!target.isEmpty(), 1000004);
        verifyCaptcha(target, str(b, "captcha"));
        User owner = findBy(field, target);
        require(owner == null || owner == caller, 3000015);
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
            require(oldPassword.equals(caller.password), 3000004);
            caller.password = newPassword;
        } else {
            require(!str(b, "password").isEmpty(), 1000004);
            caller.password = str(b, "password");
        }
        return ok();
    }

    private JsonObject certify(User caller, JsonObject b) {
        String realname = str(b, "realname");
        String idcard = str(b, "idcard");
        require(!realname.isEmpty() && !idcard.isEmpty(), 1000004);
        LocalDate birth = birthOf(idcard);
        require(birth != null, 3000012);
        caller.realname = realname;
        caller.idcard = idcard;
        return ok("adult", isAdult(birth));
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
        require(!ids.isEmpty(), 1000004);
        if (add) {
            require(users.keySet().containsAll(ids), 3000003);
            caller.friends.addAll(ids);
        } else {
            caller.friends.removeAll(ids);
        }
        JsonArray list = new JsonArray();
        caller.friends.forEach(list::add);
        return ok("friends", list);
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
        for (User u : users.values()) {
            String v = field.equals("name") ? u.name : field.equals("phone") ? u.phone : u.email;
            if (!value.isEmpty() && value.equals(v)) {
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
        return ok("openid", u.openid, "token", u.token, "uid", u.uid, "name", u.name, "phone", u.phone,
                "email", u.email, "account_type", u.accountType);
    }

    private static JsonObject thirdReply(User u) {
        JsonObject o = userReply(u);
        JsonObject ext = new JsonObject();
        ext.addProperty("thirdid", u.thirdId);
        o.add("ext", ext);
        return o;
    }

    // ---- share ----

    private JsonObject getData(User caller, JsonObject b) {
        String func = str(b, "func");
        String type = FUNCS.get(func);
        require(type != null, 5000001);
        String uuid = UUID.randomUUID().toString();
        issued.put(uuid, new String[]{func, caller.openid});
        boolean invite = func.equals("invite");
        boolean poster = func.equals("poster");
        JsonElement args = b.get("transmitargs");
        return ok("type", type, "func", func, "uuid", uuid, "method", type,
                "material", invite ? "url" : poster ? "image" : "",
                "materialid", invite ? 1 : poster ? 2 : 0,
                "url", invite ? baseUrl() + "share/invite?from=" + caller.openid : "",
                "title", invite ? "Invite" : "",
                "image", poster ? baseUrl() + "share/poster.png" : "",
                "content", func.equals("notice") ? "Welcome" : "",
                "transmitargs", args == null || args.isJsonNull() ? "" : args);
    }

    private JsonObject report(User caller, JsonObject b) {
        String func = str(b, "func");
        String result = str(b, "result");
        require(!func.isEmpty() && !result.isEmpty(), 1000004);
        String uuid = str(b, "uuid");
        String[] issue = issued.get(uuid);
        require(uuid.isEmpty() || issue != null && issue[0].equals(func) && issue[1].equals(caller.openid),
                5000003);
        JsonObject stored = b.deepCopy();
        stored.addProperty("openid", caller.openid);
        stored.addProperty("day", LocalDate.now().toString());
        reports.add(stored);
        require(!result.equals("fail"), 5000005);
        require(!result.equals("closead"), 5000006);
        return ok("func", func, "result", result, "count", okCount(caller, func));
    }

    private JsonObject limit(User caller, JsonObject b) {
        String func = str(b, "func");
        require(FUNCS.containsKey(func), 5000001);
        int count = okCount(caller, func);
        return ok("func", func, "count", count, "limit", DAILY_LIMIT, "remain", Math.max(0, DAILY_LIMIT - count));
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
        require(!type.isEmpty(), 4000006);
        Order order = new Order();
        order.amount = positiveInt(b.get("amount"));
        order.orderNo = "O" + nextOrder++;
        order.tradeNo = "T" + hex32().substring(0, 20);
        order.payType = type;
        order.googleTag = str(b, "google_tag");
        order.goods = b.get("goods");
        order.owner = caller.openid;
        orders.put(order.orderNo, order);
        JsonObject o = ok("orderNo", order.orderNo, "tradeNo", order.tradeNo, "amount", order.amount,
                "usd_amount", order.amount, "pay_type", type, "google_tag", order.googleTag);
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
        require(order != null, 4000007);
        require(!order.status.equals("paid"), 4000008);
        JsonObject o = ok("orderNo", order.orderNo);
        if (googlePlay) {
            String token = str(b, "purchasetoken");
            JsonObject purchase = object(b.get("originaljson"));
            String productId = str(purchase, "productId");
            require(!productId.isEmpty() && productId.equals(order.googleTag) && !token.isEmpty()
                    && token.equals(str(purchase, "purchaseToken")) && !usedTokens.containsKey(token), 4000009);
            usedTokens.put(token, order.orderNo);
            o.addProperty("productId", productId);
        }
        order.status = "paid";
        order.channel = channel;
        o.addProperty("status", order.status);
        return o;
    }

    private static int positiveInt(JsonElement e) {
        require(e != null && e.isJsonPrimitive(), 1000004);
        try {
            int v = new BigDecimal(e.getAsString()).intValueExact();
            require(v > 0, 1000004);
            return v;
        } catch (ArithmeticException | NumberFormatException ex) {
            throw new ApiError(1000004);
        }
    }

    // ---- helpers ----

    private static void require(boolean condition, int code) {
        if (!condition) {
            throw new ApiError(code);
        }
    }

    /** {"code":0} followed by the given key/value pairs. */
    private static JsonObject ok(Object... pairs) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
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
        JsonElement e = s.isEmpty() ? new JsonObject() : parse(s);
        require(e != null && e.isJsonObject(), 1000004);
        return e.getAsJsonObject();
    }

    private static JsonElement parse(String s) {
        try {
            return JsonParser.parseString(s);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** A JSON object given either as an object or as a string holding one; null otherwise. */
    private static JsonObject object(JsonElement e) {
        if (e != null && e.isJsonPrimitive()) {
            e = parse(e.getAsString());
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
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
        return hex(bytes).toLowerCase();
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }
}
