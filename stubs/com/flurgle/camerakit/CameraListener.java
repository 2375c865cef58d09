// Stand-in for CameraKit's listener: does nothing unless a subclass does.
package com.flurgle.camerakit;

public abstract class CameraListener {
    /** The camera has opened. */
    public void a() {
    }

    public void onPictureTaken(byte[] jpeg) {
    }
}
