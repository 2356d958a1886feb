/*
 * Reads the device's Android ID through the game activity that AppActivity keeps.
 */
package com.ss.common.base;

import com.belvenor.utils.PhoneIdHelper;

import org.cocos2dx.javascript.AppActivity;

public class Aid {
    /**
     * The device's Android ID.
     */
    public static String read() {
        return PhoneIdHelper.getUniqueID(AppActivity.getContext());
    }
}
