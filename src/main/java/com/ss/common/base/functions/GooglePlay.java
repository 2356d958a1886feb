/*
 * Bridges the Google Play in-app review and in-app update flows to script code. Results go back as
 * named events through postEvent, which evaluates googlePlayEvent on the GL thread with an escaped
 * JSON string. Updates need a set order: checkUpdate lazily creates the shared AppUpdateManager
 * and, when an update is available and the requested type is allowed, stores its info and type;
 * startUpdate launches the flow from that stored state, and completeUpdate finishes it. The
 * manager's listener streams install progress as update.progress events.
 */
package com.ss.common.base.functions;

import android.util.Log;

import androidx.annotation.Keep;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class GooglePlay {

    private static void log(String s) {
        Log.d("GooglePlay", s);
    }

    /**
     * Only the success path is handled: the review flow launches once ReviewInfo arrives, and its
     * completion is logged but not sent to script.
     */
    public static void openReview() {
        ReviewManager rmgr = ReviewManagerFactory.create(AppActivity.getContext());
        Task<ReviewInfo> infoTask = rmgr.requestReviewFlow();
        infoTask.addOnSuccessListener(reviewInfo -> {
            log("openReview:" + reviewInfo);
            Task<Void> voidTask = rmgr.launchReviewFlow(AppActivity.getContext(), reviewInfo);
            voidTask.addOnCompleteListener(task -> log("openReview.complete:" + task.isComplete() + ", " + task.isSuccessful() + ", " + task.getException()));
        });
    }

    /**
     * Creates the manager once and registers a single install-state listener, so progress events
     * start only after the first checkUpdate. Each state is sent as update.progress with status,
     * error code and downloaded/total bytes.
     */
    private static void ensureAppUpdateManager() {
        if (mgr == null) {
            mgr = AppUpdateManagerFactory.create(AppActivity.getContext());
            mgr.registerListener(state -> {
                log("update:" + "status=" + state.installStatus() + ", error=" + state.installErrorCode() + ", " + state.bytesDownloaded() + "/" + state.totalBytesToDownload());
                JSONObject o = new JSONObject();
                try {
                    o.put("status", state.installStatus());
                    o.put("error", state.installErrorCode());
                    o.put("downloaded", state.bytesDownloaded());
                    o.put("total", state.totalBytesToDownload());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postEvent("update.progress", o.toString());
            });
        }
    }

    /**
     * Null until the first checkUpdate; startUpdate and completeUpdate return silently while it is
     * null.
     */
    private static AppUpdateManager mgr;

    /**
     * 检查更新
     * @param force 强制安装
     */
    public static void checkUpdate(boolean force) {
        ensureAppUpdateManager();
        Task<AppUpdateInfo> infoTask = mgr.getAppUpdateInfo();
        // On success the script always gets update.checksuccess first, then exactly one of
        // checkavailable, inprogress or noavailable; checkallowed follows checkavailable only when
        // the chosen type is allowed.
        infoTask.addOnCompleteListener(task -> {
            log("checkUpdate:" + task.isComplete() + ", " + task.isSuccessful() + ", " + task.getException());
            if (task.isSuccessful()) {
                AppUpdateInfo info = task.getResult();
                log(info.updateAvailability() + ", " + info.availableVersionCode() + ", " + info.packageName());
                JSONObject o = new JSONObject();
                try {
                    o.put("status", info.installStatus());
                    o.put("availability", info.updateAvailability());
                    o.put("versionCode", info.availableVersionCode());
                    o.put("packageName", info.packageName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postEvent("update.checksuccess", o.toString());
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    postEvent("update.checkavailable", "");
                    // force selects IMMEDIATE, otherwise FLEXIBLE; e.g. force=true with an update
                    // that only allows FLEXIBLE posts checkavailable but neither stores the info
                    // nor posts checkallowed.
                    boolean enabled = info.isUpdateTypeAllowed(force ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE);
                    log("allowed:" + enabled);
                    if (enabled) {
                        currentInfo = info;
                        currentType = force ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE;
                        postEvent("update.checkallowed", "");
                    }
                } else if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    postEvent("update.inprogress", "");
                } else {
                    postEvent("update.noavailable", "");
                }
            } else {
                // A failed check sends the exception's string form as update.checkfail.
                JSONObject o = new JSONObject();
                try {
                    o.put("exception", task.getException().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postEvent("update.checkfail", o.toString());
            }
        });
    }

    /**
     * Set only by a check that found an allowed update; startUpdate does nothing before that.
     */
    private static AppUpdateInfo currentInfo;
    private static int currentType;
    public static void startUpdate() {
        AppUpdateInfo info = currentInfo;
        if (info == null) return;
        AppUpdateManager m = mgr;
        if (m == null) return;
        // Starts the flow with whichever type the last allowing check stored.
        Task<Integer> task = m.startUpdateFlow(info, AppActivity.getContext(), AppUpdateOptions.defaultOptions(currentType));
        task.addOnCompleteListener(task1 -> {
            log("startUpdateFlow.result:" + task1.isComplete() + ", " + task1.isSuccessful() + ", " + task1.getException());
            JSONObject o = new JSONObject();
            try {
                o.put("complete", task1.isComplete());
                o.put("success", task1.isSuccessful());
                // Putting a null value removes the key in org.json, so a successful start sends no
                // "exception" field at all.
                o.put("exception", task1.getException());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postEvent("update.start", o.toString());
        });
    }

    /**
     * Any exception from completing the update is only logged.
     */
    public static void completeUpdate() {
        AppUpdateManager m = mgr;
        if (m == null) return;
        try {
            m.completeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backslashes are escaped before single quotes so the data survives inside a single-quoted JS
     * literal; e.g. it's becomes it\'s and a\b becomes a\\b.
     */
    private static void postEvent(String name, String data) {
        String js = String.format("window.jsb_callbacks.googlePlayEvent('%s', '%s')", name,
                data.replace("\\", "\\\\").replace("'", "\\'"));
        log(js);
        AppActivity.getContext().runOnGLThread(() -> {
            Cocos2dxJavascriptJavaBridge.evalString(js);
        });
    }

}
