/*
 * Runs BaseChannel.pay for a logged-in guest against the test server and checks where each pay
 * type ends up. wechath5 answers through the result hook and opens pay_url in the SDK's WebView
 * dialog, alipayh5 does the same through ZfbActivity, other types answer through thirdPay with no
 * dialog, and server errors reach fail with their code.
 */
package com.belvenor.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.belvenor.ChannelTestBase;
import com.belvenor.R;
import com.belvenor.sdk.BaseChannel;
import com.belvenor.sdk.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric runs the Android classes on the JVM and resets app state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class H5PayTest extends ChannelTestBase {

    /** Keeps every answer of the H5 pay callback as "hook:value". */
    static class Pay implements Callback {
        /**
         * Answers in arrival order, so tests can check both how many came and which hook they
         * used.
         */
        final List<String> got = new ArrayList<>();
        public void sucess(String r) { got.add("sucess:" + r); }
        public void fail(int code, String msg) { got.add("fail:" + code + ":" + msg); }
        public void thirdPay(String r) { got.add("thirdPay:" + r); }
        public void callBackResult(String r) { got.add("result:" + r); }
    }

    private void login() {
        Answer a = new Answer();
        // A guest login needs nothing beyond the Android ID that the base class sets.
        Channel.loginByUnName(new HashMap<>(), a);
        assertNotNull(a.await().data);
    }

    /** BaseChannel.pay with the given key/value pairs; returns the callback. */
    private Pay pay(Pay p, Object... kv) {
        HashMap<String, Object> map = new HashMap<>();
        // Keys sit at even positions with their values after them; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        BaseChannel.pay(activity, map, p);
        return p;
    }

    /** Waits for the single answer, checks its hook and returns its JSON. */
    private static JSONObject only(Pay p, String hook) throws Exception {
        // Waits for the first answer, then requires exactly one answer, on the expected hook.
        waitFor(() -> !p.got.isEmpty());
        assertEquals(1, p.got.size());
        assertTrue(p.got.get(0), p.got.get(0).startsWith(hook + ":"));
        // Strips "hook:" and parses the rest: "result:{...}" with hook "result" gives the JSON
        // after 7 characters.
        return new JSONObject(p.got.get(0).substring(hook.length() + 1));
    }

    private static WebView webView() {
        // The latest dialog must be showing, and its WebView has the id webview1.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d.findViewById(R.id.webview1);
    }

    @Test
    public void wechatH5OpensPayUrlWithReferer() throws Exception {
        login();
        // An H5 type with amount 600 answers through callBackResult with the order JSON.
        JSONObject o = only(pay(new Pay(), "type", "wechath5", "amount", 600), "result");
        // The test server builds pay_url as its base URL + "pay/h5/" + orderNo.
        assertEquals(server.baseUrl() + "pay/h5/" + o.getString("orderNo"), o.getString("pay_url"));
        WebView web = webView();
        assertEquals(o.getString("pay_url"), shadowOf(web).getLastLoadedUrl());
        // The WebView loads pay_url with a Referer header equal to the server's base URL.
        assertEquals(server.baseUrl(), shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void alipayH5StartsZfbActivityThatOpensPayUrl() throws Exception {
        login();
        String url = only(pay(new Pay(), "type", "alipayh5", "amount", 600), "result").getString("pay_url");
        // Alipay starts ZfbActivity with pay_url in its "url" extra instead of opening the dialog
        // on the game activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZfbActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("url"));
        // Starting ZfbActivity with that intent runs its onCreate, which shows the WebView dialog
        // on that url.
        Robolectric.buildActivity(ZfbActivity.class, started).setup();
        assertEquals(url, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void otherTypeGoesToThirdPay() throws Exception {
        login();
        // googleplay with a google_tag answers through thirdPay, carrying the tag and an orderNo
        // that starts with "O", and no dialog opens.
        JSONObject o = only(pay(new Pay(), "type", "googleplay", "amount", 600, "google_tag", "gem_60"), "thirdPay");
        assertEquals("gem_60", o.getString("google_tag"));
        assertTrue(o.getString("orderNo").startsWith("O"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverFailuresReachFailWithTheirCode() {
        Pay out = pay(new Pay(), "type", "wechath5", "amount", 600);
        waitFor(() -> !out.got.isEmpty());
        // Before any login the server answers 3000013, with the English text of the default
        // locale.
        assertEquals("[fail:3000013:User not logged in]", out.got.toString());
        login();
        Pay noAmount = pay(new Pay(), "type", "wechath5");
        waitFor(() -> !noAmount.got.isEmpty());
        // Logged in but without an amount, the server answers 1000004.
        assertEquals("[fail:1000004:Parameter error]", noAmount.got.toString());
        // Neither failure opens a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void replyWithoutPayUrlFails() {
        login();
        // H5Api keeps one static pay type: the second call sets "wechath5" before the first reply (a
        // googleplay order, which has no pay_url) is handled, so that reply is read as a WeChat one.
        Pay p = new Pay();
        pay(p, "type", "googleplay", "amount", 600, "google_tag", "gem_60");
        pay(p, "type", "wechath5");
        // Only membership is checked, not the order of the two answers.
        waitFor(() -> p.got.size() == 2);
        // The SDK answers -1 with its own text, not a server code.
        assertTrue(p.got.toString(), p.got.contains("fail:-1:调起支付失败:无referer或者pay_url"));
        // The second call, which has no amount, fails at the server.
        assertTrue(p.got.toString(), p.got.contains("fail:1000004:Parameter error"));
        // No dialog opens for either call.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
