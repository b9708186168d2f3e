/*
 * Autofocus callback for the card screen that takes a JPEG picture as soon as focusing ends,
 * whether or not it succeeded.
 */
package com.beldavia.picture.activity;

import android.hardware.Camera;

class AutoFocusCaptureCallback implements Camera.AutoFocusCallback {

    final TakeClickListener listener;

    AutoFocusCaptureCallback(TakeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Only the JPEG callback is passed, so the picture bytes go straight to the activity's
        // save callback.
        camera.takePicture(null, null, listener.activity.pictureCallback);
    }
}
