/*
 * Stand-in for the SDK's backend servers: config, time, external IP, the device centre, the BI
 * and RUM collectors, passport, payment verification, the web payment gateways and checkout, the
 * survey service and push reports. It is one small HTTP program on loopback (127.0.0.1) for the
 * tests and the example. The SDK's HTTP layer can send requests for
 * its fixed hosts here, keeping path and query, so requests are routed by path only and the HTTP
 * method is not checked.
 *
 * The data file is JSON: {"game_id": "...", "game_key": "...", "config": {...}, "collectors":
 * {"/bi/log": {tag: key}, "/rum/log": {tag: key}}, "surveys": {collectorHash: "open" or "closed"},
 * "social_fpids": {social type: {social id: player id}}, "thirdparty": [web payment gateways]}.
 * Usage: java com.caltanix.standin.StandInServer dataFile [port]
 */
package com.caltanix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    /** One endpoint: gets the request and its body, returns the reply. */
    private interface Endpoint {
        Reply handle(HttpExchange exchange, String path, String body) throws Exception;
    }

    private static class Reply {
        final int code;
        final String contentType;
        final String body;

        Reply(int code, String contentType, String body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int code, JSONObject json) {
            return new Reply(code, "application/json; charset=utf-8", json.toString());
        }
    }

    // Config error codes
    private static final int ERR_UNKNOWN_GAME = 1001;
    private static final int ERR_BAD_SIGNATURE = 1002;
    private static final int ERR_UNKNOWN_METHOD = 1003;

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject data;
    /** Exact paths, and prefixes ending in "/" for paths with an id after them. */
    private final Map<String, Endpoint> exactRoutes = new HashMap<>();
    private final Map<String, Endpoint> prefixRoutes = new LinkedHashMap<>();
    private final Map<String, List<String>> receivedBodies = new ConcurrentHashMap<>();
    private final Map<String, List<String>> collectedLines = new ConcurrentHashMap<>();
    /** Survey respondent tokens handed out, with their collector. */
    private final Map<String, String> respondentTokens = new ConcurrentHashMap<>();

    private StandInServer(int port, JSONObject data) throws IOException {
        this.data = data;
        registerRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.start();
    }

    /** The route table: add new endpoints here. */
    private void registerRoutes() {
        exactRoutes.put("/api/config", this::config);
        exactRoutes.put("/ts", this::time);
        exactRoutes.put("/cityjson", this::cityJson);
        prefixRoutes.put("/api/devices/", this::device);
        exactRoutes.put("/bi/log", this::collector);
        exactRoutes.put("/rum/log", this::collector);
        exactRoutes.put("/client_api.php", this::passport);
        exactRoutes.put("/server_api.php", this::passport);
        exactRoutes.put("/api/payment/googleiab", this::paymentVerify);
        exactRoutes.put("/r/embed/sdk_token", this::surveyToken);
        exactRoutes.put("/v3/sdk/respondent", this::surveyRespondent);
        passportMethods.put("social_to_fpid", this::socialToFpid);
        passportMethods.put("express_signin", this::expressSignin);
        passportMethods.put("signin", this::emailSignin);
        passportMethods.put("signup", this::signup);
        passportMethods.put("social_signin", this::socialSignin);
        passportMethods.put("bind", this::bind);
        passportMethods.put("change_password", this::changePassword);
        passportMethods.put("reset_password", this::resetPassword);
        exactRoutes.put("/push/report", this::pushReport);
        exactRoutes.put("/api/payment/thirdparty/gateways", this::gateways);
        prefixRoutes.put("/api/payment/thirdparty/checkout/", this::checkout);
        exactRoutes.put("/api/payment/amazon", this::amazonVerify);
    }

    /** One passport method: gets the request's params, returns the "data" of a success. */
    private interface PassportMethod {
        JSONObject handle(Map<String, String> params) throws PassportError;
    }

    /** A passport failure with its error code (the SDK maps it with CGError.fromCode). */
    private static class PassportError extends Exception {
        final int code;

        PassportError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The passport methods by name: add new ones here. */
    private final Map<String, PassportMethod> passportMethods = new HashMap<>();

    public static StandInServer start(int port, File dataFile) throws IOException {
        JSONObject data;
        try {
            data = dataFile == null ? new JSONObject()
                    : new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        return new StandInServer(port, data);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The bodies that arrived for a path, oldest first (empty strings for requests without one). */
    public List<String> received(String path) {
        List<String> bodies = receivedBodies.get(path);
        if (bodies == null) {
            return new ArrayList<>();
        }
        synchronized (bodies) {
            return new ArrayList<>(bodies);
        }
    }

    /** The event lines that a collector (/bi/log, /rum/log) accepted, oldest first. */
    public List<String> collected(String path) {
        List<String> lines = collectedLines.get(path);
        return lines == null ? new ArrayList<>() : new ArrayList<>(lines);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            receivedBodies.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(body);

            Endpoint endpoint = exactRoutes.get(path);
            if (endpoint == null) {
                for (Map.Entry<String, Endpoint> entry : prefixRoutes.entrySet()) {
                    if (path.startsWith(entry.getKey())) {
                        endpoint = entry.getValue();
                        break;
                    }
                }
            }
            Reply reply;
            if (endpoint == null) {
                reply = Reply.json(404, new JSONObject().put("status", 0).put("error", "no such endpoint: " + path));
            } else {
                try {
                    reply = endpoint.handle(exchange, path, body);
                } catch (Exception e) {
                    reply = Reply.json(500, new JSONObject().put("status", 0).put("error", e.toString()));
                }
            }
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    // ---- endpoints ----

    /** POST /api/config: form params signed as in ConfigUtils.makeSignature; answers the encrypted config. */
    private Reply config(HttpExchange exchange, String path, String body) throws Exception {
        Map<String, String> params = parseForm(body);
        String gameId = params.get("game_id");
        String gameKey = data.optString("game_key", null);
        if (gameId == null || !gameId.equals(data.optString("game_id", null)) || gameKey == null) {
            return configError(ERR_UNKNOWN_GAME, "unknown game: " + gameId);
        }
        StringBuilder beforeHash = new StringBuilder();
        for (String key : new TreeSet<>(params.keySet())) {
            beforeHash.append(params.get(key)).append('#');
        }
        beforeHash.append(gameKey);
        String expected = "FP " + gameId + ":" + md5(beforeHash.toString());
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return configError(ERR_BAD_SIGNATURE, "bad signature");
        }
        JSONObject config = data.optJSONObject("config");
        if (config == null) {
            config = new JSONObject();
        }
        return Reply.json(200, new JSONObject()
                .put("status", 1)
                .put("config_set", encryptAES(config.toString(), gameKey))
                .put("ts", System.currentTimeMillis()));
    }

    private static Reply configError(int code, String message) throws JSONException {
        return Reply.json(200, new JSONObject().put("status", 0).put("error", code).put("message", message));
    }

    /** GET /ts: the server time. */
    private Reply time(HttpExchange exchange, String path, String body) throws Exception {
        return Reply.json(200, new JSONObject().put("ts", System.currentTimeMillis()));
    }

    /** GET /cityjson: the caller's address wrapped in script text. */
    private Reply cityJson(HttpExchange exchange, String path, String body) throws Exception {
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        String json = new JSONObject().put("cip", ip).put("cid", "00").put("cname", "loopback").toString();
        return new Reply(200, "text/javascript; charset=utf-8", "var returnCitySN = " + json + ";");
    }

    /** POST /api/devices/{deviceId}: rates the device from memory_mb and cpu_cores. */
    private Reply device(HttpExchange exchange, String path, String body) throws Exception {
        String deviceId = path.substring("/api/devices/".length());
        long memoryMb;
        long cpuCores;
        try {
            JSONObject info = new JSONObject(body);
            memoryMb = Long.parseLong(info.getString("memory_mb").trim());
            String cores = info.optString("cpu_cores", "0").trim();
            cpuCores = cores.isEmpty() ? 0 : Long.parseLong(cores);
        } catch (JSONException | NumberFormatException e) {
            return Reply.json(400, new JSONObject().put("status", 0).put("error", "bad device info"));
        }
        String level = memoryMb >= 6144 && cpuCores >= 8 ? "high" : memoryMb >= 3072 ? "medium" : "low";
        return Reply.json(200, new JSONObject().put("status", 1).put("device_id", deviceId).put("level", level));
    }

    /**
     * POST /bi/log and /rum/log?tag=&timestamp=&num=&signature=: the BI and RUM collectors. The
     * signature is md5(tag + timestamp + key), with the key that the data file's "collectors"
     * give the tag under this path; the body holds num event lines, which are kept.
     */
    private Reply collector(HttpExchange exchange, String path, String body) throws Exception {
        Map<String, String> query = query(exchange);
        JSONObject keys = data.optJSONObject("collectors") == null ? null : data.optJSONObject("collectors").optJSONObject(path);
        String tag = query.get("tag");
        String key = keys == null || tag == null ? null : keys.optString(tag, null);
        if (key == null || !md5(tag + query.get("timestamp") + key).equals(query.get("signature"))) {
            return Reply.json(403, new JSONObject().put("status", 0).put("error", "bad signature"));
        }
        List<String> lines = new ArrayList<>();
        for (String line : body.split("\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        if (!String.valueOf(lines.size()).equals(query.get("num"))) {
            return Reply.json(400, new JSONObject().put("status", 0).put("error", "num does not match the lines"));
        }
        collectedLines.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).addAll(lines);
        return Reply.json(200, new JSONObject().put("status", 1));
    }

    /**
     * POST /client_api.php and /server_api.php: passport. The form params are signed as
     * ContextUtils.makeSignatureV3 does: "FP game_id:" and the Base64 HMAC-SHA256, under the game
     * key, of the params as key=value pairs sorted by key and joined by '&'. The "method" param
     * picks the passport method; it answers {"status":1,"data":{...}} or {"status":0,"error":code}.
     */
    private Reply passport(HttpExchange exchange, String path, String body) throws Exception {
        Map<String, String> params = parseForm(body);
        String gameKey = data.optString("game_key", "");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : new java.util.TreeMap<>(params).entrySet()) {
            query.append(query.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(gameKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = "FP " + params.get("game_id") + ":"
                + Base64.getEncoder().encodeToString(mac.doFinal(query.toString().getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return passportError(ERR_BAD_SIGNATURE);
        }
        PassportMethod method = passportMethods.get(params.get("method"));
        if (method == null) {
            return passportError(ERR_UNKNOWN_METHOD);
        }
        try {
            return Reply.json(200, new JSONObject().put("status", 1).put("data", method.handle(params)));
        } catch (PassportError e) {
            return passportError(e.code);
        }
    }

    /** POST /push/report: a push event (event, game_id, user_id form params), kept as it arrived. */
    private Reply pushReport(HttpExchange exchange, String path, String body) throws Exception {
        return Reply.json(200, new JSONObject().put("status", 1));
    }

    private static Reply passportError(int code) throws JSONException {
        return Reply.json(200, new JSONObject().put("status", 0).put("error", code));
    }

    /** Whether the payment server accepts the purchases it verifies; only a test sets it. */
    private volatile boolean paymentAccepted = false;

    public void setPaymentAccepted(boolean accepted) {
        paymentAccepted = accepted;
    }

    /**
     * POST /api/payment/googleiab: verifies a Play purchase (form params appid, uid, product_id,
     * signature, signed_data, amount, currency_code and the optional through_cargo, appservid).
     * Answers unpaid (status 0) unless a test set it accepting; then status 1 and the order's
     * "data": orderId, real_amount, real_currency, virtual_currency.
     */
    private Reply paymentVerify(HttpExchange exchange, String path, String body) throws Exception {
        Map<String, String> params = parseForm(body);
        if (!paymentAccepted) {
            return Reply.json(200, new JSONObject().put("status", 0).put("error", "purchase not paid"));
        }
        JSONObject purchase = new JSONObject(params.get("signed_data"));
        return Reply.json(200, new JSONObject().put("status", 1).put("data", new JSONObject()
                .put("orderId", purchase.optString("orderId"))
                .put("real_amount", params.get("amount"))
                .put("real_currency", params.get("currency_code"))
                .put("virtual_currency", "0")));
    }

    /**
     * GET /r/embed/sdk_token?collector=: where a survey page ends once answered. An open collector
     * of the data file's "surveys" gets a respondent token and the API key; a closed one 410, an
     * unknown one 404.
     */
    private Reply surveyToken(HttpExchange exchange, String path, String body) throws Exception {
        String collector = query(exchange).get("collector");
        JSONObject surveys = data.optJSONObject("surveys");
        String state = surveys == null || collector == null ? null : surveys.optString(collector, null);
        if (state == null) {
            return Reply.json(404, new JSONObject().put("error", "no such collector"));
        }
        if (!"open".equals(state)) {
            return Reply.json(410, new JSONObject().put("error", "collector closed"));
        }
        String token = "rt-" + collector + "-" + respondentTokens.size();
        respondentTokens.put(token, collector);
        return Reply.json(200, new JSONObject().put("respondent_token", token).put("mashery_api_key", md5(token)));
    }

    /** GET /v3/sdk/respondent?respondent_token=&api_key=: the response of a token handed out. */
    private Reply surveyRespondent(HttpExchange exchange, String path, String body) throws Exception {
        Map<String, String> params = query(exchange);
        String token = params.get("respondent_token");
        String collector = token == null ? null : respondentTokens.get(token);
        if (collector == null || !md5(token).equals(params.get("api_key"))) {
            return Reply.json(404, new JSONObject().put("error", "no such respondent"));
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject()
                .put("collector", collector).put("respondent_token", token).put("status", "completed")));
    }

    /**
     * Passport social_to_fpid: the player ids of the comma-separated social_ids, from the data
     * file's "social_fpids" by social_type and social id; ids without a player are left out.
     */
    private JSONObject socialToFpid(Map<String, String> params) {
        JSONObject byType = data.optJSONObject("social_fpids");
        JSONObject known = byType == null ? null : byType.optJSONObject(params.get("social_type"));
        JSONObject found = new JSONObject();
        try {
            for (String sid : params.getOrDefault("social_ids", "").split(",")) {
                if (known != null && known.has(sid)) {
                    found.put(sid, known.getString(sid));
                }
            }
            return new JSONObject().put("social_ids", found);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- passport accounts, kept in memory ----

    // Passport error codes (the SDK's texts are fp__error_<code>)
    private static final int ERR_INVALID_EMAIL = 1111;
    private static final int ERR_WRONG_PASSWORD = 1112;
    private static final int ERR_EMAIL_REGISTERED = 1113;
    private static final int ERR_ACCOUNT_NOT_FOUND = 1114;
    private static final int ERR_ALREADY_BOUND = 1115;
    private static final int ERR_PASSWORD_TOO_SHORT = 1117;
    private static final int ERR_BOUND_TO_ANOTHER = 1125;
    private static final int ERR_MISSING_PARAMS = 1129;
    private static final int ERR_GUEST = 1131;
    private static final int ERR_SESSION_EXPIRED = 1150;

    /** A passport account: its player id, session key, email and password, and bound types. */
    private static class Account {
        final String fpid;
        final long createdTs = System.currentTimeMillis();
        final String sessionKey;
        final List<String> bound = new ArrayList<>();
        String email;
        String password;
        String snsName;

        Account(String fpid) {
            this.fpid = fpid;
            sessionKey = md5(fpid + createdTs);
        }
    }

    /** The accounts under "fpid:", "guid:", "email:" and "{social type}:" with their id. */
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private int accountCount;

    /** The account under the key, made and kept under it and its fpid if there is none. */
    private synchronized Account accountFor(String key) {
        Account account = accounts.get(key);
        if (account == null) {
            account = new Account(String.valueOf(300001 + accountCount++));
            accounts.put("fpid:" + account.fpid, account);
            accounts.put(key, account);
        }
        return account;
    }

    /** The data of a sign-in or bind of the account as the given type. */
    private static JSONObject signedIn(Account account, String type, boolean isNew) {
        try {
            return new JSONObject().put("fpid", account.fpid).put("session_key", account.sessionKey)
                    .put("account_type", type).put("email", account.email).put("sns_name", account.snsName)
                    .put("created_ts", account.createdTs).put("bound", new JSONArray(account.bound)).put("is_new", isNew);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String param(Map<String, String> params, String name) throws PassportError {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new PassportError(ERR_MISSING_PARAMS, "missing " + name);
        }
        return value;
    }

    private static String email(Map<String, String> params) throws PassportError {
        String email = param(params, "email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new PassportError(ERR_INVALID_EMAIL, "invalid email");
        }
        return email;
    }

    private static String newPassword(Map<String, String> params, String name) throws PassportError {
        String password = param(params, name);
        if (password.length() < 6) {
            throw new PassportError(ERR_PASSWORD_TOO_SHORT, "password too short");
        }
        return password;
    }

    /** The account of the request's fpid, whose session_key must be the account's. */
    private Account session(Map<String, String> params) throws PassportError {
        Account account = accounts.get("fpid:" + param(params, "fpid"));
        if (account == null) {
            throw new PassportError(ERR_ACCOUNT_NOT_FOUND, "no such account");
        }
        if (!account.sessionKey.equals(params.get("session_key"))) {
            throw new PassportError(ERR_SESSION_EXPIRED, "session expired");
        }
        return account;
    }

    /** Passport express_signin: the guest account of the device's guid, made at its first sign-in. */
    private JSONObject expressSignin(Map<String, String> params) throws PassportError {
        String key = "guid:" + param(params, "guid");
        boolean isNew = !accounts.containsKey(key);
        return signedIn(accountFor(key), "express", isNew);
    }

    /** Passport signin: an email account with its password. */
    private JSONObject emailSignin(Map<String, String> params) throws PassportError {
        Account account = accounts.get("email:" + email(params));
        if (account == null) {
            throw new PassportError(ERR_ACCOUNT_NOT_FOUND, "no such account");
        }
        if (!account.password.equals(params.get("password"))) {
            throw new PassportError(ERR_WRONG_PASSWORD, "wrong password");
        }
        return signedIn(account, "email", false);
    }

    /** Passport signup: a new email account, signed in. */
    private synchronized JSONObject signup(Map<String, String> params) throws PassportError {
        String email = email(params);
        String password = newPassword(params, "password");
        if (accounts.containsKey("email:" + email)) {
            throw new PassportError(ERR_EMAIL_REGISTERED, "email registered");
        }
        Account account = accountFor("email:" + email);
        account.email = email;
        account.password = password;
        account.bound.add("email");
        return signedIn(account, "email", true);
    }

    /** Passport social_signin: the account of a social_type's social_id, made at its first sign-in. */
    private synchronized JSONObject socialSignin(Map<String, String> params) throws PassportError {
        String type = param(params, "social_type");
        String key = type + ":" + param(params, "social_id");
        boolean isNew = !accounts.containsKey(key);
        Account account = accountFor(key);
        if (isNew) {
            account.snsName = params.get("social_name");
            account.bound.add(type);
        }
        return signedIn(account, type, isNew);
    }

    /**
     * Passport bind: binds to the signed-in account the "type" email (email, password) or a
     * social type (social_id, social_name), unless the account has that type or the email or
     * social id has another account.
     */
    private synchronized JSONObject bind(Map<String, String> params) throws PassportError {
        Account account = session(params);
        String type = param(params, "type");
        String key = type.equals("email") ? "email:" + email(params) : type + ":" + param(params, "social_id");
        String password = type.equals("email") ? newPassword(params, "password") : null;
        if (account.bound.contains(type)) {
            throw new PassportError(ERR_ALREADY_BOUND, "already bound");
        }
        if (accounts.containsKey(key)) {
            throw type.equals("email") ? new PassportError(ERR_EMAIL_REGISTERED, "email registered")
                    : new PassportError(ERR_BOUND_TO_ANOTHER, "bound to another account");
        }
        accounts.put(key, account);
        account.bound.add(type);
        if (type.equals("email")) {
            account.email = params.get("email");
            account.password = password;
        } else {
            account.snsName = params.get("social_name");
        }
        return signedIn(account, type, false);
    }

    /** Passport change_password: the signed-in email account's old_password to new_password. */
    private JSONObject changePassword(Map<String, String> params) throws PassportError {
        Account account = session(params);
        if (account.email == null) {
            throw new PassportError(ERR_GUEST, "no email bound");
        }
        if (!account.password.equals(params.get("old_password"))) {
            throw new PassportError(ERR_WRONG_PASSWORD, "wrong password");
        }
        account.password = newPassword(params, "new_password");
        return emailData(account.email);
    }

    /** Passport reset_password: a reset link for a registered email (not sent here). */
    private JSONObject resetPassword(Map<String, String> params) throws PassportError {
        String email = email(params);
        if (!accounts.containsKey("email:" + email)) {
            throw new PassportError(ERR_ACCOUNT_NOT_FOUND, "no such account");
        }
        return emailData(email);
    }

    private static JSONObject emailData(String email) {
        try {
            return new JSONObject().put("email", email);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * GET /api/payment/thirdparty/gateways?appid=&uid=&api_version=[&country_code=]: the web
     * payment gateways, the data file's "thirdparty" array, as {"status":1,"data":{"channels":[...]}}.
     */
    private Reply gateways(HttpExchange exchange, String path, String body) throws Exception {
        return Reply.json(200, new JSONObject().put("status", 1).put("data", new JSONObject()
                .put("channels", data.optJSONArray("thirdparty") == null ? new JSONArray() : data.getJSONArray("thirdparty"))));
    }

    /**
     * GET /api/payment/thirdparty/checkout/{gateway}?appid=&uid=&channel=&through_cargo=[&package_id=
     * &product_id=&dsp=]: a gateway's checkout page, showing the order. It takes no payment.
     */
    private Reply checkout(HttpExchange exchange, String path, String body) throws Exception {
        Map<String, String> query = query(exchange);
        StringBuilder page = new StringBuilder("<html><body><h1>Checkout: ")
                .append(path.substring("/api/payment/thirdparty/checkout/".length())).append("</h1><ul>");
        for (Map.Entry<String, String> entry : new java.util.TreeMap<>(query).entrySet()) {
            page.append("<li>").append(entry.getKey()).append(": ")
                    .append(entry.getValue().replace("&", "&amp;").replace("<", "&lt;")).append("</li>");
        }
        return new Reply(200, "text/html; charset=utf-8", page.append("</ul><p>No payment is taken here.</p></body></html>").toString());
    }

    /**
     * POST /api/payment/amazon: verifies an Amazon receipt (form params appid, uid, product_id,
     * receipt_id, amazon_user_id and the optional through_cargo, appservid). Answers unpaid
     * (status 0) unless a test set it accepting; then status 1 and the order's "data": orderId.
     */
    private Reply amazonVerify(HttpExchange exchange, String path, String body) throws Exception {
        if (!paymentAccepted) {
            return Reply.json(200, new JSONObject().put("status", 0).put("error", "purchase not paid"));
        }
        return Reply.json(200, new JSONObject().put("status", 1).put("data", new JSONObject()
                .put("orderId", parseForm(body).get("receipt_id"))));
    }

    // ---- helpers ----

    private static Map<String, String> query(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return parseForm(query == null ? "" : query);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Lowercase hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5Bytes(text)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] md5Bytes(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/ECB/PKCS5Padding with the MD5 digest of the key as AES key; standard Base64 output. */
    public static String encryptAES(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5Bytes(key), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StandInServer dataFile [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        StandInServer server = start(port, new File(args[0]));
        System.out.println(server.getBaseUrl());
    }
}
