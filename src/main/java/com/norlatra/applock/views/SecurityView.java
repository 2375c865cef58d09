/*
 * Base of the lock screens. A subclass inflates its layout here and calls submit with each entry.
 * The owner then shows the outcome with showUnlockSuccess or showWrongPassword and resets the
 * entry with clearInput.
 */
package com.norlatra.applock.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.moon.applock.R;
import com.norlatra.applock.security.callback.SecurityCallback;

/**
 * A lock screen: hands what the user enters to its SecurityCallback and shows the verdict.
 */
public abstract class SecurityView extends FrameLayout {
    private final TextView message;
    private SecurityCallback callback;

    /** The layout holds a TextView with the id message. */
    public SecurityView(Context context, int layout) {
        super(context);
        // The layout is inflated into this FrameLayout itself, so the findViewById calls here and
        // in subclasses search it.
        inflate(context, layout, this);
        message = (TextView) findViewById(R.id.message);
    }

    public void setSecurityInterface(SecurityCallback callback) {
        this.callback = callback;
    }

    protected void submit(String password) {
        // Entries made before a callback is set are dropped.
        if (callback != null) {
            callback.onPasswordSubmitted(password);
        }
    }

    public void showUnlockSuccess() {
        message.setText(R.string.unlock_success);
    }

    public void showWrongPassword() {
        message.setText(R.string.wrong_password);
    }

    public abstract void clearInput();
}
