/*
 * Gates an activity behind the stored lock. check() reports success at once when no password is
 * stored. Otherwise it lays a PIN or pattern view over the whole activity and waits. The view
 * calls back through onPasswordSubmitted, which removes it and reports whether the entry matched.
 * Each check() builds a new view, so a caller wanting another try calls check() again, as
 * WizardTest's owner check shows.
 */
package com.norlatra.applock.checker;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.norlatra.applock.security.PasswordChecker;
import com.norlatra.applock.security.callback.SecurityCallback;
import com.norlatra.applock.security.method.SecurityMethodStore;
import com.norlatra.applock.security.method.SecurityMethodStore.SecurityMethod;
import com.norlatra.applock.views.PatternSecureView;
import com.norlatra.applock.views.PinSecureView;
import com.norlatra.applock.views.SecurityView;

/**
 * Checks that the owner is the one using the app: once a password is stored, the stored method's
 * lock view covers the activity until something is entered, and the listener gets the verdict.
 */
public class SecurityChecker implements SecurityCallback {
    public interface Listener {
        void onSecurityStepResult(boolean success);
    }

    /**
     * Must be an Activity whenever check() has to show a lock, because it is cast to add the view.
     */
    private final Context context;
    private final Listener listener;
    /**
     * Set by check() and read by onPasswordSubmitted, which assumes check() has already attached
     * it to a parent.
     */
    private SecurityView lockView;

    public SecurityChecker(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void check() {
        SecurityMethodStore store = SecurityMethodStore.getInstance(context);
        // No password means nothing to check, so the listener hears success and no view is shown.
        if (store.getPassword() == null) {
            listener.onSecurityStepResult(true);
            return;
        }
        if (store.getSecurityMethod() == SecurityMethod.SECURITY_METHOD_PIN) {
            lockView = new PinSecureView(context);
        } else {
            lockView = new PatternSecureView(context, null);
        }
        lockView.setSecurityInterface(this);
        ((Activity) context).addContentView(lockView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onPasswordSubmitted(String password) {
        ((ViewGroup) lockView.getParent()).removeView(lockView);
        // The view is removed before the verdict on both outcomes; PasswordChecker rereads the
        // store, so the password compared is the one saved now.
        listener.onSecurityStepResult(new PasswordChecker(context).matches(password));
    }
}
