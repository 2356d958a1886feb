package com.belvenor.utils;

import android.content.Context;

public class Utils {
    private static Context context;

    /**
     * Keeps the application context for the SDK's preferences, system services and permissions.
     */
    public static void init(Context context) {
        // The application context is kept, so no activity is held after its life ends.
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
