/*
 * Used by capture on the card screen. When autofocus completes, whether or not it succeeded, it
 * takes a JPEG picture that goes to the activity's save callback.
 */
package com.beldavia.picture.activity;

import android.hardware.Camera;

class FocusThenCaptureCallback implements Camera.AutoFocusCallback {

    final CardCameraActivity activity;

    FocusThenCaptureCallback(CardCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        try {
            activity.camera.takePicture(null, null, activity.pictureCallback);
        } catch (Exception e) {
            // A failure is only printed, so no picture or result is produced.
            e.printStackTrace();
        }
    }
}
