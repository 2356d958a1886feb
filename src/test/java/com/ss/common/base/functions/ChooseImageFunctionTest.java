/*
 * Tests the image-picking bridge call under Robolectric: each test calls
 * ChooseImageFunction.apply, feeds a result back to the intent the activity started, and reads the
 * JavaScript callback that was logged under the Cocos2dxJsBridge tag. The setup writes a
 * three-byte file to the cache directory and turns it into a content Uri through SSFileProvider.
 * That Uri plays the picked image. The picker intent is checked and returned by pick(), and
 * heard() finds the callback or gives null when none was sent.
 */
package com.ss.common.base.functions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ss.common.base.SSFileProvider;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChooseImageFunctionTest {
    /**
     * These bytes are compared against the copied or cropped file, so a match proves the content
     * went through byte for byte.
     */
    private static final byte[] IMAGE = {1, 2, 3};
    private AppActivity activity;
    private Uri source;

    @Before
    public void launch() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        File src = new File(activity.getCacheDir(), "photo.jpg");
        Files.write(src.toPath(), IMAGE);
        source = SSFileProvider.getUri(activity, src.getPath());
    }

    private Intent pick() {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // Action and type are joined into one string, so a single assert covers both and a failure
        // shows both values.
        assertEquals(Intent.ACTION_PICK + " image/*", inner.getAction() + " " + inner.getType());
        // The outer intent is returned because receiveResult must be given the intent that was
        // actually started, not the one wrapped in EXTRA_INTENT.
        return started.intent;
    }

    private String heard() {
        return ShadowLog.getLogsForTag("Cocos2dxJsBridge").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("window.jsb_callbacks.chooseImageRes(")).findFirst().orElse(null);
    }

    @Test
    public void withoutCropCopiesThePickedImage() throws Exception {
        ChooseImageFunction.apply("{\"crop\":false}");
        shadowOf(activity).receiveResult(pick(), Activity.RESULT_OK, new Intent().setData(source));
        String js = heard();
        assertNotNull(js);
        // The path is the text between the first "('" and the last "')", so
        // "window.jsb_callbacks.chooseImageRes('/c/x.jpg')" gives "/c/x.jpg".
        String path = js.substring(js.indexOf("('") + 2, js.lastIndexOf("')"));
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void withCropReportsTheCroppedFile() throws Exception {
        ChooseImageFunction.apply();
        shadowOf(activity).receiveResult(pick(), Activity.RESULT_OK, new Intent().setData(source));
        // After the pick, the crop path sends no callback yet. Instead it starts a second activity
        // for result, which is read next.
        assertNull(heard());
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent crop = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(source, crop.getData());
        File out = new File(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class).getPath());
        // No cropper runs here, so the test writes the output file the crop intent named, then
        // answers that intent with null data.
        Files.write(out.toPath(), IMAGE);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("window.jsb_callbacks.chooseImageRes('" + out.getAbsolutePath() + "')", heard());
    }

    @Test
    public void cancelledPickTellsTheGameNothing() {
        ChooseImageFunction.apply("{\"crop\":false}");
        shadowOf(activity).receiveResult(pick(), Activity.RESULT_CANCELED, null);
        assertNull(heard());
        // A cancelled pick must also start no further activity, such as a crop.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
