/*
 * Exercises WeChat sign-in without the WeChat app: weChatReplies sends the broadcast a WeChat
 * callback would send, carrying an auth code that the app's token request resolves. Three paths
 * are covered. An unbound account is sent to RetrievePasswordActivity to verify a phone by SMS. An
 * account first bound with bindSns logs straight in. WechatBindActivity logs in with a certificate
 * from a checked SMS code, after which the WeChat account logs in to the same uid. Each path ends
 * on MainTabActivity with the engine's UID and, where checked, LOGIN_TYPE_WECHAT.
 */
package com.dw.edu.maths.eduuser.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.SNSUserDetail;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.edubean.identification.IdentUserDataRes;
import com.dw.edu.maths.edubean.user.SnsAccount;
import com.dw.edu.maths.edubean.user.SnsUserDetail;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.eduuser.engine.LoginMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.main.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WeChatFlowsTest {

    /** What LoginActivity keeps after WeChat answered: the profile, stored through the provider. */
    private static SnsAccount weChatAccount(String openId, String unionId) {
        // Two profile objects are built. The SNSUserDetail goes to BTUrlHelper.setSNSUserInfo, and
        // the SnsUserDetail travels inside the returned SnsAccount. Both use the same type value 4
        // as the account.
        SNSUserDetail detail = new SNSUserDetail();
        detail.setType(4);
        detail.setOpenId(openId);
        detail.setUnionid(unionId);
        detail.setScreenName("微信用户");
        // The profile is stored before the bind screen is opened, so it is already present when
        // WechatBindActivity runs.
        new BTUrlHelper(RuntimeEnvironment.getApplication()).setSNSUserInfo(detail);
        SnsUserDetail sent = new SnsUserDetail();
        sent.setType(4);
        sent.setOpenID(openId);
        // The union id is passed through PwdMaker.encode in the account detail, but stays plain in
        // the stored profile.
        sent.setUnionID(PwdMaker.encode(unionId));
        SnsAccount account = new SnsAccount();
        account.setSnsType(4);
        account.setSnsUid(openId);
        // Deriving the token from the openId gives each account its own token.
        account.setSnsToken("token-" + openId);
        account.setUserDetail(sent);
        return account;
    }

    private static LoginActivity openLogin() {
        // UserFlows.auth() runs before the activity is built, so LoginActivity is created after
        // that step has completed.
        UserFlows.auth();
        return Robolectric.buildActivity(LoginActivity.class, LoginActivity.buildIntent(
                RuntimeEnvironment.getApplication(), LoginActivity.LOGIN_TYPE_MATH)).setup().get();
    }

    /** WeChat grants the login: the broadcast that wxapi.WXEntryActivity sends with the auth code. */
    private static void weChatReplies(String code) {
        Intent reply = new Intent("weixin_broadcast_action");
        // setPackage limits delivery to this app's own receivers. The result extra is the success
        // string's resource id, which is what the login screen treats as a granted login.
        reply.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        reply.putExtra("weixin_broadcast_result", R.string.base_errcode_success);
        reply.putExtra("weixin_auth_code", code);
        RuntimeEnvironment.getApplication().sendBroadcast(reply);
    }

    @Test
    public void newWeChatAccountBindsAPhoneAndSignsIn() {
        LoginActivity login = openLogin();
        // The code is built from a fresh number, so no account is bound to it. The login screen
        // then opens RetrievePasswordActivity instead of the main tabs.
        weChatReplies("new" + UserFlows.newPhone());
        assertTrue(Screens.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RetrievePasswordActivity.class.getName(), next.getComponent().getClassName());

        // Stores the same privacy value that LauncherActivityTest sees after the agree button is
        // tapped.
        BTEngine.singleton().getSpMgr().getPersistSp().setShowPrivacyDialog(1);
        // The intent that LoginActivity started is reused, so its extras carry the WeChat context
        // into the phone-binding screen.
        RetrievePasswordActivity bind = Robolectric.buildActivity(RetrievePasswordActivity.class, next).setup().get();
        String phone = UserFlows.newPhone();
        View page = bind.mRetrievePasswordFragment.getView();
        ((EditText) page.findViewById(R.id.et_phone_number)).setText(phone);
        page.findViewById(R.id.btn_next).performClick();
        // null is passed as the earlier code because the number is new and has no earlier SMS.
        String code = UserFlows.smsCode(phone, null);
        assertTrue(Screens.idleUntil(() -> bind.mCheckCodeFragment != null && bind.mCheckCodeFragment.isVisible(), 10000));
        ((EditText) bind.mCheckCodeFragment.getView().findViewById(R.id.edit)).setText(code);

        // Entering the code is the last user action. The main tabs must open with the uid of the
        // newly bound phone and the WeChat login type.
        assertTrue(Screens.idleUntil(() -> shadowOf(bind).peekNextStartedActivity() != null, 10000));
        assertEquals(MainTabActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertEquals(UserFlows.users().uidOfPhone(phone).longValue(), UserEngine.singleton().getUserMgr().getUID());
        assertEquals(LoginMgr.LOGIN_TYPE_WECHAT, UserEngine.singleton().getUserSpMgr().getUserSp().getLoginType());
    }

    @Test
    public void boundWeChatAccountSignsStraightIn() {
        long uid = UserFlows.users().uidOfPhone(UserFlows.signUp());
        String code = "bound" + UserFlows.newPhone();
        String[] openId = new String[1];
        // The token request for this code returns the openId the backend links to it. A
        // one-element array lets the lambda set it, since a lambda can only capture effectively
        // final locals. The value is polled until it is non-null.
        BTEngine.singleton().getAgencySNS().requestWechatToken(code, (ok, token, expires, id) -> openId[0] = id);
        assertTrue(Screens.idleUntil(() -> openId[0] != null, 10000));
        SnsAccount account = new SnsAccount();
        account.setSnsType(4);
        account.setSnsUid(openId[0]);
        // The openId is bound to the signed-up uid through /user/bind/sns, and arg1 0 is expected.
        // Logging out afterwards makes the WeChat login start from nothing.
        assertEquals(0, UserFlows.reply("/user/bind/sns",
                () -> UserEngine.singleton().getUserMgr().bindSns(account, false, uid)).arg1);
        UserEngine.singleton().clearDataAfterLogout();

        LoginActivity login = openLogin();
        // The same code is sent again and resolves to the bound openId, so the login goes straight
        // to the main tabs for that uid.
        weChatReplies(code);
        assertTrue(Screens.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
        assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(uid, UserEngine.singleton().getUserMgr().getUID());
        assertEquals(LoginMgr.LOGIN_TYPE_WECHAT, UserEngine.singleton().getUserSpMgr().getUserSp().getLoginType());
    }

    @Test
    public void bindScreenLogsInWithTheCheckedCodeAndTakesTheWeChatAccount() {
        String phone = UserFlows.signUp();
        long uid = UserFlows.users().uidOfPhone(phone);
        // The user is logged out before binding, so the bind screen has to log in itself.
        UserEngine.singleton().clearDataAfterLogout();
        String openId = "open-" + UserFlows.newPhone();
        SnsAccount account = weChatAccount(openId, "union-" + openId);

        LoginMgr loginMgr = UserEngine.singleton().getLoginMgr();
        // The send and check requests go through UserFlows.reply by endpoint path. The check's
        // IdentUserDataRes carries the certificate code that WechatBindActivity receives.
        UserFlows.reply("/identification/phone/cert/code/send", () -> loginMgr.requestSendVerifyCode(phone, "86", true));
        String sms = UserFlows.smsCode(phone, null);
        String cert = ((IdentUserDataRes) UserFlows.reply("/identification/phone/cert/code/check",
                () -> loginMgr.checkRegisterVerifyCode(phone, sms, "86")).obj).getCode();

        // The phone, the country code "86" and the certificate from the check are all passed in
        // through buildIntent.
        WechatBindActivity activity = Robolectric.buildActivity(WechatBindActivity.class, WechatBindActivity.buildIntent(
                RuntimeEnvironment.getApplication(), -1, null, "微信用户", cert, phone, "86", 1)).setup().get();
        // Tapping tv_bind must both log the phone user in and open the main tabs.
        activity.findViewById(R.id.tv_bind).performClick();

        assertTrue(Screens.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        assertEquals(MainTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(uid, UserEngine.singleton().getUserMgr().getUID());

        UserEngine.singleton().clearDataAfterLogout();
        // After another logout, loginBySns with the WeChat account returns the signed-up uid,
        // which shows that the bind screen attached this account to that user.
        assertEquals(0, UserFlows.reply("/user/login/sns",
                () -> UserEngine.singleton().getUserMgr().loginBySns(account, false)).arg1);
        assertEquals(uid, UserEngine.singleton().getUserMgr().getUID());
    }
}
