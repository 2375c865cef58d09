/*
 * Compares an entry with the password read once, at construction, from a fresh
 * SecurityMethodStore.
 */
package com.norlatra.applock.security;

import android.content.Context;

import com.norlatra.applock.security.method.SecurityMethodStore;

/**
 * Compares what the user entered with the stored password.
 */
public class PasswordChecker {
    private final String storedPassword;

    public PasswordChecker(Context context) {
        storedPassword = SecurityMethodStore.getInstance(context).getPassword();
    }

    public boolean matches(String password) {
        // With no stored password every entry fails, and a null entry never matches.
        return storedPassword != null && storedPassword.equals(password);
    }
}
