/*
 * Reads and writes the app's flags in the private preferences file app_settings, reopening it on
 * every call, so no state lives in this class. Booleans go through put, which updates memory at
 * once and writes to disk later. Intruder records are kept as one JSON array string.
 */
package com.norlatra.applock.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norlatra.applock.hiddencam.IntruderRecord;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class AppSettings {
    /**
     * The file name is the one the tests open directly to check first_launch, setup_complete and
     * intruder_records.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isIntruderCameraEnabled(Context context) {
        // Defaults to true, so the camera feature counts as on until false is stored.
        return prefs(context).getBoolean("intruder_camera", true);
    }

    /** Appends the record to the JSON list of intruder records. */
    public static void addIntruderRecord(Context context, IntruderRecord record) {
        // Read, append and write back: with nothing stored the list starts as [], so the first
        // record makes a one-element array.
        try {
            JSONArray records = new JSONArray(prefs(context).getString("intruder_records", "[]"));
            records.put(record.toJson());
            prefs(context).edit().putString("intruder_records", records.toString()).apply();
        } catch (JSONException e) {
            Log.e("AppSettings", "intruder record not stored", e);
        }
    }

    public static boolean isOverlayRequestPending(Context context) {
        // Defaults to true, so before anything is stored an overlay request counts as pending.
        return prefs(context).getBoolean("overlay_request_pending", true);
    }

    public static void setOverlayRequestPending(Context context, boolean pending) {
        put(context, "overlay_request_pending", pending);
    }

    public static boolean isOverlayTutorialOpen(Context context) {
        // Defaults to false; WizardTest expects the overlay-only wizard to set it while open and
        // clear it when destroyed.
        return prefs(context).getBoolean("overlay_tutorial_open", false);
    }

    public static void setOverlayTutorialOpen(Context context, boolean open) {
        put(context, "overlay_tutorial_open", open);
    }

    public static boolean isSecurityCheckEnabled(Context context) {
        // Defaults to true, so the owner check runs until it is turned off.
        return prefs(context).getBoolean("security_check", true);
    }

    public static void setSecurityCheckEnabled(Context context, boolean enabled) {
        put(context, "security_check", enabled);
    }

    /**
     * first_launch and setup_complete are only written in this class; WizardTest reads them after
     * the wizard finishes.
     */
    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        put(context, "first_launch", firstLaunch);
    }

    public static void setSetupComplete(Context context, boolean complete) {
        put(context, "setup_complete", complete);
    }
}
