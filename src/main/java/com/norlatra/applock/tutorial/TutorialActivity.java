/*
 * Walks the user through setup: an intro step, enabling the accessibility service, granting
 * overlay permission (only from Android M on), setting a pattern, and a closing congratulations
 * screen. The steps list is built once and read through a ListIterator. Each advanceStep moves one
 * step forward, shows the matching fragment and switches the header image. Fragments report back
 * through the listener methods. Results from the system settings screens return through
 * onActivityResult under their own request codes. Started with the overlay-only extra, as
 * AppLockService does, it shows just the overlay step and closes when that settings screen
 * returns.
 */
package com.norlatra.applock.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.moon.applock.R;
import com.norlatra.applock.OverlayChecker;
import com.norlatra.applock.SettingsActivity;
import com.norlatra.applock.checker.SecurityChecker;
import com.norlatra.applock.security.method.SecurityMethodStore;
import com.norlatra.applock.security.method.SecurityMethodStore.SecurityMethod;
import com.norlatra.applock.prefs.AppSettings;
import com.norlatra.applock.service.DetectorService;
import com.norlatra.applock.tutorial.fragments.SecurityFragment;
import com.norlatra.applock.tutorial.fragments.StepFragment;
import com.norlatra.applock.tutorial.fragments.TutorialStepType;

import io.realm.Realm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class TutorialActivity extends AppCompatActivity
        implements ViewSwitcher.ViewFactory , SecurityChecker.Listener , SecurityFragment.Listener , StepFragment.Listener{
    private ImageSwitcher imageSwitcher;
    /**
     * Entry 0 is shown at setup, and each advanced step shows the next entry. On Android M and
     * later, four steps use indices 1 to 4; on older versions, three steps use 1 to 3. Five
     * entries keep the highest index in range.
     */
    int[] imageResIds = new int[]{
            R.drawable.img_2,
            R.drawable.img_3,
            R.drawable.img_5,
            R.drawable.img_6,
            R.drawable.img_6

    };
    /**
     * Starts at 1 because setupImageSwitcher already shows entry 0; nextImage reads this index and
     * then increments it.
     */
    int imageIndex = 1;
    private final String logTag = "tutorial activity";
    private Realm realm;
    /**
     * Set from the "only_overlay_premission" extra sent by AppLockService; it limits the flow to
     * the overlay step.
     */
    private boolean overlayOnly = false;

    // logs the SHA hash of the app's signing certificates
    public void printKeyHash(Context context){

        try{
                PackageInfo info=getPackageManager().getPackageInfo("com.moon.applock", PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md=MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:",(Base64.encodeToString(md.digest(), Base64.DEFAULT)));
            }

        }catch(PackageManager.NameNotFoundException e){

        }catch(NoSuchAlgorithmException e){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        if (i != null) {
            overlayOnly = i.getBooleanExtra("only_overlay_premission" , false);
            if (overlayOnly){
                currentStep = TutorialStep.DRAW_OVERLAY;
                // Marks the tutorial open so AppLockService does not launch a second one;
                // onDestroy clears the flag.
                AppSettings.setOverlayTutorialOpen(this,true);
            }
        }
        if ( overlayOnly && OverlayChecker.canDrawOverlays(this)){
            // finish() only schedules the close, so the rest of onCreate still runs.
            finish();
        }
        setContentView(R.layout.activity_tutorial);
        printKeyHash(this);
        setupImageSwitcher();
        buildSteps();
        // The iterator starts before the first entry, so the first next() returns
        // ENABLE_ACCESSIBILITY; START is never in the list.
        stepIterator = steps.listIterator();
        // Overlay-only mode opens straight on the overlay step; otherwise the intro step is shown.
        showStep(overlayOnly ? TutorialStepType.OVERLAY_PERMISSION: TutorialStepType.START);

        initRealm();
    }

    private void setupImageSwitcher() {
        imageSwitcher = (ImageSwitcher)findViewById(R.id.tutorial_image_switcher);
        imageSwitcher.setFactory(this);
        imageSwitcher.setImageResource(imageResIds[0]);
        Animation in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        imageSwitcher.setInAnimation(in);
        imageSwitcher.setOutAnimation(out);
    }

    @Override
    public View makeView() {
        ImageView iv = new ImageView(getApplicationContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setLayoutParams(new ImageSwitcher.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return iv;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppSettings.setOverlayTutorialOpen(this,false);
        if (realm != null)
            realm.close();
    }

    private enum TutorialStep {
        START,
        ENABLE_ACCESSIBILITY,
        DRAW_OVERLAY,
        SECURITY,
        FINISH
    }
    /**
     * START is only the initial and reset value; advanceStep never produces it.
     */
    private TutorialStep currentStep = TutorialStep.START;
    private List<TutorialStep> steps = new ArrayList<>();
    private ListIterator<TutorialStep> stepIterator;

    private void initRealm() {
        if (realm == null)
            realm = Realm.getDefaultInstance();

        boolean securityCheckEnabled = AppSettings.isSecurityCheckEnabled(this);
        // The check runs only while the setting is on; its result arrives in onSecurityStepResult.
        if (securityCheckEnabled) {
            new SecurityChecker(this, this).check();
        }
    }

    @Override
    public void onSecurityStepResult(boolean success) {
        if (success) {
            AppSettings.setSecurityCheckEnabled(this,true);
        }else{
            // A failed check calls initRealm again, which keeps the open realm and repeats the
            // check while the setting is still enabled.
            initRealm();
        }
    }

    private void buildSteps(){
        // the overlay permission step only exists from Android M on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            steps.add(TutorialStep.ENABLE_ACCESSIBILITY);
            steps.add(TutorialStep.DRAW_OVERLAY);
            steps.add(TutorialStep.SECURITY);
            steps.add(TutorialStep.FINISH);
        } else {
            steps.add(TutorialStep.ENABLE_ACCESSIBILITY);
            steps.add(TutorialStep.SECURITY);
            steps.add(TutorialStep.FINISH);
        }
    }


    /**
     * Adds the step on top of the root layout with no animation and no back stack entry.
     */
    public void showStep(TutorialStepType stepType) {
        StepFragment fragment = StepFragment.newInstance(stepType);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.tutorial_root_layout, fragment);
        transaction.commit();
    }

    /**
     * Adds on top with a slide animation and a back stack entry, so back navigation can pop it.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        transaction.add(R.id.tutorial_root_layout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Replaces the content of a separate container and tags it LAST_FRAGMENT, so the FINISH step
     * can find and remove it.
     */
    public void pushFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        transaction.replace(R.id.a_tutorial_root_fragment_container, fragment, "LAST_FRAGMENT");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void advanceStep() {
        // Must not be called after FINISH: next() on a used-up iterator throws
        // NoSuchElementException.
        currentStep = stepIterator.next();
        if (currentStep != TutorialStep.START ) {
            nextImage();
        }
        switch (currentStep) {
            case ENABLE_ACCESSIBILITY:
                showFragment(StepFragment.newInstance(TutorialStepType.ACCESSIBILITY_SERVICE));
                break;
            case DRAW_OVERLAY:
                showFragment(StepFragment.newInstance(TutorialStepType.OVERLAY_PERMISSION));
                break;
            case SECURITY:
                pushFragment(new SecurityFragment());
                break;
            case FINISH:
                // The pattern fragment is removed first so the congratulations screen is not drawn
                // over it.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("LAST_FRAGMENT");
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
                showFragment(StepFragment.newInstance(TutorialStepType.CONGRATULATIONS));
                break;

        }

    }

    private void nextImage() {
        imageSwitcher.setImageResource(imageResIds[imageIndex]);
        imageIndex++;
    }

    public void openAccessibilitySettings() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // The result comes back to onActivityResult under this request code.
        startActivityForResult(intent, 6778);
    }

    private void requestOverlayPermission() {
        if (!OverlayChecker.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 6768);
        } else {
            // When permission is already granted, the result handler is called directly, so the
            // flow goes on as if the settings screen had returned.
            onActivityResult(6768, Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 6778:
                // Advances only if accessibility is actually enabled; otherwise the same step
                // stays, so the user can try again.
                if (DetectorService.isAccessibilityEnabled(this)) {
                    Log.e(logTag, "accessibility");
                    advanceStep();
                }
                break;
            case 6768:
                // The result code is not read. Overlay-only mode closes here; the normal flow
                // moves to the next step.
                if (overlayOnly){
                    finish();
                }else{
                    advanceStep();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Restores the state right after onCreate: the intro fragment, a fresh iterator, image
            // 0 shown and the index at 1. At START or in overlay-only mode, the activity finishes
            // instead and the key passes on to super.
            if (currentStep !=TutorialStep.START && !overlayOnly) {
                showStep(TutorialStepType.START);
                currentStep = TutorialStep.START;
                stepIterator = steps.listIterator();
                imageIndex = 0;
                imageSwitcher.setImageResource(imageResIds[imageIndex]);
                imageIndex++;
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onContinue() {
        advanceStep();
    }

    @Override
    public void onOpenAccessibility() {
        openAccessibilitySettings();
    }

    @Override
    public void onRequestOverlay() {
        requestOverlayPermission();
    }

    @Override
    public void onPatternSet(String pattern) {
        SecurityMethodStore methodStore = SecurityMethodStore.getInstance(this);
        // The pattern is stored and saved as the unlock method before moving on to FINISH.
        methodStore.setSecurityMethod(SecurityMethod.SECURITY_METHOD_PATTERN, pattern);
        methodStore.save(this);
        advanceStep();
    }

    @Override
    public void onFinish() {
        // Marks first launch done and setup complete, opens the settings screen, and closes the
        // tutorial.
        AppSettings.setFirstLaunch(this,false);
        startActivity(new Intent(this, SettingsActivity.class));
        AppSettings.setSetupComplete(this,true);
        finish();
    }
}
