package com.dw.edu.maths.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the common part of the app's server: /auth (UC host), /commons/* and
 * /miniprogram/* and /feedback/add/with/image (BABY/qbb host), /auc/geturl (AUC host), the edu
 * common paths (/edu/common/*, /edu/privacy/policy/*, /edu/feedback/contact/get,
 * /edu/commons/report/client/error, /web/url/info/get, /auth/h5pub/token/exchange) and the log
 * hub that QBBMainLog posts its batches to ({@link #LOG_PATH}), and the update package that the
 * update check offers (data/update.apk, at the seed's downloadUrl, its md5 the encryptionCode).
 * Seed: data/common.json.
 */
public class CommonApi implements Server.Module {

    /** Where the log hub posts (the app's log hub url = server base url + this path). */
    public static final String LOG_PATH = "/loghub/upload";

    private JsonObject seed;
    /** Newest app version the server offers (seeded; tests may change it). */
    public volatile JsonObject appVersion;
    /** Privacy policy version each phone or uid has accepted. */
    private final Map<String, Integer> privacyAccepted = new ConcurrentHashMap<>();
    /** Shares per user ("uid:itemType:itemId"). */
    private final Set<String> shares = ConcurrentHashMap.newKeySet();
    /** What /feedback/add/with/image and /edu/commons/report/client/error received. */
    public final List<JsonElement> feedbacks = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonElement> clientErrors = Collections.synchronizedList(new ArrayList<>());
    /** Log hub batches as decoded JSON (or the raw data text when it does not decode). */
    public final List<String> logBatches = Collections.synchronizedList(new ArrayList<>());
    /** AUC tokens handed out, with the url each was asked for. */
    private final Map<String, String> aucTokens = new ConcurrentHashMap<>();
    /** h5 tokens and the app session each one stands for. */
    private final Map<String, String> h5Tokens = new ConcurrentHashMap<>();
    private KeyPair aucKeys;

    @Override
    public void register(Server s) {
        seed = s.seed("common").getAsJsonObject();
        appVersion = seed.getAsJsonObject("appVersion");
        // the update package (data/update.apk) at the seed's download path; its md5 goes with the offer
        byte[] apk = s.dataFile("update.apk");
        String download = appVersion.get("downloadUrl").getAsString();
        s.open(download);
        s.get(download, req -> new Server.Bytes("application/vnd.android.package-archive", apk));
        appVersion.addProperty("encryptionCode", StudyApi.md5(apk));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("privacyAccepted").entrySet()) {
            privacyAccepted.put(e.getKey(), e.getValue().getAsInt());
        }

        s.open("/auth");
        s.post("/auth", req -> {
            Server.Session session = s.newSession();
            session.device = req.param("device");
            JsonObject info = req.jsonObject();
            if (session.device == null && info.has("UUID")) {
                session.device = info.get("UUID").getAsString();
            }
            return Server.ok().with("token", session.token);
        });

        s.get("/commons/check/app/update/v2", req -> {
            JsonObject latest = appVersion;
            int have = req.paramInt("appVCode", req.paramInt("versionCode", 0));
            boolean newer = latest.get("appName").getAsString().equals(req.param("appName"))
                    && latest.get("versionCode").getAsInt() > have;
            Server.Res res = Server.ok().with("isNewVersion", newer);
            if (newer) {
                for (Map.Entry<String, JsonElement> e : latest.entrySet()) {
                    if (!"appName".equals(e.getKey())) {
                        res.with(e.getKey(), e.getValue());
                    }
                }
                String url = latest.get("downloadUrl").getAsString();
                url = url.startsWith("/") ? s.getBaseUrl() + url : url;
                res.with("downloadUrl", url).with("downloadUrlSign", sign(url));
            }
            return res;
        });

        s.get("/commons/intlphonecode/get",
                req -> Server.ok().with("intlPhoneCodes", seed.get("intlPhoneCodes")));

        s.post("/commons/app/resume", req -> {
            req.session.attrs.put("resumeTime", System.currentTimeMillis());
            return Server.ok();
        });
        s.post("/commons/app/pause", req -> {
            Long resumeTime = req.paramLong("resumeTime");
            if (resumeTime == null) {
                return Server.rc(Server.RC_BAD_PARAM);
            }
            req.session.attrs.put("pauseTime", resumeTime);
            return Server.ok();
        });

        s.get("/edu/common/client/config/get",
                req -> Server.ok().with("mathClientConfig", seed.get("mathClientConfig")));
        s.get("/edu/common/button/config/get",
                req -> Server.ok().with("mathButtonConfig", seed.get("mathButtonConfig")));
        s.get("/edu/feedback/contact/get",
                req -> Server.ok().with("contacts", seed.get("feedbackContacts")));

        s.post("/edu/common/qrcode/info/get", req -> {
            JsonObject body = req.jsonObject();
            String code = body.has("qrCode") ? body.get("qrCode").getAsString() : null;
            JsonObject codes = seed.getAsJsonObject("qrCodes");
            if (code == null || !codes.has(code)) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            return Server.ok().with("qrCode", code).with("url", codes.get(code));
        });

        s.get("/edu/common/questionnaire/list/get", req -> {
            JsonObject page = new JsonObject();
            page.add("list", seed.get("questionnaires"));
            return Server.data(page);
        });

        s.post("/edu/common/share/updload", req -> {
            JsonObject body = req.jsonObject();
            if (!body.has("itemId") || !body.has("itemType")) {
                return Server.rc(Server.RC_BAD_PARAM);
            }
            String key = req.uid() + ":" + body.get("itemType").getAsString() + ":" + body.get("itemId").getAsString();
            JsonObject result = new JsonObject();
            if (shares.add(key)) {
                // the first share of an item earns the share award
                result.add("awardStarCollectionRemind", seed.get("shareAward"));
            }
            return Server.data(result);
        });

        s.get("/edu/privacy/policy/get", req -> {
            String phone = req.param("phone");
            if (phone != null) {
                req.session.attrs.put("phone", phone);
            }
            JsonObject policy = seed.getAsJsonObject("privacyPolicy");
            int current = policy.get("version").getAsInt();
            // a user with no record accepted the current policy when signing up
            Integer accepted = phone == null ? null : privacyAccepted.get(phone);
            if (accepted == null && req.uid() != null) {
                accepted = privacyAccepted.get("uid:" + req.uid());
            }
            return Server.data(accepted != null && accepted < current ? policy : null);
        });
        s.post("/edu/privacy/policy/confirm", req -> {
            int current = seed.getAsJsonObject("privacyPolicy").get("version").getAsInt();
            Object phone = req.session.attrs.get("phone");
            if (phone != null) {
                privacyAccepted.put((String) phone, current);
            }
            if (req.uid() != null) {
                privacyAccepted.put("uid:" + req.uid(), current);
            }
            return Server.ok();
        });

        s.post("/auc/geturl", req -> {
            String url = req.param("url");
            if (url == null || url.isEmpty()) {
                return Server.rc(Server.RC_BAD_PARAM);
            }
            String token = s.randomHex(16);
            aucTokens.put(token, url);
            return Server.ok().with("url", url).with("token", token)
                    .with("key", Base64.getEncoder().encodeToString(aucKeys().getPublic().getEncoded()));
        });

        s.get("/web/url/info/get", req -> {
            JsonObject infos = seed.getAsJsonObject("webInfos");
            String ticket = req.param("webinfo");
            if (ticket == null || !infos.has(ticket)) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            JsonObject web = new JsonObject();
            web.add("url", infos.get(ticket));
            return Server.ok().with("web", web);
        });

        s.get("/miniprogram/path/qbb6url/get", req -> {
            JsonObject paths = seed.getAsJsonObject("miniPrograms");
            String target = req.param("target");
            if (target == null || !paths.has(target)) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            return Server.ok().with("qbb6Url", paths.get(target));
        });

        s.post("/auth/h5pub/token/exchange", req -> {
            String h5Token = s.randomHex(16);
            h5Tokens.put(h5Token, req.session.token);
            return Server.ok().with("h5Token", h5Token);
        });

        s.post("/edu/commons/report/client/error", req -> {
            clientErrors.add(req.json());
            return Server.ok();
        });

        s.post("/feedback/add/with/image", req -> {
            JsonObject body = req.jsonObject();
            if (!body.has("text") || body.get("text").getAsString().isEmpty()) {
                return Server.rc(Server.RC_BAD_PARAM);
            }
            body.addProperty("uid", req.uid());
            feedbacks.add(body);
            return Server.ok();
        });

        s.open(LOG_PATH);
        s.post(LOG_PATH, req -> {
            JsonObject body = req.jsonObject();
            if (!body.has("data")) {
                return "{\"resultCodeOK\":false}";
            }
            logBatches.add(decodeLog(body.get("data").getAsString()));
            return "{\"resultCodeOK\":true}";
        });
    }

    /** HMAC-SHA1 of the url keyed with the app secret, Base64 (the older client's url check). */
    String sign(String url) throws Exception {
        String secret = seed.get("appSecret").getAsString();
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(url.getBytes(StandardCharsets.UTF_8)));
    }

    private synchronized KeyPair aucKeys() throws NoSuchAlgorithmException {
        if (aucKeys == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            aucKeys = g.generateKeyPair();
        }
        return aucKeys;
    }

    /** The log data is Base64 of gzip JSON; anything else is kept as it came. */
    private static String decodeLog(String data) {
        try {
            byte[] gz = Base64.getMimeDecoder().decode(data);
            return new String(Server.readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(gz))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return data;
        }
    }

    /** The url an AUC token was issued for, or null. */
    public String aucUrl(String token) {
        return aucTokens.get(token);
    }
}
