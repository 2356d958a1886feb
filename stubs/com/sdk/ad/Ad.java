// Stand-in for the optional ad module that BaseChannel loads by name; no ad network is reached.
// An ad loads at init, plays for AD_MILLIS and answers the handler: 1 watched to the end, 2 closed
// early (the game was paused while it played), 3 no ad loaded or one already playing.
package com.sdk.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Ad {
    public static final long AD_MILLIS = 5000;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static Handler handler;
    private static boolean loaded;
    private static boolean playing;
    private static final Runnable finished = () -> end(1);

    public static void init(Activity activity) {
        loaded = true;
    }

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static void playAd() {
        if (!loaded || playing) {
            handler.sendEmptyMessage(3);
            return;
        }
        playing = true;
        main.postDelayed(finished, AD_MILLIS);
    }

    public static boolean isPlay() {
        return playing;
    }

    private static void end(int what) {
        main.removeCallbacks(finished);
        playing = false;
        handler.sendEmptyMessage(what);
    }

    public static void onResume() {
    }

    public static void onPause() {
        if (playing) {
            end(2);
        }
    }

    public static void onDestroy() {
        if (playing) {
            end(2);
        }
        loaded = false;
    }
}
