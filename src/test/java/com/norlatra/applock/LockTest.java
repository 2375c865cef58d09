/*
 * Robolectric tests of the lock path from accessibility event to overlay. front() feeds a window
 * change to DetectorService and takes the intent it started. It hands that intent to
 * AppLockService through onStartCommand, then runs pending main-thread work. The lock shown is
 * read back as the last view in the window manager. Each test starts with a home app, overlay
 * permission granted, a protected Bank and an unprotected Notes in Realm, and the pattern 1236
 * stored.
 */
package com.norlatra.applock;

import static com.norlatra.applock.WizardTest.draw;
import static com.norlatra.applock.WizardTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.moon.applock.R;
import com.norlatra.applock.hiddencam.IntruderCapture;
import com.norlatra.applock.model.ApplicationData;
import com.norlatra.applock.security.method.SecurityMethodStore;
import com.norlatra.applock.security.method.SecurityMethodStore.SecurityMethod;
import com.norlatra.applock.service.AppLockService;
import com.norlatra.applock.service.DetectorService;
import com.norlatra.applock.service.LockServiceExtras;
import com.norlatra.applock.tutorial.TutorialActivity;
import com.norlatra.applock.views.PinSecureView;
import com.norlatra.applock.views.SecurityView;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so every test gets both services freshly built by
     * setupService.
     */
    private final DetectorService detector = Robolectric.setupService(DetectorService.class);
    private final AppLockService lock = Robolectric.setupService(AppLockService.class);

    @Before
    public void setUp() {
        // Resolving com.example.home as the home activity lets the tests go home, which
        // rightPatternUnlocksUntilHome shows ends an unlock.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ShadowSettings.setCanDrawOverlays(true);
        Realm realm = Realm.getDefaultInstance();
        // Bank is protected and Notes is not; any other package is unknown to the lock.
        realm.copyToRealm(new ApplicationData("com.example.bank", "Bank", true));
        realm.copyToRealm(new ApplicationData("com.example.notes", "Notes", false));
        password(SecurityMethod.SECURITY_METHOD_PATTERN, "1236");
    }

    @After
    public void releaseCamera() {
        // The capture object is reached statically, so one still holding the camera is released
        // before the next test.
        if (IntruderCapture.getInstance() != null) {
            IntruderCapture.getInstance().release();
        }
    }

    @Test
    public void detectorStartsLockServiceWithPackageInFront() {
        detector.onAccessibilityEvent(windowChange("com.example.bank"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppLockService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.bank", started.getStringExtra(LockServiceExtras.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void rightPatternUnlocksUntilHome() {
        front("com.example.bank");
        // The right pattern removes the lock, and Bank stays unlocked on its next window change.
        draw(overlay().findViewById(R.id.pattern_view), "1236");
        assertNull(overlay());
        front("com.example.bank");
        assertNull(overlay());
        // Passing through home ends the unlock, so Bank locks again.
        front("com.example.home");
        front("com.example.bank");
        assertTrue(overlay() != null);
    }

    @Test
    public void wrongPatternKeepsLockAndTakesNoPhotoWithoutCamera() {
        front("com.example.bank");
        // Without camera permission a wrong pattern only shows the message, and no file is
        // written.
        draw(overlay().findViewById(R.id.pattern_view), "147");
        assertEquals("Wrong, try again", message());
        assertEquals(0, photos().length);
    }

    @Test
    public void otherAppsHideTheLock() {
        front("com.example.bank");
        // An unprotected app and a package absent from Realm both take the lock down.
        front("com.example.notes");
        assertNull(overlay());
        front("com.example.bank");
        front("com.example.unknown");
        assertNull(overlay());
    }

    @Test
    public void withoutOverlayPermissionTheOverlayWizardOpensOnce() {
        // Without the permission no overlay appears; instead the wizard opens in its overlay-only
        // mode, and only on the first attempt.
        ShadowSettings.setCanDrawOverlays(false);
        front("com.example.bank");
        assertNull(overlay());
        Intent wizard = shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), wizard.getComponent().getClassName());
        assertTrue(wizard.getBooleanExtra("only_overlay_premission", false));
        // The same locked app coming to the front again starts nothing new.
        front("com.example.bank");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pinMethodLocksWithPin() {
        // Switching to PIN before the first lock makes the PIN view appear.
        password(SecurityMethod.SECURITY_METHOD_PIN, "2468");
        front("com.example.bank");
        TextView pin = (TextView) overlay().findViewById(R.id.pin_input);
        assertTrue(overlay() instanceof PinSecureView);
        // A wrong PIN clears the field and keeps the lock in place.
        pin.setText("1111");
        overlay().findViewById(R.id.pin_ok).performClick();
        assertEquals("", pin.getText().toString());
        pin.setText("2468");
        overlay().findViewById(R.id.pin_ok).performClick();
        assertEquals("Unlocked", message());
        // The overlay goes only after pending work runs, so the Unlocked message is visible first.
        idle();
        assertNull(overlay());
    }

    @Test
    public void wrongPatternTakesOneIntruderPhotoPerLock() throws Exception {
        // With the camera granted, the first wrong pattern writes one photo under
        // files/intruder_imgs, appends a matching record to app_settings and inserts an image into
        // MediaStore.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        front("com.example.bank");
        draw(overlay().findViewById(R.id.pattern_view), "147");
        assertEquals(1, photos().length);
        JSONObject record = new JSONArray(app.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .getString("intruder_records", "[]")).getJSONObject(0);
        assertEquals(photos()[0].getPath(), record.getString("filePath"));
        assertEquals("com.example.bank", record.getString("packageName"));
        assertEquals("Bank", record.getString("appName"));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());

        // A second wrong pattern on the same lock takes no second photo; only a newly shown lock
        // takes another.
        draw(overlay().findViewById(R.id.pattern_view), "159");
        assertEquals(1, photos().length);
        front("com.example.home"); // hiding the lock releases the camera
        front("com.example.bank");
        draw(overlay().findViewById(R.id.pattern_view), "147");
        assertEquals(2, photos().length);
    }

    @Test
    public void hidingTheLockWhileAPhotoIsPendingTakesNone() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        front("com.example.bank");
        // Submits straight to the service, as the lock view would.
        lock.onPasswordSubmitted("147");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the shutter is pressed
        // Hiding the lock before the photo is saved leaves no file.
        front("com.example.home");
        assertEquals(0, photos().length);
    }

    /**
     * Saved through the store so that the services read it the next time they open it.
     */
    private void password(SecurityMethod method, String password) {
        SecurityMethodStore store = SecurityMethodStore.getInstance(app);
        store.setSecurityMethod(method, password);
        store.save(app);
    }

    /** The package comes to the front: DetectorService hears it and starts AppLockService. */
    private void front(String packageName) {
        detector.onAccessibilityEvent(windowChange(packageName));
        // Robolectric records started services without running them, so the intent is delivered by
        // hand, always with flags 0 and start id 1.
        lock.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        idle();
    }

    private static AccessibilityEvent windowChange(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        return event;
    }

    private SecurityView overlay() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The newest window view is taken as the lock; null means no overlay is shown.
        return views.isEmpty() ? null : (SecurityView) views.get(views.size() - 1);
    }

    private String message() {
        return ((TextView) overlay().findViewById(R.id.message)).getText().toString();
    }

    private File[] photos() {
        // listFiles returns null while the folder does not exist, which counts as no photos.
        File[] photos = new File(app.getFilesDir(), "intruder_imgs").listFiles();
        return photos == null ? new File[0] : photos;
    }
}
