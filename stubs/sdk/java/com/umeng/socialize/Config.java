// Stand-in for the Umeng share SDK (not on Maven Central): the global settings the app writes.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    /** Whether the share editor page is shown before sharing. */
    public static boolean OpenEditor = false;

    /** Progress dialog shown while a share runs. */
    public static Dialog dialog;
}
