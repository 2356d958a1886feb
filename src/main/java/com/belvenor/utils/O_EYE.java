/*
 * One instance per process holds the application, the listener and a count of activities started
 * but not yet stopped. init sets the listener and registers the instance with the application;
 * unregister detaches both.
 */
package com.belvenor.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Watches the application's activities: the first one started brings the app to the foreground,
 * the last one stopped sends it to the background.
 */
public class O_EYE implements Application.ActivityLifecycleCallbacks {
    /**
     * Created once; later getInstance calls ignore their context.
     */
    private static O_EYE instance;
    private final Application application;
    private O_EYEListener listener;
    /**
     * Activities between onStart and onStop. Only the starts and stops seen while registered are
     * counted, so init belongs before the first activity starts.
     */
    private int started;

    private O_EYE(Context context) {
        // Keeps the application, not the given context, so the singleton holds on to no activity.
        application = (Application) context.getApplicationContext();
    }

    public static synchronized O_EYE getInstance(Context context) {
        if (instance == null) {
            instance = new O_EYE(context);
        }
        return instance;
    }

    public void init(O_EYEListener listener) {
        this.listener = listener;
        // Unregistering first means a second init does not register the callbacks twice and count
        // every start double.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    public void unregister() {
        application.unregisterActivityLifecycleCallbacks(this);
        listener = null;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count, so 0→1 is the switch to the foreground. Moving to
        // another activity starts the new one before the old one stops, so the count goes 1→2→1
        // and no switch is reported.
        if (started++ == 0 && listener != null) {
            listener.switchToForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement compares the new count, so 1→0 is the last stop; with a null listener the
        // count still moves.
        if (--started == 0 && listener != null) {
            listener.switchToBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
