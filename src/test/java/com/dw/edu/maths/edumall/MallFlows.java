package com.dw.edu.maths.edumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.edubean.course.api.CourseSku;
import com.dw.edu.maths.edubean.mall.api.Location;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.server.MallApi;
import com.dw.edu.maths.server.UserApi;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Steps the mall tests share, done with the app's own code against the backend replacement: a
 * signed-in user, an address, the screen a route or a tap opened, a list row tapped.
 */
public final class MallFlows {
    private MallFlows() {
    }

    public static MallApi mall() {
        return TestApp.server().module(MallApi.class);
    }

    /** A new user, signed up by SMS code; returns the uid. */
    public static long newUser() {
        String phone = UserFlows.signUp();
        return TestApp.server().module(UserApi.class).uidOfPhone(phone);
    }

    /** Signs the seeded user 10001 (baby 20001, 3 stars) in by SMS code. */
    public static long seededUser() {
        UserFlows.auth();
        String phone = "13800000000";
        String before = TestApp.server().lastSms(phone);
        assertEquals(0, UserFlows.reply("/identification/phone/cert/code/send",
                () -> UserEngine.singleton().getLoginMgr().requestSendVerifyCode(phone, "86", true)).arg1);
        String code = UserFlows.smsCode(phone, before);
        assertEquals(0, UserFlows.reply("/identification/phone/cert/code/login",
                () -> UserEngine.singleton().getLoginMgr().checkLoginVerifyCode(phone, code, "86")).arg1);
        return 10001L;
    }

    /** Adds a default address through MallMgr, as EditAddressActivity does. */
    public static void addAddress(String name) {
        Location l = new Location();
        l.setName(name);
        l.setPhone("13812345678");
        l.setProvince("北京市");
        l.setCity("北京市");
        l.setDistrict("朝阳区");
        l.setAddress("望京街 1 号");
        String json = new Gson().toJson(l);
        assertEquals(0, UserFlows.reply("/mall/edu/address/add",
                () -> MallEngine.singleton().getMallMgr().addReceiverAddress(true, json)).arg1);
    }

    public static CourseSku sku(long numIId, long modelId) {
        CourseSku sku = new CourseSku();
        sku.setNumIId(numIId);
        sku.setModelId(modelId);
        return sku;
    }

    /** The screen the app started (from an Activity, or with the application from a route), created. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        assertTrue(Screens.idleUntil(() -> (next[0] = from == null
                ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity()) != null, 10000));
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Waits until the view shows the text. */
    public static void shows(Activity a, int id, String text) {
        assertTrue("waiting for \"" + text + "\" in " + Screens.describe(a),
                Screens.idleUntil(() -> {
                    View v = a.findViewById(id);
                    return v instanceof TextView && text.equals(((TextView) v).getText().toString());
                }, 10000));
    }

    /** Lays the list out on a tall screen, so every row gets its view. */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
    }

    /** Waits until a row of the list shows a text containing this one. */
    public static void listShows(RecyclerView list, String text) {
        assertTrue("waiting for \"" + text + "\" in " + Screens.texts(list), Screens.idleUntil(() -> {
            layout(list);
            return Screens.texts(list).stream().anyMatch(t -> t.contains(text));
        }, 10000));
    }

    /** Waits until the list has at least n rows laid out, then taps row i. */
    public static void tapRow(RecyclerView list, int n, int i) {
        assertTrue(Screens.idleUntil(() -> {
            layout(list);
            return list.getAdapter() != null && list.getAdapter().getItemCount() >= n
                    && list.findViewHolderForAdapterPosition(i) != null;
        }, 10000));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        assertNotNull(holder);
        holder.itemView.performClick();
    }
}
