/*
 * Drives the third-party login and share flows (Google, Facebook, LINE, the share picker and
 * in-app review) through Channel under Robolectric, playing each provider's part by replying to
 * the intents the SDK starts for a result. A test calls an SDK method with an Answer, uses
 * started() to wait for and check the intent launched for a given request code, feeds a result
 * back with receiveResult, and then awaits the Answer. Config.type_login and Config.WL_OPENID are
 * static state the tests read after each login to see which provider was used. resetFacebook
 * clears FaceBookChannel.isShare and any Facebook login before each test, so a share or login from
 * one test does not carry into the next.
 */
package com.belvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvenor.ChannelTestBase;
import com.belvenor.wx.Config;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.linecorp.linesdk.auth.LineLoginApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ThirdChannelsTest extends ChannelTestBase {
    /**
     * The request codes Facebook's CallbackManager uses for login and share; started() checks
     * intents against them.
     */
    private static final int FB_LOGIN = CallbackManager.LOGIN_REQUEST_CODE;
    private static final int FB_SHARE = CallbackManager.SHARE_REQUEST_CODE;

    @Before
    public void resetFacebook() {
        FaceBookChannel.isShare = false;
        LoginManager.getInstance().logOut();
    }

    @Test
    public void googleSignInLogsInAndAnExistingOpenidLogsInDirectly() throws Exception {
        Answer login = thirdLogin("googleplay");
        // The Google sign-in is started for a result under Channel.GOOGLEREQUESTCODE.
        Intent signIn = started(Channel.GOOGLEREQUESTCODE);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.getAction());
        // The result's "id" extra is the Google account id the SDK sends to the server.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g-1001"));
        String openid = new JSONObject(login.await().data).getString("openid");
        // type_login becomes 11 after a Google login.
        assertEquals(11, Config.type_login);

        BaseChannel.logout();
        Answer direct = new Answer();
        // Passing a known openid logs in without any sign-in screen, as the null next intent
        // shows.
        Channel.onThridLogin(activity, map("type", "googleplay", "openid", openid), direct);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(openid, new JSONObject(direct.await().data).getString("openid"));
        assertEquals(11, Config.type_login);

        Answer cancelled = thirdLogin("googleplay");
        // A cancelled sign-in with no data fails with code 12501.
        reply(Channel.GOOGLEREQUESTCODE, Activity.RESULT_CANCELED, null);
        assertEquals(12501, cancelled.await().code);
    }

    @Test
    public void facebookLoginSendsTheGraphProfileToTheServer() throws Exception {
        Answer login = thirdLogin("facebook");
        Intent intent = started(FB_LOGIN);
        assertEquals(LoginManager.ACTION_LOGIN, intent.getAction());
        // fbUser supplies the profile extras; the server's "name" reply is the "Fb fb-2001" built
        // there.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, fbUser("fb-2001"));
        assertEquals("Fb fb-2001", new JSONObject(login.await().data).getString("name"));
        assertEquals(12, Config.type_login);
    }

    @Test
    public void facebookLoginFailsOnCancelOrErrorAndFbfilterStopsBeforeTheServer() {
        Answer cancelled = thirdLogin("facebook");
        // A cancelled Facebook login fails with -1 and "login cancel".
        reply(FB_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals(-1, cancelled.await().code);
        assertEquals("login cancel", cancelled.msg);

        Answer error = thirdLogin("facebook");
        // An "error" extra in an OK result is passed through as the failure message.
        reply(FB_LOGIN, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals(-1, error.await().code);
        assertEquals("denied", error.msg);

        Answer filtered = new Answer();
        // With fbfilter set, the Facebook login completes but stops before the server.
        Channel.onThridLogin(activity, map("type", "facebook", "fbfilter", 1), filtered);
        reply(FB_LOGIN, Activity.RESULT_OK, fbUser("fb-2002"));
        // Empty data, type_login 0 and an empty WL_OPENID show that no server login took place.
        assertEquals("", filtered.await().data);
        assertEquals(0, Config.type_login);
        assertEquals("", Config.WL_OPENID);
    }

    @Test
    public void lineLoginSendsTheLineProfileToTheServer() throws Exception {
        Answer login = thirdLogin("line");
        // LINE login is started under request code 1000.
        Intent intent = started(1000);
        assertEquals(LineLoginApi.ACTION_LOGIN, intent.getAction());
        // The LINE profile comes from the "user_id" and "display_name" extras; the server echoes
        // the name.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "U3001").putExtra("display_name", "Liner"));
        assertEquals("Liner", new JSONObject(login.await().data).getString("name"));
        assertEquals(13, Config.type_login);
    }

    @Test
    public void resultsAreRoutedByRequestCodeAndAMissingTypeFails() {
        Answer noType = new Answer();
        // No await: the missing type fails before onThridLogin returns.
        Channel.onThridLogin(activity, new HashMap<>(), noType);
        assertEquals(-1, noType.code);
        assertEquals("type error", noType.msg);

        // 99 goes to Google whatever the result code: its account logs in even when "cancelled".
        Answer google = thirdLogin("googleplay");
        reply(Channel.GOOGLEREQUESTCODE, Activity.RESULT_CANCELED, new Intent().putExtra("id", "g-1002"));
        assertNotNull(google.await().data);
        assertEquals(11, Config.type_login);

        // A cancelled 1000 goes to Facebook, not to LINE (which would fail the login at once).
        Answer line = thirdLogin("line");
        // A fresh CallbackManager with a handler on 1000 records which result code Facebook
        // receives.
        FaceBookChannel.callbackManager = CallbackManager.Factory.create();
        // -99 is a marker that no real result code takes, so the assertion shows the handler ran.
        int[] facebookGot = {-99};
        FaceBookChannel.callbackManager.registerHandler(1000, (resultCode, data) -> facebookGot[0] = resultCode);
        reply(1000, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, facebookGot[0]);
        // The LINE Answer stays pending, so LINE never saw the cancel.
        assertFalse(line.done);
    }

    @Test
    public void getdataType11LogsIntoFacebookFirstThenSharesTheInviteLink() throws Exception {
        // The guest login sets WL_OPENID, which the invite link must end with.
        guestLogin();
        Answer shared = new Answer();
        // loginType 11 shares through Facebook and needs a Facebook login first, hence the
        // FB_LOGIN reply before the share intent.
        Channel.getdata(activity, map("func", "invite", "loginType", 11), shared);
        reply(FB_LOGIN, Activity.RESULT_OK, fbUser("fb-2003"));
        Intent share = started(FB_SHARE);
        assertTrue(share.getStringExtra(ShareDialog.EXTRA_LINK).endsWith("share/invite?from=" + Config.WL_OPENID));
        // isShare is true while the share dialog is open and is cleared once its result arrives.
        assertTrue(FaceBookChannel.isShare);
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        JSONObject report = new JSONObject(shared.await().data);
        assertEquals("ok", report.getString("result"));
        assertEquals(1, report.getInt("count"));
        assertFalse(FaceBookChannel.isShare);
        // type_login stays 3 from the guest login; logging into Facebook only to share does not
        // change it.
        assertEquals(3, Config.type_login);
    }

    @Test
    public void shareOfALocalPhotoReportsACancelAsFailure() throws Exception {
        guestLogin();
        // An 8x8 PNG written to a temp file gives the share a real local photo.
        File png = File.createTempFile("poster", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Answer shared = new Answer();
        Channel.share(activity, photoJson(png.getPath()), "", shared);
        // resetFacebook logged Facebook out, so the share asks for a Facebook login first.
        reply(FB_LOGIN, Activity.RESULT_OK, fbUser("fb-2004"));
        Intent share = started(FB_SHARE);
        assertEquals(1, share.getIntExtra(ShareDialog.EXTRA_PHOTO_COUNT, 0));
        shadowOf(activity).receiveResult(share, Activity.RESULT_CANCELED, null);
        // A cancelled photo share fails with 5000005 and "Failed sharing".
        assertEquals(5000005, shared.await().code);
        assertEquals("Failed sharing", shared.msg);

        Answer missing = new Answer();
        // A path that does not exist fails at once, and no share is started.
        Channel.share(activity, photoJson(png.getPath() + ".gone"), "", missing);
        assertEquals(-1, missing.await().code);
        assertEquals("photo not exist", missing.msg);
        assertFalse(FaceBookChannel.isShare);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLinkShareNeedsNoImageAndAPhotoThatFailsToLoadOrAShareJsonWithoutMaterialFails() throws Exception {
        guestLogin();
        // Material "url" shares just the link, so no image is loaded.
        Channel.share(activity, new JSONObject().put("material", "url").put("url", "http://x/invite").toString(), "",
                new Answer());
        reply(FB_LOGIN, Activity.RESULT_OK, fbUser("fb-2005"));
        assertEquals("http://x/invite", started(FB_SHARE).getStringExtra(ShareDialog.EXTRA_LINK));

        Answer broken = new Answer();
        // A photo URL that the server does not have fails with "photo load failed".
        Channel.share(activity, photoJson(server.baseUrl() + "share/missing.png"), "", broken);
        assertEquals(-1, broken.await().code);
        assertEquals("photo load failed", broken.msg);

        Answer noMaterial = new Answer();
        // A share JSON with no material fails with -1.
        Channel.share(activity, "{}", "", noMaterial);
        assertEquals(-1, noMaterial.await().code);
    }

    @Test
    public void getdataType12And3ShareOnFacebookDirectlyThePosterLoadedByGlide() throws Exception {
        guestLogin();
        Answer shared = new Answer();
        Channel.getdata(activity, map("func", "poster", "loginType", 12), shared);
        // loginType 12 goes straight to the Facebook share, with no Facebook login intent before
        // it.
        Intent share = started(FB_SHARE);
        assertEquals(1, share.getIntExtra(ShareDialog.EXTRA_PHOTO_COUNT, 0));
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent());
        assertEquals("ok", new JSONObject(shared.await().data).getString("result"));

        // Without "loginType" the login's type (guest: 3) is used: Facebook shares with no Facebook login.
        Channel.getdata(activity, map("func", "invite"), new Answer());
        assertNotNull(started(FB_SHARE).getStringExtra(ShareDialog.EXTRA_LINK));
    }

    @Test
    public void getdataType13OpensThePickerWhoseEntriesShareOnLineOrFacebook() throws Exception {
        guestLogin();
        Answer shared = new Answer();
        // loginType 13 opens a picker dialog instead of sharing directly.
        Channel.getdata(activity, map("func", "invite", "loginType", 13), shared);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Clicking the LINE entry dismisses the picker and answers "ok" without waiting for any
        // result.
        picker.findViewById(R.id.line).performClick();
        assertFalse(picker.isShowing());
        JSONObject report = new JSONObject(shared.await().data);
        assertEquals("ok", report.getString("result"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The invite link is carried URL-encoded in the "text" query parameter of a line.me share
        // URL.
        String text = Uri.parse(view.getDataString()).getQueryParameter("text");
        assertTrue(view.getDataString().startsWith("https://line.me/R/share?text="));
        assertTrue(text.endsWith("share/invite?from=" + Config.WL_OPENID));

        Channel.getdata(activity, map("func", "invite", "loginType", 13), new Answer());
        picker = ShadowDialog.getLatestDialog();
        // The Facebook entry starts a Facebook login, as a Facebook share does.
        picker.findViewById(R.id.facebook).performClick();
        assertFalse(picker.isShowing());
        assertEquals(LoginManager.ACTION_LOGIN, started(FB_LOGIN).getAction());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePickerShowsEachNameOnOneLine() {
        Channel.getdata(activity, map("func", "invite", "loginType", 13), new Answer());
        Dialog picker = ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out before the line counts are read.
        shadowOf(getMainLooper()).idle();
        for (int id : new int[]{R.id.facebook, R.id.line}) {
            // Each entry's first child is its name label, which must fit on a single line.
            assertEquals(1, ((TextView) ((ViewGroup) picker.findViewById(id)).getChildAt(0)).getLineCount());
        }
    }

    @Test
    public void inAppReviewRunsTheReviewFlowToItsEnd() {
        Channel.inAppReview(activity);
        // The review flow logs "true" under tag "t" when it finishes; the test waits for that
        // line.
        waitFor(() -> ShadowLog.getLogsForTag("t").stream().anyMatch(l -> l.msg.equals("true")));
    }

    private Answer thirdLogin(String type) {
        Answer answer = new Answer();
        Channel.onThridLogin(activity, map("type", type), answer);
        return answer;
    }

    private void guestLogin() {
        Answer guest = new Answer();
        Channel.loginByUnName(new HashMap<>(), guest);
        assertNotNull(guest.await().data);
    }

    /** The next intent the SDK started for a result (waiting for it), checked against its request code. */
    private Intent started(int requestCode) {
        // Waits because the SDK may start the intent only after asynchronous work such as a server
        // reply.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    private void reply(int requestCode, int resultCode, Intent data) {
        // Checks that the pending intent has this request code, then returns the given result to
        // it.
        shadowOf(activity).receiveResult(started(requestCode), resultCode, data);
    }

    /**
     * Builds a Facebook result intent; the name is "Fb " plus the id, which the login test checks.
     */
    private static Intent fbUser(String id) {
        return new Intent().putExtra("user_id", id).putExtra("name", "Fb " + id)
                .putExtra("email", id + "@fb.test").putExtra("picture_url", "http://pic.test/" + id);
    }

    /**
     * A share JSON for a poster image at the given path or URL.
     */
    private static String photoJson(String path) throws Exception {
        return new JSONObject().put("image", path).put("material", "image").put("func", "poster").put("uuid", "")
                .toString();
    }

    /**
     * Arguments alternate key and value, so an odd count throws, and each key must be a String.
     */
    private static HashMap<String, Object> map(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
