/*
 * Does nothing on activity results; observers can extend it and override onActivityResult.
 */
package com.ss.common.base;

import android.app.Activity;
import android.content.Intent;

public class LifecycleObserverAdapter implements ILifecycleObserver {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
