/*
 * Tracks the camera2 device for CameraActivity. When the device opens, it stores the device and
 * starts the preview session. On disconnect or error, it closes the device and clears the
 * activity's reference so later null checks see no camera.
 */
package com.beldavia.picture.activity;

import android.hardware.camera2.CameraDevice;

class CameraStateCallback extends CameraDevice.StateCallback {

    final CameraActivity activity;

    CameraStateCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpened(CameraDevice cameraDevice) {
        // This method is called when the camera is opened.  We start camera preview here.
        activity.cameraDevice = cameraDevice;
        // cameraDevice is set first because createCameraPreviewSession reads it.
        activity.createCameraPreviewSession();
    }

    @Override
    public void onDisconnected(CameraDevice cameraDevice) {
        cameraDevice.close();
        activity.cameraDevice = null;
    }

    @Override
    public void onError(CameraDevice cameraDevice, int error) {
        cameraDevice.close();
        activity.cameraDevice = null;
    }

}
