/*
 * Checks that setting up AppActivity records it as the static context and fills the SDK's server
 * URL, appid and source channel. It also checks that an activity result is passed to observers
 * registered with addObserver, with its request and result codes unchanged.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvenor.utils.RetrofitClient;
import com.belvenor.wx.Config;
import com.ss.common.base.LifecycleObserverAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startInitialisesTheSdkFromSettingsAndHandsResultsToObservers() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(activity, AppActivity.getContext());
        // Port 18080 is the same port StartGame gives the channel server.
        assertEquals("http://127.0.0.1:18080/", RetrofitClient.baseUrl);
        assertEquals("10001", Config.appid);
        assertEquals("googleplay", Config.fromChannel);

        // A one-element-per-value array lets the anonymous observer write values the test reads
        // afterwards.
        int[] seen = new int[2];
        activity.addObserver(new LifecycleObserverAdapter() {
            @Override
            public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
                seen[0] = requestCode;
                seen[1] = resultCode;
            }
        });
        Intent pick = new Intent(Intent.ACTION_PICK);
        // The request code 7 has no meaning beyond being checked on arrival.
        activity.startActivityForResult(pick, 7);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(7, seen[0]);
        assertEquals(Activity.RESULT_OK, seen[1]);
    }
}
