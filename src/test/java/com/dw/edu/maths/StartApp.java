package com.dw.edu.maths;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.eduuser.UserFlows;
import com.dw.edu.maths.eduuser.engine.BabyMgr;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.launch.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app: the backend replacement (stubs/server) on a loopback port, the app's host
 * setting pointed at it (TestApp), then LauncherActivity with MyApplication, tapping through the
 * first start as a user would and printing what each screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StartApp {

    private static void show(String step, Activity activity) {
        System.out.println("\n== " + step + "\n" + Screens.describe(activity));
    }

    private static void tap(Dialog dialog, int id) {
        View v = dialog.findViewById(id);
        System.out.println("-- tap \"" + Screens.texts(v) + "\"");
        v.performClick();
    }

    /** Creates the screen an Activity asked for, as Android would. */
    private static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            // a route is an implicit Intent: the package manager finds its screen from the manifest
            String name = next.getComponent() != null ? next.getComponent().getClassName()
                    : from.getPackageManager().resolveActivity(next, 0).activityInfo.name;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(name);
            return Robolectric.buildActivity(c, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A later start of the launcher; returns the screen it opens after its one second. */
    private static Activity restart(Intent launcher, String step) {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get();
        show(step, activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity next = follow(activity);
        if (next != null) {
            show("Next screen", next);
        }
        return next;
    }

    @Test
    public void start() throws Exception {
        System.out.println("Backend replacement at " + TestApp.server().getBaseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        // First start: privacy consent, permission step, auth, then login (no user yet).
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get();
        show("First start", activity);
        tap(Screens.dialog(), R.id.tv_agree);
        show("Privacy agreed", activity);
        tap(Screens.dialog(), R.id.tv_submit);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("-- system asks for " + Arrays.toString(request.requestedPermissions) + ": allow");
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Screens.idleUntil(() -> BTEngine.singleton().isAuth(), 10000);
        System.out.println("-- auth: token " + BTEngine.singleton().getSpMgr().getLauncherSp().getToken());
        Activity next = follow(activity);
        if (next != null) {
            show("Next screen", next);
        }

        // Later start: no dialogs, on after one second.
        next = restart(launcher, "Later start");

        // Sign up with the calls the login screens make (the SMS code is read from the server log).
        String phone = UserFlows.signUp();
        System.out.println("-- signed up as " + phone);
        next = restart(launcher, "Start, signed in");
        if (next != null) {
            // The main tabs check the current baby: none yet, so the create-baby screen opens.
            final Activity tabs = next;
            Screens.idleUntil(() -> shadowOf(tabs).peekNextStartedActivity() != null, 10000);
            Activity create = follow(tabs);
            if (create != null) {
                show("Baby check", create);
            }
        }

        // With a current baby the main tabs show the default tab.
        long uid = UserFlows.users().uidOfPhone(phone);
        BabyMgr babyMgr = UserEngine.singleton().getBabyMgr();
        UserFlows.reply("/baby/new", () -> babyMgr.createBaby(uid, "Dou", "m",
                System.currentTimeMillis() - 4L * 365 * 24 * 3600 * 1000, 1, "Mum", null));
        long bid = UserFlows.users().babiesOf(uid).get(0);
        UserFlows.reply("/edu/course/study/baby/change", () -> babyMgr.requestChangeCurrentBaby(bid));
        System.out.println("-- baby " + bid + " created and made current");
        next = restart(launcher, "Start, signed in with a baby");
        if (next != null) {
            UserFlows.settle();
            show("Main tabs", next);
        }
        TestApp.stopServer();
    }
}
