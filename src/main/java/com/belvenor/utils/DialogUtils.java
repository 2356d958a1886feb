/*
 * Builds dialogs from a layout through one shared instance: it inflates the layout, sizes the
 * window to full width at the given gravity, lets the caller bind the views, then shows and
 * returns the dialog.
 */
package com.belvenor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogUtils {
    private static final DialogUtils instance = new DialogUtils();

    /**
     * Called once per dialog with its root view, the layout id and the dialog, before the dialog
     * is shown.
     */
    public interface ViewInterface {
        void getChildView(View view, int layoutResId, Dialog dialog);
    }

    public static DialogUtils getInstance() {
        return instance;
    }

    /**
     * Shows a dialog of the layout at the gravity, after handing its view to viewInterface to bind.
     */
    public Dialog templateTouch(Activity activity, int layoutResId, int gravity, ViewInterface viewInterface) {
        Dialog dialog = new Dialog(activity);
        // Inflated without a parent, so the root's own width and height are ignored; the window
        // layout below sets them instead.
        View view = LayoutInflater.from(activity).inflate(layoutResId, null, false);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(gravity);
        // Full screen width, and a height that fits the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Binding before show means the dialog first appears with the caller's data and listeners
        // in place.
        viewInterface.getChildView(view, layoutResId, dialog);
        dialog.show();
        return dialog;
    }
}
