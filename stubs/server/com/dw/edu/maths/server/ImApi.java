package com.dw.edu.maths.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the IM (customer-service chat) part of the app's server (IM host paths; seed
 * data/im.json: the service account). One conversation per user (per session while anonymous),
 * opened by the service's welcome. What the user sends is stored and answered at once, the answer
 * made from what was sent: a question asked of the robot (serviceType 1) gets an answer message
 * (type 8) quoting it; otherwise the robot (or, after /human/apply, the human agent) replies to
 * the text, picture (its size), video (its length) or link (its title). An empty text is refused.
 * A user may take back his own message within two minutes.
 *
 * <p>Paths: GET /im/service/message/list/get, POST /im/service/message/send (JSON message),
 * POST /im/service/message/revoke (msgId), POST /im/service/human/apply (extInfo).
 */
public class ImApi implements Server.Module {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VIDEO = 6;
    public static final int TYPE_SHARE = 7;
    public static final int TYPE_ANSWER = 8;
    /** The robot's sender id (the app shows the robot's avatar for it). */
    public static final long ROBOT_UID = 13000L;
    private static final int SERVICE_TYPE_AI = 1;
    private static final long REVOKE_WINDOW_MS = 2 * 60 * 1000L;
    /** The server's answer to a revoke that came too late. */
    public static final int RC_REVOKE_TOO_LATE = 6001;

    /** One user's conversation with the service. */
    public static class Conversation {
        public final List<JsonObject> messages = new ArrayList<>();
        public boolean human;
    }

    public final Map<String, Conversation> conversations = new ConcurrentHashMap<>();
    private JsonObject account;
    private Server server;

    @Override
    public void register(Server s) {
        server = s;
        account = s.seed("im").getAsJsonObject().getAsJsonObject("serviceAccount");

        s.get("/im/service/message/list/get", req -> {
            Conversation c = conversation(req);
            synchronized (c) {
                return Server.ok().with("list", new ArrayList<>(c.messages)).with("serviceUser", serviceUser());
            }
        });

        s.post("/im/service/message/send", req -> {
            JsonObject body = req.jsonObject();
            int type = body.has("type") ? body.get("type").getAsInt() : 0;
            String content = body.has("content") && !body.get("content").isJsonNull() ? body.get("content").getAsString() : null;
            if (type <= 0 || content == null || content.trim().isEmpty()) {
                return Server.rc(Server.RC_BAD_PARAM);
            }
            Conversation c = conversation(req);
            synchronized (c) {
                JsonObject msg = new JsonObject();
                long msgId = body.has("msgId") ? body.get("msgId").getAsLong() : 0;
                if (msgId <= 0 || find(c, msgId) != null) {
                    msgId = s.nextId();
                }
                msg.addProperty("msgId", msgId);
                msg.addProperty("uid", req.uid() != null ? req.uid() : 0L);
                msg.addProperty("type", type);
                msg.addProperty("content", content);
                msg.addProperty("convertType", 2);
                msg.addProperty("serviceId", account.get("uid").getAsLong());
                int serviceType = body.has("serviceType") ? body.get("serviceType").getAsInt() : 0;
                msg.addProperty("serviceType", serviceType);
                if (body.has("extInfo") && !body.get("extInfo").isJsonNull()) {
                    msg.addProperty("extInfo", body.get("extInfo").getAsString());
                }
                msg.add("createDate", Server.gson().toJsonTree(new Date(), Date.class));
                c.messages.add(msg);
                c.messages.add(reply(c, type, content, serviceType));
                return Server.ok().with("msg", msg);
            }
        });

        s.post("/im/service/message/revoke", req -> {
            Long msgId = req.paramLong("msgId");
            Conversation c = conversation(req);
            synchronized (c) {
                JsonObject msg = msgId == null ? null : find(c, msgId);
                long me = req.uid() != null ? req.uid() : 0L;
                if (msg == null || msg.get("uid").getAsLong() != me) {
                    return Server.rc(Server.RC_NOT_FOUND);
                }
                Date sent = Server.gson().fromJson(msg.get("createDate"), Date.class);
                if (System.currentTimeMillis() - sent.getTime() > REVOKE_WINDOW_MS) {
                    return Server.rc(RC_REVOKE_TOO_LATE);
                }
                c.messages.remove(msg);
                return Server.ok();
            }
        });

        s.post("/im/service/human/apply", req -> {
            Conversation c = conversation(req);
            synchronized (c) {
                if (!c.human) {
                    c.human = true;
                    c.messages.add(serviceMessage(account.get("uid").getAsLong(), TYPE_TEXT,
                            "您好，我是" + account.get("screenName").getAsString() + "，已为您转接人工服务，请问有什么可以帮您？"));
                }
                return Server.ok();
            }
        });
    }

    /** The caller's conversation, opened with the service's welcome. */
    public Conversation conversation(Server.Req req) {
        String owner = req.uid() != null ? "uid:" + req.uid() : "session:" + (req.session != null ? req.session.token : "");
        return conversations.computeIfAbsent(owner, k -> {
            Conversation c = new Conversation();
            c.messages.add(serviceMessage(account.get("uid").getAsLong(), TYPE_TEXT, account.get("welcome").getAsString()));
            return c;
        });
    }

    private JsonObject serviceUser() {
        JsonObject u = new JsonObject();
        u.addProperty("uid", account.get("uid").getAsLong());
        u.addProperty("screenName", account.get("screenName").getAsString());
        u.addProperty("avatar", account.get("avatar").getAsString());
        u.addProperty("gender", account.get("gender").getAsString());
        return u;
    }

    private static JsonObject find(Conversation c, long msgId) {
        for (JsonObject m : c.messages) {
            if (m.get("msgId").getAsLong() == msgId) {
                return m;
            }
        }
        return null;
    }

    private JsonObject serviceMessage(long from, int type, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("msgId", server.nextId());
        m.addProperty("uid", from);
        m.addProperty("type", type);
        m.addProperty("content", content);
        m.addProperty("convertType", 2);
        m.addProperty("serviceId", account.get("uid").getAsLong());
        m.add("createDate", Server.gson().toJsonTree(new Date(), Date.class));
        return m;
    }

    /** The service's answer to what was sent. */
    private JsonObject reply(Conversation c, int type, String content, int serviceType) {
        long from = c.human ? account.get("uid").getAsLong() : ROBOT_UID;
        if (serviceType == SERVICE_TYPE_AI && type == TYPE_TEXT) {
            return serviceMessage(ROBOT_UID, TYPE_ANSWER, "关于“" + content.trim() + "”：老师已经看到你的问题，会在这里为你解答。");
        }
        String text;
        if (type == TYPE_IMAGE) {
            JsonObject file = parse(content);
            String size = file != null && file.has("width") && file.has("height")
                    ? "（" + file.get("width").getAsInt() + "×" + file.get("height").getAsInt() + "）" : "";
            text = "收到你发来的图片" + size + "，我们会尽快查看。";
        } else if (type == TYPE_VIDEO) {
            JsonObject file = parse(content);
            String length = file != null && file.has("duration")
                    ? "（" + (Long.parseLong(file.get("duration").getAsString()) / 1000) + "秒）" : "";
            text = "收到你发来的视频" + length + "，我们会尽快查看。";
        } else if (type == TYPE_SHARE) {
            JsonObject share = parse(content);
            String title = share != null && share.has("title") ? share.get("title").getAsString() : "";
            text = "收到你分享的链接" + (title.isEmpty() ? "" : "“" + title + "”") + "。";
        } else {
            text = (c.human ? "人工客服" : "智能助手") + "已收到：“" + content.trim() + "”，请稍等，马上为你处理。";
        }
        return serviceMessage(from, TYPE_TEXT, text);
    }

    private static JsonObject parse(String json) {
        try {
            JsonElement e = com.google.gson.JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
