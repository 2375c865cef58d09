/*
 * Holds the lock method and password as a snapshot of the security_method preferences. getInstance
 * reads a new snapshot on every call, setSecurityMethod changes only that object, and save writes
 * it back. Instances do not see each other's unsaved changes.
 */
package com.norlatra.applock.security.method;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The security method (pattern or PIN) and its password, kept in SharedPreferences. Changes are
 * written by save().
 */
public class SecurityMethodStore {
    private static final String PREFS_NAME = "security_method";
    private static final String KEY_METHOD = "method";
    private static final String KEY_PASSWORD = "password";

    public enum SecurityMethod {
        SECURITY_METHOD_PATTERN,
        SECURITY_METHOD_PIN
    }

    private SecurityMethod method;
    private String password;

    private SecurityMethodStore(SharedPreferences prefs) {
        // With nothing stored the method is pattern; a stored name that matches no constant makes
        // valueOf throw.
        method = SecurityMethod.valueOf(
                prefs.getString(KEY_METHOD, SecurityMethod.SECURITY_METHOD_PATTERN.name()));
        password = prefs.getString(KEY_PASSWORD, null);
    }

    public static SecurityMethodStore getInstance(Context context) {
        return new SecurityMethodStore(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    public SecurityMethod getSecurityMethod() {
        return method;
    }

    /** The stored password, or null when none is set. */
    public String getPassword() {
        return password;
    }

    /**
     * Changes this object only; until save is called, stores from getInstance still see the old
     * values.
     */
    public void setSecurityMethod(SecurityMethod method, String password) {
        this.method = method;
        this.password = password;
    }

    public void save(Context context) {
        // apply updates the in-memory preferences at once and writes to disk later; both keys are
        // written in one edit.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_METHOD, method.name())
                .putString(KEY_PASSWORD, password)
                .apply();
    }
}
