// Stand-in for the Cocos2d-x bridge into the game's JavaScript VM, which is not part of this project:
// each script is logged (tag "Cocos2dxJsBridge" and standard output), so a run shows what the game is told.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJsBridge";

    /**
     * Only logs, unlike engine, which evaluates.
     */
    public static int evalString(String value) {
        Log.i(TAG, value);
        System.out.println("[js] " + value);
        return 0;
    }
}
