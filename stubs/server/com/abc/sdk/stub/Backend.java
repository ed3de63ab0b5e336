/* Part of the stand-in for the SDK's own sign-in and billing backend (see BackendStub): the in-memory
 * state (accounts, verify codes, bound phones, real-name records, orders) and the answer to each
 * ApiAction. Every answer carries "Result" {a code, b message}; a = 0 is success. */
package com.abc.sdk.stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.abc.sdk.stub.Json.block;
import static com.abc.sdk.stub.Json.num;
import static com.abc.sdk.stub.Json.obj;
import static com.abc.sdk.stub.Json.str;

final class Backend {

    // ------------------------------------------------------------------ result codes
    static final int OK = 0;
    static final int E_INTERNAL = -1;
    static final int E_BAD_REQUEST = 1001;
    static final int E_UNKNOWN_ACTION = 1002;
    static final int E_NO_ACCOUNT = 2001;
    static final int E_WRONG_PASSWORD = 2002;
    static final int E_ACCOUNT_EXISTS = 2003;
    static final int E_NOT_LOGGED_IN = 2004;
    static final int E_BAD_INPUT = 2005;
    static final int E_WRONG_CODE = 3001;
    static final int E_CODE_EXPIRED = 3002;
    static final int E_PHONE_TAKEN = 3003;
    static final int E_PHONE_NOT_BOUND = 3004;
    static final int E_REAL_NAME = 4001;
    static final int E_ACTIVATION = 4002;
    static final int E_NO_ORDER = 5001;

    static final long CODE_VALID_MS = 10 * 60 * 1000L;
    static final int MAX_RECORDS = 500;
    /** The WeChat app id and secret handed out at start (GameLoginResp "ak"), which the WeChat sign-in
     * endpoint checks. */
    static final String WX_APP_ID = "wx0000000000000000";
    static final String WX_SECRET = "stub-secret";

    /** The ids of ApiUrls.ApiAction, by number (copied, so that the stand-in needs no SDK class). */
    static final Map<Integer, String> ACTIONS = new HashMap<>();

    static {
        String[] names = {"1:GAME_LOGIN", "2:GET_GENERATED_ACCOUNT", "3:USER_LOGIN", "4:USER_REGISTER",
                "5:ONE_KEY_GAME", "6:GET_VERIFY_CODE", "7:MODIFY_PASSWORD", "8:BIND_UNBIND_PHONE",
                "9:GET_MORE_GAME", "10:MORE_GAME_DETAIL", "11:MORE_GAME_OPER", "12:VALID_USER",
                "13:CHECKUSERSTATUS_ACTION", "14:KICKADDICTIONUSER_ACTION", "51:GET_PAYLIST", "52:GET_CHARGE",
                "53:RETURN_CHARGERESULT", "54:GET_SMS_CHANNELINFO", "55:GET_THIRD_COMMAND",
                "65:GET_ACCOUNT_VERIFY_CODE", "66:RECORD_USERROLE", "67:REGBTN_ACTION", "68:ACTIVE_ACTION",
                "69:GET_PAYDEAL", "70:REAL_NAME_ACTION", "71:AD_SPLASH_PIC", "72:GET_WX_EWM_RESULT",
                "74:UCDATEREQ_ACTION", "76:MODIFY_ACCOUNT", "78:GET_SHARE", "79:QRCODE_ACTION",
                "81:QEQUEST_PRPTACOL_ACTION", "82:PROTOCOLIDENTIFY_ACTION", "83:CANCELLATIONACCOUNTVERIFY",
                "84:CANCELLATIONACCOUNTSUBMIT", "85:PROTOCOLIDENTIFYREVOKE"};
        for (String n : names) {
            int i = n.indexOf(':');
            ACTIONS.put(Integer.parseInt(n.substring(0, i)), n.substring(i + 1));
        }
    }

    // ------------------------------------------------------------------ state

    static final class Account {
        int id;
        String name;
        String password;
        String phone = "";
        String token = "";
        String realName;
        String idNumber;
        String verifyTime;
        boolean activated;
        boolean deletionChecked;
        boolean deleted;
        boolean consent;
        long created = now();
        long lastLogin;
        /** The code of the last phone sign-in: it stays valid for signing in with this phone again. */
        String loginCode = "";
    }

    static final class Code {
        String phone;
        String code;
        int type;
        long time;
        boolean used;
    }

    static final class Order {
        String id;
        int userId;
        String account;
        double amount;
        int payType;
        String title = "";
        long created = now();
        boolean paid;
        long paidTime;
        Map<String, Object> request = new LinkedHashMap<>();
        List<Object> clientReports = new ArrayList<>();
    }

    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byName = new LinkedHashMap<>();
    private final Map<Integer, Account> byId = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Set<String> reservedNames = new HashSet<>();
    private final Set<String> activationCodes = new HashSet<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> overrides = new HashMap<>();
    private final Deque<Map<String, Object>> records = new ArrayDeque<>();
    private final List<Object> roles = new ArrayList<>();
    private final Map<String, Map<String, Object>> qrCodes = new LinkedHashMap<>();
    /** WeChat sign-in: auth codes issued for the WeChat stand-in, each to its openid. */
    private final Map<String, String> wxCodes = new HashMap<>();
    private int nextId = 10001;
    private int orderSeq = 1;
    private long requestSeq = 1;
    private String captcha = "";

    Backend(String base) {
        this.base = base;
        reset();
    }

    synchronized void reset() {
        byName.clear();
        byId.clear();
        byToken.clear();
        codes.clear();
        lastCodes.clear();
        reservedNames.clear();
        activationCodes.clear();
        orders.clear();
        overrides.clear();
        records.clear();
        roles.clear();
        qrCodes.clear();
        wxCodes.clear();
        nextId = 10001;
        orderSeq = 1;
        captcha = "";
        String activation = randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8);
        activationCodes.add(activation);
        log("activation code: " + activation);
    }

    /**
     * The wall clock. Read through java.util.Date so that it stays the real time when the class is
     * loaded by Robolectric, which redirects direct System.currentTimeMillis() calls to its
     * simulated clock.
     */
    static long now() {
        return new Date().getTime();
    }

    static void log(String s) {
        System.out.println("[stub] " + s);
        System.out.flush();
    }

    String page(String name) {
        return base + "page/" + name;
    }

    String gatewayUrl() {
        return base + "gateway/card";
    }

    String queryUrl(String orderId) {
        return base + "pay/query?order=" + orderId;
    }

    // ------------------------------------------------------------------ dispatch

    /**
     * Answers one ApiAction. body is the parsed request (never null: an empty object when nothing
     * was sent); rawBody is kept for /stub/requests.
     */
    synchronized Map<String, Object> handle(int r, String query, String host, Map<String, Object> body,
                                            String rawBody) {
        Map<String, Object> rec = obj("seq", requestSeq++, "time", now(), "r", r,
                "action", actionName(r), "host", host == null ? "" : host, "query", query == null ? "" : query,
                "body", body != null ? body : rawBody);
        records.addLast(rec);
        while (records.size() > MAX_RECORDS) {
            records.removeFirst();
        }
        Map<String, Object> resp;
        try {
            resp = dispatch(r, body == null ? new LinkedHashMap<>() : body);
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            resp = result(E_INTERNAL, "服务器内部错误");
        }
        applyOverrides(resp);
        Map<String, Object> res = block(resp, "Result");
        log("r=" + r + " " + actionName(r) + " -> " + str(res, "a")
                + (str(res, "b").isEmpty() ? "" : " " + str(res, "b")));
        return resp;
    }

    /** Records a request that could not be read, and answers it with an error Result. */
    synchronized Map<String, Object> badRequest(String r, String query, String host, String rawBody, String why) {
        Map<String, Object> rec = obj("seq", requestSeq++, "time", now(), "r", r,
                "action", "?", "host", host == null ? "" : host, "query", query == null ? "" : query,
                "body", rawBody == null ? "" : rawBody, "error", why);
        records.addLast(rec);
        while (records.size() > MAX_RECORDS) {
            records.removeFirst();
        }
        log("bad request (" + why + ")");
        return result(E_BAD_REQUEST, "请求格式错误");
    }

    static String actionName(int r) {
        String n = ACTIONS.get(r);
        return n == null ? "UNKNOWN" : n;
    }

    private Map<String, Object> dispatch(int r, Map<String, Object> body) {
        switch (r) {
            case 1: return gameLogin(body);
            case 2: return generateAccount();
            case 3: return userLogin(body);
            case 4: return register(body);
            case 5: return oneKey(body);
            case 6: return verifyCode(body);
            case 7: return modifyPassword(body);
            case 8: return bindPhone(body);
            case 13: return checkUserStatus(body);
            case 51: return payList(body);
            case 52: return charge(body);
            case 53: return chargeResult(body);
            case 54: return charge(body);
            case 65: return accountVerifyCode(body);
            case 66: case 12: return recordRole(r, body);
            case 68: return activate(body);
            case 69: return payDeal(body);
            case 70: return realName(body);
            case 72: return wxChargeQuery(body);
            case 76: return modifyAccount(body);
            case 78: return share();
            case 79: return qrCodeLogin(body);
            case 81: return protocol();
            case 82: return protocolIdentify(body);
            case 83: return cancellationVerify(body);
            case 84: return cancellationSubmit(body);
            case 14: case 67: case 71: case 74: case 9: case 10: case 11: case 55:
                return result(OK, "");
            default:
                return result(E_UNKNOWN_ACTION, "未知的接口: r=" + r);
        }
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> result(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Result", obj("a", code, "b", message == null ? "" : message));
        return m;
    }

    private Map<String, Object> session(Account a) {
        return obj("a", a.name, "b", a.name, "c", a.id, "d", a.phone, "e", 0, "f", "", "g", a.token,
                "h", String.valueOf(a.id));
    }

    /** The logged-in account named by the request's Session block, or null. */
    private Account current(Map<String, Object> body) {
        Map<String, Object> s = block(body, "Session");
        if (s == null) {
            return null;
        }
        String token = str(s, "g");
        if (!token.isEmpty()) {
            Account a = byToken.get(token);
            return a != null && !a.deleted ? a : null;
        }
        long id = num(s, "h", -1);
        if (id < 0) {
            id = num(s, "c", -1);
        }
        Account a = byId.get((int) id);
        if (a == null && !str(s, "a").isEmpty()) {
            a = byName.get(str(s, "a"));
        }
        return a != null && !a.deleted ? a : null;
    }

    /** An account by its name, or else by the phone bound to it. */
    private Account find(String nameOrPhone) {
        if (nameOrPhone == null || nameOrPhone.isEmpty()) {
            return null;
        }
        Account a = byName.get(nameOrPhone);
        if (a != null && !a.deleted) {
            return a;
        }
        return byPhone(nameOrPhone);
    }

    private Account byPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (Account a : byName.values()) {
            if (!a.deleted && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    Account create(String name, String password, String phone) {
        Account a = new Account();
        a.id = nextId++;
        a.name = name;
        a.password = password == null ? "" : password;
        a.phone = phone == null ? "" : phone;
        byName.put(name, a);
        byId.put(a.id, a);
        reservedNames.remove(name);
        log("account created: " + name + " (id " + a.id + (a.phone.isEmpty() ? "" : ", phone " + a.phone) + ")");
        return a;
    }

    /** A new session token for a sign-in; the account's earlier tokens (other devices) stay valid. */
    private void newToken(Account a) {
        a.token = randomCode("0123456789abcdef", 32);
        byToken.put(a.token, a);
        a.lastLogin = now();
    }

    private String randomCode(String alphabet, int len) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) {
            b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return b.toString();
    }

    private String freeName(String prefix) {
        while (true) {
            String n = prefix + (1000000 + random.nextInt(9000000));
            if (!byName.containsKey(n) && !reservedNames.contains(n)) {
                return n;
            }
        }
    }

    static String sign(String... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (String p : parts) {
                md.update(String.valueOf(p).getBytes(StandardCharsets.UTF_8));
                md.update((byte) '|');
            }
            StringBuilder b = new StringBuilder();
            for (byte x : md.digest()) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            return "";
        }
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /** Checks (and on success uses up) the last code sent to phone. Returns null or an error. */
    private Map<String, Object> checkCode(String phone, String code) {
        if (code == null || code.trim().isEmpty()) {
            return result(E_WRONG_CODE, "请输入验证码");
        }
        Code c = codes.get(phone);
        if (c == null || c.used || !c.code.equals(code.trim())) {
            return result(E_WRONG_CODE, "验证码错误");
        }
        if (now() - c.time > CODE_VALID_MS) {
            return result(E_CODE_EXPIRED, "验证码已过期，请重新获取");
        }
        c.used = true;
        return null;
    }

    /** The request block under the first of these short names that the body holds, or null. */
    private static Map<String, Object> firstBlock(Map<String, Object> body, String... names) {
        for (String p : names) {
            Map<String, Object> m = block(body, p);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    /** A successful sign-in answer: Session, the login block and UserLoginCommon. */
    private Map<String, Object> signedIn(Account a, String message, String blockName, Map<String, Object> blockBody) {
        newToken(a);
        Map<String, Object> resp = result(OK, message);
        resp.put("Session", session(a));
        resp.put(blockName, blockBody);
        resp.put("UserLoginCommon", loginCommon(a));
        return resp;
    }

    private Map<String, Object> loginCommon(Account a) {
        String uid = "?uid=" + a.id;
        return obj(
                "b", page("service") + uid,
                "c", 0,
                "d", Json.write(obj("a", 0, "b", 0)),
                "e", page("usercenter") + uid,
                "f", page("zone") + uid,
                "g", Json.write(realNameSwitch(a)),
                "i", Json.write(obj("a", page("message") + uid, "b", 1)),
                "l", page("bbs") + uid,
                "m", 0,
                "n", Json.write(obj("a", page("wxstore") + uid, "b", "")),
                "p", Json.write(obj("a", a.phone.isEmpty() ? 0 : 1)),
                "q", page("news") + uid,
                "r", 1,
                "s", 0,
                "t", 1,
                "u", 0, "v", 0, "w", 0, "y", 0,
                "z", Json.write(realNameQuery(a)),
                "aa", page("realname") + uid,
                "ab", 0,
                "ad", page("chargerealname") + uid,
                "ae", page("redpaper") + uid);
    }

    private Map<String, Object> realNameSwitch(Account a) {
        Map<String, Object> m = obj("a", a.idNumber != null ? 0 : 1, "b", 0, "c", 0,
                "d", "根据国家相关规定，游戏用户需要进行实名认证。", "f", 0, "g", 0);
        override("RealNameSwitch", m);
        return m;
    }

    private Map<String, Object> realNameQuery(Account a) {
        boolean verified = a.idNumber != null;
        Map<String, Object> m = obj(
                "a", verified ? IdCard.age(a.idNumber) : -1,
                "b", false,
                "c", verified ? 1 : 0,
                "d", verified ? IdCard.mask(a.idNumber) : "",
                "e", verified ? 1 : 0,
                "f", verified ? a.verifyTime : "",
                "g", verified ? IdCard.birthday(a.idNumber) : "",
                "h", 0, "i", "", "j", 0, "k", "", "l", 0, "m", "", "n", 0, "o", "", "p", 0,
                "q", verified ? "" : "您当前未完成实名认证，请尽快完成实名认证。",
                "r", "根据国家相关规定，未成年人仅可在周五、周六、周日和法定节假日的 20 时至 21 时进行游戏。");
        override("UserRealNameQueryResp", m);
        return m;
    }

    // ------------------------------------------------------------------ overrides (test control)

    synchronized void setOverride(String blockName, String key, String value) {
        Object v = value;
        if (value != null) {
            try {
                Object parsed = Json.parse(value);
                if (!(parsed instanceof String)) {
                    v = parsed;
                }
            } catch (Json.ParseException e) {
                v = value;
            }
        }
        overrides.computeIfAbsent(blockName, k -> new LinkedHashMap<>()).put(key, v);
    }

    private void override(String blockName, Map<String, Object> m) {
        Map<String, Object> o = overrides.get(blockName);
        if (o != null) {
            for (Map.Entry<String, Object> e : o.entrySet()) {
                if (e.getValue() == null) {
                    m.remove(e.getKey());
                } else {
                    m.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    private void applyOverrides(Map<String, Object> resp) {
        for (Map.Entry<String, Object> e : resp.entrySet()) {
            if (!e.getKey().equals("Result") && e.getValue() instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) e.getValue();
                override(e.getKey(), m);
            }
        }
    }

    // ------------------------------------------------------------------ actions: start and sign-in

    private Map<String, Object> gameLogin(Map<String, Object> body) {
        Map<String, Object> gl = obj(
                "a", "800012345",
                "b", page("payhelp"),
                "c", "400-000-0000",
                "d", page("agreement"),
                "e", "客服服务时间：每天 9:00-21:00",
                "f", "",
                "g", page("agreement"),
                "h", 0,
                "i", obj("a", "1100000000"),
                "j", obj("a", ""),
                "ak", obj("a", WX_APP_ID, "b", WX_SECRET),
                "aq", obj("a", "", "b", "", "c", page("kefu")),
                "m", "", "n", "", "o", "", "s", "",
                "r", 30, "t", 180, "u", "", "v", 0, "w", 0,
                "aa", "", "ab", "", "ac", "", "ad", "", "ai", "", "aj", "",
                "al", "", "am", "",
                "as", "0",
                "aw", page("qrlogin"),
                "ax", "1",
                "ay", "",
                "ba", page("privacy"),
                "bc", "1",
                "bf", "欢迎使用 ABC 游戏 SDK（测试服务器）",
                "bh", "<p>根据国家相关规定，游戏用户需要进行实名认证。</p>",
                "br", 1,
                "bw", page("convention"),
                "bx", page("childrule"),
                "by", page("cancellation"),
                "bz", page("guide"));
        Map<String, Object> resp = result(OK, "");
        resp.put("GameLoginResp", gl);
        return resp;
    }

    private Map<String, Object> generateAccount() {
        String name = freeName("abc");
        reservedNames.add(name);
        log("generated account: " + name);
        Map<String, Object> resp = result(OK, "");
        resp.put("GenerateAccountResp", obj("a", name));
        return resp;
    }

    private Map<String, Object> userLogin(Map<String, Object> body) {
        Map<String, Object> req = firstBlock(body, "UserLogin");
        if (req == null) {
            return result(E_BAD_REQUEST, "请求格式错误");
        }
        String account = str(req, "a").trim();
        String password = str(req, "b");
        int type = (int) num(req, "c", 1);
        String extra = str(req, "d");
        if (account.isEmpty()) {
            return result(E_BAD_INPUT, "请输入账号");
        }
        Account a;
        boolean newPhoneUser = false;
        if (type == 1) {
            a = find(account);
            if (a == null) {
                return result(E_NO_ACCOUNT, "账号不存在");
            }
            if (a.password.isEmpty() || !a.password.equals(password)) {
                return result(E_WRONG_PASSWORD, "密码错误");
            }
        } else if (type == 11) {
            if (!isPhone(account)) {
                return result(E_BAD_INPUT, "手机号格式不正确");
            }
            a = byPhone(account);
            Map<String, Object> err = checkCode(account, extra);
            if (err != null && (a == null || a.loginCode.isEmpty() || !a.loginCode.equals(extra.trim()))) {
                return err;
            }
            if (a == null) {
                a = create(byName.containsKey(account) ? freeName("m") : account, "", account);
                newPhoneUser = true;
            }
            a.loginCode = extra.trim();
        } else if (type == 14) {
            // QR sign-in: the web page hands over the account and the one-time ticket that the
            // scanning phone's confirmation (action 79) created.
            a = find(account);
            if (a == null) {
                return result(E_NO_ACCOUNT, "账号不存在");
            }
            if (!useQrTicket(a, password) && (a.password.isEmpty() || !a.password.equals(password))) {
                return result(E_WRONG_PASSWORD, "二维码登录已失效，请重新扫码");
            }
        } else {
            String prefix = type == 2 ? "qq_" : type == 8 ? "wx_" : "t" + type + "_";
            String name = prefix + account;
            a = byName.get(name);
            if (a == null || a.deleted) {
                a = create(name, "", "");
            }
        }
        if (a.deleted) {
            return result(E_NO_ACCOUNT, "账号不存在");
        }
        long now = now();
        Map<String, Object> resp = signedIn(a, "登录成功", "UserLoginResp", null);
        resp.put("UserLoginResp", obj("a", a.token, "b", now, "c", sign(a.name, a.token), "e", newPhoneUser ? "1" : ""));
        return resp;
    }

    private Map<String, Object> register(Map<String, Object> body) {
        Map<String, Object> req = firstBlock(body, "UserReg");
        if (req == null) {
            return result(E_BAD_REQUEST, "请求格式错误");
        }
        String account = str(req, "a").trim();
        String password = str(req, "b");
        String generated = str(req, "c").trim();
        String vcode = str(req, "d").trim();
        int type = (int) num(req, "e", 1);
        if (password.isEmpty()) {
            return result(E_BAD_INPUT, "请输入密码");
        }
        Account a;
        if (type == 2) {
            if (!isPhone(account)) {
                return result(E_BAD_INPUT, "手机号格式不正确");
            }
            if (byPhone(account) != null) {
                return result(E_PHONE_TAKEN, "该手机号已注册");
            }
            Map<String, Object> err = checkCode(account, vcode);
            if (err != null) {
                return err;
            }
            a = create(byName.containsKey(account) ? freeName("m") : account, password, account);
        } else {
            String name = account.isEmpty() ? generated : account;
            if (name.isEmpty()) {
                return result(E_BAD_INPUT, "请输入账号");
            }
            if (name.length() > 32 || !name.matches("[\\p{L}\\p{N}_@.\\-]+")) {
                return result(E_BAD_INPUT, "账号格式不正确");
            }
            Account existing = byName.get(name);
            if (existing != null || byPhone(name) != null) {
                return result(E_ACCOUNT_EXISTS, "该账号已被注册");
            }
            a = create(name, password, "");
        }
        Map<String, Object> prot = block(body, "ProtocolIdentifyReq");
        if (prot != null && num(prot, "a", 0) == 1) {
            a.consent = true;
        }
        long now = now();
        Map<String, Object> resp = signedIn(a, "注册成功", "UserRegResp", null);
        resp.put("UserRegResp", obj("a", a.token, "b", now, "c", sign(a.name, a.token)));
        return resp;
    }

    private Map<String, Object> oneKey(Map<String, Object> body) {
        String name = freeName("abc");
        String password = randomCode("abcdefghijkmnpqrstuvwxyz23456789", 8);
        Account a = create(name, password, "");
        Map<String, Object> prot = block(body, "ProtocolIdentifyReq");
        if (prot != null && num(prot, "a", 0) == 1) {
            a.consent = true;
        }
        log("one-key account: " + name + " / " + password);
        long now = now();
        Map<String, Object> resp = signedIn(a, "注册成功", "OneKeyGameResp", null);
        resp.put("OneKeyGameResp", obj("a", name, "b", password, "c", a.token, "d", now, "e", sign(name, a.token)));
        return resp;
    }

    private Map<String, Object> verifyCode(Map<String, Object> body) {
        Map<String, Object> req = firstBlock(body, "VerifyCode");
        if (req == null) {
            return result(E_BAD_REQUEST, "请求格式错误");
        }
        String phone = str(req, "a").trim();
        if (!isPhone(phone) && isPhone(str(req, "b").trim())) {
            phone = str(req, "b").trim();
        }
        int type = (int) num(req, "c", 0);
        if (!isPhone(phone)) {
            return result(E_BAD_INPUT, "手机号格式不正确");
        }
        Account owner = byPhone(phone);
        if (type == 2 && owner != null) {
            return result(E_PHONE_TAKEN, "该手机号已注册");
        }
        if (type == 3 && owner == null) {
            return result(E_PHONE_NOT_BOUND, "该手机号未绑定账号");
        }
        Code c = new Code();
        c.phone = phone;
        c.code = String.format("%06d", random.nextInt(1000000));
        c.type = type;
        c.time = now();
        codes.put(phone, c);
        lastCodes.put(phone, c.code);
        log("verify code for " + phone + ": " + c.code);
        return result(OK, "验证码已发送");
    }

    private Map<String, Object> modifyPassword(Map<String, Object> body) {
        Map<String, Object> req = firstBlock(body, "UpdatePwd");
        if (req == null) {
            return result(E_BAD_REQUEST, "请求格式错误");
        }
        String oldPwd = str(req, "a");
        String newPwd = str(req, "b");
        String account = str(req, "c").trim();
        String token = str(req, "d").trim();
        int type = (int) num(req, "e", 1);
        if (newPwd.isEmpty()) {
            return result(E_BAD_INPUT, "请输入新密码");
        }
        Account a;
        if (type == 2) {
            a = find(account);
            String phone = a != null && !a.phone.isEmpty() ? a.phone : account;
            if (a == null) {
                return result(E_PHONE_NOT_BOUND, "该手机号未绑定账号");
            }
            Map<String, Object> err = checkCode(phone, token);
            if (err != null) {
                return err;
            }
        } else {
            a = find(account);
            if (a == null) {
                a = current(body);
            }
            if (a == null) {
                return result(E_NO_ACCOUNT, "账号不存在");
            }
            // An account made by phone sign-in has no password yet: its first password is set by
            // the signed-in user without an old one.
            boolean firstPassword = a.password.isEmpty() && current(body) == a;
            if (!firstPassword && !a.password.equals(oldPwd)) {
                return result(E_WRONG_PASSWORD, "原密码错误");
            }
        }
        a.password = newPwd;
        Map<String, Object> resp = result(OK, "密码修改成功");
        newToken(a);
        resp.put("Session", session(a));
        return resp;
    }

    private Map<String, Object> bindPhone(Map<String, Object> body) {
        Map<String, Object> req = firstBlock(body, "BindInfo");
        if (req == null) {
            return result(E_BAD_REQUEST, "请求格式错误");
        }
        String account = str(req, "a").trim();
        String phone = str(req, "b").trim();
        String code = str(req, "c").trim();
        int kind = (int) num(req, "d", 1);
        Account a = account.isEmpty() ? current(body) : find(account);
        if (a == null) {
            return result(E_NO_ACCOUNT, "账号不存在");
        }
        if (!isPhone(phone)) {
            return result(E_BAD_INPUT, "手机号格式不正确");
        }
        if (kind == 2) {
            if (!phone.equals(a.phone)) {
                return result(E_PHONE_NOT_BOUND, "该手机号不是此账号绑定的手机号");
            }
            Map<String, Object> err = checkCode(phone, code);
            if (err != null) {
                return err;
            }
            a.phone = "";
            log("phone " + phone + " unbound from " + a.name);
        } else {
            Account owner = byPhone(phone);
            if (owner != null && owner != a) {
                return result(E_PHONE_TAKEN, "该手机号已绑定其他账号");
            }
            Map<String, Object> err = checkCode(phone, code);
            if (err != null) {
                return err;
            }
            a.phone = phone;
            log("phone " + phone + " bound to " + a.name);
        }
        Map<String, Object> resp = result(OK, kind == 2 ? "解绑成功" : "绑定成功");
        resp.put("Session", session(a));
        return resp;
    }

    private Map<String, Object> checkUserStatus(Map<String, Object> body) {
        Map<String, Object> req = firstBlock(body, "CheckUserStatus");
        String account = str(req, "a").trim();
        Account a = account.isEmpty() ? current(body) : find(account);
        if (a == null) {
            a = current(body);
        }
        if (a == null) {
            return result(E_NO_ACCOUNT, "账号不存在");
        }
        boolean verified = a.idNumber != null;
        Map<String, Object> resp = result(OK, "");
        resp.put("CheckUserStatusRsp", obj("a", a.name, "b", num(req, "b", 0), "c", verified ? 1 : 0,
                "d", verified ? 1 : 0));
        return resp;
    }

    private Map<String, Object> accountVerifyCode(Map<String, Object> body) {
        captcha = randomCode("0123456789", 4);
        log("captcha: " + captcha);
        Map<String, Object> resp = result(OK, "");
        resp.put("LoginVerifyCode", obj("a", java.util.Base64.getEncoder().encodeToString(Pages.captchaPng(captcha))));
        Account a = current(body);
        if (a != null) {
            resp.put("Session", session(a));
        }
        return resp;
    }

    private Map<String, Object> recordRole(int r, Map<String, Object> body) {
        Map<String, Object> copy = new LinkedHashMap<>(body);
        copy.remove("DevBase");
        copy.remove("DevRun");
        roles.add(obj("r", r, "time", now(), "body", copy));
        return result(OK, "");
    }

    private Map<String, Object> activate(Map<String, Object> body) {
        Map<String, Object> req = firstBlock(body, "Activate");
        String code = str(req, "a").trim();
        if (code.isEmpty()) {
            return result(E_ACTIVATION, "请输入激活码");
        }
        if (!activationCodes.contains(code.toUpperCase(Locale.ROOT))) {
            return result(E_ACTIVATION, "激活码无效");
        }
        Account a = current(body);
        if (a != null) {
            a.activated = true;
        }
        return result(OK, "激活成功");
    }

    private Map<String, Object> realName(Map<String, Object> body) {
        Map<String, Object> req = firstBlock(body, "UserRealNameDetail");
        if (req == null) {
            return result(E_BAD_REQUEST, "请求格式错误");
        }
        Account a = current(body);
        if (a == null) {
            return result(E_NOT_LOGGED_IN, "请先登录");
        }
        String name = str(req, "a").trim();
        String id = str(req, "b").trim().toUpperCase(Locale.ROOT);
        String code = str(req, "c").trim();
        if (name.isEmpty() || name.length() > 30) {
            return result(E_REAL_NAME, "请输入真实姓名");
        }
        if (!IdCard.valid(id)) {
            return result(E_REAL_NAME, "身份证号码不正确");
        }
        if (!code.isEmpty()) {
            boolean ok = false;
            for (Code c : codes.values()) {
                if (c.type == 4 && !c.used && c.code.equals(code)
                        && now() - c.time <= CODE_VALID_MS) {
                    c.used = true;
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                return result(E_WRONG_CODE, "验证码错误");
            }
        }
        a.realName = name;
        a.idNumber = id;
        a.verifyTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        log("real name recorded for " + a.name + " (age " + IdCard.age(id) + ")");
        Map<String, Object> resp = result(OK, "实名认证成功");
        resp.put("UserRealNameDetailResp", obj("a", 0, "b", true, "c", realNameQuery(a)));
        resp.put("Session", session(a));
        return resp;
    }

    private Map<String, Object> modifyAccount(Map<String, Object> body) {
        Map<String, Object> req = firstBlock(body, "UpdateAccount");
        if (req == null) {
            return result(E_BAD_REQUEST, "请求格式错误");
        }
        String newName = str(req, "a").trim();
        String oldName = str(req, "b").trim();
        String oldPwd = str(req, "c");
        String newPwd = str(req, "d");
        Account a = find(oldName);
        if (a == null) {
            a = current(body);
        }
        if (a == null) {
            return result(E_NO_ACCOUNT, "账号不存在");
        }
        if (!a.password.isEmpty() && !a.password.equals(oldPwd)) {
            return result(E_WRONG_PASSWORD, "密码错误");
        }
        if (newName.isEmpty() || newName.length() > 32 || !newName.matches("[\\p{L}\\p{N}_@.\\-]+")) {
            return result(E_BAD_INPUT, "账号格式不正确");
        }
        if (newPwd.isEmpty()) {
            return result(E_BAD_INPUT, "请输入新密码");
        }
        if (!newName.equals(a.name) && (byName.containsKey(newName) || byPhone(newName) != null)) {
            return result(E_ACCOUNT_EXISTS, "该账号已被注册");
        }
        byName.remove(a.name);
        log("account " + a.name + " renamed to " + newName);
        a.name = newName;
        a.password = newPwd;
        byName.put(newName, a);
        newToken(a);
        Map<String, Object> resp = result(OK, "账号修改成功");
        resp.put("Session", session(a));
        return resp;
    }

    private Map<String, Object> share() {
        Map<String, Object> resp = result(OK, "");
        resp.put("ShareResp", obj("a", "ABC 游戏", "b", "快来和我一起玩 ABC 游戏吧！", "c", base + "img/share.png",
                "d", page("share")));
        return resp;
    }

    private Map<String, Object> qrCodeLogin(Map<String, Object> body) {
        Map<String, Object> req = firstBlock(body, "QrCodeLogin");
        String qr = str(req, "a").trim();
        Account a = current(body);
        if (a == null && num(req, "c", -1) > 0) {
            a = byId.get((int) num(req, "c", -1));
        }
        if (a == null || a.deleted) {
            return result(E_NOT_LOGGED_IN, "请先登录");
        }
        String id = qr.startsWith(QR_PREFIX) ? qr.substring(QR_PREFIX.length()) : qr;
        Map<String, Object> code = qrCodes.get(id);
        if (code == null || !str(code, "account").isEmpty()
                || now() - num(code, "created", 0) > CODE_VALID_MS) {
            return result(E_BAD_INPUT, "二维码已失效，请刷新二维码");
        }
        code.put("account", a.name);
        code.put("ticket", randomCode("0123456789abcdef", 24));
        code.put("confirmed", now());
        log("QR " + id + " confirmed by " + a.name);
        Map<String, Object> resp = result(OK, "扫码登录成功");
        resp.put("QrCodeLoginRsp", obj("a", qr));
        return resp;
    }

    private Map<String, Object> protocol() {
        Map<String, Object> resp = result(OK, "");
        resp.put("ProtocolResp", obj("a", page("privacy"), "b", page("agreement"), "c", page("childrule")));
        return resp;
    }

    private Map<String, Object> protocolIdentify(Map<String, Object> body) {
        Account a = current(body);
        if (a != null) {
            a.consent = true;
        }
        return result(OK, "");
    }

    private Map<String, Object> cancellationVerify(Map<String, Object> body) {
        Map<String, Object> req = firstBlock(body, "CancellationAccountType");
        Account a = current(body);
        if (a == null) {
            return result(E_NOT_LOGGED_IN, "请先登录");
        }
        int type = (int) num(req, "a", 0);
        String value = str(req, "b");
        if (type == 1) {
            if (a.password.isEmpty() || !a.password.equals(value)) {
                return result(E_WRONG_PASSWORD, "密码错误");
            }
        } else if (type == 2) {
            if (a.phone.isEmpty()) {
                return result(E_PHONE_NOT_BOUND, "账号未绑定手机号");
            }
            Map<String, Object> err = checkCode(a.phone, value);
            if (err != null) {
                return err;
            }
        } else {
            return result(E_BAD_INPUT, "验证方式不正确");
        }
        a.deletionChecked = true;
        return result(OK, "验证通过");
    }

    private Map<String, Object> cancellationSubmit(Map<String, Object> body) {
        Map<String, Object> req = firstBlock(body, "CancellationAccountSubmit");
        Account a = current(body);
        if (a == null) {
            return result(E_NOT_LOGGED_IN, "请先登录");
        }
        if (!a.deletionChecked) {
            return result(E_BAD_INPUT, "请先完成身份验证");
        }
        String name = str(req, "a").trim();
        String id = str(req, "b").trim().toUpperCase(Locale.ROOT);
        if (name.isEmpty() || id.isEmpty()) {
            return result(E_REAL_NAME, "请输入姓名和身份证号码");
        }
        if (a.idNumber != null && (!a.idNumber.equals(id) || !a.realName.equals(name))) {
            return result(E_REAL_NAME, "姓名或身份证号码与实名信息不一致");
        }
        if (a.idNumber == null && !IdCard.valid(id)) {
            return result(E_REAL_NAME, "身份证号码不正确");
        }
        a.deleted = true;
        byName.remove(a.name);
        byToken.values().removeIf(x -> x == a);
        log("account deleted: " + a.name);
        return result(OK, "账号已注销");
    }

    // ------------------------------------------------------------------ actions: billing

    private Map<String, Object> payList(Map<String, Object> body) {
        Map<String, Object> resp = result(OK, "");
        resp.put(PayWire.PAY_LIST, PayWire.payList(this));
        return resp;
    }

    private Map<String, Object> charge(Map<String, Object> body) {
        Account a = current(body);
        if (a == null) {
            return result(E_NOT_LOGGED_IN, "请先登录");
        }
        Order o = new Order();
        o.id = "ABC" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                + String.format("%04d", orderSeq++ % 10000);
        o.userId = a.id;
        o.account = a.name;
        for (Map.Entry<String, Object> e : body.entrySet()) {
            String k = e.getKey();
            if (!k.equals("DevBase") && !k.equals("DevRun") && !k.equals("Session")) {
                o.request.put(k, e.getValue());
            }
        }
        PayWire.readOrder(o);
        orders.put(o.id, o);
        log("order " + o.id + " created for " + a.name + ": " + String.format(Locale.ROOT, "%.2f", o.amount)
                + " 元, pay type " + o.payType + " (unpaid)");
        Map<String, Object> resp = result(OK, "");
        PayWire.orderAnswer(this, o, resp);
        return resp;
    }

    private Map<String, Object> chargeResult(Map<String, Object> body) {
        String id = PayWire.reportedOrderId(body);
        Order o = orders.get(id);
        Map<String, Object> copy = new LinkedHashMap<>(body);
        copy.remove("DevBase");
        copy.remove("DevRun");
        if (o != null) {
            // What the client reports is recorded only: the order's paid state is not changed by it.
            o.clientReports.add(copy);
        }
        return result(OK, "");
    }

    private Map<String, Object> wxChargeQuery(Map<String, Object> body) {
        String id = PayWire.reportedOrderId(body);
        Order o = orders.get(id);
        Map<String, Object> resp = result(OK, "");
        if (o == null) {
            resp.put("WxChargeResp", obj("a", 2, "b", "订单不存在"));
        } else if (o.paid) {
            resp.put("WxChargeResp", obj("a", 1, "b", "支付成功"));
        } else {
            resp.put("WxChargeResp", obj("a", 3, "b", "等待支付"));
        }
        return resp;
    }

    private Map<String, Object> payDeal(Map<String, Object> body) {
        Map<String, Object> req = firstBlock(body, "ChargeDetail");
        Account a = current(body);
        if (a == null) {
            return result(E_NOT_LOGGED_IN, "请先登录");
        }
        int pageNo = (int) Math.max(1, num(req, "a", 1));
        int size = (int) num(req, "b", 6);
        if (size < 1 || size > 50) {
            size = 6;
        }
        long month = num(req, "c", 0);
        SimpleDateFormat monthFmt = new SimpleDateFormat("yyyyMM", Locale.ROOT);
        SimpleDateFormat timeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId == a.id && (month <= 0 || monthFmt.format(new Date(o.created)).equals(String.valueOf(month)))) {
                mine.add(0, o);
            }
        }
        int pages = Math.max(1, (mine.size() + size - 1) / size);
        List<Object> items = new ArrayList<>();
        for (int i = (pageNo - 1) * size; i < Math.min(mine.size(), pageNo * size); i++) {
            Order o = mine.get(i);
            items.add(obj("a", timeFmt.format(new Date(o.created)),
                    "b", (o.title.isEmpty() ? "充值" : o.title) + (o.paid ? "" : "（未支付）"),
                    "c", String.format(Locale.ROOT, "%.2f元", o.amount)));
        }
        Map<String, Object> resp = result(OK, "");
        resp.put("ChargeDetailResp", obj("a", mine.size(), "b", pages, "c", Json.write(items)));
        return resp;
    }

    // ------------------------------------------------------------------ QR sign-in

    static final String QR_PREFIX = "ABCQR:";

    /** A new QR code for the QR sign-in page; its content is QR_PREFIX + the returned id. */
    synchronized String issueQr() {
        String id = randomCode("0123456789abcdef", 16);
        qrCodes.put(id, obj("id", id, "created", now(), "account", "", "ticket", ""));
        log("QR code issued: " + QR_PREFIX + id);
        return id;
    }

    /** What the QR sign-in page polls: waiting, or the account and one-time ticket once confirmed. */
    synchronized Map<String, Object> qrStatus(String id) {
        Map<String, Object> code = qrCodes.get(id);
        if (code == null) {
            return obj("state", "unknown");
        }
        if (str(code, "account").isEmpty()) {
            return obj("state", "waiting");
        }
        if (str(code, "ticket").isEmpty()) {
            return obj("state", "used");
        }
        return obj("state", "confirmed", "account", str(code, "account"), "token", str(code, "ticket"));
    }

    private boolean useQrTicket(Account a, String ticket) {
        if (ticket == null || ticket.isEmpty()) {
            return false;
        }
        for (Map<String, Object> code : qrCodes.values()) {
            if (a.name.equals(str(code, "account")) && ticket.equals(str(code, "ticket"))) {
                code.put("ticket", "");
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ test control

    /** Issues a WeChat auth code, as the WeChat app hands one to the game after the user agrees. */
    synchronized String issueWxCode() {
        String code = randomCode("abcdefghijkmnpqrstuvwxyz0123456789", 32);
        String openId = "o" + randomCode("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz0123456789", 27);
        wxCodes.put(code, openId);
        log("WeChat auth code: " + code + " (openid " + openId + ")");
        return code;
    }

    /** WeChat's sns/oauth2/access_token: exchanges an auth code this stand-in issued (once) for the
     * openid, when the app id and secret are the ones handed out; otherwise WeChat's error answer. */
    synchronized Map<String, Object> wxAccessToken(Map<String, String> q) {
        Map<String, Object> resp;
        // An issued code is accepted until it is exchanged once or reset() runs, however long ago
        // it was issued; WeChat's own auth codes also lapse a few minutes after issue.
        String openId = wxCodes.get(q.getOrDefault("code", ""));
        if (!WX_APP_ID.equals(q.get("appid"))) {
            resp = obj("errcode", 40013, "errmsg", "invalid appid");
        } else if (!WX_SECRET.equals(q.get("secret"))) {
            resp = obj("errcode", 40125, "errmsg", "invalid appsecret");
        } else if (!"authorization_code".equals(q.get("grant_type")) || openId == null) {
            resp = obj("errcode", 40029, "errmsg", "invalid code");
        } else {
            wxCodes.remove(q.get("code"));
            // scope is always snsapi_userinfo here, whatever the sign-in asked for, while WeChat
            // answers with the scope the user actually granted.
            resp = obj("access_token", "AT" + randomCode("abcdefghijkmnpqrstuvwxyz0123456789", 40),
                    "expires_in", 7200, "refresh_token", "RT" + randomCode("abcdefghijkmnpqrstuvwxyz0123456789", 40),
                    "openid", openId, "scope", "snsapi_userinfo", "unionid", "u" + openId.substring(1));
        }
        log("WeChat access_token -> " + (resp.containsKey("openid") ? "openid " + openId : resp.get("errmsg")));
        return resp;
    }

    synchronized String lastCode(String phone) {
        String c = lastCodes.get(phone);
        return c == null ? "" : c;
    }

    synchronized Map<String, Object> setPaid(String orderId, boolean paid) {
        Order o = orders.get(orderId);
        if (o == null) {
            return null;
        }
        o.paid = paid;
        o.paidTime = paid ? now() : 0;
        log("order " + orderId + (paid ? " marked paid by a test" : " marked unpaid by a test"));
        return orderJson(o);
    }

    synchronized Order order(String id) {
        return orders.get(id);
    }

    Map<String, Object> orderJson(Order o) {
        return obj("id", o.id, "account", o.account, "userId", o.userId, "amount", o.amount, "payType", o.payType,
                "title", o.title, "created", o.created, "paid", o.paid, "request", o.request,
                "clientReports", o.clientReports);
    }

    synchronized List<Object> ordersJson() {
        List<Object> l = new ArrayList<>();
        for (Order o : orders.values()) {
            l.add(orderJson(o));
        }
        return l;
    }

    synchronized List<Object> requests(int r, int n) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> rec : records) {
            if (r < 0 || String.valueOf(r).equals(str(rec, "r"))) {
                l.add(rec);
            }
        }
        if (n > 0 && l.size() > n) {
            l = new ArrayList<>(l.subList(l.size() - n, l.size()));
        }
        return l;
    }

    synchronized List<Object> accountsJson() {
        List<Object> l = new ArrayList<>();
        for (Account a : byId.values()) {
            l.add(obj("id", a.id, "name", a.name, "phone", a.phone, "hasPassword", !a.password.isEmpty(),
                    "realName", a.realName == null ? "" : a.realName, "verified", a.idNumber != null,
                    "age", a.idNumber == null ? -1 : IdCard.age(a.idNumber), "activated", a.activated,
                    "consent", a.consent, "deleted", a.deleted));
        }
        return l;
    }

    synchronized Map<String, Object> state() {
        return obj("accounts", accountsJson(), "orders", ordersJson(), "roles", roles,
                "qrCodes", new ArrayList<Object>(qrCodes.values()), "activationCodes", new ArrayList<Object>(activationCodes),
                "captcha", captcha, "overrides", overrides);
    }

    synchronized Map<String, Object> createForTest(String name, String password, String phone) {
        if (name == null || name.isEmpty() || byName.containsKey(name)) {
            return null;
        }
        Account a = create(name, password, phone);
        return obj("id", a.id, "name", a.name, "phone", a.phone);
    }

    synchronized Account accountById(int id) {
        return byId.get(id);
    }

    // ------------------------------------------------------------------ ID card numbers (GB 11643)

    static final class IdCard {
        private static final int[] W = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        private static final String CHECK = "10X98765432";

        static boolean valid(String id) {
            // Any first six digits pass here; GB 11643 requires them to be an administrative
            // address code, which valid() never looks up.
            if (id == null || !id.matches("\\d{17}[0-9X]")) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * W[i];
            }
            if (CHECK.charAt(sum % 11) != id.charAt(17)) {
                return false;
            }
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
                f.setLenient(false);
                Date d = f.parse(id.substring(6, 14));
                return d.before(new Date()) && Integer.parseInt(id.substring(6, 10)) >= 1900;
            } catch (Exception e) {
                return false;
            }
        }

        static int age(String id) {
            Calendar now = Calendar.getInstance();
            int y = Integer.parseInt(id.substring(6, 10));
            int md = Integer.parseInt(id.substring(10, 14));
            int nowMd = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
            int age = now.get(Calendar.YEAR) - y;
            if (nowMd < md) {
                age--;
            }
            return Math.max(age, 0);
        }

        static String birthday(String id) {
            return id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14);
        }

        static String mask(String id) {
            return id.substring(0, 4) + "**********" + id.substring(14);
        }
    }
}
