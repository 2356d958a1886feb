/*
 * Starts the channel server on port 18080 and fixes the Android ID before the activity is set up,
 * so both are in place when setup runs. It then prints the text of the content view's first child
 * and the SDK settings. Next it makes a guest login through Channel.loginByUnName, blocking on
 * Answer.await until the answer comes. Last, it pauses, stops and destroys the activity, runs
 * pending main-looper work and stops the server.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvenor.ChannelTestBase;
import com.belvenor.sdk.Channel;
import com.belvenor.server.ChannelServer;
import com.belvenor.utils.RetrofitClient;
import com.belvenor.wx.Config;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README): launches the game's activity under Robolectric, with the channel server
 * stand-in at the settings' port, logs in as this device's guest and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        ChannelServer server = ChannelServer.start(18080);
        ChannelTestBase.setAndroidId("a1b2c3d4e5f60718");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // This assumes the first child of the content view is a TextView; any other view would
        // throw a ClassCastException.
        System.out.println("AppActivity shows: \"" + ((TextView) content.getChildAt(0)).getText() + "\"");
        System.out.println("SDK settings: server " + RetrofitClient.baseUrl + ", appid " + Config.appid
                + ", channel " + Config.channelid + ", from " + Config.fromChannel);
        ChannelTestBase.Answer guest = new ChannelTestBase.Answer();
        Channel.loginByUnName(new HashMap<>(), guest);
        guest.await();
        // The login data is printed when present; otherwise the code and message are printed.
        System.out.println("Guest login: " + (guest.data != null ? guest.data : guest.code + " " + guest.msg));
        controller.pause().stop().destroy();
        // Idling runs work posted during teardown while the server is still up. The server is
        // stopped only after that.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }
}
