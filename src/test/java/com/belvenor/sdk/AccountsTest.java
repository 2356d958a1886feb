/*
 * Each test drives Channel's account methods through call, which builds the request map from
 * key/value pairs and blocks until the callback answers, and judges the outcome with ok or fails.
 * Captchas come from the test server's record of the codes it sent. Login state is checked in two
 * places: Config's static fields and the "wx" preferences file, which BaseChannel.init reads back
 * on the next start.
 */
package com.belvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvenor.ChannelTestBase;
import com.belvenor.language.TW;
import com.belvenor.language.US;
import com.belvenor.utils.ChannelCallback;
import com.belvenor.utils.SPUtils;
import com.belvenor.wx.Config;

import java.util.HashMap;
import java.util.function.BiConsumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs of BaseChannel, called through Channel as the game does, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends ChannelTestBase {

    @Test
    public void registerSendCaptchaAndLoginByCaptchaSaveTheLoginForInit() throws JSONException {
        // A new name registers and gets an openid; the same name a second time fails with 3000001.
        JSONObject named = ok(call(Channel::register, "name", "alice", "password", "pw1"));
        assertFalse(named.getString("openid").isEmpty());
        fails(call(Channel::register, "name", "alice", "password", "pw2"), 3000001);
        // register by email with the captcha sent to it
        String mailCode = captcha("email", "bob@example.com");
        // Registering by email needs the captcha the server sent to that address, and the reply
        // echoes the email.
        assertEquals("bob@example.com",
                ok(call(Channel::register, "email", "bob@example.com", "captcha", mailCode, "password", "pw"))
                        .getString("email"));

        String code = captcha("phone", "13800000001");
        // The wrong code is sure to differ from the real one: "111111" if the real code is
        // "000000", otherwise "000000". It fails with 2000003.
        fails(call(Channel::login, "phone", "13800000001", "captcha", code.equals("000000") ? "111111" : "000000"),
                2000003);
        Answer login = call(Channel::login, "phone", "13800000001", "captcha", code);
        JSONObject user = ok(login);
        assertEquals("13800000001", user.getString("phone"));
        // A captcha login by phone sets login type 14.
        assertEquals(14, Config.type_login);
        // The raw reply string is what gets saved as the login info.
        assertSaved(user, login.data, 14);

        // the saved login comes back on the next start
        Config.WL_OPENID = Config.WL_TOKEN = Config.login_info = "";
        Config.type_login = 0;
        // Only Config was cleared, so init must restore openid, token, info and type from the
        // preferences.
        BaseChannel.init(activity, server.baseUrl(), "10001", "1", "googleplay", "googleplay");
        assertEquals(user.getString("openid"), Config.WL_OPENID);
        assertEquals(user.getString("token"), Config.WL_TOKEN);
        assertEquals(login.data, Config.login_info);
        assertEquals(14, Config.type_login);
    }

    @Test
    public void loginByNameChecksThePassword() throws JSONException {
        String openid = ok(call(Channel::register, "name", "carol", "password", "secret")).getString("openid");
        // Logged out first, so the name login below starts with no session.
        Channel.logout();
        fails(call(Channel::loginByName, "name", "carol", "password", "wrong"), 3000004);
        // A wrong password fails with 3000004 and leaves Config without an openid.
        assertEquals("", Config.WL_OPENID);
        Answer login = call(Channel::loginByName, "name", "carol", "password", "secret");
        JSONObject user = ok(login);
        assertEquals(openid, user.getString("openid"));
        // A name and password login saves type 1 and the same openid that the registration gave.
        assertSaved(user, login.data, 1);
    }

    @Test
    public void guestActivatesBindsAndChangesPasswords() throws JSONException {
        Answer guest = call(Channel::loginByUnName);
        JSONObject first = ok(guest);
        // A guest login saves type 3.
        assertSaved(first, guest.data, 3);
        String openid = first.getString("openid");
        // The server keys guests by the device's Android ID, so a second guest login returns the
        // same account.
        assertEquals(openid, ok(call(Channel::loginByUnName)).getString("openid"));

        // Activating the guest with a name turns it into account_type 1.
        assertEquals(1, ok(call(Channel::guessactive, "name", "dave", "password", "p1")).getInt("account_type"));
        String phoneCode = captcha("phone", "13900000002");
        // Binding a phone takes the captcha sent to that phone together with the password.
        assertEquals("13900000002", ok(call(Channel::bindphone, "phone", "13900000002", "captcha", phoneCode,
                "password", "p1")).getString("phone"));
        String mailCode = captcha("email", "dave@example.com");
        assertEquals("dave@example.com",
                ok(call(Channel::bindemail, "email", "dave@example.com", "captcha", mailCode)).getString("email"));

        // changepwd checks the old password; a wrong one fails with 3000004.
        fails(call(Channel::changepwd, "oldPassword", "nope", "newPassword", "p2"), 3000004);
        ok(call(Channel::changepwd, "oldPassword", "p1", "newPassword", "p2"));
        // The new password reaches the same openid by name.
        assertEquals(openid, ok(call(Channel::loginByName, "name", "dave", "password", "p2")).getString("openid"));
        // setpwd needs no old password; the phone bound earlier then logs in with the new one.
        ok(call(Channel::setpwd, "password", "p3"));
        assertEquals(openid, ok(call(Channel::loginByName, "phone", "13900000002", "password", "p3"))
                .getString("openid"));
        // resetpwd runs logged out and is proven by the phone captcha; the bound email then logs
        // in with the new password.
        Channel.logout();
        String resetCode = captcha("phone", "13900000002");
        ok(call(Channel::resetpwd, "phone", "13900000002", "captcha", resetCode, "password", "p4"));
        assertEquals(openid, ok(call(Channel::loginByName, "email", "dave@example.com", "password", "p4"))
                .getString("openid"));
    }

    @Test
    public void thirdPartyLoginSavesItsTypeUnlessFiltered() throws Exception {
        // ext goes in as a JSONObject, and a facebook login saves type 12.
        Answer facebook = call(Channel::loginbythirdpart, "type", "facebook",
                "ext", new JSONObject().put("id", "fb-1").put("name", "Fay"));
        JSONObject fb = ok(facebook);
        assertEquals(12, Config.type_login);
        assertSaved(fb, facebook.data, 12);
        Answer mi = call(Channel::loginbythirdpart, "type", "mi", "ext", new JSONObject().put("id", "mi-1"));
        // Type mi saves type 7.
        assertSaved(ok(mi), mi.data, 7);

        Channel.logout();
        // fbfilter 1 returns the same facebook account but keeps the login out of Config and out
        // of the preferences, as the checks below show.
        JSONObject filtered = ok(call(Channel::loginbythirdpart, "type", "facebook", "fbfilter", 1,
                "ext", new JSONObject().put("id", "fb-1")));
        assertEquals(fb.getString("openid"), filtered.getString("openid"));
        assertEquals("", Config.WL_OPENID);
        assertEquals(0, Config.type_login);
        assertEquals("", sp().getString("WL_OPENID", ""));
        assertEquals(0, sp().getInt("WL_PARAM_LOGIN_TYPE", 0));
    }

    @Test
    public void certificationAndAas() throws JSONException {
        ok(call(Channel::loginByUnName));
        // A fresh guest is not certified.
        assertFalse(ok(call(Channel::getAAS)).getBoolean("certified"));
        // Certifying with a real name and this id number reports an adult.
        assertTrue(ok(call(Channel::certification, "realname", "Wang Wu", "idcard", "11010119900101123X"))
                .getBoolean("adult"));
        // getAAS then reports the stored certification.
        JSONObject aas = ok(call(Channel::getAAS));
        assertTrue(aas.getBoolean("certified"));
        assertTrue(aas.getBoolean("adult"));
    }

    @Test
    public void friendsAddAndRemove() throws JSONException {
        // erin's openid is the friend to add; the test then switches to a guest account.
        String friend = ok(call(Channel::register, "name", "erin", "password", "pw")).getString("openid");
        Channel.logout();
        ok(call(Channel::loginByUnName));
        // The reply lists the friends, with erin's openid first.
        assertEquals(friend, ok(call(Channel::addFriends, "openid", friend)).getJSONArray("friends").getString(0));
        // After removal the list is empty.
        assertEquals(0, ok(call(Channel::removeFriends, "openid", friend)).getJSONArray("friends").length());
    }

    @Test
    public void checkAddrSpiderAndLogup() throws JSONException {
        // check works without any login and echoes the appid given to init.
        assertEquals("10001", ok(call(Channel::check)).getString("appid"));
        // spider needs no login; its event gets id 1.
        assertEquals(1, ok(call(Channel::spider, "event", "start")).getInt("id"));
        ok(call(Channel::loginByUnName));
        // addr reports the caller's IP, the loopback address here since the server runs inside the
        // test.
        assertEquals("127.0.0.1", ok(call(Channel::addr)).getString("ip"));
        Answer logup = new Answer();
        // logup takes a JSON string, not a map; its event, sent after the spider one, gets id 2.
        Channel.logup("{\"event\":\"level\",\"level\":3}", logup);
        assertEquals(2, ok(logup.await()).getInt("id"));
    }

    @Test
    public void signedCallsNeedTheUsersTokenAndLogoutClearsTheLogin() throws JSONException {
        ok(call(Channel::loginByUnName));
        String token = Config.WL_TOKEN;
        // Any token other than the login's makes a signed call fail with 1000005.
        Config.WL_TOKEN = "not-the-token";
        fails(call(Channel::getAAS), 1000005);
        Config.WL_TOKEN = token;
        ok(call(Channel::getAAS));

        // logout empties Config and the saved openid, token and info; signed calls then fail with
        // 3000013.
        Channel.logout();
        assertEquals("", Config.WL_OPENID);
        assertEquals("", Config.WL_TOKEN);
        assertEquals("", Config.login_info);
        assertEquals(0, Config.type_login);
        assertEquals("", sp().getString("WL_OPENID", ""));
        assertEquals("", sp().getString("WL_TOKEN", ""));
        assertEquals("", sp().getString("WL_PARAM_LOGIN_INFO", ""));
        fails(call(Channel::getAAS), 3000013);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rTW")
    public void failureTextFollowsTheDeviceCountry() {
        // The zh-rTW qualifier makes failure text come from the TW table.
        ok(call(Channel::register, "name", "frank", "password", "pw"));
        Answer a = call(Channel::loginByName, "name", "frank", "password", "bad");
        assertEquals(3000004, a.code);
        assertEquals(TW.twLanguage.get(3000004), a.msg);
        // Checks that the two tables differ for this code, so the test cannot pass on US text.
        assertNotEquals(US.usLanguage.get(3000004), a.msg);
    }

    @Test
    public void networkFailureKeepsItsOwnMessage() {
        // With the server down, the request fails before any reply arrives: code -1, with the
        // network error's own message.
        server.stop();
        Answer a = call(Channel::check);
        assertNull(a.data);
        assertEquals(-1, a.code);
        assertNotNull(a.msg);
        // Restarted so that stopApp has a running server to stop.
        server = com.belvenor.server.ChannelServer.start(18080);
    }

    // ---- helpers ----

    private Answer call(BiConsumer<HashMap<String, Object>, ChannelCallback> job, Object... keyValues) {
        // Method references such as Channel::register fit the job type; keys sit at even positions
        // with their values after them.
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        Answer answer = new Answer();
        job.accept(map, answer);
        // Blocks, running the main looper, until the callback answers or ten seconds pass.
        return answer.await();
    }

    private static JSONObject ok(Answer a) {
        // On failure the assertion message carries the code and the text.
        assertNotNull("failed: " + a.code + " " + a.msg, a.data);
        try {
            return new JSONObject(a.data);
        } catch (JSONException e) {
            throw new AssertionError(a.data, e);
        }
    }

    private static void fails(Answer a, int code) {
        assertNull(a.data);
        assertEquals(code, a.code);
        // The failure text must match the US table, the one used by the default locale.
        assertEquals(US.usLanguage.get(code), a.msg);
    }

    private String captcha(String key, String target) {
        ok(call(Channel::sendCaptcha, key, target));
        // The server records the code it sent to each phone number or email address.
        String code = server.captchaSentTo(target);
        assertNotNull(code);
        return code;
    }

    private static SPUtils sp() {
        // The preferences file that holds the saved login.
        return SPUtils.getInstance("wx");
    }

    private static void assertSaved(JSONObject user, String info, int type) throws JSONException {
        assertEquals(user.getString("openid"), Config.WL_OPENID);
        assertEquals(user.getString("token"), Config.WL_TOKEN);
        assertEquals(user.getString("openid"), sp().getString("WL_OPENID", ""));
        assertEquals(user.getString("token"), sp().getString("WL_TOKEN", ""));
        assertEquals(info, sp().getString("WL_PARAM_LOGIN_INFO", ""));
        // The default of -1 means a missing type can never match.
        assertEquals(type, sp().getInt("WL_PARAM_LOGIN_TYPE", -1));
    }
}
