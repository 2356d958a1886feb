// Stand-in for Play Core's AppUpdateManagerFactory. Also keeps the update "published" on the store,
// shared by all managers; only a test sets one (setAvailableUpdateForTest).
package com.google.android.play.core.appupdate;

import android.content.Context;

import com.google.android.play.core.install.model.InstallStatus;

public final class AppUpdateManagerFactory {

    // The store-side update: its version, allowed types and how far its install got.
    static final class StoreUpdate {
        final int versionCode;
        final boolean immediateAllowed;
        final boolean flexibleAllowed;
        int installStatus = InstallStatus.UNKNOWN;

        StoreUpdate(int versionCode, boolean immediateAllowed, boolean flexibleAllowed) {
            this.versionCode = versionCode;
            this.immediateAllowed = immediateAllowed;
            this.flexibleAllowed = flexibleAllowed;
        }
    }

    /**
     * The update is static, so every manager in the process shares it. It is not read from the
     * Play Store.
     */
    static StoreUpdate storeUpdate;

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context.getApplicationContext());
    }

    public static void setAvailableUpdateForTest(int versionCode, boolean immediateAllowed, boolean flexibleAllowed) {
        storeUpdate = new StoreUpdate(versionCode, immediateAllowed, flexibleAllowed);
    }

    public static void clearAvailableUpdateForTest() {
        storeUpdate = null;
    }
}
