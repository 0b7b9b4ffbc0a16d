/*
 * Keeps a process-wide handle to the Application and tracks the most recently resumed Activity, so
 * code without a Context can reach either. onCreate stores the instance, then registers lifecycle
 * callbacks in which only resume and destroy change the tracked Activity. getInstance returns null
 * until onCreate has run.
 */
package com.lannonex.communityassistant;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class CommunityAssistantApplication extends Application {
    private static CommunityAssistantApplication instance;
    /**
     * Starts as an empty WeakReference rather than null, so getCurrentActivity can call get()
     * without a check. The weak hold means a destroyed or collected Activity is not kept alive,
     * and get() then returns null.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static CommunityAssistantApplication getInstance() {
        return instance;
    }

    /**
     * 当前处于前台的 Activity，没有时为 null
     */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // A paused or stopped Activity stays tracked until another one resumes or it is
                // destroyed.
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Compared by identity, so destroying a background Activity does not clear the one
                // now in front.
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
    }
}
