package com.dw.edu.maths.eduuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.dw.core.utils.BTMessageLooper;
import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.edubean.identification.IdentUserDataRes;
import com.dw.edu.maths.eduuser.engine.LoginMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.server.Server;
import com.dw.edu.maths.server.UserApi;

import java.time.Duration;
import java.util.Random;
import java.util.function.IntSupplier;

/**
 * Steps the user tests share, done with the app's own calls against the backend replacement: a
 * device token, a fresh phone number, the code the SMS stand-in sent, a signed-up user.
 */
public final class UserFlows {
    private static final Random RANDOM = new Random();

    private UserFlows() {
    }

    public static Server server() {
        return TestApp.server();
    }

    /** The user part of the backend replacement (its users, babies, passwords). */
    public static UserApi users() {
        return server().module(UserApi.class);
    }

    /** A number nobody has used on the (shared) server yet. */
    public static String newPhone() {
        return "15" + String.format("%09d", RANDOM.nextInt(1000000000));
    }

    /** The device gets its token, as the launcher does after the permission step. */
    public static void auth() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        if (!BTEngine.singleton().isAuth()) {
            BTEngine.singleton().doAuth(app);
        }
        assertTrue(Screens.idleUntil(() -> BTEngine.singleton().isAuth(), 10000));
    }

    /** Lets any reply in flight arrive (real time) and runs what is due on the main looper. */
    public static void settle() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits for the SMS stand-in to send a code other than {@code before} to the phone. */
    public static String smsCode(String phone, String before) {
        assertTrue(Screens.idleUntil(() -> {
            String c = server().lastSms(phone);
            return c != null && !c.equals(before);
        }, 10000));
        return server().lastSms(phone);
    }

    /** Sends a request and waits for its reply on the path; returns the reply (arg1, obj). */
    public static Message reply(String path, IntSupplier send) {
        final Message[] got = new Message[1];
        final int[] id = new int[1];
        BTMessageLooper.OnMessageListener l = msg -> {
            if (msg.getData().getInt("requestId", 0) == id[0]) {
                Message copy = Message.obtain();
                copy.arg1 = msg.arg1;
                copy.obj = msg.obj;
                got[0] = copy;
            }
        };
        BTEngine.singleton().getMessageLooper().registerReceiver(path, l);
        try {
            id[0] = send.getAsInt();
            assertTrue(Screens.idleUntil(() -> got[0] != null, 10000));
        } finally {
            BTEngine.singleton().getMessageLooper().unregisterReceiver(path, l);
        }
        return got[0];
    }

    /** Signs a new user up by SMS code (send, check, register) and returns the phone. */
    public static String signUp() {
        auth();
        String phone = newPhone();
        LoginMgr loginMgr = UserEngine.singleton().getLoginMgr();
        assertEquals(0, reply("/identification/phone/cert/code/send",
                () -> loginMgr.requestSendVerifyCode(phone, "86", false)).arg1);
        String code = smsCode(phone, null);
        Message check = reply("/identification/phone/cert/code/check",
                () -> loginMgr.checkRegisterVerifyCode(phone, code, "86"));
        String cert = ((IdentUserDataRes) check.obj).getCode();
        assertNotNull(cert);
        assertEquals(0, reply("/user/reg", () -> loginMgr.register(phone, "86", cert, null, -1)).arg1);
        assertTrue(UserEngine.singleton().getUserMgr().isLogin());
        return phone;
    }
}
