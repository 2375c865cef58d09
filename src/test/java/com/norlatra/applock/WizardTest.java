/*
 * Robolectric tests that walk TutorialActivity through its steps. tap presses the current step's
 * button and back sends the back key. returnFrom answers the settings screen the wizard opened for
 * a result, after the test has changed what that screen would change. Steps are checked by title
 * and by the image in the switcher. LockTest reuses idle and draw.
 */
package com.norlatra.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.moon.applock.R;
import com.norlatra.applock.security.method.SecurityMethodStore;
import com.norlatra.applock.security.method.SecurityMethodStore.SecurityMethod;
import com.norlatra.applock.tutorial.TutorialActivity;
import com.norlatra.applock.views.SecurityView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signApp() {
        // an installed app is signed; Robolectric's package has no certificate
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.moon.applock").signatures =
                new Signature[]{new Signature("0a1b")};
    }

    /** Starts the manifest's launcher activity and saves its first screen as target/start-screen.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherShowsStartScreen() throws Exception {
        // The launcher is found through the manifest's launch intent, so the test follows
        // whichever activity is declared there.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.moon.applock");
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs the activity through create, start, resume and visible, so the decor view has
        // a size to draw.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals("Welcome to Security", ((TextView) activity.findViewById(R.id.step_title)).getText().toString());

        View screen = activity.getWindow().getDecorView();
        // The NATIVE graphics mode makes this draw real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must already exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void wizardRunsThroughToSettings() {
        TutorialActivity wizard = start(new Intent());
        // Each step shows its own image: img_2, img_3 and img_5, then img_6 for both the pattern
        // screen and the last step.
        assertStep(wizard, "Welcome to Security", R.drawable.img_2);
        tap(wizard);
        assertStep(wizard, "Accessibility service", R.drawable.img_3);
        tap(wizard);
        // Coming back without the service enabled keeps the wizard on the accessibility step.
        returnFrom(wizard, Settings.ACTION_ACCESSIBILITY_SETTINGS);
        assertStep(wizard, "Accessibility service", R.drawable.img_3); // not enabled yet
        tap(wizard);
        // Enabled before returning, so the wizard sees it and moves to the overlay step.
        enableDetector();
        returnFrom(wizard, Settings.ACTION_ACCESSIBILITY_SETTINGS);
        assertStep(wizard, "Draw over other apps", R.drawable.img_5);
        tap(wizard);
        // Granting before returning moves the wizard on to the pattern screen.
        ShadowSettings.setCanDrawOverlays(true);
        returnFrom(wizard, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);

        assertImage(wizard, R.drawable.img_6);
        Fragment security = wizard.getSupportFragmentManager().findFragmentByTag("LAST_FRAGMENT");
        // Drawing 1236 stores it as a pattern password, removes the pattern screen and shows the
        // last step.
        draw(security.getView().findViewById(R.id.pattern_view), "1236");
        SecurityMethodStore store = SecurityMethodStore.getInstance(app);
        assertEquals(SecurityMethod.SECURITY_METHOD_PATTERN, store.getSecurityMethod());
        assertEquals("1236", store.getPassword());
        assertFalse(security.isAdded());
        assertStep(wizard, "Congratulations", R.drawable.img_6);

        // Finishing starts SettingsActivity, stores first_launch false and setup_complete true,
        // and closes the wizard.
        tap(wizard);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences settings = app.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        assertFalse(settings.getBoolean("first_launch", true));
        assertTrue(settings.getBoolean("setup_complete", false));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void overlayStepGoesOnAtOnceWhenGranted() {
        // With both already granted, the accessibility step still opens its settings, but the
        // overlay step goes straight to the pattern screen without opening anything.
        enableDetector();
        ShadowSettings.setCanDrawOverlays(true);
        TutorialActivity wizard = start(new Intent());
        tap(wizard);
        tap(wizard);
        returnFrom(wizard, Settings.ACTION_ACCESSIBILITY_SETTINGS);
        tap(wizard);
        assertNull(shadowOf(wizard).getNextStartedActivityForResult());
        assertTrue(wizard.getSupportFragmentManager().findFragmentByTag("LAST_FRAGMENT").isAdded());
    }

    @Test
    public void backRestartsTheWizardThenCloses() {
        TutorialActivity wizard = start(new Intent());
        tap(wizard);
        // Back on a later step returns to the first one; back on the first step closes the wizard.
        back(wizard);
        assertStep(wizard, "Welcome to Security", R.drawable.img_2);
        tap(wizard);
        assertStep(wizard, "Accessibility service", R.drawable.img_3);
        back(wizard);
        assertFalse(wizard.isFinishing());
        back(wizard);
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void overlayOnlyWizardClosesWhenPermissionScreenReturns() {
        SharedPreferences settings = app.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        // The overlay-only mode starts at the overlay step, shows the first image, img_2, and sets
        // overlay_tutorial_open.
        TutorialActivity wizard = start(new Intent().putExtra("only_overlay_premission", true));
        assertStep(wizard, "Draw over other apps", R.drawable.img_2);
        assertTrue(settings.getBoolean("overlay_tutorial_open", false));
        tap(wizard);
        // The permission is never granted here, yet returning still closes the wizard.
        returnFrom(wizard, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        assertTrue(wizard.isFinishing());
        // Destroying the activity clears overlay_tutorial_open.
        controller.destroy();
        assertFalse(settings.getBoolean("overlay_tutorial_open", true));
    }

    @Test
    public void overlayOnlyWizardClosesAtOnceWhenGranted() {
        ShadowSettings.setCanDrawOverlays(true);
        // With the permission already granted, the overlay-only wizard finishes during setup.
        assertTrue(start(new Intent().putExtra("only_overlay_premission", true)).isFinishing());
    }

    @Test
    public void ownerCheckLetsOnlyTheStoredPatternThrough() {
        // A stored pattern makes the wizard first show a lock view over its content.
        SecurityMethodStore store = SecurityMethodStore.getInstance(app);
        store.setSecurityMethod(SecurityMethod.SECURITY_METHOD_PATTERN, "1236");
        store.save(app);
        TutorialActivity wizard = start(new Intent());
        SecurityView check = lockView(wizard);
        // A wrong pattern replaces the lock view with a new one rather than reusing it; the right
        // pattern removes it.
        draw(check.findViewById(R.id.pattern_view), "147");
        assertTrue(lockView(wizard) != null && lockView(wizard) != check);
        draw(lockView(wizard).findViewById(R.id.pattern_view), "1236");
        assertNull(lockView(wizard));
    }

    /**
     * Kept so a test can destroy the activity it started.
     */
    private ActivityController<TutorialActivity> controller;

    private void enableDetector() {
        // The flattened component name that DetectorService.isAccessibilityEnabled looks for.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.moon.applock/com.norlatra.applock.service.DetectorService");
    }

    private TutorialActivity start(Intent intent) {
        controller = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
        return controller.get();
    }

    static void idle() {
        // Advances the main looper by two seconds, so posted and delayed work runs, such as
        // fragment changes and the delayed overlay removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static View top(TutorialActivity wizard) {
        // The visible step is the fragment in tutorial_root_layout.
        return wizard.getSupportFragmentManager().findFragmentById(R.id.tutorial_root_layout).getView();
    }

    private static void tap(TutorialActivity wizard) {
        top(wizard).findViewById(R.id.step_button).performClick();
        idle();
    }

    private static void back(TutorialActivity wizard) {
        wizard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void returnFrom(TutorialActivity wizard, String action) {
        IntentForResult opened = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(action, opened.intent.getAction());
        // The answer is always RESULT_CANCELED, so these tests show the wizard acting on the
        // current state, not on the result code.
        shadowOf(wizard).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        idle();
    }

    private static void assertStep(TutorialActivity wizard, String title, int image) {
        assertEquals(title, ((TextView) top(wizard).findViewById(R.id.step_title)).getText().toString());
        assertImage(wizard, image);
    }

    private static void assertImage(TutorialActivity wizard, int image) {
        ImageSwitcher switcher = (ImageSwitcher) wizard.findViewById(R.id.tutorial_image_switcher);
        // Robolectric's ViewAnimator keeps its own displayed index, so setImageResource always
        // fills the framework's "next" child: the image shown is read from there
        assertEquals(image, shadowOf(((ImageView) switcher.getNextView()).getDrawable()).getCreatedFromResId());
    }

    private static SecurityView lockView(Activity activity) {
        // SecurityChecker adds its lock with addContentView, which puts it last in
        // android.R.id.content.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof SecurityView ? (SecurityView) last : null;
    }

    /** Joins the cells (numbered 1 to 9 row by row) with one finger, as a user draws a pattern. */
    static void draw(View pattern, String cells) {
        // Runs pending layout first, so the view has a size to divide.
        idle();
        // One event per cell plus an up: for 147, a down at cell 1, moves at 4 and 7, then an up
        // at 7 again.
        for (int i = 0; i <= cells.length(); i++) {
            // Math.min repeats the last cell for the up event; an empty string makes charAt(-1)
            // throw.
            int cell = cells.charAt(Math.min(i, cells.length() - 1)) - '1';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Centres are computed as in PatternView: cell index 3 (digit 4) gives x = width / 6
            // and y = height / 2.
            pattern.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    (cell % 3 * 2 + 1) * pattern.getWidth() / 6f, (cell / 3 * 2 + 1) * pattern.getHeight() / 6f, 0));
        }
        idle();
    }
}
