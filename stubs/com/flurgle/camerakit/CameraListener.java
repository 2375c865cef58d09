// Stand-in for CameraKit's listener: does nothing unless a subclass does.
package com.flurgle.camerakit;

public abstract class CameraListener {
    public void onCameraOpened() {
    }

    public void onPictureTaken(byte[] jpeg) {
    }
}
