/*
 * Fills in-memory maps from the "user" seed, with its dates rewritten in the form Server.gson
 * writes, and then registers request handlers on the given Server. Phone sign-in runs in two
 * stages. useCode accepts a sent code once, then drops it and notes the phone in the session. The
 * check endpoint then issues a certificate. Registration, the maths login, phone rebinding and
 * password reset accept that certificate through certFits only for the same area code and phone,
 * and remove it once their own earlier checks pass. Each sign-in endpoint ends in login, which
 * puts the uid on the session when there is one and returns a copy of the user with the phone
 * re-encoded. Users are found by phone or WeChat ids through linear scans of the users and
 * bindings maps, so when two entries match, whichever the iteration meets first is returned.
 * babiesOf and currentBaby consult relations on every call, so removing a user's relation also
 * hides that baby from the list and from the current-baby lookup.
 */
package com.dw.edu.maths.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the user part of the app's server (UC host: /user/*, /identification/*, /baby/*,
 * and the current baby of /edu/course/study/baby/*). SMS codes go through Server.sms(phone, code).
 * State: users, their passwords and third-party bindings, SMS codes and the certificates a checked
 * code gives, babies with each user's relation to them, and each user's current baby; seeded from
 * data/user.json. Phones are keyed as "areaCode:phone" (area code without "+", default 86).
 * Fields the client sends or reads encoded (PwdMaker v1: Base64 of the UTF-8 text XOR "PwdMaker")
 * are the password, the phone inside UserData and the WeChat unionId; the server keeps them plain.
 */
public class UserApi implements Server.Module {

    /** A wrong or outdated SMS code, or a certificate that does not fit the phone. */
    public static final int RC_CODE_INVALID = 2013;
    /** Phone and password do not match. */
    public static final int RC_PWD_WRONG = 2004;
    /** No account has this phone. */
    public static final int RC_ACCOUNT_INVALID = 2006;
    /** No account is bound to this third-party account yet. */
    public static final int RC_SNS_NOT_BOUND = 2021;

    /** SMS codes stay valid this long. */
    static final long CODE_LIFETIME = 10 * 60 * 1000L;

    private Server server;
    /** uid -> the user as UserData reads it. */
    private final Map<Long, JsonObject> users = new ConcurrentHashMap<>();
    /** uid -> password (plain). */
    private final Map<Long, String> passwords = new ConcurrentHashMap<>();
    /** uid -> WeChat ids bound to the user ("snsUid" as in SnsAccount, "unionId" plain). */
    private final Map<Long, Map<String, String>> snsBindings = new ConcurrentHashMap<>();
    /** openID -> the SnsAccount of a WeChat login that found no user (taken over by /user/reg). */
    private final Map<String, JsonObject> pendingSns = new ConcurrentHashMap<>();
    /** phone key -> last code sent and when. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** certificate -> phone key whose code was checked. */
    private final Map<String, String> certs = new ConcurrentHashMap<>();
    /** bid -> the baby (without the viewer's relationship). */
    private final Map<Long, JsonObject> babies = new ConcurrentHashMap<>();
    /** bid -> (uid -> relationship id). */
    private final Map<Long, Map<Long, Integer>> relations = new ConcurrentHashMap<>();
    /** uid -> current baby. */
    private final Map<Long, Long> currentBabies = new ConcurrentHashMap<>();

    @Override
    public void register(Server s) {
        server = s;
        JsonObject seed = s.seed("user").getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = dates(e.getAsJsonObject());
            users.put(u.get("UID").getAsLong(), u);
        }
        for (JsonElement e : seed.getAsJsonArray("babies")) {
            JsonObject b = dates(e.getAsJsonObject());
            babies.put(b.get("BID").getAsLong(), b);
        }
        for (JsonElement e : seed.getAsJsonArray("relations")) {
            JsonObject r = e.getAsJsonObject();
            relate(r.get("bid").getAsLong(), r.get("uid").getAsLong(), r.get("relationship").getAsInt());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("currentBabies").entrySet()) {
            currentBabies.put(Long.valueOf(e.getKey()), e.getValue().getAsLong());
        }

        // ------------------------------------------------------------ phone and codes

        s.get("/identification/phone/validate", req -> {
            String phone = req.param("phone");
            if (!validPhone(phone)) {
                return error(Server.RC_BAD_PARAM, "手机号格式不正确");
            }
            boolean exists = userByPhone(key(req)) != null;
            return Server.rc(exists ? Server.RC_USER_EXISTS : Server.RC_OK).with("regUI", exists ? 1 : 0);
        });

        s.post("/identification/phone/cert/code/send", req -> {
            if (!validPhone(req.param("phone"))) {
                return error(Server.RC_BAD_PARAM, "手机号格式不正确");
            }
            String code = s.randomDigits(4);
            codes.put(key(req), new String[]{code, String.valueOf(System.currentTimeMillis())});
            s.sms(req.param("phone"), code);
            return Server.ok().with("isRegister", userByPhone(key(req)) != null);
        });

        s.post("/identification/phone/cert/code/login", req -> {
            Server.Res wrong = useCode(req);
            if (wrong != null) {
                return wrong;
            }
            Long uid = userByPhone(key(req));
            if (uid == null) {
                return error(RC_ACCOUNT_INVALID, "该手机号尚未注册");
            }
            return login(req, uid, false);
        });

        s.post("/identification/phone/cert/code/check", req -> {
            Server.Res wrong = useCode(req);
            if (wrong != null) {
                return wrong;
            }
            String cert = s.randomHex(8);
            certs.put(cert, key(req));
            Long uid = userByPhone(key(req));
            return Server.ok().with("code", cert).with("userData", uid == null ? null : user(uid));
        });

        // ------------------------------------------------------------ accounts

        s.post("/user/reg", req -> {
            if (!certFits(req)) {
                return error(RC_CODE_INVALID, "验证已过期，请重新获取验证码");
            }
            if (userByPhone(key(req)) != null) {
                return error(Server.RC_USER_EXISTS, "该手机号已注册");
            }
            certs.remove(req.param("code"));
            long uid = s.nextId();
            JsonObject u = new JsonObject();
            u.addProperty("UID", uid);
            u.addProperty("areaCode", areaCode(req));
            u.addProperty("phone", req.param("phone"));
            u.addProperty("screenName", req.param("phone"));
            u.addProperty("status", 0);
            u.add("regTime", Server.gson().toJsonTree(new Date(), Date.class));
            users.put(uid, u);
            JsonObject sns = req.param("openId") == null ? null : pendingSns.remove(req.param("openId"));
            if (sns != null) {
                bindSns(uid, sns);
            }
            return login(req, uid, true);
        });

        s.post("/identification/phone/maths/code/login", req -> {
            if (!certFits(req)) {
                return error(RC_CODE_INVALID, "验证已过期，请重新获取验证码");
            }
            Long uid = userByPhone(key(req));
            if (uid == null) {
                return error(RC_ACCOUNT_INVALID, "该手机号尚未注册");
            }
            String unionId = decode(req.param("unionId"));
            Map<String, String> bound = snsBindings.get(uid);
            if (unionId != null && bound != null && bound.get("unionId") != null
                    && !unionId.equals(bound.get("unionId")) && !req.paramBool("bind")) {
                return error(Server.RC_NEED_BIND, "该手机号已绑定其他微信");
            }
            certs.remove(req.param("code"));
            if (unionId != null) {
                snsBindings.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put("unionId", unionId);
            }
            return login(req, uid, false);
        });

        s.post("/user/login", req -> {
            Long uid = userByPhone(key(req));
            if (uid == null) {
                return error(RC_ACCOUNT_INVALID, "该手机号尚未注册");
            }
            String pwd = passwords.get(uid);
            if (pwd == null || !pwd.equals(decode(req.param("pwd")))) {
                return error(RC_PWD_WRONG, "密码错误");
            }
            return login(req, uid, false);
        });

        s.post("/user/login/sns", req -> {
            JsonObject account = req.jsonObject();
            Long uid = userBySns(account);
            if (uid == null) {
                if (!req.paramBool("autoReg")) {
                    String openId = str(account.getAsJsonObject("userDetail"), "openID");
                    if (openId != null) {
                        pendingSns.put(openId, account);
                    }
                    return error(RC_SNS_NOT_BOUND, "请先绑定手机号");
                }
                uid = s.nextId();
                JsonObject u = new JsonObject();
                u.addProperty("UID", uid);
                JsonObject detail = account.getAsJsonObject("userDetail");
                u.addProperty("screenName", detail == null ? null : str(detail, "nickName"));
                u.addProperty("avatar", detail == null ? null : str(detail, "avatarUrl"));
                u.addProperty("status", 0);
                u.add("regTime", Server.gson().toJsonTree(new Date(), Date.class));
                users.put(uid, u);
                bindSns(uid, account);
                return login(req, uid, true);
            }
            return login(req, uid, false);
        });

        s.post("/user/bind/sns", req -> {
            long uid = req.paramLong("uid", -1);
            if (uid <= 0 && req.uid() != null) {
                uid = req.uid();
            }
            if (!users.containsKey(uid)) {
                return error(Server.RC_NEED_SIGNIN, "请先登录");
            }
            JsonObject account = req.jsonObject();
            Long owner = userBySns(account);
            if (owner != null && owner != uid) {
                if (!req.paramBool("force")) {
                    return error(Server.RC_NEED_BIND, "该微信已绑定其他账号");
                }
                snsBindings.remove(owner);
            }
            bindSns(uid, account);
            return Server.ok();
        });

        s.post("/identification/phone/rebind", req -> {
            if (req.uid() == null) {
                return error(Server.RC_NEED_SIGNIN, "请先登录");
            }
            if (!certFits(req)) {
                return error(RC_CODE_INVALID, "验证已过期，请重新获取验证码");
            }
            certs.remove(req.param("code"));
            Long other = userByPhone(key(req));
            if (other != null && !other.equals(req.uid())) {
                JsonObject o = users.get(other);
                o.remove("phone");
                o.remove("areaCode");
                Map<String, String> sns = snsBindings.remove(other);
                if (sns != null && (req.param("openId") != null || req.param("unionId") != null)) {
                    snsBindings.put(req.uid(), sns);
                }
            }
            JsonObject u = users.get(req.uid());
            u.addProperty("phone", req.param("phone"));
            u.addProperty("areaCode", areaCode(req));
            return Server.ok().with("userData", user(req.uid()));
        });

        s.post("/identification/phone/pwdreset/login", req -> {
            Long uid = userByPhone(key(req));
            if (uid == null) {
                return error(RC_ACCOUNT_INVALID, "该手机号尚未注册");
            }
            String code = req.param("code");
            if (code != null) {
                if (!certFits(req)) {
                    return error(RC_CODE_INVALID, "验证已过期，请重新获取验证码");
                }
                certs.remove(code);
            } else if (!uid.equals(req.uid())) {
                // without a certificate only the user who just signed in with this phone may reset
                return error(RC_CODE_INVALID, "验证已过期，请重新获取验证码");
            }
            String pwd = decode(req.param("pwd"));
            if (pwd == null || pwd.isEmpty() || !pwd.equals(decode(req.param("confirmPwd")))) {
                return error(Server.RC_BAD_PARAM, "两次输入的密码不一致");
            }
            passwords.put(uid, pwd);
            return login(req, uid, false);
        });

        s.post("/user/logout", req -> {
            req.session.uid = null;
            return Server.ok();
        });

        s.get("/user/is/password/set", req -> {
            if (req.uid() == null) {
                return error(Server.RC_NEED_SIGNIN, "请先登录");
            }
            return Server.ok().with("value", passwords.containsKey(req.uid()) ? 1 : 0);
        });

        s.post("/user/password/set", req -> {
            if (req.uid() == null) {
                return error(Server.RC_NEED_SIGNIN, "请先登录");
            }
            JsonObject body = req.jsonObject();
            String pwd = decode(str(body, "pwd"));
            if (pwd == null || pwd.isEmpty()) {
                return error(Server.RC_BAD_PARAM, "请输入密码");
            }
            passwords.put(req.uid(), pwd);
            return Server.ok();
        });

        s.post("/user/profile/update", req -> {
            if (req.uid() == null) {
                return error(Server.RC_NEED_SIGNIN, "请先登录");
            }
            JsonObject body = req.jsonObject();
            JsonObject u = users.get(req.uid());
            for (String field : new String[]{"screenName", "avatar", "gender", "province", "city", "location", "des"}) {
                if (body.has(field) && !body.get(field).isJsonNull()) {
                    u.add(field, body.get(field));
                }
            }
            if (body.has("birthday") && !body.get("birthday").isJsonNull()) {
                u.add("birthday", date(body.get("birthday")));
            }
            String phone = decode(str(body, "phone"));
            if (phone != null && !phone.equals(str(u, "phone"))) {
                // a new number is taken only as the one whose code this user has just checked
                String checked = checkedPhone(req);
                if (checked == null) {
                    return error(RC_CODE_INVALID, "请先验证新手机号");
                }
                Long other = userByPhone(checked);
                if (other != null && !other.equals(req.uid())) {
                    return error(Server.RC_USER_EXISTS, "该手机号已注册");
                }
                String[] parts = checked.split(":", 2);
                u.addProperty("areaCode", parts[0]);
                u.addProperty("phone", parts[1]);
            }
            return Server.ok();
        });

        // ------------------------------------------------------------ babies

        s.post("/baby/new", req -> {
            if (req.uid() == null) {
                return error(Server.RC_NEED_SIGNIN, "请先登录");
            }
            JsonObject body = req.jsonObject();
            String name = str(body, "nickName");
            if (name == null || name.trim().isEmpty()) {
                return error(Server.RC_BAD_PARAM, "请输入宝宝名字");
            }
            if (!body.has("relationship") || body.get("relationship").isJsonNull()) {
                return error(Server.RC_BAD_PARAM, "请选择与宝宝的关系");
            }
            long bid = s.nextId();
            JsonObject b = new JsonObject();
            b.addProperty("BID", bid);
            b.addProperty("nickName", name);
            b.addProperty("gender", str(body, "gender"));
            if (body.has("birthday") && !body.get("birthday").isJsonNull()) {
                b.add("birthday", date(body.get("birthday")));
            }
            b.addProperty("avatar", str(body, "avatar"));
            b.addProperty("creator", req.uid());
            b.add("regTime", Server.gson().toJsonTree(new Date(), Date.class));
            babies.put(bid, b);
            relate(bid, req.uid(), body.get("relationship").getAsInt());
            return Server.ok().with("babyData", baby(bid, req.uid()));
        });

        s.get("/baby/list/get", req -> {
            if (req.uid() == null) {
                return error(Server.RC_NEED_SIGNIN, "请先登录");
            }
            List<JsonObject> list = new ArrayList<>();
            for (Long bid : babiesOf(req.uid())) {
                list.add(baby(bid, req.uid()));
            }
            return Server.ok().with("list", list);
        });

        s.post("/baby/info/and/relationship/update", req -> {
            if (req.uid() == null) {
                return error(Server.RC_NEED_SIGNIN, "请先登录");
            }
            JsonObject body = req.jsonObject();
            Long bid = body.has("BID") && !body.get("BID").isJsonNull() ? body.get("BID").getAsLong() : null;
            if (bid == null || !babiesOf(req.uid()).contains(bid)) {
                return error(Server.RC_NOT_FOUND, "宝宝不存在");
            }
            JsonObject b = babies.get(bid);
            for (String field : new String[]{"nickName", "gender", "avatar"}) {
                if (body.has(field) && !body.get(field).isJsonNull()) {
                    b.add(field, body.get(field));
                }
            }
            if (body.has("birthday") && !body.get("birthday").isJsonNull()) {
                b.add("birthday", date(body.get("birthday")));
            }
            if (body.has("relationship") && !body.get("relationship").isJsonNull()) {
                relate(bid, req.uid(), body.get("relationship").getAsInt());
            }
            return Server.ok().with("babyData", baby(bid, req.uid()));
        });

        s.post("/baby/info/relationship/delete", req -> {
            if (req.uid() == null) {
                return error(Server.RC_NEED_SIGNIN, "请先登录");
            }
            long bid = req.paramLong("bid", -1);
            Map<Long, Integer> r = relations.get(bid);
            if (r == null || r.remove(req.uid()) == null) {
                return error(Server.RC_NOT_FOUND, "宝宝不存在");
            }
            currentBabies.remove(req.uid(), bid);
            return Server.ok();
        });

        s.get("/edu/course/study/baby/get", req -> {
            if (req.uid() == null) {
                return error(Server.RC_NEED_SIGNIN, "请先登录");
            }
            Long bid = currentBaby(req.uid());
            return Server.ok().with("baby", bid == null ? null : baby(bid, req.uid()));
        });

        s.post("/edu/course/study/baby/change", req -> {
            if (req.uid() == null) {
                return error(Server.RC_NEED_SIGNIN, "请先登录");
            }
            long bid = req.paramLong("bid", -1);
            if (!babiesOf(req.uid()).contains(bid)) {
                return error(Server.RC_NOT_FOUND, "宝宝不存在");
            }
            currentBabies.put(req.uid(), bid);
            return Server.ok();
        });
    }

    // ---------------------------------------------------------------- for tests and other modules

    /** The user's current baby, or null when there is none (or it is no longer the user's). */
    public Long currentBaby(long uid) {
        Long bid = currentBabies.get(uid);
        return bid != null && babiesOf(uid).contains(bid) ? bid : null;
    }

    /** A copy of the user as UserData reads it (the phone encoded), or null. */
    public JsonObject user(long uid) {
        JsonObject u = users.get(uid);
        if (u == null) {
            return null;
        }
        JsonObject copy = u.deepCopy();
        if (copy.has("phone")) {
            copy.addProperty("phone", encode(copy.get("phone").getAsString()));
        }
        return copy;
    }

    /** The user's phone (plain), or null. */
    public String phone(long uid) {
        JsonObject u = users.get(uid);
        return u == null ? null : str(u, "phone");
    }

    /** The user who has this phone (area code 86), or null. */
    public Long uidOfPhone(String phone) {
        return userByPhone("86:" + phone);
    }

    /** The password the user has set (plain); null when none. */
    public String password(long uid) {
        return passwords.get(uid);
    }

    /** Babies the user is related to, oldest first. */
    public List<Long> babiesOf(long uid) {
        List<Long> list = new ArrayList<>();
        for (Map.Entry<Long, Map<Long, Integer>> e : relations.entrySet()) {
            if (e.getValue().containsKey(uid) && babies.containsKey(e.getKey())) {
                list.add(e.getKey());
            }
        }
        list.sort(null);
        return list;
    }

    /** A copy of the baby as the user sees it (with the user's relationship and right). */
    public JsonObject baby(long bid, long uid) {
        JsonObject b = babies.get(bid);
        if (b == null) {
            return null;
        }
        JsonObject copy = b.deepCopy();
        Map<Long, Integer> r = relations.get(bid);
        Integer relationship = r == null ? null : r.get(uid);
        copy.addProperty("relationship", relationship);
        copy.addProperty("right", b.has("creator") && b.get("creator").getAsLong() == uid ? 1 : 2);
        copy.addProperty("relativesNum", r == null ? 0 : r.size());
        return copy;
    }

    // ---------------------------------------------------------------- helpers

    private static final byte[] PWD_KEY = "PwdMaker".getBytes(StandardCharsets.US_ASCII);

    /** The client's PwdMaker encoding of a field. */
    static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The plain text of a PwdMaker-encoded field; null for none or text that is not Base64. */
    static String decode(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        try {
            return new String(xor(Base64.getDecoder().decode(code)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ PWD_KEY[i % PWD_KEY.length]);
        }
        return out;
    }

    private static Server.Res error(int rc, String text) {
        return Server.rc(rc).with("errorInfo", text);
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("\\d{5,15}");
    }

    private static String areaCode(Server.Req req) {
        String area = req.param("areaCode", "86").replace("+", "").trim();
        return area.isEmpty() ? "86" : area;
    }

    private static String key(Server.Req req) {
        return areaCode(req) + ":" + req.param("phone", "");
    }

    private Long userByPhone(String key) {
        for (Map.Entry<Long, JsonObject> e : users.entrySet()) {
            JsonObject u = e.getValue();
            String area = u.has("areaCode") ? u.get("areaCode").getAsString() : "86";
            if (u.has("phone") && key.equals(area + ":" + u.get("phone").getAsString())) {
                return e.getKey();
            }
        }
        return null;
    }

    /** Checks the request's SMS code against the last one sent to the phone; null when it fits. */
    private Server.Res useCode(Server.Req req) {
        String code = req.param("code");
        if (code == null || code.isEmpty()) {
            return error(Server.RC_BAD_PARAM, "请输入验证码");
        }
        String[] sent = codes.get(key(req));
        if (sent == null || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFETIME) {
            return error(RC_CODE_INVALID, "验证码已过期，请重新获取");
        }
        if (!sent[0].equals(code)) {
            return error(RC_CODE_INVALID, "验证码错误，请重新输入");
        }
        codes.remove(key(req));
        if (req.session != null) {
            req.session.attrs.put("checkedPhone", key(req));
        }
        return null;
    }

    /** The request's "code" is a certificate of a checked code for this very phone. */
    private boolean certFits(Server.Req req) {
        String cert = req.param("code");
        return cert != null && key(req).equals(certs.get(cert));
    }

    private static String checkedPhone(Server.Req req) {
        Object checked = req.session == null ? null : req.session.attrs.get("checkedPhone");
        return checked instanceof String ? (String) checked : null;
    }

    /** Signs the session in as the user and answers as LoginRes reads it. */
    private Server.Res login(Server.Req req, long uid, boolean newUser) {
        if (req.session != null) {
            req.session.uid = uid;
        }
        return Server.ok().with("uid", uid).with("userData", user(uid)).with("newUser", newUser);
    }

    private Long userBySns(JsonObject account) {
        String snsUid = str(account, "snsUid");
        JsonObject detail = account.has("userDetail") && account.get("userDetail").isJsonObject()
                ? account.getAsJsonObject("userDetail") : null;
        String unionId = detail == null ? null : decode(str(detail, "unionID"));
        for (Map.Entry<Long, Map<String, String>> e : snsBindings.entrySet()) {
            Map<String, String> b = e.getValue();
            if ((snsUid != null && (snsUid.equals(b.get("snsUid")) || snsUid.equals(b.get("unionId"))))
                    || (unionId != null && unionId.equals(b.get("unionId")))) {
                return e.getKey();
            }
        }
        return null;
    }

    private void bindSns(long uid, JsonObject account) {
        Map<String, String> b = snsBindings.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
        String snsUid = str(account, "snsUid");
        if (snsUid != null) {
            b.put("snsUid", snsUid);
        }
        JsonObject detail = account.has("userDetail") && account.get("userDetail").isJsonObject()
                ? account.getAsJsonObject("userDetail") : null;
        String unionId = detail == null ? null : decode(str(detail, "unionID"));
        if (unionId != null) {
            b.put("unionId", unionId);
        }
    }

    private void relate(long bid, long uid, int relationship) {
        relations.computeIfAbsent(bid, k -> new ConcurrentHashMap<>()).put(uid, relationship);
    }

    /** The seed's dates in the form the server writes dates. */
    private static JsonObject dates(JsonObject o) {
        for (String field : new String[]{"birthday", "regTime"}) {
            if (o.has(field) && !o.get(field).isJsonNull()) {
                o.add(field, date(o.get(field)));
            }
        }
        return o;
    }

    /** A date sent as epoch millis or text, stored as the server writes dates. */
    private static JsonElement date(JsonElement e) {
        return Server.gson().toJsonTree(Server.gson().fromJson(e, Date.class), Date.class);
    }

    private static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }
}
