package com.norlatra.applock.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.norlatra.applock.security.callback.SecurityCallback;

/**
 * A lock screen: hands what the user enters to its SecurityCallback and shows the verdict.
 */
public abstract class SecurityView extends FrameLayout {
    private SecurityCallback callback;

    public SecurityView(Context context) {
        super(context);
    }

    public void setSecurityInterface(SecurityCallback callback) {
        this.callback = callback;
    }

    protected void submit(String password) {
        if (callback != null) {
            callback.onPasswordSubmitted(password);
        }
    }

    public abstract void showUnlockSuccess();

    public abstract void showWrongPassword();

    public abstract void clearInput();
}
