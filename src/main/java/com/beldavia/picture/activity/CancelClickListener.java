/*
 * Cancel handler for the camera2 screen. It goes through CameraActivity.finish, which closes an
 * open device first.
 */
package com.beldavia.picture.activity;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final CameraActivity activity;

    CancelClickListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
