/*
 * Hooks that O_EYE calls when the app enters or leaves the foreground.
 */
package com.belvenor.utils;

public interface O_EYEListener {
    void switchToForeground();

    void switchToBackground();
}
