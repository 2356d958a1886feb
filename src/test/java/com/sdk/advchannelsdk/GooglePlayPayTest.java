/*
 * Runs Google Play purchases through the channel SDK, using a billing client that the test can
 * reset and can tell to pay the next purchase flow. Each test gets an order JSON from
 * BaseChannel.pay's thirdPay callback, hands it to Channel.payAfterLogin with a Rec, and then
 * reads both the recorded callbacks and the "logup" and "Httpurl" log lines to see what was
 * reported and posted. The billing client, the auto-consume flag and the "CHANNELTYPE" preference
 * are static state, which ready() and done() reset. settle() waits for all pending log/up replies,
 * so that no report from one test lands in the next.
 */
package com.sdk.advchannelsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.belvenor.ChannelTestBase;
import com.belvenor.pay.Callback;
import com.belvenor.sdk.BaseChannel;
import com.belvenor.sdk.Channel;
import com.belvenor.server.ChannelServer;
import com.belvenor.utils.ChannelCallback;
import com.belvenor.utils.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPayTest extends ChannelTestBase {
    /**
     * The Play product id sent as google_tag; it comes back as productId in paid reports.
     */
    private static final String TAG = "gem_60";

    /** Keeps every answer of a ChannelCallback as "ok:data" or "fail:code". */
    static class Rec implements ChannelCallback {
        /**
         * Order of entries is the order the callbacks arrived.
         */
        final List<String> got = new ArrayList<>();
        public void sucess(String data) { got.add("ok:" + data); }
        public void fail(int code, String msg) { got.add("fail:" + code); }
    }

    @Before
    public void ready() {
        BillingClient.resetForTest();
        Channel.setAutoConsume(activity, false);
        SPUtils.getInstance("google_channel").put("CHANNELTYPE", "");
        login();
        // A buy or getAllProduct of an earlier test leaves its flag set and the next connection resumes
        // that step (see the report): one more connection settles it before the test starts.
        BillingClientManager2.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        // Clearing the logs makes logup() count only this test's lines, which the exact size
        // checks rely on.
        ShadowLog.clear();
    }

    @After
    public void done() {
        settle();
        // Resets the preference that autoConsumedPurchaseWaitsForAutoConsumeTag sets to "x".
        SPUtils.getInstance("google_channel").put("CHANNELTYPE", "");
    }

    private void login() {
        Answer a = new Answer();
        Channel.loginByUnName(new HashMap<>(), a);
        assertNotNull(a.await().data);
    }

    /** The "logup" log lines: each report logs its request, then the server's reply. */
    private static List<String> logup() {
        return ShadowLog.getLogsForTag("logup").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** Waits for the replies of the log/up reports sent so far. */
    private static void settle() {
        // Each request line holds "userId" and is followed by one reply line, so the log is
        // settled once twice the requests is at most the total. For example, 2 requests with 3
        // lines gives 4 > 3 and keeps waiting; with 4 lines it is done.
        waitFor(() -> logup().stream().filter(m -> m.contains("\"userId\"")).count() * 2 <= logup().size());
    }

    /** The order JSON that thirdPay gets from pay/order for a googleplay order of TAG. */
    private String order() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "googleplay");
        map.put("amount", 600);
        map.put("google_tag", TAG);
        // A one-element array lets the anonymous callback hand its result back to this method.
        String[] got = {null};
        BaseChannel.pay(activity, map, new Callback() {
            public void sucess(String r) { }
            // A failure still ends the wait, but returns text that is not the order JSON.
            public void fail(int code, String msg) { got[0] = "fail " + code; }
            public void thirdPay(String r) { got[0] = r; }
            public void callBackResult(String r) { }
        });
        waitFor(() -> got[0] != null);
        return got[0];
    }

    /** Channel.queryPurchases: the owned, unconsumed purchases as JSON. */
    private String owned() {
        Answer a = new Answer();
        Channel.queryPurchases(activity, a);
        return a.data;
    }

    private static boolean posted(String path) {
        // Matches the path followed by "?", as it appears in the logged request URL.
        return ShadowLog.getLogsForTag("Httpurl").stream().anyMatch(l -> l.msg.contains(path + "?"));
    }

    @Test
    public void unpaidFlowIsReportedThenPaidFlowIsSentAndConsumed() throws Exception {
        String order = order();
        String orderNo = new JSONObject(order).getString("orderNo");
        Rec r = new Rec();
        Channel.payAfterLogin(activity, order, r);
        waitFor(() -> logup().size() == 2);
        // Without payNextFlowForTest the flow is not paid, and the callback fails with 1.
        assertEquals("[fail:1]", r.got.toString());
        // The unpaid flow is reported with code 1 and the order number, and the server's reply
        // starts with code 0.
        assertTrue(logup().get(0), logup().get(0).contains("\"code\":1") && logup().get(0).contains(orderNo));
        assertTrue(logup().get(1), logup().get(1).startsWith("{\"code\":0,\"id\":"));

        // From here the next flow pays, so the same order now succeeds.
        BillingClient.payNextFlowForTest();
        Channel.payAfterLogin(activity, order, r);
        waitFor(() -> r.got.size() == 2);
        assertTrue(r.got.get(1), r.got.get(1).contains("\"orderNo\":\"" + orderNo + "\"")
                && r.got.get(1).contains("\"productId\":\"" + TAG + "\"") && r.got.get(1).contains("\"status\":\"paid\""));
        assertTrue(posted("pay/clientback/googleplay"));
        // The paid purchase was consumed after the clientback post, so nothing is left owned.
        assertEquals("[]", owned());

        HashMap<String, Object> again = new HashMap<>();
        again.put("orderNo", orderNo);
        Answer paid = new Answer();
        BaseChannel.googlepay(again, paid);
        // Asking to settle the completed order again fails with 4000008.
        assertEquals(4000008, paid.await().code);
        assertEquals("The order has been completed", paid.msg);
    }

    @Test
    public void ownedItemOfTheOrderIsConsumedBeforeANewFlow() {
        String first = order();
        // With the server down, the purchase is paid in billing but cannot be delivered, so it
        // stays owned.
        server.stop();
        Rec r = new Rec();
        BillingClient.payNextFlowForTest();
        Channel.payAfterLogin(activity, first, r);
        waitFor(() -> !r.got.isEmpty());
        assertEquals("[fail:-1]", r.got.toString());
        assertTrue(owned().contains(TAG));

        // The server restarts on the same port without the earlier order.
        server = ChannelServer.start(18080);
        login();
        // The login's connection resends the owned purchase with the old order, unknown to the new server.
        waitFor(() -> r.got.size() == 2);
        assertEquals("fail:4000007", r.got.get(1));
        Rec r2 = new Rec();
        Channel.payAfterLogin(activity, order(), r2);
        waitFor(() -> r2.got.size() == 2);
        // The leftover purchase is delivered and reported paid before the new flow's result.
        assertTrue(r2.got.get(0), r2.got.get(0).startsWith("ok:") && r2.got.get(0).contains("\"status\":\"paid\""));
        // A new flow was launched (and cancelled) instead of ITEM_ALREADY_OWNED (7).
        assertEquals("fail:1", r2.got.get(1));
        assertEquals("[]", owned());
    }

    @Test
    public void autoConsumedPurchaseWaitsForAutoConsumeTag() {
        // With auto-consume on and a CHANNELTYPE set, the paid order is posted to the googleplaygp
        // clientback.
        Channel.setAutoConsume(activity, true);
        SPUtils.getInstance("google_channel").put("CHANNELTYPE", "x");
        Rec r = new Rec();
        BillingClient.payNextFlowForTest();
        Channel.payAfterLogin(activity, order(), r);
        waitFor(() -> !r.got.isEmpty());
        assertTrue(r.got.toString(), r.got.get(0).contains("\"status\":\"paid\""));
        assertTrue(posted("pay/clientback/googleplaygp"));
        // Idling runs any pending main-thread work, so the owned check that follows is not
        // premature.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(owned().contains(TAG));

        Answer consumed = new Answer();
        // The purchase is consumed only when autoConsumeTag names its product.
        Channel.autoConsumeTag(activity, TAG, consumed);
        assertNotNull(consumed.await().data);
        assertEquals("[]", owned());
    }

    @Test
    public void getAllProductListsTheSkus() {
        Answer a = new Answer();
        Channel.getAllProduct(activity, Arrays.asList(TAG, "gem_300"), a);
        a.await();
        // Each requested product id appears as a "sku" entry.
        assertTrue(a.data, a.data.contains("\"sku\":\"" + TAG + "\"") && a.data.contains("\"sku\":\"gem_300\""));
    }

    @Test
    public void hwjosMarksTheOrderPaidOnce() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderNo", new JSONObject(order()).getString("orderNo"));
        Answer first = new Answer();
        // hwjos marks the order paid; a second call on the same order fails with 4000008.
        BaseChannel.hwjos(map, first);
        assertTrue(first.await().data, first.data.contains("\"status\":\"paid\""));
        Answer second = new Answer();
        BaseChannel.hwjos(map, second);
        assertEquals(4000008, second.await().code);
        assertEquals("The order has been completed", second.msg);
    }
}
