/*
 * Pattern lock screen. The grid's finished pattern is submitted to the callback, and the header
 * names the locked app or this app. Showing a wrong password also starts an intruder capture
 * through IntruderCapture when camera permission is held.
 */
package com.norlatra.applock.views;

import android.content.Context;
import android.widget.TextView;

import com.flurgle.camerakit.CameraView;
import com.moon.applock.R;
import com.norlatra.applock.hiddencam.IntruderCapture;
import com.norlatra.applock.model.ApplicationData;

/**
 * The pattern lock for an app (or for this app itself when appData is null). A wrong pattern
 * takes an intruder photo when the camera may be used.
 */
public class PatternSecureView extends SecurityView {
    /**
     * Null for this app's own check, as SecurityChecker passes it; it is handed to IntruderCapture
     * unchanged.
     */
    private final ApplicationData appData;
    private final PatternView patternView;
    private final CameraView cameraView;

    public PatternSecureView(Context context, ApplicationData appData) {
        super(context, R.layout.view_pattern_secure);
        this.appData = appData;
        // The CameraView from this layout is the one IntruderCapture is given to take photos with.
        cameraView = (CameraView) findViewById(R.id.camera_view);
        patternView = (PatternView) findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternDrawn(String pattern) {
                submit(pattern);
            }
        });
        TextView appName = (TextView) findViewById(R.id.app_name);
        if (appData != null) {
            appName.setText(appData.getName());
        } else {
            appName.setText(R.string.app_name);
        }
    }

    @Override
    public void showWrongPassword() {
        super.showWrongPassword();
        // Without camera permission only the message changes; LockTest expects no photo then, and
        // with the permission one photo per lock shown.
        if (IntruderCapture.hasCameraPermission(getContext())) {
            IntruderCapture.getOrCreate(cameraView, appData);
        }
    }

    @Override
    public void clearInput() {
        patternView.clear();
    }
}
