// Stand-in for Play Core's AppUpdateInfo: a snapshot of the update state for one package.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Filled in only by AppUpdateManager, and without the byte counts, staleness days and update
 * priority that Play Core's AppUpdateInfo also reports.
 */
public final class AppUpdateInfo {

    private final String packageName;
    private final int availableVersionCode;
    private final int updateAvailability;
    private final int installStatus;
    private final boolean immediateAllowed;
    private final boolean flexibleAllowed;

    AppUpdateInfo(String packageName, int availableVersionCode, int updateAvailability, int installStatus,
                  boolean immediateAllowed, boolean flexibleAllowed) {
        this.packageName = packageName;
        this.availableVersionCode = availableVersionCode;
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.immediateAllowed = immediateAllowed;
        this.flexibleAllowed = flexibleAllowed;
    }

    public String packageName() {
        return packageName;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        if (updateAvailability != UpdateAvailability.UPDATE_AVAILABLE) {
            return false;
        }
        return appUpdateType == AppUpdateType.IMMEDIATE ? immediateAllowed
                : appUpdateType == AppUpdateType.FLEXIBLE && flexibleAllowed;
    }
}
