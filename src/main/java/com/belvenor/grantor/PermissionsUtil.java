/*
 * Checks runtime permissions and, when one is missing, parks the listener in a static map under a
 * fresh numeric key, passing only that key and the permission names to PermissionActivity in its
 * intent.
 */
package com.belvenor.grantor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.HashMap;

public class PermissionsUtil {
    static final String EXTRA_KEY = "key";
    static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * Listeners waiting for PermissionActivity, by key; an entry stays until that activity's
     * onCreate removes it.
     */
    static final HashMap<Long, PermissionListener> listeners = new HashMap<>();
    /**
     * Last key handed out; the first request gets 1.
     */
    private static long nextKey;

    /**
     * Answers permissionGranted at once when every permission is held; otherwise PermissionActivity
     * asks the user and answers. With showTip, tip is shown before asking.
     */
    public static void requestPermission(Context context, PermissionListener listener, String[] permissions, boolean showTip, String tip) {
        // A fully held set answers at once on the caller's thread, without starting any activity.
        if (hasPermission(context, permissions)) {
            listener.permissionGranted(permissions);
            return;
        }
        // A null tip shows nothing even with showTip.
        if (showTip && tip != null) {
            Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
        }
        // Pre-increment: keys run 1, 2, 3 and never 0, the value PermissionActivity reads when the
        // extra is absent.
        long key = ++nextKey;
        listeners.put(key, listener);
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        // Required when context is not an activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True only if every given permission is granted; an empty list gives true.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
