/*
 * Take handler for the camera2 screen. It calls CameraActivity.takePicture, which stops the
 * preview and captures one still into the image reader.
 */
package com.beldavia.picture.activity;

import android.view.View;

class TakePictureClickListener implements View.OnClickListener {

    final CameraActivity activity;

    TakePictureClickListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.takePicture();
    }
}
