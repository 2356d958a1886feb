/*
 * Tests the watchdog under Robolectric: once init starts it, feed must keep the alert dialog away,
 * and a starved watchdog must show a dialog. Pressing that dialog's positive button empties the
 * files directory, deletes the jsb.sqlite database and logs a JavaScript restart command. waitFor
 * polls each outcome, idling the main looper so work posted from the timer thread can run.
 */
package com.ss.common.base.functions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

// The watchdog runs a real 10 s java.util.Timer.
@RunWith(RobolectricTestRunner.class)
public class WatchDogFunctionTest {
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Idles the main looper until the condition holds or millis pass; returns the condition. */
    private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Each pass idles the main looper so posted work runs, then sleeps 5 ms so the loop does
        // not spin.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The condition is checked once more after the deadline, so a state reached in the last
        // pass still counts.
        return condition.getAsBoolean();
    }

    @Test
    public void fedWatchdogShowsNoDialog() throws Exception {
        WatchDogFunction.init();
        WatchDogFunction.feed();
        // 11 s is longer than the watchdog period, so a false result means no dialog appeared.
        // This test therefore always takes about 11 s.
        assertFalse(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 11_000));
    }

    @Test
    public void starvedWatchdogOffersRepairThatWipesDataAndRestarts() throws Exception {
        // The saved script and the database are created first, so the repair step has something to
        // wipe.
        File saved = new File(activity.getFilesDir(), "assets/main.js");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[]{1});
        File db = activity.getDatabasePath("jsb.sqlite");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), new byte[]{1});

        WatchDogFunction.init();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 12_000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The button label is compared literally.
        assertEquals("修复", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("Cocos2dxJsBridge").stream()
                .anyMatch(l -> l.msg.equals("cc.audioEngine.stopAll();cc.game.restart();")), 15_000));
        // The files directory must still exist, but be empty.
        assertTrue(activity.getFilesDir().isDirectory());
        assertEquals(0, activity.getFilesDir().list().length);
        assertFalse(db.exists());
    }
}
