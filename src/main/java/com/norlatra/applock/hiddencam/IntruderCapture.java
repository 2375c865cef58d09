/*
 * Takes one photo through the given CameraView once the camera opens, saves it as a JPEG in
 * app-private storage and also to the shared image store, then stores an intruder record naming
 * the locked app. Construction starts the camera. The listener captures 500 ms after opening,
 * handles the picture, sets the captured flag and stops the camera another 500 ms later. One
 * static instance is shared: getOrCreate builds it, getInstance reads it, and release stops the
 * camera and clears it, so the next getOrCreate starts a fresh capture.
 */
package com.norlatra.applock.hiddencam;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.flurgle.camerakit.CameraListener;
import com.flurgle.camerakit.CameraView;
import com.norlatra.applock.model.ApplicationData;
import com.norlatra.applock.prefs.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class IntruderCapture {
    private CameraView cameraView;
    /**
     * Held weakly so the static instance does not by itself keep the view's context reachable;
     * saveBitmap and reportIntruder read it back when a picture arrives.
     */
    private WeakReference<Context> contextRef;
    /**
     * Set once a picture has been handled; while it is true, startCamera does nothing.
     */
    private boolean captured = false;
    private String tag = IntruderCapture.class.getSimpleName();
    /**
     * The app the lock was shown for; if it is null, reportIntruder falls back to this app's own
     * package and name.
     */
    private ApplicationData appData;

    public IntruderCapture(CameraView cameraView, ApplicationData data){
        appData = data;

        this.cameraView = cameraView;
        contextRef = new WeakReference<Context>(this.cameraView.getContext());
        startCamera();
    }
    private static IntruderCapture instance;
    /**
     * If an instance exists, it is returned and both arguments are ignored; otherwise the new
     * instance starts the camera at once.
     */
    public static IntruderCapture getOrCreate(CameraView view, ApplicationData data) {
        if (instance == null) {
            instance = new IntruderCapture(view, data);
        } else {
            return instance;
        }
        return instance;
    }
    public static IntruderCapture getInstance() {

        return instance;
    }
    /**
     * A failed start is only logged, and the listener is still installed after it.
     */
    private void startCamera() {
        if(!captured) {
            try {
                cameraView.start();
            } catch (Exception ex) {
                Log.e(tag, "cammera can't open: " + ex.getMessage());
            }
            cameraView.setCameraListener(new CameraListener() {
                @Override
                public void onCameraOpened() {
                    super.onCameraOpened();
                    Log.e(tag, "onCameraOpened");
                    if (cameraView.isCameraOpened()) {
                        // take the picture shortly after the camera has opened
                        cameraView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // release() sets cameraView to null, so a capture posted before
                                // release does nothing afterwards.
                                if (cameraView != null) {
                                    cameraView.captureImage();
                                }
                            }
                        }, 500);
                    }
                }

                @Override
                public void onPictureTaken(byte[] bytes) {
                    super.onPictureTaken(bytes);
                    Log.d(tag, "onPictureTaken");
                    // Same guard: a picture delivered after release is dropped without saving or
                    // recording.
                    if (cameraView == null) {
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    saveBitmap(bitmap);

                    MediaStore.Images.Media.insertImage(cameraView.getContext().getContentResolver(), bitmap, "test", "test");
                    captured = true;
                    // stopCamera leaves the static instance in place, unlike release.
                    cameraView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopCamera();
                        }
                    }, 500);


                }
            });
        }
    }
    private void stopCamera() {
        if (cameraView != null && cameraView.isStarted()) {
            cameraView.stop();
            Log.e(tag, "stop: " + cameraView.isStarted());
        }
    }
    /**
     * AppLockService calls this when its lock overlay is removed.
     */
    public void release() {
        if (cameraView != null && cameraView.isStarted()) {
            cameraView.stop();
            Log.e(tag, "stop: " + cameraView.isStarted());
        }
        contextRef = null;
        cameraView = null;
        instance = null;
    }
    /**
     * Both the intruder camera setting and the CAMERA permission must hold; if either fails, the
     * result is false.
     */
    public static boolean hasCameraPermission(Context context) {
        return AppSettings.isIntruderCameraEnabled(context) && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void saveBitmap(Bitmap bitmap) {
        String folderPath = contextRef.get().getFilesDir().getAbsolutePath() + File.separator +"intruder_imgs";
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The file name carries the current time in milliseconds, so later captures do not
        // overwrite earlier ones.
        String imageName = "intruder_" + System.currentTimeMillis() + ".jpeg";
        File imageFile = new File(folder, imageName);

        try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
            // A false from compress becomes an IOException so one catch covers both failures; the
            // early return means no record is kept for a file that was not written.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                throw new IOException("JPEG not written");
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        reportIntruder(imageFile.getPath());

    }
    private void reportIntruder(String filePath) {
        String packageName = contextRef.get().getPackageName();
        String appName = "App Lock";
        if (appData != null) {
            packageName = appData.getPackageName();
            appName = appData.getName();
        }
        IntruderRecord record = new IntruderRecord(filePath, packageName, appName,System.currentTimeMillis());
        Log.e(tag, "intruder path: " + record.getFilePath());
        AppSettings.addIntruderRecord(contextRef.get(), record);
    }
}
