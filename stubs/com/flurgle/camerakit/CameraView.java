// Stand-in for CameraKit's camera view (a device): it opens, and takes a picture, a moment after it
// is asked, as a camera does; a picture is a JPEG of a blank bitmap the size of the view.
package com.flurgle.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class CameraView extends View {
    private CameraListener listener;
    private boolean open;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    /** Opens the camera. */
    public void start() {
        open = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (open && listener != null) {
                    listener.onCameraOpened();
                }
            }
        });
    }

    /** Closes the camera. */
    public void stop() {
        open = false;
    }

    /** Takes a picture while the camera is open. */
    public void captureImage() {
        if (!open || listener == null) {
            return;
        }
        // Real CameraKit would return a camera frame instead; Math.max keeps each side at least 1,
        // since createBitmap rejects a zero size before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] picture = jpeg.toByteArray();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onPictureTaken(picture);
            }
        }, 100);
    }

    /** Whether the camera is open. */
    public boolean isStarted() {
        return open;
    }

    /** Whether the camera is open. */
    public boolean isCameraOpened() {
        return open;
    }
}
