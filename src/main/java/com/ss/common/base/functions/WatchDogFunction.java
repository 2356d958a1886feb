/*
 * A startup watchdog: init arms a one-shot 10-second timer, and feed disarms it. If the timer
 * fires while the activity is alive, a dialog that cannot be dismissed without a choice offers to
 * repair the client. Repair deletes the app's files directory and the jsb.sqlite database on a
 * background thread, then restarts the game on the GL thread. feed must be called within 10
 * seconds of init to keep the dialog from appearing.
 */
package com.ss.common.base.functions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ss.common.base.util.FileUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class WatchDogFunction {

    private static Timer timer;

    /**
     * Calling init again cancels any pending timer and restarts the countdown from zero.
     */
    public static void init() {
        System.out.println("WatchDogFunction.init");
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer("WatchDog");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer thread, so the dialog is posted to the UI thread, and it
                // is skipped when the activity is gone or finishing.
                AppActivity act = AppActivity.getContext();
                if (act == null || act.isFinishing()) return;
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tip();
                    }
                });
            }
        };
        timer.schedule(task, 1000*10);
    }

    public static void feed() {
        System.out.println("WatchDogFunction.feed");
        if (timer != null) {
            timer.cancel();
        }
        // Clearing the reference lets a later init start fresh; calling feed before init does
        // nothing.
        timer = null;
    }

    private static void tip() {
        AppActivity act = AppActivity.getContext();
        new AlertDialog.Builder(act)
                .setTitle("提示")
                .setMessage("无法正常启动游戏？是否尝试修复客户端？")
                .setPositiveButton("修复", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        repair();
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .show();
    }

    /**
     * Context and directory are captured on the calling thread; the files directory is wiped and
     * recreated and the database deleted before the script restart is queued, so the game restarts
     * on cleared storage.
     */
    private static void repair() {
        Context ctx = AppActivity.getContext();
        File rootDir = AppActivity.getContext().getFilesDir();
        new Thread() {
            @Override
            public void run() {
                super.run();
                FileUtils.delete(rootDir);
                rootDir.mkdirs();
                File dbPath = ctx.getDatabasePath("jsb.sqlite");
                System.out.println(dbPath);
                dbPath.delete();
                AppActivity.getContext().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.audioEngine.stopAll();cc.game.restart();");
                    }
                });
            }
        }.start();
    }

}
