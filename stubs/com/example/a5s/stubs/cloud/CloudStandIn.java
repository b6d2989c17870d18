/*
 * Answers the app's cloud calls from in-memory maps. serve wraps whatever handle returns, or the
 * code and message of a thrown Fail, in the {code, msg, data} envelope, and always answers with
 * HTTP 200, so a caller must read the code field to see a failure. handle merges query parameters,
 * form fields and the top-level primitive fields of a JSON body into one map, in which a query
 * value beats a JSON one. It then tries the bootstrap path, then the calls that need no token, and
 * only after those checks the bearer token before passing the request to call. Names that call
 * does not match go to Automations for "automation/" and scene names, and all others to Ota; these
 * share the package-visible maps and helpers. start must run before baseUrl is read, and close
 * stops the server.
 */
package com.example.a5s.stubs.cloud;

import com.example.a5s.stubs.google.GoogleSignInStandIn;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor device cloud's HTTP API (test source, not shipped): the enduser API the
 * SDK (com.galrenex) and the app's data layer call under BASE + "/v2/<service>/enduserapi/...",
 * answered with the {code, msg, data} envelope they parse. Plain in-process server on 127.0.0.1
 * with a free port; all state in memory: accounts (email/phone codes it "sends", passwords
 * encrypted the way the SDK sends them, Google sign-ins by an id token the Google sign-in stand-in
 * issued), tokens with expiry, devices (simulated power stations)
 * with their TSL and properties, families, shares, messages, push settings, statistics history,
 * OTA plans, automations and scenes. Requests are routed by the part of the path after
 * "enduserapi/", so any service prefix GlobalConfig puts before it reaches the same handler.
 */
public final class CloudStandIn implements AutoCloseable {
    public static final int OK = 200, TOKEN_EXPIRED = 5032, TOKEN_INVALID = 5106, NOT_REGISTERED = 5007,
            WRONG_PASSWORD = 5008, WRONG_CODE = 5010, ALREADY_REGISTERED = 5011, NOT_FOUND = 5404, BAD_PARAM = 4000;

    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static final class Account {
        String uid, email, phone, pwd, nikeName = "", headimg = "", address = "", timezone = "", pushSetting;
        int sex, lang, nationality;
        long registerTime = System.currentTimeMillis(), lastLoginTime;
        String fid;
        boolean familyMode;
        final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    }

    static final class Session {
        final Account account; final String access, refresh; long accessExp, refreshExp;
        Session(Account a, long accessTtl, long refreshTtl) {
            account = a; access = UUID.randomUUID().toString(); refresh = UUID.randomUUID().toString();
            accessExp = System.currentTimeMillis() + accessTtl; refreshExp = System.currentTimeMillis() + refreshTtl;
        }
    }

    static final class Device {
        final PowerStation station; String ownerUid, deviceName, fid; long bindTime;
        /** What the device can do (1 cloud, 2 LAN, 4 BLE) and the key its local channels log in with, as pairing told the cloud. */
        int capabilities = 1; String authKey;
        Device(PowerStation s) { station = s; deviceName = "Power Station " + s.deviceKey; }
    }

    static final class Share {
        String shareCode, ownerUid, shareUid, deviceName, permCode; Device device;
        int status; // 0 waiting, 1 accepted
        long acceptingExpireAt, sharingExpireAt, shareTime = System.currentTimeMillis();
    }

    static final class Family { String fid, name, location = "", ownerUid; long addTime = System.currentTimeMillis(); }

    static final class Message {
        String id, uid, pk, dk, deviceName, title, content; int firstLabel, secondaryLabel; boolean read;
        long addTime = System.currentTimeMillis(), readTime;
    }

    static final class Sample { final long ts; final Object value; Sample(long ts, Object v) { this.ts = ts; value = v; } }

    static final class OtaPlan {
        long planId; String pk, dk, fromVersion, toVersion, planName; int deviceStatus, userConfirmStatus; float progress;
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final AtomicLong ids = new AtomicLong(1000);
    private final Random random = new Random();
    final Map<String, Account> accounts = new ConcurrentHashMap<>(); // by email, phone and uid
    final Map<String, Session> sessions = new ConcurrentHashMap<>(); // by access and refresh token
    final Map<String, String> sentCodes = new ConcurrentHashMap<>(); // email or phone -> last code
    final Map<String, Device> devices = new ConcurrentHashMap<>(); // pk_dk
    final List<Share> shares = new CopyOnWriteArrayList<>();
    final Map<String, Family> families = new ConcurrentHashMap<>();
    final List<Message> messages = new CopyOnWriteArrayList<>();
    final Map<String, List<Sample>> history = new ConcurrentHashMap<>(); // pk_dk_code
    final Map<String, OtaPlan> otaPlans = new ConcurrentHashMap<>(); // pk_dk
    final Map<Long, JsonObject> automations = new ConcurrentHashMap<>();
    final Map<Long, String> automationOwner = new ConcurrentHashMap<>();
    final Map<Long, JsonObject> automationTests = new ConcurrentHashMap<>();
    final Map<Long, JsonObject> automationLogs = new ConcurrentHashMap<>(); // by logId, with the owner's "uid"
    final Map<String, JsonObject> scenes = new ConcurrentHashMap<>();
    /** Lifetimes of new tokens, in milliseconds. */
    public volatile long accessTtl = 2 * 3600_000L, refreshTtl = 30 * 24 * 3600_000L;
    /** Called with every device added, so the realtime channel can reach it. */
    final List<java.util.function.Consumer<PowerStation>> deviceHooks = new CopyOnWriteArrayList<>();
    /** How each product binds over BLE (getDeviceBindingInfo), by product key, as its maker set it up. */
    public final Map<String, JsonObject> bindingInfo = new ConcurrentHashMap<>();
    /** Address of the realtime broker handed out by the bootstrap call, once one is started. */
    volatile String mqttUrl = "";

    private CloudStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts on a free port and sets the system property a5s.cloud.url to baseUrl(). */
    public static CloudStandIn start() throws IOException {
        CloudStandIn c = new CloudStandIn();
        c.server.start();
        System.setProperty("a5s.cloud.url", c.baseUrl());
        return c;
    }

    /** The value the SDK's base URL (QuecPublicConfig.baseUrl, GlobalConfig.BASE_BASE_URL) takes. */
    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    @Override
    public void close() { server.stop(0); }

    // ---- what tests and the start command use ----

    /** The last verification code the stand-in "sent" to this email or phone. */
    public String sentCode(String emailOrPhone) { return sentCodes.get(emailOrPhone); }

    /** The push tokens the app registered for this account (deviceId -> language). */
    public Map<String, String> pushTokens(String emailOrPhone) { return accounts.get(emailOrPhone).pushTokens; }

    /** An account registered by email, as the register screen would leave it. */
    public void addAccount(String email, String password) { register(email, email, null, password); }

    /** A device as it leaves the factory: known to the cloud, bound to nobody. */
    public PowerStation addDevice(String productKey, String deviceKey, String sn) {
        PowerStation s = new PowerStation(productKey, deviceKey, sn);
        Device d = new Device(s);
        devices.put(key(productKey, deviceKey), d);
        s.addListener((st, changed) -> {
            changed.forEach((code, v) -> record(st.productKey, st.deviceKey, code, System.currentTimeMillis(), v));
            Automations.onReport(this, st, changed);
        });
        s.addStatusListener(() -> {
            if (d.ownerUid != null) notifyDevice(d, 3, s.isOnline() ? 1 : 2, d.deviceName + (s.isOnline() ? " is online" : " is offline"));
        });
        for (java.util.function.Consumer<PowerStation> h : deviceHooks) h.accept(s);
        return s;
    }

    public PowerStation device(String productKey, String deviceKey) {
        Device d = devices.get(key(productKey, deviceKey));
        return d == null ? null : d.station;
    }

    /** Binds a device to an account, as pairing would. */
    public void bind(String emailOrPhone, String productKey, String deviceKey) {
        Account a = accounts.get(emailOrPhone);
        Device d = devices.get(key(productKey, deviceKey));
        d.ownerUid = a.uid; d.fid = a.fid; d.bindTime = System.currentTimeMillis();
    }

    /** What a device's pairing tells the cloud: its capabilities (1 cloud, 2 LAN, 4 BLE) and the key its local channels log in with. */
    public void pairedLocally(String productKey, String deviceKey, int capabilities, String authKey) {
        Device d = devices.get(key(productKey, deviceKey));
        d.capabilities = capabilities; d.authKey = authKey;
    }

    /** The owner shares a device, as the share screen would: returns the new share code. */
    public String share(String ownerEmailOrPhone, String productKey, String deviceKey) {
        Map<String, String> p = new HashMap<>();
        p.put("pk", productKey); p.put("dk", deviceKey);
        return (String) call("shareInfo", "", p, null, accounts.get(ownerEmailOrPhone));
    }

    /** Every access token now counts as expired (the next call gets TOKEN_EXPIRED); with refreshToo, refresh tokens too. */
    public void expireTokens(boolean refreshToo) {
        for (Session s : sessions.values()) {
            s.accessExp = 0;
            if (refreshToo) s.refreshExp = 0;
        }
    }

    /** A message for the account, as the cloud's push service posts one (firstLabel 1 system, 2 smart, 3 device). */
    public void postMessage(String emailOrPhone, int firstLabel, String title, String content) {
        Message m = message(accounts.get(emailOrPhone).uid, firstLabel, 0, title, content);
        messages.add(m);
    }

    /** A stored sample of a property's history (what the device reported at that time). */
    public void record(String productKey, String deviceKey, String code, long ts, Object value) {
        List<Sample> l = history.computeIfAbsent(productKey + "_" + deviceKey + "_" + code, k -> new CopyOnWriteArrayList<>());
        l.add(new Sample(ts, value));
        l.sort((x, y) -> Long.compare(x.ts, y.ts));
    }

    /** Publishes a firmware upgrade plan for a device: it upgrades to toVersion once the user confirms. */
    public long addOtaPlan(String productKey, String deviceKey, String toVersion) {
        OtaPlan p = new OtaPlan();
        p.planId = ids.incrementAndGet(); p.pk = productKey; p.dk = deviceKey; p.toVersion = toVersion;
        p.fromVersion = device(productKey, deviceKey).version; p.planName = "Upgrade to " + toVersion;
        otaPlans.put(key(productKey, deviceKey), p);
        return p.planId;
    }

    // ---- transport ----

    private void serve(HttpExchange ex) throws IOException {
        JsonObject env = new JsonObject();
        try {
            Object data = handle(ex);
            env.addProperty("code", OK);
            env.addProperty("msg", "success");
            env.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        } catch (Fail f) {
            env.addProperty("code", f.code);
            env.addProperty("msg", f.getMessage());
        } catch (RuntimeException e) {
            env.addProperty("code", BAD_PARAM);
            env.addProperty("msg", String.valueOf(e));
        }
        byte[] out = env.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Object handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JsonElement body = null;
        if (type.contains("json") && !text.isBlank()) {
            body = JsonParser.parseString(text);
            if (body.isJsonObject()) body.getAsJsonObject().entrySet().forEach(e -> {
                if (e.getValue().isJsonPrimitive()) p.putIfAbsent(e.getKey(), e.getValue().getAsString());
            });
        } else if (type.contains("form")) {
            parseForm(text, p);
        }
        int at = path.indexOf("enduserapi/");
        String name = at < 0 ? path : path.substring(at + "enduserapi/".length());
        if (path.startsWith("/v1/bootstrap/")) return bootstrap();
        Object pub = publicCall(name, p);
        if (pub != null) return pub;
        Account a = auth(ex.getRequestHeaders().getFirst("Authorization"));
        return call(name, path, p, body, a);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private Account auth(String header) {
        String token = header == null ? "" : header.replaceFirst("(?i)^Bearer ", "").trim();
        Session s = sessions.get(token);
        if (s == null || !s.access.equals(token)) throw new Fail(TOKEN_INVALID, "token invalid");
        if (s.accessExp < System.currentTimeMillis()) throw new Fail(TOKEN_EXPIRED, "token expired");
        return s.account;
    }

    // ---- accounts and tokens (no token needed) ----

    private Object publicCall(String name, Map<String, String> p) {
        switch (name) {
            case "emailPwdLogin": return login(known(p.get("email")), p);
            case "phonePwdLogin": return login(known(p.get("phone")), p);
            case "googleAuthLogin": {
                String email = GoogleSignInStandIn.emailOf(p.get("idToken"));
                if (email == null) throw new Fail(TOKEN_INVALID, "invalid google id token");
                String id = "google:" + email;
                Account a = accounts.containsKey(id) ? accounts.get(id) : register(id, email, null, null);
                a.lastLoginTime = System.currentTimeMillis();
                return tokens(a);
            }
            case "sendEmail": case "v2/sendEmail": case "sendEmailRegisterCode": case "sendEmailRepwdCode":
                return send(p.get("email"));
            case "sendPhoneSmsCode": case "v2/sendPhoneSmsCode":
                return send(p.get("phone"));
            case "checkEmailRegister": return accounts.containsKey(nz(p.get("email")));
            case "phoneIsRegister": return accounts.containsKey(nz(p.get("phone")));
            case "validateSmsCode": checkCode(p.get("phone"), p.get("smsCode")); return none();
            case "emailPwdRegister": case "v2/emailPwdRegister": {
                String email = p.get("email");
                if (accounts.containsKey(email)) throw new Fail(ALREADY_REGISTERED, "email already registered");
                checkCode(email, p.get("code"));
                register(email, email, null, password(p.get("pwd"), p.get("random")));
                return none();
            }
            case "phonePwdRegister": case "v2/phonePwdRegister": {
                String phone = p.get("phone");
                if (accounts.containsKey(phone)) throw new Fail(ALREADY_REGISTERED, "phone already registered");
                checkCode(phone, p.containsKey("smsCode") ? p.get("smsCode") : p.get("code"));
                register(phone, null, phone, password(p.get("pwd"), p.get("random")));
                return none();
            }
            case "userPwdReset": {
                String id = p.containsKey("email") ? p.get("email") : p.get("phone");
                Account a = known(id);
                checkCode(id, p.get("code"));
                if (p.containsKey("pwd")) a.pwd = password(p.get("pwd"), p.get("random"));
                return none();
            }
            case "refreshToken": {
                Session s = sessions.get(nz(p.get("refreshToken")));
                if (s == null || !s.refresh.equals(p.get("refreshToken")) || s.refreshExp < System.currentTimeMillis())
                    throw new Fail(TOKEN_EXPIRED, "refresh token invalid");
                sessions.remove(s.access);
                sessions.remove(s.refresh);
                return tokens(s.account);
            }
            default: return null;
        }
    }

    private Account known(String id) {
        Account a = id == null ? null : accounts.get(id);
        if (a == null) throw new Fail(NOT_REGISTERED, "account not registered");
        return a;
    }

    private Object login(Account a, Map<String, String> p) {
        if (!a.pwd.equals(password(p.get("pwd"), p.get("random")))) throw new Fail(WRONG_PASSWORD, "wrong account or password");
        a.lastLoginTime = System.currentTimeMillis();
        return tokens(a);
    }

    private Object send(String to) {
        if (to == null || to.isEmpty()) throw new Fail(BAD_PARAM, "no address");
        // Unlike the real service, which delivers the code by email or SMS, this one only stores
        // it in sentCodes, where sentCode() hands it to the caller; sending again replaces the
        // earlier code.
        sentCodes.put(to, String.format("%06d", random.nextInt(1_000_000)));
        return none();
    }

    private void checkCode(String to, String code) {
        if (code == null || !code.equals(sentCodes.get(nz(to)))) throw new Fail(WRONG_CODE, "wrong verification code");
        sentCodes.remove(to);
    }

    private Account register(String id, String email, String phone, String pwd) {
        Account a = new Account();
        a.uid = String.valueOf(ids.incrementAndGet());
        a.email = email; a.phone = phone; a.pwd = pwd;
        a.nikeName = email != null ? email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')) : nz(phone);
        accounts.put(id, a);
        accounts.put(a.uid, a);
        Family f = new Family();
        f.fid = "f" + ids.incrementAndGet(); f.name = "My home"; f.ownerUid = a.uid;
        families.put(f.fid, f);
        a.fid = f.fid;
        return a;
    }

    private JsonObject tokens(Account a) {
        Session s = new Session(a, accessTtl, refreshTtl);
        sessions.put(s.access, s);
        sessions.put(s.refresh, s);
        JsonObject o = new JsonObject();
        o.add("accessToken", token(s.access, s.accessExp));
        o.add("refreshToken", token(s.refresh, s.refreshExp));
        return o;
    }

    /** Expiration times are in epoch seconds, as QuecTokenManager reads them. */
    private static JsonObject token(String t, long expMs) {
        JsonObject o = new JsonObject();
        o.addProperty("token", t);
        o.addProperty("expirationTime", expMs / 1000);
        return o;
    }

    /**
     * The plain password from what the SDK sends: AES/CBC/PKCS5 of the password, keyed by the
     * 16-character MD5 of "random" (md5 hex, chars 8..24) with the two halves swapped as IV,
     * Base64 or hex encoded (whichever the SDK's AESUtils gives).
     */
    static String password(String pwd, String random) {
        if (pwd == null || random == null) throw new Fail(BAD_PARAM, "pwd and random required");
        String k = md5(random).substring(8, 24);
        for (String key : new String[]{k, k.toUpperCase()}) {
            for (int enc = 0; enc < 2; enc++) {
                try {
                    byte[] in = enc == 0 ? Base64.getDecoder().decode(pwd.trim()) : hex(pwd.trim());
                    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                            new IvParameterSpec((key.substring(8) + key.substring(0, 8)).getBytes(StandardCharsets.UTF_8)));
                    return new String(c.doFinal(in), StandardCharsets.UTF_8);
                } catch (Exception ignored) {
                    // try the next encoding
                }
            }
        }
        throw new Fail(WRONG_PASSWORD, "password not readable");
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** The bootstrap reply (DeviceBindAddrBean.DataDto): where devices reach the realtime broker. */
    private JsonObject bootstrap() {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"tcpAddr", "pskAddr", "tlsAddr", "cerAddr"}) o.addProperty(f, mqttUrl);
        o.addProperty("reportAddr", baseUrl());
        return o;
    }

    // ---- calls that need a signed-in user ----

    private Object call(String name, String path, Map<String, String> p, JsonElement body, Account a) {
        switch (name) {
            case "userInfo": return userJson(a);
            case "setUserInfo":
                if (p.containsKey("nikeName")) a.nikeName = p.get("nikeName");
                if (p.containsKey("address")) a.address = p.get("address");
                if (p.containsKey("headImage")) a.headimg = p.get("headImage");
                if (p.containsKey("timezone")) a.timezone = p.get("timezone");
                if (p.containsKey("sex")) a.sex = Integer.parseInt(p.get("sex"));
                if (p.containsKey("lang")) a.lang = Integer.parseInt(p.get("lang"));
                if (p.containsKey("nationality")) a.nationality = Integer.parseInt(p.get("nationality"));
                return none();
            case "setUserPwd":
                if (!a.pwd.equals(password(p.get("oldPwd"), p.get("random")))) throw new Fail(WRONG_PASSWORD, "wrong password");
                a.pwd = password(p.get("newPwd"), p.get("random"));
                return none();
            case "userLogout":
                sessions.values().removeIf(s -> s.account == a);
                return none();
            case "userDelete":
                sessions.values().removeIf(s -> s.account == a);
                accounts.values().removeIf(x -> x == a);
                devices.values().forEach(d -> { if (a.uid.equals(d.ownerUid)) d.ownerUid = null; });
                return none();
            // devices
            case "userDeviceList": case "getFamilyDeviceList": {
                List<JsonObject> list = visible(a).stream()
                        .filter(o -> !p.containsKey("deviceName") || o.get("deviceName").getAsString().contains(p.get("deviceName")))
                        .collect(Collectors.toList());
                return page(list, p);
            }
            case "deviceInfo":
                if (p.containsKey("shareCode")) return deviceJson(share(p.get("shareCode")).device, share(p.get("shareCode")));
                return visible(a).stream().filter(o -> o.get("productKey").getAsString().equals(p.get("pk"))
                        && o.get("deviceKey").getAsString().equals(p.get("dk"))).findFirst().orElseThrow(() -> new Fail(NOT_FOUND, "device not found"));
            case "bindDeviceSn": {
                Device d = devices.values().stream().filter(x -> x.station.productKey.equals(p.get("pk")) && x.station.sn.equals(p.get("sn")))
                        .findFirst().orElseThrow(() -> new Fail(NOT_FOUND, "device not found"));
                return bindDevice(a, d, p);
            }
            case "bindDeviceDk": case "bindDeviceWifi": return bindDevice(a, owned(null, p.get("pk"), p.get("dk")), p);
            case "deviceBindingByPureBt": case "deviceBindingByNearField": return bindDevice(a, owned(null, p.get("pk"), p.get("dk")), p);
            case "regenerateAuthKey": { // the key the device's local channels take, for its owner
                Device d = owned(a, p.get("pk"), p.get("dk"));
                if (d.authKey == null) d.authKey = Base64.getEncoder().encodeToString(md5(UUID.randomUUID().toString()).substring(0, 16).getBytes(StandardCharsets.UTF_8));
                JsonObject o = new JsonObject();
                o.addProperty("authKey", d.authKey);
                return o;
            }
            case "getDeviceBindingInfo": {
                owned(null, p.get("pk"), p.get("dk"));
                JsonObject o = bindingInfo.get(nz(p.get("pk")));
                if (o == null) throw new Fail(NOT_FOUND, "product has no binding info");
                return o;
            }
            case "unbundlingDeviceDk": {
                Device d = owned(null, p.get("pk"), p.get("dk"));
                if (a.uid.equals(d.ownerUid)) {
                    d.ownerUid = null; d.fid = null;
                    shares.removeIf(s -> s.device == d);
                } else if (!shares.removeIf(s -> s.device == d && a.uid.equals(s.shareUid))) {
                    throw new Fail(NOT_FOUND, "device not bound");
                }
                JsonObject o = new JsonObject();
                o.addProperty("pk", d.station.productKey);
                o.addProperty("dk", d.station.deviceKey);
                o.addProperty("bindingSum", d.ownerUid == null ? 0 : 1);
                return o;
            }
            case "setDeviceInfo":
                if (path.contains("mobilepush")) { a.pushTokens.put(p.get("deviceId"), nz(p.get("deviceLanguage"))); return none(); }
                owned(a, p.get("pk"), p.get("dk")).deviceName = p.get("deviceName");
                return none();
            case "changeShareDeviceName": {
                Share s = share(p.get("shareCode"));
                s.deviceName = p.get("deviceName");
                return none();
            }
            case "productTSL": return PowerStation.tsl(p.get("pk"));
            case "getDeviceBusinessAttributes": return attributes(visibleDevice(a, p.get("pk"), p.get("dk")), p);
            case "batchControlDevice": return control(a, body.getAsJsonObject());
            // shares
            case "shareInfo": {
                if (path.contains("group")) throw new Fail(NOT_FOUND, "no device groups");
                Device d = owned(a, p.get("pk"), p.get("dk"));
                Share s = new Share();
                // 32 characters: DeviceShareCodeCodec takes codes of 12 or more
                s.shareCode = UUID.randomUUID().toString().replace("-", ""); s.device = d; s.ownerUid = a.uid;
                s.deviceName = d.deviceName; s.permCode = p.get("permCode");
                s.acceptingExpireAt = Long.parseLong(p.getOrDefault("acceptingExpireAt", "0"));
                s.sharingExpireAt = Long.parseLong(p.getOrDefault("sharingExpireAt", "0"));
                shares.add(s);
                return s.shareCode;
            }
            case "shareDevice": {
                Share s = share(p.get("shareCode"));
                if (s.ownerUid.equals(a.uid)) throw new Fail(BAD_PARAM, "cannot accept own share");
                if (s.acceptingExpireAt > 0 && s.acceptingExpireAt < System.currentTimeMillis()) throw new Fail(BAD_PARAM, "share expired");
                s.shareUid = a.uid; s.status = 1;
                if (p.get("deviceName") != null) s.deviceName = p.get("deviceName");
                messages.add(message(s.ownerUid, 3, 4, "Device shared", a.nikeName + " accepted " + s.device.deviceName));
                return none();
            }
            case "shareUserUnshare": shares.removeIf(s -> s.shareCode.equals(p.get("shareCode")) && a.uid.equals(s.shareUid)); return none();
            case "ownerUserUnshare": shares.removeIf(s -> s.shareCode.equals(p.get("shareCode")) && a.uid.equals(s.ownerUid)); return none();
            case "setShareTime": share(p.get("shareCode")).sharingExpireAt = Long.parseLong(p.get("sharingExpireAt")); return none();
            case "setSharePermCode": share(p.get("shareCode")).permCode = p.get("permCode"); return none();
            case "deviceShareUserList": {
                Device d = owned(a, p.get("pk"), p.get("dk"));
                JsonArray arr = new JsonArray();
                for (Share s : shares) if (s.device == d && s.shareUid != null) arr.add(shareUserJson(s));
                return arr;
            }
            // families
            case "getFamilyList": {
                List<JsonObject> list = families.values().stream().filter(f -> f.ownerUid.equals(a.uid))
                        .map(this::familyJson).collect(Collectors.toList());
                return page(list, p);
            }
            case "getCurrentFamily": return familyJson(families.get(a.fid));
            case "addFamily": {
                Family f = new Family();
                f.fid = "f" + ids.incrementAndGet(); f.name = p.get("familyName"); f.ownerUid = a.uid;
                f.location = nz(p.get("familyLocation"));
                families.put(f.fid, f);
                return f.fid;
            }
            case "setFamily": {
                Family f = family(a, p.get("fid"));
                if (p.containsKey("familyName")) f.name = p.get("familyName");
                if (p.containsKey("familyLocation")) f.location = p.get("familyLocation");
                return none();
            }
            case "deleteFamily": families.remove(family(a, p.get("fid")).fid); return none();
            case "getFamilyModeConfig": {
                JsonObject o = new JsonObject();
                o.addProperty("enabledFamilyMode", a.familyMode);
                o.addProperty("enabledAutoSwitch", false);
                return o;
            }
            case "enabledFamilyMode": a.familyMode = Boolean.parseBoolean(p.get("enabledFamilyMode")); return none();
            // messages and push
            case "userMsgList": case "v2/userMsgList": return page(messagesOf(a, p), p);
            case "readMsg": case "v2/readMsg": {
                List<String> ids = list(p.get("msgIdList"), body, "msgIdList");
                List<String> labels = list(p.get("firstLabelList"), body, "firstLabelList");
                JsonArray done = new JsonArray();
                for (Message m : messages) {
                    if (m.uid.equals(a.uid) && !m.read && (ids.contains(m.id) || labels.contains(String.valueOf(m.firstLabel)))) {
                        m.read = true; m.readTime = System.currentTimeMillis();
                        JsonObject o = new JsonObject();
                        o.addProperty("id", m.id);
                        done.add(o);
                    }
                }
                if (name.startsWith("v2")) {
                    JsonArray idsOut = new JsonArray();
                    done.forEach(o -> idsOut.add(o.getAsJsonObject().get("id")));
                    return idsOut;
                }
                JsonObject o = new JsonObject();
                o.add("successList", done);
                o.add("failureList", new JsonArray());
                return o;
            }
            case "deleteMsg": messages.removeIf(m -> m.uid.equals(a.uid) && m.id.equals(p.get("msgId"))); return none();
            case "getMsgStats": case "v2/getMsgStats": case "unReadMsgStats": {
                JsonObject o = new JsonObject();
                String[] names = {"", "system", "smart", "device"};
                for (int label = 1; label <= 3; label++) {
                    int l = label;
                    JsonObject c = new JsonObject();
                    c.addProperty("total", messages.stream().filter(m -> m.uid.equals(a.uid) && m.firstLabel == l).count());
                    c.addProperty("unRead", messages.stream().filter(m -> m.uid.equals(a.uid) && m.firstLabel == l && !m.read).count());
                    o.add(names[label], c);
                }
                return o;
            }
            case "getMsgPushSetting": {
                JsonObject o = new JsonObject();
                o.addProperty("uid", a.uid);
                o.addProperty("msgUserTypeDataId", a.uid);
                o.addProperty("recvMsgPushType", "1,2,3");
                o.addProperty("msgPushSetting", a.pushSetting);
                return o;
            }
            case "setMsgPushSetting": a.pushSetting = body == null ? gson.toJson(p) : body.toString(); return none();
            case "deleteDeviceInfo": case "deleteFcmRegistToken": a.pushTokens.remove(nz(p.get("deviceId"))); return none();
            case "setFcmRegistToken": a.pushTokens.put(nz(p.get("deviceId")), ""); return none();
            // statistics
            case "getPropertyDataList": return propertyData(a, p);
            case "getPropertyChartList": return propertyChart(a, p);
            default: break;
        }
        if (name.startsWith("automation/")) return Automations.call(this, name.substring(11), p, body, a);
        if (name.startsWith("scene") || name.startsWith("selectScene")) return Automations.scene(this, name, p, body, a);
        return Ota.call(this, name, p, body, a);
    }

    // ---- helpers ----

    static String key(String pk, String dk) { return pk + "_" + dk; }

    static String nz(String s) { return s == null ? "" : s; }

    static JsonElement none() { return com.google.gson.JsonNull.INSTANCE; }

    private List<String> list(String csv, JsonElement body, String field) {
        List<String> l = new ArrayList<>();
        if (csv != null) for (String s : csv.split(",")) if (!s.isBlank()) l.add(s.trim());
        if (body != null && body.isJsonObject() && body.getAsJsonObject().has(field))
            body.getAsJsonObject().getAsJsonArray(field).forEach(e -> l.add(e.getAsString()));
        return l;
    }

    Message message(String uid, int firstLabel, int secondaryLabel, String title, String content) {
        Message m = new Message();
        m.id = String.valueOf(ids.incrementAndGet()); m.uid = uid; m.firstLabel = firstLabel;
        m.secondaryLabel = secondaryLabel; m.title = title; m.content = content;
        return m;
    }

    /** A device message to the owner and every accepted share user. */
    void notifyDevice(Device d, int firstLabel, int secondaryLabel, String text) {
        List<String> to = new ArrayList<>();
        to.add(d.ownerUid);
        for (Share s : shares) if (s.device == d && s.shareUid != null) to.add(s.shareUid);
        for (String uid : to) {
            Message m = message(uid, firstLabel, secondaryLabel, d.deviceName, text);
            m.pk = d.station.productKey; m.dk = d.station.deviceKey; m.deviceName = d.deviceName;
            messages.add(m);
        }
    }

    private List<JsonObject> messagesOf(Account a, Map<String, String> p) {
        List<String> labels = list(p.get("firstLabelList"), null, "");
        return messages.stream()
                .filter(m -> m.uid.equals(a.uid))
                .filter(m -> !p.containsKey("isRead") || Boolean.parseBoolean(p.get("isRead")) == m.read)
                .filter(m -> labels.isEmpty() || labels.contains(String.valueOf(m.firstLabel)))
                .filter(m -> !p.containsKey("msgType") || p.get("msgType").equals(String.valueOf(m.firstLabel == 1 ? 4 : 1)))
                .filter(m -> !p.containsKey("dk") || p.get("dk").equals(m.dk))
                .sorted((x, y) -> Long.compare(y.addTime, x.addTime))
                .map(m -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", m.id);
                    o.addProperty("msgId", m.id);
                    o.addProperty("msgType", m.firstLabel == 1 ? 4 : 1);
                    o.addProperty("firstLabel", m.firstLabel);
                    o.addProperty("secondaryLabel", m.secondaryLabel);
                    o.addProperty("title", m.title);
                    o.addProperty("content", m.content);
                    o.addProperty("isRead", m.read);
                    o.addProperty("addTime", m.addTime);
                    o.addProperty("readTime", m.readTime);
                    o.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(m.addTime)));
                    o.addProperty("pk", m.pk);
                    o.addProperty("dk", m.dk);
                    o.addProperty("deviceName", m.deviceName);
                    return o;
                }).collect(Collectors.toList());
    }

    /** A page in the fields QuecPageResponse and the automation list read. */
    static JsonObject page(List<JsonObject> all, Map<String, String> p) {
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "10")));
        int pages = Math.max(1, (all.size() + size - 1) / size);
        JsonArray list = new JsonArray();
        all.stream().skip((long) (page - 1) * size).limit(size).forEach(list::add);
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("page", page);
        o.addProperty("pageNum", page);
        o.addProperty("pageSize", size);
        o.addProperty("pages", pages);
        o.addProperty("total", all.size());
        o.addProperty("hasNextPage", page < pages);
        o.addProperty("hasPreviousPage", page > 1);
        o.addProperty("isFirstPage", page == 1);
        o.addProperty("isLastPage", page >= pages);
        return o;
    }

    private JsonObject userJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", a.uid);
        o.addProperty("email", a.email);
        o.addProperty("phone", a.phone);
        o.addProperty("nikeName", a.nikeName);
        o.addProperty("headimg", a.headimg);
        o.addProperty("sex", a.sex);
        o.addProperty("address", a.address);
        o.addProperty("lang", a.lang);
        o.addProperty("nationality", a.nationality);
        o.addProperty("timezone", a.timezone);
        // QuecUserModel reads both times as text; the cloud sends them as dates.
        o.addProperty("registerTime", date(a.registerTime));
        o.addProperty("lastLoginTime", date(a.lastLoginTime));
        o.addProperty("userDomain", "");
        return o;
    }

    private static String date(long ms) { return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(ms)); }

    private JsonObject familyJson(Family f) {
        JsonObject o = new JsonObject();
        o.addProperty("fid", f.fid);
        o.addProperty("familyName", f.name);
        o.addProperty("familyLocation", f.location);
        o.addProperty("addTime", String.valueOf(f.addTime));
        o.addProperty("addTimeTs", f.addTime);
        o.addProperty("memberRole", 1);
        o.addProperty("waitingJoin", false);
        return o;
    }

    private Family family(Account a, String fid) {
        Family f = fid == null ? null : families.get(fid);
        if (f == null || !f.ownerUid.equals(a.uid)) throw new Fail(NOT_FOUND, "family not found");
        return f;
    }

    Share share(String code) {
        return shares.stream().filter(s -> s.shareCode.equals(code)).findFirst().orElseThrow(() -> new Fail(NOT_FOUND, "share not found"));
    }

    private JsonObject shareUserJson(Share s) {
        Account u = accounts.get(s.shareUid);
        JsonObject user = new JsonObject();
        user.addProperty("uid", s.shareUid);
        user.addProperty("nikeName", u == null ? "" : u.nikeName);
        user.addProperty("email", u == null ? "" : u.email);
        user.addProperty("phone", u == null ? "" : u.phone);
        user.addProperty("userType", 1);
        JsonObject info = new JsonObject();
        info.addProperty("shareCode", s.shareCode);
        info.addProperty("shareStatus", s.status);
        info.addProperty("ownerUid", s.ownerUid);
        info.addProperty("shareUid", s.shareUid);
        info.addProperty("pk", s.device.station.productKey);
        info.addProperty("dk", s.device.station.deviceKey);
        info.addProperty("deviceName", s.deviceName);
        info.addProperty("shareTimeTs", s.shareTime);
        info.addProperty("sharingExpireAtTs", s.sharingExpireAt);
        info.addProperty("permCode", s.permCode);
        JsonObject o = new JsonObject();
        o.add("shareInfo", info);
        o.add("userInfo", user);
        return o;
    }

    private Object bindDevice(Account a, Device d, Map<String, String> p) {
        if (d.ownerUid != null && !d.ownerUid.equals(a.uid)) throw new Fail(BAD_PARAM, "device bound to another user");
        d.ownerUid = a.uid; d.bindTime = System.currentTimeMillis();
        d.fid = p.getOrDefault("fid", a.fid);
        if (p.get("deviceName") != null && !p.get("deviceName").isEmpty()) d.deviceName = p.get("deviceName");
        // A BLE pairing sends the device's capabilities and the auth key the device handed out (under "random").
        if (p.get("capabilitiesBitmask") != null) d.capabilities = Integer.parseInt(p.get("capabilitiesBitmask"));
        if (p.get("random") != null && !p.get("random").isEmpty()) d.authKey = p.get("random");
        JsonObject o = new JsonObject();
        o.addProperty("pk", d.station.productKey);
        o.addProperty("dk", d.station.deviceKey);
        o.addProperty("authKey", d.authKey != null ? d.authKey : md5(d.station.productKey + d.station.deviceKey));
        return o;
    }

    /** A device the account owns (a == null: any known device). */
    Device owned(Account a, String pk, String dk) {
        Device d = devices.get(key(pk, dk));
        if (d == null || (a != null && !a.uid.equals(d.ownerUid))) throw new Fail(NOT_FOUND, "device not found");
        return d;
    }

    /** A device the account owns or has an accepted share of. */
    Device visibleDevice(Account a, String pk, String dk) {
        Device d = devices.get(key(pk, dk));
        if (d == null || !(a.uid.equals(d.ownerUid) || shares.stream().anyMatch(s -> s.device == d && a.uid.equals(s.shareUid))))
            throw new Fail(NOT_FOUND, "device not found");
        return d;
    }

    /** Whether the user with this uid owns the device or has an accepted share of it. */
    boolean canUse(String uid, String pk, String dk) {
        Account a = accounts.get(uid);
        Device d = devices.get(key(pk, dk));
        return a != null && d != null && (uid.equals(d.ownerUid) || shares.stream().anyMatch(s -> s.device == d && uid.equals(s.shareUid) && s.status == 1));
    }

    List<JsonObject> visible(Account a) {
        List<JsonObject> l = new ArrayList<>();
        for (Device d : devices.values()) if (a.uid.equals(d.ownerUid)) l.add(deviceJson(d, null));
        for (Share s : shares) if (a.uid.equals(s.shareUid) && s.status == 1) l.add(deviceJson(s.device, s));
        return l;
    }

    private JsonObject deviceJson(Device d, Share s) {
        JsonObject o = new JsonObject();
        o.addProperty("productKey", d.station.productKey);
        o.addProperty("deviceKey", d.station.deviceKey);
        o.addProperty("deviceName", s != null ? s.deviceName : d.deviceName);
        o.addProperty("productName", PowerStation.productName(d.station.productKey));
        o.addProperty("sn", d.station.sn);
        o.addProperty("onlineStatus", d.station.isOnline() ? 1 : 0);
        if (d.station.isOnline()) o.addProperty("verified", "1"); // it has reached the cloud
        o.addProperty("deviceStatus", d.station.isOnline() ? "Online" : "Offline");
        o.addProperty("capabilitiesBitmask", d.capabilities);
        if (d.authKey != null) o.addProperty("authKey", d.authKey);
        o.addProperty("deviceType", s == null ? 1 : 2);
        o.addProperty("shareCode", s == null ? "" : s.shareCode);
        o.addProperty("uid", s == null ? d.ownerUid : s.shareUid);
        o.addProperty("deviceBindTimeTs", d.bindTime);
        o.addProperty("version", 0);
        o.addProperty("isShared", s != null);
        return o;
    }

    private JsonObject attributes(Device d, Map<String, String> p) {
        List<String> codes = list(p.get("codeList"), null, "");
        JsonArray info = new JsonArray();
        d.station.values().forEach((code, v) -> {
            if (!codes.isEmpty() && !codes.contains(code)) return;
            JsonObject o = new JsonObject();
            o.addProperty("resourceCode", code);
            o.addProperty("resourceValce", v instanceof Map ? gson.toJson(v) : String.valueOf(v)); // a STRUCT as JSON
            o.addProperty("dataType", PowerStation.prop(code).dataType);
            o.addProperty("createTime", System.currentTimeMillis());
            info.add(o);
        });
        JsonObject data = new JsonObject();
        data.addProperty("productKey", d.station.productKey);
        data.addProperty("deviceKey", d.station.deviceKey);
        data.addProperty("version", d.station.version);
        data.addProperty("onlineStatus", d.station.isOnline() ? 1 : 0);
        JsonObject o = new JsonObject();
        o.add("customizeTslInfo", info);
        o.add("deviceData", data);
        o.add("tslResourcesInfo", new JsonArray());
        return o;
    }

    /**
     * batchControlDevice: "data" is a JSON list of {code: value} maps written to each listed device, or of
     * {"property": code, "if_high": 1} items, the app's high-frequency request.
     */
    private JsonObject control(Account a, JsonObject body) {
        Map<String, Object> values = new LinkedHashMap<>();
        JsonElement data = JsonParser.parseString(body.get("data").getAsString());
        for (JsonElement e : data.isJsonArray() ? data.getAsJsonArray() : single(data))
            e.getAsJsonObject().entrySet().forEach(kv -> values.put(kv.getKey(), kv.getValue().isJsonPrimitive() ? kv.getValue().getAsString() : kv.getValue().toString()));
        JsonArray ok = new JsonArray(), failed = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("deviceList")) {
            JsonObject dev = e.getAsJsonObject();
            JsonObject r = new JsonObject();
            r.add("data", dev);
            r.addProperty("ticket", String.valueOf(ids.incrementAndGet()));
            try {
                Device d = visibleDevice(a, dev.get("productKey").getAsString(), dev.get("deviceKey").getAsString());
                if (!d.station.isOnline()) throw new Fail(BAD_PARAM, "device offline");
                List<String> refused = values.containsKey("if_high") ? d.station.requestHighFrequency() : d.station.write(values);
                if (!refused.isEmpty()) throw new Fail(BAD_PARAM, "not writable: " + refused);
                ok.add(r);
            } catch (Fail f) {
                r.addProperty("msg", f.getMessage());
                failed.add(r);
            }
        }
        JsonObject o = new JsonObject();
        o.add("successList", ok);
        o.add("failureList", failed);
        return o;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    List<Sample> samples(Device d, String code, long start, long end) {
        return history.getOrDefault(key(d.station.productKey, d.station.deviceKey) + "_" + code, List.of()).stream()
                .filter(s -> s.ts >= start && s.ts <= end).collect(Collectors.toList());
    }

    /** getPropertyDataList: the raw samples of one property in a time window, newest first, paged. */
    private JsonObject propertyData(Account a, Map<String, String> p) {
        Device d = visibleDevice(a, p.get("pk"), p.get("dk"));
        long start = Long.parseLong(p.get("startTimestamp")), end = Long.parseLong(p.get("endTimestamp"));
        List<JsonObject> rows = new ArrayList<>();
        for (String code : list(p.get("attributeCode"), null, "")) {
            for (Sample s : samples(d, code, start, end)) {
                JsonObject o = new JsonObject();
                o.addProperty("productKey", d.station.productKey);
                o.addProperty("deviceKey", d.station.deviceKey);
                o.addProperty("propertyCode", code);
                o.addProperty("propertyValue", String.valueOf(s.value));
                o.addProperty("tsCreateTime", s.ts);
                o.addProperty("createTime", String.valueOf(s.ts));
                rows.add(o);
            }
        }
        rows.sort((x, y) -> Long.compare(y.get("tsCreateTime").getAsLong(), x.get("tsCreateTime").getAsLong()));
        return page(rows, p);
    }

    /**
     * getPropertyChartList: samples bucketed by timeGranularity (1 month, 2 day, 3 hour, 4 minute;
     * default hour) and reduced by countType (1 max, 2 min, 3 average, 4 difference last-first,
     * 5 sum; default average). Buckets without samples are left out.
     */
    private JsonArray propertyChart(Account a, Map<String, String> p) {
        Device d = visibleDevice(a, p.get("pk"), p.get("dk"));
        long start = Long.parseLong(p.get("startTimestamp")), end = Long.parseLong(p.get("endTimestamp"));
        int gran = Integer.parseInt(p.getOrDefault("timeGranularity", "3")), count = Integer.parseInt(p.getOrDefault("countType", "3"));
        JsonArray out = new JsonArray();
        for (String code : list(p.get("attributeCode"), null, "")) {
            Map<Long, List<Double>> buckets = new java.util.TreeMap<>();
            for (Sample s : samples(d, code, start, end)) {
                double v;
                try { v = Double.parseDouble(String.valueOf(s.value)); } catch (NumberFormatException e) { continue; }
                buckets.computeIfAbsent(bucket(s.ts, gran), k -> new ArrayList<>()).add(v);
            }
            JsonArray xs = new JsonArray(), ts = new JsonArray(), ys = new JsonArray();
            buckets.forEach((b, vs) -> {
                double r;
                switch (count) {
                    case 1: r = vs.stream().mapToDouble(x -> x).max().orElse(0); break;
                    case 2: r = vs.stream().mapToDouble(x -> x).min().orElse(0); break;
                    case 4: r = vs.get(vs.size() - 1) - vs.get(0); break;
                    case 5: r = vs.stream().mapToDouble(x -> x).sum(); break;
                    default: r = vs.stream().mapToDouble(x -> x).average().orElse(0);
                }
                xs.add(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(b)));
                ts.add(b);
                ys.add(Math.round(r * 1000) / 1000.0);
            });
            JsonObject o = new JsonObject();
            o.addProperty("propertyCode", code);
            o.add("xaxisData", xs);
            o.add("xaxisDataTs", ts);
            o.add("yaxisData", ys);
            out.add(o);
        }
        return out;
    }

    private static long bucket(long ts, int gran) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(ts);
        c.set(java.util.Calendar.MILLISECOND, 0);
        c.set(java.util.Calendar.SECOND, 0);
        if (gran != 4) c.set(java.util.Calendar.MINUTE, 0);
        if (gran == 1 || gran == 2) c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        if (gran == 1) c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    long nextId() { return ids.incrementAndGet(); }

    Gson gson() { return gson; }
}
