/*
 * Answers whether this app may draw over other apps on this device.
 */
package com.norlatra.applock;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may draw over other apps: always below Android M, else the user's grant.
 */
public class OverlayChecker {
    public static boolean canDrawOverlays(Context context) {
        // The short circuit skips Settings.canDrawOverlays, which exists only from M.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
