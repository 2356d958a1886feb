/*
 * Each test gets a fresh server on port 18080, a fixed Android ID and a fully started AppActivity.
 * waitFor and Answer let a test block until callbacks, which other threads post to the main
 * looper, have run. After each test the activity is paused, stopped and destroyed, and the server
 * is stopped.
 */
package com.belvenor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.belvenor.sdk.BaseChannel;
import com.belvenor.server.ChannelServer;
import com.belvenor.utils.ChannelCallback;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the channel server stand-in at the settings' port and the game's activity, logged out.
 */
public abstract class ChannelTestBase {
    protected ChannelServer server;
    protected AppActivity activity;
    private ActivityController<AppActivity> controller;

    @Before
    public void startApp() {
        // Started before the activity, whose onCreate initializes the SDK with the base URL from
        // its string resource.
        server = ChannelServer.start(18080);
        // Set before setup so the SDK has a device code from its first call; guest logins key on
        // it.
        setAndroidId("a1b2c3d4e5f60718");
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Config's fields are static and outlive a test, so any login left over is cleared here.
        BaseChannel.logout();
    }

    @After
    public void stopApp() {
        // Runs the remaining lifecycle, so Channel.onPause and Channel.onDestroy run and
        // AppActivity's static field is cleared.
        controller.pause().stop().destroy();
        server.stop();
    }

    /** The device's Android ID, which Robolectric leaves unset. */
    public static void setAndroidId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // Ten-second deadline, counted from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Runs the callbacks posted to the main looper; without this, an answer posted there
            // would never run and the wait would time out.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("no answer in time");
            }
            try {
                // The short sleep gives the server and network threads time to work between
                // checks.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A ChannelCallback that keeps its answer. */
    public static class Answer implements ChannelCallback {
        /**
         * Stays null when fail answers; after sucess, code and msg keep their defaults, 0 and
         * null.
         */
        public String data;
        public int code;
        public String msg;
        /**
         * Set by both answers, so await returns on either one.
         */
        public boolean done;

        @Override
        public void sucess(String data) {
            this.data = data;
            done = true;
        }

        @Override
        public void fail(int code, String msg) {
            this.code = code;
            this.msg = msg;
            done = true;
        }

        public Answer await() {
            waitFor(() -> done);
            return this;
        }
    }
}
