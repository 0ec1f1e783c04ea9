/*
 * Lifecycle callbacks push each created activity onto ActivityStack and pop it when destroyed. A
 * counter goes up on each resume and down on each pause, and isAppResume reads it from any
 * context.
 */
package com.dw.btime.module.uiframe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Application that keeps ActivityStack and counts resumed activities, so a page can tell whether
 * the app is still in front when it stops.
 */
public class LifeApplication extends Application {
    /**
     * Updated only from the lifecycle callbacks, which run on the main thread.
     */
    private int mResumedCount;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.push(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mResumedCount++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Never goes below zero; between one activity's pause and the next one's resume it
                // briefly reads 0.
                if (mResumedCount > 0) {
                    mResumedCount--;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.pop(activity);
            }
        });
    }

    /**
     * True while one of the app's activities is resumed.
     */
    public static boolean isAppResume(Context context) {
        Context app = context.getApplicationContext();
        // False when the application object is not a LifeApplication.
        return app instanceof LifeApplication && ((LifeApplication) app).mResumedCount > 0;
    }
}
