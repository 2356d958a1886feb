// Stand-in for Play Core's AppUpdateOptions: the update type to start.
package com.google.android.play.core.appupdate;

public final class AppUpdateOptions {

    final int appUpdateType;

    private AppUpdateOptions(int appUpdateType) {
        this.appUpdateType = appUpdateType;
    }

    public static AppUpdateOptions defaultOptions(int appUpdateType) {
        return new AppUpdateOptions(appUpdateType);
    }
}
