// Stand-in for the mobilehardware library's SimCardHelper: SIM slots and IMEIs from TelephonyManager
// as JSON; an IMEI that cannot be read (no permission, no such slot) is "".
package com.mobile.mobilehardware.simcard;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SimCardHelper {

    public static JSONObject mobileSimInfo(Context context) {
        JSONObject info = new JSONObject();
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        int count = tm == null ? 0 : tm.getActiveModemCount();
        try {
            for (int slot = 0; slot < 3; slot++) {
                info.put("sim" + (slot + 1) + "Imei", slot < count ? imei(tm, slot) : "");
            }
            info.put("simCount", count);
            info.put("operator", tm == null ? "" : tm.getSimOperatorName());
            info.put("countryIso", tm == null ? "" : tm.getSimCountryIso());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    private static String imei(TelephonyManager tm, int slot) {
        try {
            String imei = tm.getImei(slot);
            return imei == null ? "" : imei;
        } catch (SecurityException | UnsupportedOperationException e) {
            return "";
        }
    }
}
