package com.belvenor.pay;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens the Alipay H5 page of the "url" extra in Http's WebView dialog.
 */
public class ZfbActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built on this activity, not on the game's activity.
        Http.alidialog(getIntent().getStringExtra("url"), this);
    }
}
