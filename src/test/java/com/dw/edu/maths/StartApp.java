package com.dw.edu.maths;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.launch.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Starts the app: the backend replacement (stubs/server) on a loopback port, the app's host
 * setting pointed at it (TestApp), then LauncherActivity with MyApplication, tapping through the
 * first start, the sign-up and the new baby as a user would and printing what each screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StartApp {

    private static void show(String step, Activity activity) {
        System.out.println("\n== " + step + "\n" + Screens.describe(activity));
    }

    private static void tap(View v) {
        System.out.println("-- tap " + (Screens.texts(v).isEmpty() ? v.getResources().getResourceEntryName(v.getId())
                : Screens.texts(v)));
        v.performClick();
    }

    private static void type(View v, String text) {
        System.out.println("-- type \"" + text + "\"");
        ((TextView) v).setText(text);
    }

    /**
     * Creates the next screen the app started, as Android would: an Intent that no Activity of the
     * manifest answers (such as the system's permission request) is passed over.
     */
    private static Activity follow(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        Screens.idleUntil(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (from.getPackageManager().resolveActivity(i, 0) != null) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000);
        if (next[0] == null) {
            throw new IllegalStateException("no screen started from " + Screens.describe(from));
        }
        String name = from.getPackageManager().resolveActivity(next[0], 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next[0]).setup().get();
        UserFlows.settle();
        return activity;
    }

    @Test
    public void start() throws Exception {
        System.out.println("Backend replacement at " + TestApp.server().getBaseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        // First start: privacy consent, permission step, auth, then login (no user yet).
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get();
        show("First start", activity);
        tap(Screens.dialog().findViewById(R.id.tv_agree));
        show("Privacy agreed", activity);
        tap(Screens.dialog().findViewById(R.id.tv_submit));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("-- system asks for " + Arrays.toString(request.requestedPermissions) + ": allow");
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Screens.idleUntil(() -> BTEngine.singleton().isAuth(), 10000);
        System.out.println("-- auth: token " + BTEngine.singleton().getSpMgr().getLauncherSp().getToken());
        Activity login = follow(activity);
        show("Login", login);

        // Sign-up: a new phone number, then the code the SMS stand-in wrote to the server's log.
        String phone = UserFlows.newPhone();
        type(login.findViewById(R.id.et_phone_number), phone);
        tap(login.findViewById(R.id.btn_login_next));
        String code = UserFlows.smsCode(phone, null);
        Screens.idleUntil(() -> login.findViewById(R.id.edit) != null, 10000);
        show("Code", login);
        type(login.findViewById(R.id.edit), code);

        // A new user adds a baby: name, gender, birthday (four years back), relation, save.
        Activity create = follow(login);
        show("Create baby", create);
        type(create.findViewById(R.id.et_baby_name), "Dou");
        tap(create.findViewById(R.id.tv_boy));
        tap(create.findViewById(R.id.et_baby_birthday));
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 4);
        ViewGroup wheel = Screens.dialog().findViewById(R.id.year);
        ViewGroup years = (ViewGroup) wheel.getChildAt(0);
        for (int i = 0; i < years.getChildCount(); i++) {
            if (Screens.texts(years.getChildAt(i)).toString().startsWith("[" + year)) {
                tap(years.getChildAt(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        wheel.computeScroll(); // the frame that ends the wheel's scroll: Robolectric draws none
        tap(Screens.dialog().findViewById(R.id.confirm_tv));
        tap(create.findViewById(R.id.et_baby_relation));
        Activity relatives = follow(create);
        show("Relation", relatives);
        tap(((ViewGroup) relatives.findViewById(R.id.rv_relation_ship)).getChildAt(0));
        // Android hands the picked relation back to the form
        shadowOf(create).receiveResult(relatives.getIntent(), shadowOf(relatives).getResultCode(),
                shadowOf(relatives).getResultIntent());
        show("Baby filled in", create);
        tap(create.findViewById(R.id.btn_baby_save));

        // The main tabs, each tab once.
        Activity tabs = follow(create);
        for (int tab : new int[]{R.id.tab_main_activity_1, R.id.tab_main_activity_2, R.id.tab_main_activity_4}) {
            tap(tabs.findViewById(tab));
            Screens.idleUntil(() -> !Screens.texts(tabs.findViewById(R.id.layout_main_tab_content)).isEmpty(), 10000);
            UserFlows.settle();
            show("Tab", tabs);
        }
        TestApp.stopServer();
    }
}
