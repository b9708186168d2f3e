/*
 * Handles the preview capture session for CameraActivity. Once configured, it builds the preview
 * request, stores the session and starts repeating it.
 */
package com.beldavia.picture.activity;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;

class CaptureSessionStateCallback extends CameraCaptureSession.StateCallback {

    final CameraActivity activity;

    CaptureSessionStateCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
        try {
            // The builder has already been filled with its target, focus mode and orientation in
            // createCameraPreviewSession.
            activity.previewRequest = activity.previewRequestBuilder.build();
            activity.captureSession = cameraCaptureSession;
            // No capture callback or handler is given for preview frames.
            activity.captureSession.setRepeatingRequest(activity.previewRequest,
                    null, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
    }

}
