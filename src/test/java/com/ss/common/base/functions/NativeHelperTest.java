/*
 * Exercises NativeHelper's static calls against the launched AppActivity. Device state (telephony,
 * Wi-Fi, the Android ID, an APK file) is set up through Robolectric shadows or the real Android
 * APIs, and then return values are compared. Intents that NativeHelper starts are read back with
 * shadowOf(activity).getNextStartedActivity, which also consumes them. The installApk test depends
 * on this, because its final null check would fail if an earlier intent were left unread.
 */
package com.ss.common.base.functions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NativeHelperTest {
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void reportsNetStatePackageVersionSystemAndAid() throws Exception {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setDataState(TelephonyManager.DATA_CONNECTED);
        // The Wi-Fi shadow is fetched from the application context, while telephony comes from the
        // activity.
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setWifiState(WifiManager.WIFI_STATE_ENABLED);
        // Only the suffix is asserted, so the text before "_4g" may vary. The full string is
        // passed as the failure message.
        assertTrue(NativeHelper.getNetState(), NativeHelper.getNetState().endsWith("_4g_dataconnected_wifienabled_"));

        // Package name and version come from the test build's manifest, and the market URI below
        // expects the same package.
        assertEquals("com.belvenor", NativeHelper.getPackageName());
        assertEquals("1.0.0", NativeHelper.getAppVersion());
        // getSystemInfo returns a JSON object, and only its "system" key is checked here.
        assertEquals("android-" + Build.VERSION.RELEASE, new JSONObject(NativeHelper.getSystemInfo()).getString("system"));

        // The ID is written after launch, so this passes only if getAid reads Settings.Secure at
        // call time.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", NativeHelper.getAid());
        // A missing asset yields an empty string rather than an exception.
        assertEquals("", NativeHelper.getStringFromAsset("missing.txt"));
    }

    @Test
    public void copyThenPasteUsesClipboardAndToasts() {
        NativeHelper.copy("invite-42");
        // The toast text is compared literally, so changing the message breaks this test.
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        assertEquals("invite-42", NativeHelper.paste());
    }

    @Test
    public void installApkViewsTheFileThroughTheProvider() throws Exception {
        File apk = new File(activity.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        NativeHelper.installApk(apk.getPath());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        Uri uri = started.getData();
        // Scheme and authority are checked together as one string, so the file must be served
        // through the app's own provider.
        assertEquals("content://com.belvenor.ssfileprovider", uri.getScheme() + "://" + uri.getAuthority());
        // Reading through the content resolver proves the Uri really resolves to the written file.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }

        // Both a missing file and a directory must start no activity. The single null check below
        // covers both calls, because the first intent was already consumed.
        NativeHelper.installApk(new File(activity.getFilesDir(), "none.apk").getPath());
        NativeHelper.installApk(activity.getFilesDir().getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void toMarketOpensStorePageAndExitPlatformFinishes() {
        NativeHelper.toMarket();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.belvenor", started.getDataString());

        // exitPlatform returns an empty string and finishes the activity.
        assertEquals("", NativeHelper.exitPlatform());
        assertTrue(activity.isFinishing());
    }
}
