/*
 * Keeps the card screen's focus loop going. After each autofocus ends, successful or not, it posts
 * FocusRetryTask to run five seconds later.
 */
package com.beldavia.picture.activity;

import android.hardware.Camera;
import android.os.Handler;

class FocusDelayCallback implements Camera.AutoFocusCallback {

    final CardCameraActivity activity;

    FocusDelayCallback(CardCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Handler() binds to the current thread's looper, so the retry runs on that thread.
        new Handler().postDelayed(new FocusRetryTask(this), 5000);
    }
}
