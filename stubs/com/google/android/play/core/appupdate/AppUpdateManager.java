// Stand-in for Play Core's AppUpdateManager: reports the store update (see AppUpdateManagerFactory)
// for the app's package, runs the flexible/immediate flow and notifies install listeners on the main looper.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.Tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers from the static update held in AppUpdateManagerFactory, not from Google Play; with none
 * set, it reports the installed version with no update. Unlike Play Core, listeners can't be
 * unregistered.
 */
public class AppUpdateManager {

    private final Context context;
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        AppUpdateManagerFactory.StoreUpdate update = AppUpdateManagerFactory.storeUpdate;
        if (update == null) {
            int installed;
            try {
                installed = (int) context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
                return Tasks.forException(e);
            }
            return Tasks.forResult(new AppUpdateInfo(context.getPackageName(), installed,
                    UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN, false, false));
        }
        return Tasks.forResult(new AppUpdateInfo(context.getPackageName(), update.versionCode,
                UpdateAvailability.UPDATE_AVAILABLE, update.installStatus,
                update.immediateAllowed, update.flexibleAllowed));
    }

    // Succeeds with Activity.RESULT_OK; a flexible update then downloads (DOWNLOADING, DOWNLOADED) and
    // waits for completeUpdate, an immediate one is installed at once (INSTALLED).
    public Task<Integer> startUpdateFlow(AppUpdateInfo info, Activity activity, AppUpdateOptions options) {
        AppUpdateManagerFactory.StoreUpdate update = AppUpdateManagerFactory.storeUpdate;
        int type = options.appUpdateType;
        if (update == null || info.availableVersionCode() != update.versionCode) {
            return Tasks.forException(new IllegalStateException("No update available for " + context.getPackageName()));
        }
        if (!info.isUpdateTypeAllowed(type)) {
            return Tasks.forException(new IllegalStateException("Update type " + type + " not allowed"));
        }
        long total = updateSize();
        // No update screen appears here: this just clears the store update and reports INSTALLED,
        // while Play Core shows its full-screen flow and restarts the app.
        if (type == AppUpdateType.IMMEDIATE) {
            AppUpdateManagerFactory.storeUpdate = null;
            notifyListeners(new InstallState(InstallStatus.INSTALLED, 0, total, total));
        } else {
            update.installStatus = InstallStatus.DOWNLOADED;
            notifyListeners(new InstallState(InstallStatus.DOWNLOADING, 0, 0, total));
            notifyListeners(new InstallState(InstallStatus.DOWNLOADED, 0, total, total));
        }
        return Tasks.forResult(Activity.RESULT_OK);
    }

    public Task<Void> completeUpdate() {
        AppUpdateManagerFactory.StoreUpdate update = AppUpdateManagerFactory.storeUpdate;
        if (update == null || update.installStatus != InstallStatus.DOWNLOADED) {
            return Tasks.forException(new IllegalStateException("No downloaded update to install"));
        }
        AppUpdateManagerFactory.storeUpdate = null;
        long total = updateSize();
        notifyListeners(new InstallState(InstallStatus.INSTALLED, 0, total, total));
        return Tasks.forResult(null);
    }

    // Download size of the update: taken as the size of the installed APK (0 if it cannot be read).
    private long updateSize() {
        String apk = context.getApplicationInfo().sourceDir;
        return apk == null ? 0 : new File(apk).length();
    }

    private void notifyListeners(InstallState state) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
                listener.onStateUpdate(state);
            }
        });
    }
}
