/*
 * Takes its listener out of PermissionsUtil's shared map by the key in the intent, asks for the
 * intent's permissions and closes once it has answered. An unknown key closes it without asking
 * anything.
 */
package com.belvenor.grantor;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Asks the user for the permissions of PermissionsUtil.requestPermission and answers its listener.
 */
public class PermissionActivity extends Activity {
    /**
     * Held from onCreate until the result arrives; it is removed from the shared map, so each key
     * answers at most once.
     */
    private PermissionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // remove, not get, so the map no longer holds this listener; a missing extra reads as 0, a
        // key requestPermission never hands out because its keys start at 1.
        listener = PermissionsUtil.listeners.remove(getIntent().getLongExtra(PermissionsUtil.EXTRA_KEY, 0));
        // Nothing to answer, for example when the activity is recreated after its entry was
        // already taken.
        if (listener == null) {
            finish();
            return;
        }
        requestPermissions(getIntent().getStringArrayExtra(PermissionsUtil.EXTRA_PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        // Any single denial sends the whole request to permissionDenied with only the denied
        // names: CAMERA granted and RECORD_AUDIO denied gives permissionDenied(["RECORD_AUDIO"]).
        // An interrupted request comes back with empty arrays and so reaches permissionGranted
        // with none.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.permissionGranted(permissions);
        } else {
            listener.permissionDenied(denied.toArray(new String[0]));
        }
        // Closes in either case, after the listener has run.
        finish();
    }
}
