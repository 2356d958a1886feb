/*
 * Shows a short toast of the message on the given context.
 */
package com.belvenor.pay;

import android.content.Context;
import android.widget.Toast;

public class ToastControll {
    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
