// Stand-in for the LINE SDK's login API: the LINE app is not on this machine, so login is an activity
// started for a result. The result intent (what the LINE app would send back) carries the extras
// "user_id" (required for success), "display_name", "picture_url", or "error"; none of them is a cancel.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";

    public static Intent getLoginIntent(Context context, String channelId) {
        // This builds only an action intent. The SDK's login intent opens the LINE app or a
        // browser.
        return new Intent(ACTION_LOGIN).putExtra("channel_id", channelId)
                .putExtra("calling_package", context.getPackageName());
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent != null && intent.hasExtra("error")) {
            return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, intent.getStringExtra("error"));
        }
        if (intent == null || intent.getStringExtra("user_id") == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, "login cancel");
        }
        String picture = intent.getStringExtra("picture_url");
        LineProfile profile = new LineProfile(intent.getStringExtra("user_id"), intent.getStringExtra("display_name"),
                picture == null ? null : Uri.parse(picture));
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile, null);
    }
}
