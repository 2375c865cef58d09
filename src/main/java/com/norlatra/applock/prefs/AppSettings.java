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
    public static final String PREFS_NAME = "app_settings";
    public static final String KEY_INTRUDER_RECORDS = "intruder_records";
    private static final String KEY_INTRUDER_CAMERA = "intruder_camera";
    private static final String KEY_OVERLAY_REQUEST_PENDING = "overlay_request_pending";
    private static final String KEY_OVERLAY_TUTORIAL_OPEN = "overlay_tutorial_open";
    private static final String KEY_SECURITY_CHECK = "security_check";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_SETUP_COMPLETE = "setup_complete";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isIntruderCameraEnabled(Context context) {
        return prefs(context).getBoolean(KEY_INTRUDER_CAMERA, true);
    }

    /** Appends the record to the JSON list of intruder records. */
    public static void addIntruderRecord(Context context, IntruderRecord record) {
        try {
            JSONArray records = new JSONArray(prefs(context).getString(KEY_INTRUDER_RECORDS, "[]"));
            records.put(record.toJson());
            prefs(context).edit().putString(KEY_INTRUDER_RECORDS, records.toString()).apply();
        } catch (JSONException e) {
            Log.e("AppSettings", "intruder record not stored", e);
        }
    }

    public static boolean isOverlayRequestPending(Context context) {
        return prefs(context).getBoolean(KEY_OVERLAY_REQUEST_PENDING, true);
    }

    public static void setOverlayRequestPending(Context context, boolean pending) {
        put(context, KEY_OVERLAY_REQUEST_PENDING, pending);
    }

    public static boolean isOverlayTutorialOpen(Context context) {
        return prefs(context).getBoolean(KEY_OVERLAY_TUTORIAL_OPEN, false);
    }

    public static void setOverlayTutorialOpen(Context context, boolean open) {
        put(context, KEY_OVERLAY_TUTORIAL_OPEN, open);
    }

    public static boolean isSecurityCheckEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SECURITY_CHECK, true);
    }

    public static void setSecurityCheckEnabled(Context context, boolean enabled) {
        put(context, KEY_SECURITY_CHECK, enabled);
    }

    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        put(context, KEY_FIRST_LAUNCH, firstLaunch);
    }

    public static void setSetupComplete(Context context, boolean complete) {
        put(context, KEY_SETUP_COMPLETE, complete);
    }
}
