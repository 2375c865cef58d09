/*
 * Receives the raw text a lock view submits; lock views call it and checkers implement it.
 */
package com.norlatra.applock.security.callback;

/**
 * Told what the user entered on a lock view.
 */
public interface SecurityCallback {
    void onPasswordSubmitted(String password);
}
