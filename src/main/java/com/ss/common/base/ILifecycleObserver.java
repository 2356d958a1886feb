package com.ss.common.base;

import android.app.Activity;
import android.content.Intent;

/**
 * Hears the game activity's results; AppActivity.addObserver registers one.
 */
public interface ILifecycleObserver {
    /**
     * Each registered observer hears the result before Channel does.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
