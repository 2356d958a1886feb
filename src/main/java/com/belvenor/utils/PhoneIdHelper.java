package com.belvenor.utils;

import android.content.Context;
import android.provider.Settings;

public class PhoneIdHelper {
    /**
     * The device's Android ID, the device code that the channel server keys guests by.
     */
    public static String getUniqueID(Context context) {
        // This can be null where the setting is unset. Tests set it through Settings.Secure first.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
