/*
 * Tests GooglePlay's in-app review and update calls by reading the googlePlayEvent JavaScript
 * calls logged under the Cocos2dxJsBridge tag. events() runs pending main-looper work, collects
 * those calls and clears the log. This lets the update test assert separately on check, start and
 * complete. has() matches an event by the text that follows its opening "('", so a name can also
 * pin the start of the second argument.
 */
package com.ss.common.base.functions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

// GooglePlay's AppUpdateManager is static across tests: each test checks only its own events.
@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {

    /**
     * Running both before and after each test keeps an update offered by one test from reaching
     * another.
     */
    @Before
    @After
    public void clear() {
        AppUpdateManagerFactory.clearAvailableUpdateForTest();
    }

    @Before
    public void launch() {
        // Only creating the activity matters; the reference is not kept.
        Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Runs posted listeners; returns the events heard since the last call. */
    private static List<String> events() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> js = ShadowLog.getLogsForTag("Cocos2dxJsBridge").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("window.jsb_callbacks.googlePlayEvent(")).collect(Collectors.toList());
        // Clearing here means a later call cannot see events already returned.
        ShadowLog.clear();
        return js;
    }

    private static boolean has(List<String> events, String name) {
        // For example, "update.progress', '{\"status\":2" matches only an update.progress event
        // whose second argument starts with {"status":2.
        return events.stream().anyMatch(e -> e.contains("('" + name));
    }

    @Test
    public void openReviewCompletes() {
        GooglePlay.openReview();
        shadowOf(Looper.getMainLooper()).idle();
        // openReview's outcome is read from the GooglePlay log tag, not from the bridge events.
        assertTrue(ShadowLog.getLogsForTag("GooglePlay").stream()
                .anyMatch(l -> l.msg.equals("openReview.complete:true, true, null")));
    }

    @Test
    public void checkUpdateWithoutUpdateReportsNoneAvailable() {
        GooglePlay.checkUpdate(false);
        List<String> e = events();
        // Passing e.toString() as the message prints every event heard when the assertion fails.
        assertTrue(e.toString(), has(e, "update.checksuccess") && has(e, "update.noavailable"));
        assertFalse(has(e, "update.checkavailable"));
    }

    @Test
    public void flexibleUpdateDownloadsThenInstalls() {
        // The offered update stays in place until clear() runs after this test.
        AppUpdateManagerFactory.setAvailableUpdateForTest(2, false, true);
        GooglePlay.checkUpdate(false);
        List<String> e = events();
        assertTrue(e.toString(), has(e, "update.checkavailable") && has(e, "update.checkallowed"));

        GooglePlay.startUpdate();
        e = events();
        assertTrue(e.toString(), has(e, "update.start") && has(e, "update.progress', '{\"status\":2")
                && has(e, "update.progress', '{\"status\":11"));

        GooglePlay.completeUpdate();
        e = events();
        assertTrue(e.toString(), has(e, "update.progress', '{\"status\":4"));
    }
}
