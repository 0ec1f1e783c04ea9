package com.dw.edu.maths.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for WeChat's sign-in service (the OAuth web api that baselibrary AgencySNS calls, on
 * the app's custom host): /sns/oauth2/access_token trades an auth code for a token and the
 * account's openid/unionid, which are derived from the code (the same code is the same WeChat
 * account); /sns/userinfo answers that account's nickname and avatar for a token it issued.
 * WeChat's api takes no app token, so both paths are open. Errors come as WeChat's
 * {"errcode":..., "errmsg":...}.
 */
public class WeChatApi implements Server.Module {

    /** access_token -> openid of the account it was issued for. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    @Override
    public void register(Server s) {
        s.open("/sns/oauth2/access_token");
        s.get("/sns/oauth2/access_token", req -> {
            String code = req.param("code");
            if (code == null || code.isEmpty() || !"authorization_code".equals(req.param("grant_type"))) {
                return new Server.Res().with("errcode", 40029).with("errmsg", "invalid code");
            }
            String token = s.randomHex(16);
            tokens.put(token, "o" + code);
            return new Server.Res().with("access_token", token).with("expires_in", 7200)
                    .with("refresh_token", s.randomHex(16)).with("openid", "o" + code)
                    .with("scope", "snsapi_userinfo").with("unionid", "u" + code);
        });

        s.open("/sns/userinfo");
        s.get("/sns/userinfo", req -> {
            String openId = req.param("openid");
            if (openId == null || !openId.equals(tokens.get(req.param("access_token", "")))) {
                return new Server.Res().with("errcode", 40001).with("errmsg", "invalid credential");
            }
            String code = openId.substring(1);
            return new Server.Res().with("openid", openId).with("nickname", "微信用户" + code)
                    .with("sex", 0)
                    .with("headimgurl", s.getBaseUrl() + "/edu/media/picture/avatar/" + openId + ".png")
                    .with("unionid", "u" + code);
        });
    }
}
