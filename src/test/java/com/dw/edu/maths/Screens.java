package com.dw.edu.maths;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What a user sees, for StartApp and the tests: the visible texts of a screen and of the dialog on
 * top, and a wait that runs the main looper while the app talks to the backend.
 */
public final class Screens {
    private Screens() {
    }

    /**
     * Runs the main looper until cond holds (network replies arrive on other threads); the timeout
     * is in real time (the looper's clock stands still).
     */
    public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.nanoTime() / 1000000L + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() / 1000000L > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The dialog now showing, or null. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** e.g. "[LauncherActivity] Maths | texts: ... | dialog: ... | toast: ..." */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(activity.getClass().getSimpleName()).append("] ").append(activity.getTitle());
        sb.append("\n  screen: ").append(texts(activity.getWindow().getDecorView()));
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            sb.append("\n  dialog: ").append(texts(d.getWindow().getDecorView()));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            sb.append("\n  toast: ").append(toast);
        }
        return sb.toString();
    }
}
