/*
 * Receives the foreground package name with each start command and shows or removes a full-screen
 * lock overlay for it. Each command looks the package up in Realm. A protected app that is not in
 * the unlocked list gets the pattern or PIN view added through the WindowManager. An unprotected
 * or unknown app removes any overlay that is shown. A correct password adds the package to the
 * unlocked list and removes the overlay. The list is emptied whenever the home launcher comes to
 * the front, so going home locks every app again.
 */
package com.norlatra.applock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.moon.applock.R;
import com.norlatra.applock.OverlayChecker;
import com.norlatra.applock.security.PasswordChecker;
import com.norlatra.applock.security.callback.SecurityCallback;
import com.norlatra.applock.security.method.SecurityMethodStore;
import com.norlatra.applock.security.method.SecurityMethodStore.SecurityMethod;
import com.norlatra.applock.prefs.AppSettings;
import com.norlatra.applock.hiddencam.IntruderCapture;
import com.norlatra.applock.model.ApplicationData;
import com.norlatra.applock.tutorial.TutorialActivity;
import com.norlatra.applock.views.PatternSecureView;
import com.norlatra.applock.views.PinSecureView;
import com.norlatra.applock.views.SecurityView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppLockService extends Service implements SecurityCallback {
    private String tag = AppLockService.class.getSimpleName();
    private String lastPackage = "";
    private Realm realm;
    private ApplicationData currentApp;
    /**
     * True exactly while lockView is attached: showLockView sets it after addView, and
     * hideLockView clears it after removeView. This keeps the view from being added or removed
     * twice.
     */
    private AtomicBoolean lockShown = new AtomicBoolean(false);
    /**
     * One static set of parameters for every overlay: full screen, system-alert window type,
     * translucent, laid out over the whole screen.
     */
    private static final WindowManager.LayoutParams overlayParams =
            new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
    static {
        // ignore the orientation sensor for the overlay
        overlayParams.gravity = Gravity.TOP;
        overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
    }
    private WindowManager windowManager;
    private SecurityView lockView;
    /**
     * Only written to the log; it is updated together with the unlocked list.
     */
    private String lastUnlockedPackage = "";
    /**
     * Packages unlocked since the home launcher was last in front; created lazily wherever it is
     * first needed.
     */
    private List<String> unlockedPackages;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (realm != null)
            realm.close();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String pkg = intent.getStringExtra(LockServiceExtras.EXTRA_PACKAGE_NAME);
        handleForegroundApp(pkg);
        if (unlockedPackages == null) {
            unlockedPackages = new ArrayList<>();
        }
        // With START_NOT_STICKY, a killed service is not restarted until another explicit start
        // arrives with a package extra.
        return Service.START_NOT_STICKY;
    }

    private void handleForegroundApp(String pkg) {
        Crashlytics.log(pkg);
        Crashlytics.setString("package", pkg);
        onAppChanged(pkg);
        // Order matters: if the launcher itself comes up, onAppChanged first handles it like any
        // other package (usually hiding the overlay), and then the unlocked list is cleared.
        clearUnlockedOnHome(pkg);
    }
    private void clearUnlockedOnHome(String pkg) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // Resolved again on each call, so a change of default launcher is picked up.
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(startMain, PackageManager.MATCH_DEFAULT_ONLY);
        String currentHomePackage = resolveInfo.activityInfo.packageName;
        if(pkg.equals(currentHomePackage)) {
            if (unlockedPackages == null) {
                unlockedPackages = new ArrayList<>();
            }
            unlockedPackages.clear();


        }
    }

    private void onAppChanged(String pkg) {
        // lazy init
        ensureRealm();

        currentApp = findApplicationData(pkg);

        // Cases: protected and not unlocked shows the lock; protected and already unlocked changes
        // nothing; unprotected or not found hides any overlay that is shown.
        if (currentApp != null) {
            if (currentApp.isProtectionEnabled()) {
                if (!isAppUnlocked()) {
                    showLockView();
                }
            } else if (lockShown.get()) {
                hideLockView();
            }
        } else if (lockShown.get()) {
            hideLockView();
        }
        Log.i(tag, "Lock app unlocked protected app: " + lastUnlockedPackage);
    }
    private void showLockView() {
        if (OverlayChecker.canDrawOverlays(this) ) {
            // A new view is built each time, so no input or ad state carries over from an earlier
            // overlay.
            if (!lockShown.get()) {

                if (windowManager == null) {
                    windowManager = getWindowManager();
                }
                lockView = createSecurityView();
                NativeExpressAdView nativeAdView = (NativeExpressAdView) lockView.findViewById(R.id.adView);
                nativeAdView.loadAd(new AdRequest.Builder().build());
                nativeAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Removes the overlay without marking the app unlocked, so the next
                        // foreground event for that package shows the lock again.
                        hideLockView();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });

                lockView.setSecurityInterface(this);
                if (lockView != null) {
                    windowManager.addView(lockView, overlayParams);
                    lockShown.set(true);
                } else {
                    Log.w(tag, "applock view null");
                }
            }
        } else {
            // Without overlay permission, the overlay-only tutorial opens only when a request is
            // pending and no such tutorial is open; the pending flag is then cleared so it is not
            // opened again.
            if ( AppSettings.isOverlayRequestPending(this) && !AppSettings.isOverlayTutorialOpen(this)){
                Intent i = new Intent(this,TutorialActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("only_overlay_premission",true);
                startActivity(i);
                AppSettings.setOverlayRequestPending(this,false);
            }
        }
    }

    private SecurityView createSecurityView() {
        // The pattern view gets the current app but the PIN view does not; any other method value
        // gives null.
        final SecurityMethod method = SecurityMethodStore.getInstance(this).getSecurityMethod();

        Log.i(tag, "security method: " + method.name());
        switch (method) {
            case SECURITY_METHOD_PATTERN:
                return new PatternSecureView(this, currentApp);
            case SECURITY_METHOD_PIN:
                return new PinSecureView(this);
        }

        return null;
    }

    private void markUnlocked() {
        if (currentApp != null) {
            // The package stays unlocked until the home launcher next comes to the front.
            unlockedPackages.add(currentApp.getPackageName());
            lastUnlockedPackage = currentApp.getPackageName();
        }
        hideLockView();
    }
    private void hideLockView() {

        // Does nothing if no overlay is shown, or if windowManager was never set by showLockView.
        // After removal, any pending intruder capture is released.
        if(lockShown.get() && windowManager != null) {
            windowManager = getWindowManager();
            if (lockView != null) {
                windowManager.removeView(lockView);
                lockShown.set(false);
                if(IntruderCapture.getInstance() != null) {
                    IntruderCapture.getInstance().release();
                }
            }
        }
    }

    private boolean isAppUnlocked() {
        if (unlockedPackages == null) {
            unlockedPackages = new ArrayList<>();
        }
        // Requires currentApp to be non-null; onAppChanged only calls this after a record was
        // found.
        return unlockedPackages.contains(currentApp.getPackageName());
    }

    private ApplicationData findApplicationData(String packageName) {
        // The first stored record whose packageName field matches, or null if none does.
        return realm.where(ApplicationData.class).equalTo("packageName", packageName).findFirst();
    }

    private void ensureRealm() {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        } else {
            // onDestroy closes the realm, so a closed instance is replaced rather than reused.
            if (realm.isClosed()) {
                realm = Realm.getDefaultInstance();
            }
        }
    }

    private WindowManager getWindowManager() {
        return ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
    }

    //SecurityCallback
    @Override
    public void onPasswordSubmitted(final String password) {

        // On a match, the success state shows for 500 ms before the app is marked unlocked and the
        // overlay removed. On a mismatch, the overlay stays with its input cleared.
        if (new PasswordChecker(this).matches(password)) {
            lockView.showUnlockSuccess();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    markUnlocked();
                }
            }, 500);

        } else {
            lockView.showWrongPassword();
            lockView.clearInput();
        }
    }

}
