/*
 * An accessibility service that turns each window-state change into a start of AppLockService
 * carrying the package in front. Deciding whether to lock is left to that service.
 * isAccessibilityEnabled lets other code test whether the user has switched this service on.
 */
package com.norlatra.applock.service;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

/**
 * Reports the app in front: each window change starts AppLockService with its package.
 */
public class DetectorService extends AccessibilityService {

    /** Whether the user has enabled this service in the accessibility settings. */
    public static boolean isAccessibilityEnabled(Context context) {
        // The setting is a colon-separated list of flattened component names, such as
        // com.moon.applock/com.norlatra.applock.service.DetectorService, the entry WizardTest
        // writes.
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName self = new ComponentName(context, DetectorService.class);
        for (String service : TextUtils.split(enabled, ":")) {
            // An entry with no slash unflattens to null, which never equals this component.
            if (self.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Every such change starts the service again, repeats of the same package included; events
        // without a package are dropped.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && event.getPackageName() != null) {
            Intent intent = new Intent(this, AppLockService.class);
            intent.putExtra(LockServiceExtras.EXTRA_PACKAGE_NAME, event.getPackageName().toString());
            startService(intent);
        }
    }

    @Override
    public void onInterrupt() {
    }
}
