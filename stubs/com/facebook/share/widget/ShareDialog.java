// Stand-in for the Facebook SDK's ShareDialog: sharing runs as an activity started for a result
// (request code CallbackManager.SHARE_REQUEST_CODE) and finishes through CallbackManager.onActivityResult.
// A result reaches the callback of the dialog that showed the share; the static show uses a new dialog
// with none.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

/*
 * Share intent: action "com.facebook.SHARE", extra "link" (String) for a link share or
 * "photo_count" (int) for a photo share.
 * Result protocol (what a test or the Facebook app sends back):
 *   RESULT_OK + "error"             -> onError(FacebookException(error))
 *   RESULT_OK, optional "post_id"   -> onSuccess(Sharer.Result(post_id))
 *   RESULT_CANCELED, other codes, or null data -> onCancel()
 */
public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_PHOTO_COUNT = "photo_count";

    private static ShareDialog showing;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // The SDK also checks whether the device can show that content; this answers true for link
        // and photo content without any check.
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(CallbackManager.SHARE_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (showing != ShareDialog.this) {
                    return;
                }
                showing = null;
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.getStringExtra("error") != null) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
                }
            }
        });
    }

    public static void show(Activity activity, ShareContent content) {
        new ShareDialog(activity).show(content);
    }

    public void show(ShareContent content) {
        showing = this;
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            intent.putExtra(EXTRA_LINK, String.valueOf(((ShareLinkContent) content).getContentUrl()));
        } else if (content instanceof SharePhotoContent) {
            intent.putExtra(EXTRA_PHOTO_COUNT, ((SharePhotoContent) content).getPhotos().size());
        }
        activity.startActivityForResult(intent, CallbackManager.SHARE_REQUEST_CODE);
    }
}
