// Stand-in for the Umeng share SDK (not on Maven Central): the dialog helper the app calls.
package com.umeng.socialize.utils;

import android.app.Dialog;

public class SocializeUtils {

    /** Dismisses the dialog if it is showing; a window that is already gone is ignored. */
    public static void safeCloseDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // the window was already removed
        }
    }
}
