package com.beldavia.picture.activity;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;

/**
 * The still capture's callback. A finished capture is handled by ImageAvailableListener when the
 * JPEG arrives. takePicture stops the preview first, so a failed capture restarts it for another try.
 */
class PictureCaptureCallback extends CameraCaptureSession.CaptureCallback {

    final CameraActivity activity;

    PictureCaptureCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        try {
            session.setRepeatingRequest(activity.previewRequest, null, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
