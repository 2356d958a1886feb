/*
 * Lets script code pick an image from the gallery, optionally crop it to a square, and get the
 * resulting file path back through a JavaScript callback. apply reads the options, registers a
 * shared lifecycle observer on the activity, resets a fixed temporary file and launches the
 * picker. The observer then either copies the picked image into that file or hands it to a crop
 * activity that writes there, and reports the path on the GL thread. The static crop flag and temp
 * file carry state from apply to the later result, so apply must run before any result arrives.
 */
package com.ss.common.base.functions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ss.common.base.ILifecycleObserver;
import com.ss.common.base.LifecycleObserverAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class ChooseImageFunction {

    /**
     * These two codes let the observer tell a pick result from a crop result and ignore every
     * other activity result.
     */
    private static final int REQUEST_CODE_PICK = 262616001;
    private static final int REQUEST_CODE_CROP = 262616002;

    /**
     * Destination for the copied or cropped image; each apply call resets it, and results read it
     * when they come back.
     */
    private static File tempFile;

    /**
     * Set per call from the "crop" param, defaulting to true when the key is absent.
     */
    private static boolean crop = true;

    /**
     * Evaluates chooseImageRes in the script engine on the GL thread with the path inside a
     * single-quoted literal; an empty string means the copy failed.
     */
    private static void callback(String path) {
        AppActivity.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.jsb_callbacks.chooseImageRes('%s')", path));
            }
        });
    }

    public static void apply() {
        apply("{}");
    }

    /**
     * Invalid JSON is only logged and leaves crop as the previous call set it, e.g.
     * apply("{\"crop\":false}") followed by apply("bad") still skips cropping.
     */
    public static void apply(String params) {
        try {
            JSONObject json = new JSONObject(params);
            crop = json.optBoolean("crop", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppActivity.getContext().addObserver(observer);
        // Getting the file here deletes any earlier image, so the crop branch's isFile check
        // cannot report a stale result.
        tempFile = getTempFile();
        // 打开相册
        Intent intent = new Intent(Intent.ACTION_PICK);
        // 只选择图片
        intent.setType("image/*");
        intent = Intent.createChooser(intent, "选择图片");
        AppActivity.getContext().startActivityForResult(intent, REQUEST_CODE_PICK);
    }

    private static ILifecycleObserver observer = new LifecycleObserverAdapter() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Drops cancelled results and unrelated request codes; a null Intent is accepted only
            // for crop, because the cropped image is written to tempFile rather than returned in
            // the Intent.
            if (resultCode != Activity.RESULT_OK || (data == null && requestCode != REQUEST_CODE_CROP) || (requestCode != REQUEST_CODE_CROP && requestCode != REQUEST_CODE_PICK)) {
                return;
            }
            if (requestCode == REQUEST_CODE_PICK) {
                Uri imageUri = data.getData();
                System.out.println(imageUri);
                if (imageUri == null) {
                    return;
                }
                if (crop) {
                    requestCrop(imageUri);
                } else {
                    // 不剪裁时直接复制到临时文件
                    try {
                        // Streams the picked content into tempFile in 4 KB chunks; any exception
                        // on the way reports an empty path instead.
                        InputStream input = activity.getContentResolver().openInputStream(imageUri);
                        OutputStream output = new FileOutputStream(tempFile);
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = input.read(buf)) > 0) {
                            output.write(buf, 0, len);
                        }
                        output.close();
                        input.close();
                        callback(tempFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback("");
                    }
                }
            } else if (tempFile.isFile()) {
                callback(tempFile.getAbsolutePath());
            }
        }
    };

    /**
     * Asks a crop activity for a 1:1 box scaled to a 500x500 JPEG, written straight to tempFile
     * via EXTRA_OUTPUT instead of being returned in the Intent.
     */
    private static void requestCrop(Uri src) {
        Toast.makeText(AppActivity.getContext(), "请剪裁图片", Toast.LENGTH_SHORT).show();
        // 打开裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");  //在开启的Activity中显示裁剪框
        intent.putExtra("scale", true); //缩放
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("return-data", false); //不在Intent中传递图片
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        intent = Intent.createChooser(intent, "剪裁图片");
        AppActivity.getContext().startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * Always the same file, pick_image.jpg in a hidden .ss folder under public Downloads; the
     * folder is created if needed and any old file deleted.
     */
    private static File getTempFile() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".ss/pick_image.jpg");
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        file.delete();
        return file;
    }

}
