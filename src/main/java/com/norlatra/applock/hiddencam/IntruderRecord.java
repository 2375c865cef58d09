/*
 * Holds one intruder photo's file path, the target app's package and name, and a time, and turns
 * them into JSON for AppSettings to store.
 */
package com.norlatra.applock.hiddencam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo of someone who entered a wrong password, with the app they tried to open.
 */
public class IntruderRecord {
    private final String filePath;
    private final String packageName;
    private final String appName;
    private final long time;

    public IntruderRecord(String filePath, String packageName, String appName, long time) {
        this.filePath = filePath;
        this.packageName = packageName;
        this.appName = appName;
        this.time = time;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The keys filePath, packageName, appName and time are the ones LockTest reads back from
     * app_settings.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("filePath", filePath).put("packageName", packageName)
                .put("appName", appName).put("time", time);
    }
}
