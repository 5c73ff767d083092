/*
 * Stand-in for the game's servers, for this machine only: the update server, the resource CDN, the game's
 * order server and the publisher's SDK endpoints. One small HTTP server on 127.0.0.1:30009 (the port the
 * SDK params and ThirdPay's order URL name; the host login.example is pointed at 127.0.0.1 by a hosts file
 * handed to the JVM). Started by the start command and by the tests: GameServers.start(dataDir).
 *
 * Files, from the data folder that the start and the tests lay out (404 when absent):
 *   GET /update/check_apk?...  -> <dataDir>/check_apk.xml      GET /update/check_res?... -> <dataDir>/check_res.xml
 *   GET /update/<p>, /cdn/<p>  -> <dataDir>/<p>, with "Range: bytes=a-b" answered 206 for resumed downloads
 *   GET /sdk/page?title=T      -> a small HTML page headed T (the notice, agreement and share pages point here)
 * Game order:
 *   POST /info/order_id/dragonxjp/xjp (userID, productID, money, roleID, goodsId, serverID, unionID)
 *     -> {"state":"1","data":{"orderID":"<unionID>-<serverID>-<roleID>-<n>","extension":<productID, else goodsId>}}
 *        {"state":"0","msg":..} when userID, roleID or a positive money is missing
 * Publisher endpoints, /sdk/<key of sdk_params.properties>; params from the query and the form body:
 *   getLoginTypeUrl     -> {"state":1,"data":{"type","errorMsg","bind_msg","agreementName1","agreementUrl1",
 *                          "agreementName2","agreementUrl2","isPolicyUpdate","showFAQ","showDeskOrAl","showManualService"}}
 *   getFirstNoticeUrl   -> {"state":1,"data":{"extension":{"urls":[page for the appID]}}}
 *   getSecondNoticeUrl  -> {"state":1,"data":{"extension":{"urls":[page welcoming roleName on serverID]}}}
 *   loginVerifyUrl      -> the login JSON (U8SDK posts it as the form field extension; a raw JSON body or plain
 *                          params do too) names the account: loginType (else 1 when playerId is given, else 9
 *                          guest) and openID / playerId / deviceID, name from openName / userNick / name.
 *                          {"state":1,"data":{"userID":<int from the account, or the one it was bound to>,
 *                          "token":md5(userID+":"+secret),"sdkUserID":<openID>,"sdkUsername":<name>,
 *                          "extension":"<loginType>"}}; {"state":0,"msg":..} with no account id.
 *   bindAccountUrl      -> {"state":1} binds targetUserType/targetOpenID to originalUserID when originalUserToken is
 *                          that user's token; 15 when that account already belongs to a user; 0 otherwise.
 *   getSharedInfoUrl    -> {"state":1,"data":{likeImg,shareImg,likeDesc,shareDesc,inviteDesc,likeFBUrl,shareStoreUrl,
 *                          inviteContent,inviteImg,inviteCount (friends invited by roleID so far),invite5..invite100,
 *                          inviteArray,inviteEnable,inviteDisableMsg,likeUseAble,shareUseAble,fb_share_kk_*}};
 *                          {"state":0} without roleID.
 *   likePostUrl, sharePostUrl, invitePostUrl -> {"state":1,"data":{"type","receiptId","inviteCount"}} (0 without roleID)
 *   notifyServerUrl_google -> {"state":5} when every purchase of purchaseJsonData is purchased (purchaseState 0) with
 *                          an order id (developerPayload) and a token, and the order's product when the order is
 *                          known; {"state":0} for no purchase (kept for later); {"state":2} refused (consumed).
 *   paypal_callBackUrl  -> {"state":1} when payment is a confirmation whose response.state is "approved" and
 *                          orderID is given; else {"state":2}.
 *   stripe_charge_url   -> {"state":1} for a tokenID and an orderID; else {"state":0}.
 *   AdyenSessionURL     -> raw body orderID,price,currency,token,sign,shopperLocale,countryCode: {"state":1,
 *                          "data":base64 of the session JSON} when sign = md5(orderID+price+currency+token+orderID);
 *                          else {"state":0,"data":<message>}.
 *   AdyenCallBackURL    -> {"state":"1"} when sign = md5(orderID+payload+orderID) and a payload is given; else "0".
 *   mycard_authCodeUrl  -> {"state":1,"ReturnMsg":..,"data":{"ReturnCode":1,"AuthCode":..,"FacTradeSeq":..}};
 *                          ReturnCode 0 and the reason in ReturnMsg without Code_FacTradeSeq or a positive Code_Amount.
 *   mycard_callBackUrl  -> DATA JSON: {"state":1} when ReturnCode is "1" and each FacTradeSeq got an AuthCode here.
 *   mol_orderUrl        -> {"state":1,"data":{"orderID","paymentUrl":page of the MOL payment for the amount}};
 *                          {"state":0} without orderID.
 *   allInOneConfigUrl   -> {"state":1,"data":{"appsflyer_open":<setting>}}
 *
 * Settings (set(key, value); start() puts back these defaults, empties requests() and forgets accounts, binds,
 * orders, auth codes and invites):
 *   type "1&3&4&5" login types offered      showDeskOrAl "2" ("1" Zendesk, else ELva)
 *   showFAQ "1", showManualService "1"      isPolicyUpdate "1" ("" shows the agreement again on each launch)
 *   errorMsg, bind_msg                      texts of the login-failure and bind dialogs
 *   notice "1" (one page per notice; "0" none)          inviteEnable "true"
 *   appsflyer_open "1"                      loginVerify "ok" ("fail": every login answers state 0)
 *   payVerify "ok" ("fail": every pay verification answers its refusal state)
 *   loginUpdateUrl "" (set: the login answer asks for an app update: extension = that URL, sdkUsername =
 *   loginUpdateMsg "A new version is out", sdkUserID = loginUpdateForce "false")
 *   ranges "on" ("off": a Range header is ignored and the whole file answered 200)
 *   cut "" (a file name: its next answer breaks off halfway, the connection closed)
 *   maintenance "" (set: every publisher endpoint but /sdk/page answers 200 with an HTML page of that text)
 */
package standin.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class GameServers {
    public static final int PORT = 30009;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    private static final String SECRET = "standin-secret";
    private static GameServers running;

    private final HttpServer server;
    private volatile File dataDir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, Integer> accounts = new HashMap<>();      // "type:openID" -> userID (logins and binds)
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Map<String, String> authCodes = new HashMap<>();      // MyCard trade seq -> auth code
    private final Map<String, Integer> invites = new HashMap<>();       // roleID -> friends invited
    private int orderCount;

    public static synchronized GameServers start(File dataDir) {
        if (running == null) {
            try {
                running = new GameServers(bind());
            } catch (IOException e) {
                throw new java.io.UncheckedIOException("port " + PORT + " is taken", e);
            }
        }
        running.dataDir = dataDir;
        running.reset();
        return running;
    }

    /** Another run on this machine may hold the port for a while: wait for it, up to three minutes. */
    private static HttpServer bind() throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
            } catch (BindException e) {
                if (i == 180) throw e;
                try { Thread.sleep(1000); } catch (InterruptedException ie) { throw e; }
            }
        }
    }

    private GameServers(HttpServer server) {
        this.server = server;
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "GameServers");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        synchronized (GameServers.class) {
            server.stop(0);
            if (running == this) running = null;
        }
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public synchronized void set(String key, String value) {
        settings.put(key, value);
    }

    private synchronized String setting(String key) {
        return settings.get(key);
    }

    private synchronized void reset() {
        requests.clear();
        settings.clear();
        accounts.clear();
        orders.clear();
        authCodes.clear();
        invites.clear();
        settings.put("type", "1&3&4&5");
        settings.put("showDeskOrAl", "2");
        settings.put("showFAQ", "1");
        settings.put("showManualService", "1");
        settings.put("isPolicyUpdate", "1");
        settings.put("errorMsg", "Login failed. Tap Confirm to log in with a guest account");
        settings.put("bind_msg", "Bind your account to keep your progress");
        settings.put("notice", "1");
        settings.put("inviteEnable", "true");
        settings.put("appsflyer_open", "1");
        settings.put("loginVerify", "ok");
        settings.put("payVerify", "ok");
        settings.put("loginUpdateUrl", "");
        settings.put("loginUpdateMsg", "A new version is out");
        settings.put("loginUpdateForce", "false");
        settings.put("ranges", "on");
        settings.put("cut", "");
        settings.put("maintenance", "");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : " " + body));
            if (path.equals("/update/check_apk")) {
                sendFile(ex, "check_apk.xml");
            } else if (path.equals("/update/check_res")) {
                sendFile(ex, "check_res.xml");
            } else if (path.startsWith("/update/") || path.startsWith("/cdn/")) {
                sendFile(ex, path.substring(path.indexOf('/', 1) + 1));
            } else if (path.equals("/info/order_id/dragonxjp/xjp")) {
                sendJson(ex, order(params(query, body, true)));
            } else if (path.equals("/sdk/page")) {
                String title = params(query, body, true).getOrDefault("title", "");
                title = title.replace("&", "&amp;").replace("<", "&lt;");
                send(ex, 200, "text/html; charset=utf-8",
                        ("<html><body><h2>" + title + "</h2></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/sdk/") && !empty(setting("maintenance"))) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h2>" + setting("maintenance").replace("<", "&lt;")
                        + "</h2></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/sdk/")) {
                String key = path.substring(5);
                // Adyen posts a raw k=v body that is not URL-encoded; it keeps its '+' and '='
                Map<String, String> p = params(query, body, !key.startsWith("Adyen"));
                JsonObject answer = sdk(key, p, body);
                if (answer == null) send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                else sendJson(ex, answer);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject order(Map<String, String> p) {
        String userID = p.get("userID"), roleID = p.get("roleID");
        int money = toInt(p.get("money"));
        if (empty(userID) || empty(roleID) || money <= 0) {
            return state("0", "msg", "userID, roleID and a positive money are needed");
        }
        String orderID = p.getOrDefault("unionID", "") + "-" + p.getOrDefault("serverID", "") + "-" + roleID
                + "-" + (++orderCount);
        String product = empty(p.get("productID")) || "null".equals(p.get("productID")) ? p.get("goodsId") : p.get("productID");
        p.put("extension", product == null ? "" : product);
        orders.put(orderID, p);
        JsonObject data = new JsonObject();
        data.addProperty("orderID", orderID);
        data.addProperty("extension", p.get("extension"));
        return withData("1", data);
    }

    private synchronized JsonObject sdk(String key, Map<String, String> p, String body) throws Exception {
        boolean payOk = "ok".equals(setting("payVerify"));
        JsonObject data = new JsonObject();
        switch (key) {
            case "getLoginTypeUrl":
                data.addProperty("type", setting("type"));
                for (String k : new String[]{"errorMsg", "bind_msg", "isPolicyUpdate", "showFAQ", "showDeskOrAl", "showManualService"}) {
                    data.addProperty(k, setting(k));
                }
                data.addProperty("agreementName1", "Privacy Policy");
                data.addProperty("agreementUrl1", page("Privacy Policy of app " + p.get("appVersion")));
                data.addProperty("agreementName2", "Terms of Service");
                data.addProperty("agreementUrl2", page("Terms of Service of app " + p.get("appVersion")));
                return withData(1, data);
            case "getFirstNoticeUrl":
                return notice(page("News for app " + p.get("appID") + ", channel " + p.get("channelID")));
            case "getSecondNoticeUrl":
                return notice(page("Welcome back " + p.get("roleName") + " (level " + p.get("roleLevel")
                        + ") on server " + p.get("serverID")));
            case "loginVerifyUrl":
                return login(p, body);
            case "bindAccountUrl": {
                String user = p.getOrDefault("originalUserID", "");
                String target = p.get("targetUserType") + ":" + p.get("targetOpenID");
                if (!md5(user + ":" + SECRET).equals(p.get("originalUserToken")) || empty(p.get("targetOpenID"))
                        || !java.util.Arrays.asList("1", "3", "4", "5").contains(p.get("targetUserType"))) {
                    return state(0, "msg", "bind refused");
                }
                if (accounts.containsKey(target)) return state(15, "msg", "this account is already bound");
                accounts.put(target, toInt(user));
                data.addProperty("userID", toInt(user));
                data.addProperty("loginType", toInt(p.get("targetUserType")));
                return withData(1, data);
            }
            case "getSharedInfoUrl": {
                String role = p.get("roleID");
                if (empty(role)) return state(0, "msg", "roleID is needed");
                data.addProperty("likeImg", BASE + "/cdn/share/like.png");
                data.addProperty("shareImg", BASE + "/cdn/share/share.png");
                data.addProperty("inviteImg", BASE + "/cdn/share/invite.png");
                data.addProperty("likeDesc", "Like our page: a gift for " + role);
                data.addProperty("shareDesc", "Share the game: a gift for " + role);
                data.addProperty("inviteDesc", "Invite friends: gifts at 5, 10, 30, 50 and 100 friends");
                data.addProperty("likeFBUrl", page("Our page"));
                data.addProperty("shareStoreUrl", page("The game in the store"));
                data.addProperty("inviteContent", "Join me on server " + p.get("serverID") + "!");
                data.addProperty("inviteCount", invites.getOrDefault(role, 0));
                for (int n : new int[]{5, 10, 30, 50, 100}) data.addProperty("invite" + n, "Invite " + n + " friends");
                data.addProperty("inviteArray", "5,10,30,50,100");
                data.addProperty("inviteEnable", Boolean.parseBoolean(setting("inviteEnable")));
                data.addProperty("inviteDisableMsg", "Invitations are closed for now");
                data.addProperty("likeUseAble", true);
                data.addProperty("shareUseAble", true);
                data.addProperty("fb_share_kk_title", "Come and play");
                data.addProperty("fb_share_kk_desc", "Role " + role + " on server " + p.get("serverID"));
                data.addProperty("fb_share_kk_img", BASE + "/cdn/share/share.png");
                data.addProperty("fb_share_kk_link", "roleID=" + role + "&serverID=" + p.get("serverID"));
                return withData(1, data);
            }
            case "likePostUrl":
            case "sharePostUrl":
            case "invitePostUrl": {
                String role = p.get("roleID");
                if (empty(role)) return state(0, "msg", "roleID is needed");
                if (key.equals("invitePostUrl") && !empty(p.get("receiptId"))) {
                    invites.put(role, invites.getOrDefault(role, 0) + p.get("receiptId").split(",").length);
                }
                data.addProperty("type", p.get("type"));
                data.addProperty("receiptId", p.get("receiptId"));
                data.addProperty("inviteCount", invites.getOrDefault(role, 0));
                return withData(1, data);
            }
            case "notifyServerUrl_google": {
                JsonArray purchases = parse(p.get("purchaseJsonData")) instanceof JsonArray
                        ? (JsonArray) parse(p.get("purchaseJsonData")) : new JsonArray();
                if (purchases.size() == 0) return state(0, "msg", "no purchase");
                for (JsonElement e : purchases) {
                    JsonObject o = e.getAsJsonObject();
                    Map<String, String> order = orders.get(str(o, "developerPayload"));
                    if (!payOk || toInt(str(o, "purchaseState")) != 0 || empty(str(o, "developerPayload"))
                            || empty(str(o, "purchaseToken"))
                            || (order != null && !order.get("extension").equals(str(o, "productId")))) {
                        return state(2, "msg", "purchase refused: " + str(o, "orderId"));
                    }
                }
                return state(5, "msg", purchases.size() + " purchase(s) verified");
            }
            case "paypal_callBackUrl": {
                JsonElement payment = parse(p.get("payment"));
                JsonObject response = payment instanceof JsonObject && ((JsonObject) payment).get("response") instanceof JsonObject
                        ? ((JsonObject) payment).getAsJsonObject("response") : new JsonObject();
                boolean ok = payOk && !empty(p.get("orderID")) && "approved".equals(str(response, "state"));
                return state(ok ? 1 : 2, "msg", ok ? "payment " + str(response, "id") + " verified" : "payment not approved");
            }
            case "stripe_charge_url": {
                boolean ok = payOk && !empty(p.get("tokenID")) && !empty(p.get("orderID"));
                return state(ok ? 1 : 0, "msg", ok ? "charged " + p.get("orderID") + " with " + p.get("tokenID") : "charge refused");
            }
            case "AdyenSessionURL": {
                String orderID = p.getOrDefault("orderID", "");
                String sign = md5(orderID + p.get("price") + p.get("currency") + p.get("token") + orderID);
                if (!payOk || !sign.equalsIgnoreCase(p.getOrDefault("sign", ""))) {
                    return state(0, "data", "The payment session was refused for order " + orderID);
                }
                JsonObject session = new JsonObject();
                session.addProperty("orderID", orderID);
                session.addProperty("amount", toInt(p.get("price")));
                session.addProperty("currency", p.get("currency"));
                session.addProperty("shopperLocale", p.get("shopperLocale"));
                session.addProperty("countryCode", p.get("countryCode"));
                session.addProperty("sdkToken", p.get("token"));
                return state(1, "data", Base64.getEncoder().encodeToString(session.toString().getBytes(StandardCharsets.UTF_8)));
            }
            case "AdyenCallBackURL": {
                String orderID = p.getOrDefault("orderID", "");
                boolean ok = payOk && !empty(p.get("payload"))
                        && md5(orderID + p.get("payload") + orderID).equalsIgnoreCase(p.getOrDefault("sign", ""));
                return state(ok ? "1" : "0", "msg", ok ? "payment of " + orderID + " recorded" : "refused");
            }
            case "mycard_authCodeUrl": {
                String seq = p.get("Code_FacTradeSeq");
                double amount;
                try { amount = Double.parseDouble(p.getOrDefault("Code_Amount", "")); } catch (NumberFormatException e) { amount = 0; }
                JsonObject answer = new JsonObject();
                answer.addProperty("state", 1);
                if (empty(seq) || amount <= 0 || empty(p.get("Code_FacServiceId"))) {
                    answer.addProperty("ReturnMsg", "Code_FacServiceId, Code_FacTradeSeq and a positive Code_Amount are needed");
                    data.addProperty("ReturnCode", 0);
                } else {
                    String code = "AC" + md5(seq + ":" + amount + ":" + p.get("Code_Currency"));
                    authCodes.put(seq, code);
                    answer.addProperty("ReturnMsg", "ok");
                    data.addProperty("ReturnCode", 1);
                    data.addProperty("AuthCode", code);
                    data.addProperty("FacTradeSeq", seq);
                }
                answer.add("data", data);
                return answer;
            }
            case "mycard_callBackUrl": {
                JsonElement d = parse(p.get("DATA"));
                boolean ok = payOk && d instanceof JsonObject && "1".equals(str((JsonObject) d, "ReturnCode"))
                        && ((JsonObject) d).get("FacTradeSeq") instanceof JsonArray
                        && ((JsonObject) d).getAsJsonArray("FacTradeSeq").size() > 0;
                if (ok) {
                    for (JsonElement seq : ((JsonObject) d).getAsJsonArray("FacTradeSeq")) {
                        ok &= authCodes.containsKey(seq.getAsString());
                    }
                }
                return state(ok ? 1 : 0, "msg", ok ? "trade verified" : "trade not verified");
            }
            case "mol_orderUrl": {
                String orderID = p.get("orderID");
                if (empty(orderID)) return state(0, "msg", "orderID is needed");
                data.addProperty("orderID", orderID);
                data.addProperty("paymentUrl", page("MOL payment of order " + orderID + ": " + p.get("price")
                        + " " + p.getOrDefault("currency", "")));
                return withData(1, data);
            }
            case "allInOneConfigUrl":
                data.addProperty("appsflyer_open", setting("appsflyer_open"));
                return withData(1, data);
            default:
                return null;
        }
    }

    private JsonObject login(Map<String, String> p, String body) {
        Map<String, String> login = new HashMap<>(p);
        JsonElement raw = parse(body);
        if (raw instanceof JsonObject) flatten((JsonObject) raw, login);
        for (String v : p.values()) {
            JsonElement e = parse(v);
            if (e instanceof JsonObject) flatten((JsonObject) e, login);
        }
        String openID = first(login, "openID", "playerId", "deviceID");
        int type = toInt(login.get("loginType"));
        if (type == 0) type = login.containsKey("playerId") ? 1 : 9;
        if (empty(openID) || !"ok".equals(setting("loginVerify"))) {
            return state(0, "msg", "login verification failed");
        }
        String account = type + ":" + openID;
        Integer userID = accounts.get(account);
        if (userID == null) {
            userID = 10000000 + (int) (Long.parseLong(md5(account).substring(0, 8), 16) % 90000000);
            accounts.put(account, userID);
        }
        String name = first(login, "openName", "userNick", "name");
        JsonObject data = new JsonObject();
        data.addProperty("userID", userID);
        data.addProperty("token", md5(userID + ":" + SECRET));
        data.addProperty("sdkUserID", openID);
        data.addProperty("sdkUsername", empty(name) ? "guest " + openID.substring(0, Math.min(6, openID.length())) : name);
        data.addProperty("extension", String.valueOf(type));
        if (!empty(setting("loginUpdateUrl"))) {
            data.addProperty("extension", setting("loginUpdateUrl"));
            data.addProperty("sdkUsername", setting("loginUpdateMsg"));
            data.addProperty("sdkUserID", setting("loginUpdateForce"));
        }
        return withData(1, data);
    }

    private JsonObject notice(String url) {
        JsonArray urls = new JsonArray();
        if ("1".equals(setting("notice"))) urls.add(url);
        JsonObject extension = new JsonObject();
        extension.add("urls", urls);
        JsonObject data = new JsonObject();
        data.add("extension", extension);
        return withData(1, data);
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        File f = new File(dataDir, name).getCanonicalFile();
        if (!f.getPath().startsWith(dataDir.getCanonicalPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        long len = f.length(), from = 0, to = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int code = 200;
        if (range != null && range.startsWith("bytes=") && "on".equals(setting("ranges"))) {
            String[] r = range.substring(6).split("-", -1);
            from = Long.parseLong(r[0].trim());
            if (r.length > 1 && !r[1].trim().isEmpty()) to = Math.min(to, Long.parseLong(r[1].trim()));
            if (from >= len) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        byte[] bytes = new byte[(int) (to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(from);
            in.readFully(bytes);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (name.equals(setting("cut"))) {
            set("cut", "");
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes, 0, bytes.length / 2);
            ex.getResponseBody().flush();
            ex.close(); // short of its length: the connection is closed
            return;
        }
        send(ex, code, name.endsWith(".xml") ? "text/xml; charset=utf-8" : "application/octet-stream", bytes);
    }

    private static void sendJson(HttpExchange ex, JsonObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> params(String query, String body, boolean decode) {
        Map<String, String> p = new LinkedHashMap<>();
        String trimmed = body.trim();
        for (String part : new String[]{query, trimmed.startsWith("{") || trimmed.startsWith("[") ? null : body}) {
            if (part == null || part.isEmpty()) continue;
            for (String pair : part.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
                p.put(decode ? URLDecoder.decode(k, StandardCharsets.UTF_8) : k, decode ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
            }
        }
        return p;
    }

    private static void flatten(JsonObject o, Map<String, String> into) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive()) into.put(e.getKey(), e.getValue().getAsString());
        }
    }

    private static JsonElement parse(String s) {
        if (s == null || !(s.trim().startsWith("{") || s.trim().startsWith("["))) return null;
        try {
            return JsonParser.parseString(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String page(String title) {
        return BASE + "/sdk/page?title=" + java.net.URLEncoder.encode(title, StandardCharsets.UTF_8);
    }

    private static JsonObject state(Object state, String key, String value) {
        JsonObject o = new JsonObject();
        if (state instanceof Number) o.addProperty("state", (Number) state);
        else o.addProperty("state", String.valueOf(state));
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject withData(Object state, JsonObject data) {
        JsonObject o = state(state, "msg", "ok");
        o.add("data", data);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static String first(Map<String, String> m, String... keys) {
        for (String k : keys) if (!empty(m.get(k))) return m.get(k);
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
