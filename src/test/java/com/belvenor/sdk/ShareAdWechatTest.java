/*
 * Exercises the channel SDK's data, ad, report and WeChat entry points under Robolectric and
 * checks the answers that come back from the server. Most tests first call ready(), then call a
 * BaseChannel or Channel method with an Answer and block on await() before checking its data, code
 * or msg. The ad tests depend on the main looper: playAdToEnd waits until isPlay turns true, then
 * advances the clock by Ad.AD_MILLIS so the ad runs out. Requests are HashMaps whose "func" key
 * selects the feature, built by func().
 */
package com.belvenor.sdk;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.belvenor.ChannelTestBase;
import com.belvenor.grantor.PermissionActivity;
import com.belvenor.utils.SPUtils;
import com.belvenor.wx.Config;
import com.sdk.ad.Ad;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.HashMap;

/**
 * Extends ChannelTestBase, which supplies the activity field and the waitFor helper used
 * throughout.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAdWechatTest extends ChannelTestBase {

    /** Logs in as guest, grants storage and leaves one ad loaded and none playing. */
    private void ready() {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Destroying and then creating restarts the channel's lifecycle after the permissions are
        // already granted.
        Channel.onDestroy(activity);
        Channel.onCreate(activity);
        // Idling runs the main-thread work that onCreate posted, so the ad is ready before any
        // test calls getdata.
        shadowOf(getMainLooper()).idle();
    }

    private static void login() {
        Answer a = new Answer();
        Channel.loginByUnName(new HashMap<>(), a);
        // Fails the test if the guest login produced no data.
        assertNotNull(a.msg, a.await().data);
    }

    private static HashMap<String, Object> func(String func) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("func", func);
        return m;
    }

    /**
     * Returns the Answer without waiting, so the caller can drive the ad or permission flow before
     * calling await().
     */
    private Answer getdata(String func) {
        Answer a = new Answer();
        BaseChannel.getdata(activity, func(func), 0, a);
        return a;
    }

    /** Waits for the ad to start, checks isPlay and plays it to the end. */
    private void playAdToEnd() {
        waitFor(() -> BaseChannel.isPlay(activity));
        // Advancing the looper clock by the ad's length lets its end-of-play timer fire.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Ad.AD_MILLIS));
        assertFalse(BaseChannel.isPlay(activity));
    }

    /**
     * The reply JSON echoes the func, carries result "ok" and the number of times that func has
     * completed.
     */
    private static void assertOk(Answer a, String func, int count) throws Exception {
        assertNotNull(a.msg, a.data);
        JSONObject o = new JSONObject(a.data);
        assertEquals(func, o.getString("func"));
        assertEquals("ok", o.getString("result"));
        assertEquals(count, o.getInt("count"));
    }

    @Test
    public void getdataAdPlaysTheAdAndReportsOk() throws Exception {
        ready();
        Answer a = getdata("video_reward");
        playAdToEnd();
        // The count is 1 because this is the first completed video_reward in the test.
        assertOk(a.await(), "video_reward", 1);
    }

    @Test
    public void getdataAdPausedWhilePlayingReportsClosead() {
        ready();
        Answer a = getdata("video_reward");
        waitFor(() -> BaseChannel.isPlay(activity));
        // Pausing while the ad plays closes it; the pending request then fails instead of
        // succeeding.
        Channel.onPause(activity);
        a.await();
        // 5000006 is the code the SDK pairs with "Close the AD".
        assertEquals(5000006, a.code);
        assertEquals("Close the AD", a.msg);
        assertFalse(BaseChannel.isPlay(activity));
    }

    @Test
    public void initWechatIdThenGetdataShareReportsThroughWechat() throws Exception {
        ready();
        BaseChannel.initWechatID(activity, "wx123");
        assertEquals("wx123", Config.WX_APPID);
        // The id is both set in Config and persisted in the "wx" preferences under WX_APPID.
        assertEquals("wx123", SPUtils.getInstance("wx").getString("WX_APPID", ""));
        assertOk(getdata("invite").await(), "invite", 1);
    }

    @Test
    public void getdataOfOtherTypeAnswersTheServersData() throws Exception {
        ready();
        // "notice" is neither an ad nor a share func, so getdata passes the server's JSON through
        // unchanged.
        JSONObject o = new JSONObject(getdata("notice").await().data);
        assertEquals("text", o.getString("type"));
        assertEquals("Welcome", o.getString("content"));
    }

    @Test
    public void getdataWithoutFuncFails() {
        // No login or permission setup is done, yet the error reported is the missing func, with
        // code -1.
        Answer a = new Answer();
        BaseChannel.getdata(activity, new HashMap<>(), 0, a);
        assertEquals(-1, a.await().code);
        assertEquals("func param error", a.msg);
    }

    @Test
    public void getdataAsksForStorageAndFailsWhenDenied() throws Exception {
        login();
        // With storage denied, getdata starts PermissionActivity instead of answering at once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Answer denied = getdata("notice");
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        // A denied request ends the pending getdata with code -2.
        assertEquals(-2, denied.await().code);
        // A later call asks again, and granting lets it reach the server's data.
        Answer granted = getdata("notice");
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals("Welcome", new JSONObject(granted.await().data).getString("content"));
    }

    private void answerPermissionRequest(int result) {
        // The request is started from the application, so the intent is read from the
        // application's shadow rather than the activity's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        PermissionActivity pa = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(pa).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, req.requestedPermissions);
        // Both permissions get the same result; the activity must then finish itself.
        pa.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{result, result});
        assertTrue(pa.isFinishing());
    }

    @Test
    public void getdataTempForcedAdPlaysAndReports() throws Exception {
        ready();
        HashMap<String, Object> m = func("video_reward");
        // forcetype "ad" makes getdata_temp play an ad for this func.
        m.put("forcetype", "ad");
        Answer a = new Answer();
        BaseChannel.getdata_temp(activity, m, 0, a);
        playAdToEnd();
        assertOk(a.await(), "video_reward", 1);
    }

    @Test
    public void reportCountsTowardsTheLimit() throws Exception {
        ready();
        HashMap<String, Object> r = func("poster");
        // A reported "ok" counts as one use of "poster".
        r.put("result", "ok");
        Answer a = new Answer();
        BaseChannel.report(r, a);
        assertOk(a.await(), "poster", 1);
        Answer limit = new Answer();
        BaseChannel.limit(func("poster"), limit);
        JSONObject o = new JSONObject(limit.await().data);
        assertEquals(1, o.getInt("count"));
        // count 1 plus remain 2 means three uses of "poster" are allowed in total.
        assertEquals(2, o.getInt("remain"));
    }

    @Test
    public void buryinPointAnswersTheServersData() throws Exception {
        ready();
        Answer a = new Answer();
        // The reply echoes the func alongside the server's data for it.
        BaseChannel.buryinPoint(activity, func("notice"), a);
        JSONObject o = new JSONObject(a.await().data);
        assertEquals("notice", o.getString("func"));
        assertEquals("text", o.getString("type"));
    }

    @Test
    public void adLifecycleFollowsTheGame() throws Exception {
        ready();
        HashMap<String, Object> m = func("video_reward");
        m.put("forcetype", "ad");
        Channel.onDestroy(activity);
        Answer unloaded = new Answer();
        // With the channel destroyed no ad is loaded, so the request is answered at once with "ad
        // is loading".
        BaseChannel.getdata_temp(activity, m, 0, unloaded);
        assertEquals("ad is loading", unloaded.await().msg);
        Channel.onCreate(activity);
        Answer played = new Answer();
        // The request is made before onResume; playAdToEnd then sees the ad start and finish.
        BaseChannel.getdata_temp(activity, m, 0, played);
        Channel.onResume(activity);
        playAdToEnd();
        assertOk(played.await(), "video_reward", 1);
    }

    @Test
    public void openWxLogsInThroughWechat() throws Exception {
        // No ready() here: OpenWx needs only the WeChat id, not a prior guest login.
        BaseChannel.initWechatID(activity, "wx123");
        // Resetting type_login to 0 makes the change to 2 after the WeChat login observable.
        Config.type_login = 0;
        Answer a = new Answer();
        BaseChannel.OpenWx(activity, a);
        JSONObject o = new JSONObject(a.await().data);
        assertEquals("wx123-a1b2c3d4e5f60718", o.getJSONObject("ext").getString("thirdid"));
        assertEquals(2, Config.type_login);
        assertEquals(o.getString("openid"), Config.WL_OPENID);

        // After logout the same WeChat login must map to the same openid.
        Channel.logout();
        Answer second = new Answer();
        BaseChannel.OpenWx(activity, second);
        assertEquals(o.getString("openid"), new JSONObject(second.await().data).getString("openid"));
    }

    @Test
    public void shareAndSystemShareReachTheWechatModule() throws Exception {
        ready();
        BaseChannel.initWechatID(activity, "wx123");
        Answer a = new Answer();
        // share's reply echoes the url and title it was given.
        BaseChannel.share(activity, "http://x/invite", "Invite", 0, a);
        JSONObject o = new JSONObject(a.await().data);
        assertEquals("http://x/invite", o.getString("url"));
        assertEquals("Invite", o.getString("title"));

        HashMap<String, Object> m = new HashMap<>();
        m.put("url", "http://x/invite");
        m.put("title", "Invite");
        // getSystemShare starts a chooser from the activity that wraps an ACTION_SEND carrying the
        // url as EXTRA_TEXT.
        BaseChannel.getSystemShare(activity, m, new Answer());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://x/invite", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
