/*
 * Take handler for the card screen. It blocks further taps, then either focuses first or captures
 * at once. Both paths deliver the JPEG to the activity's picture callback.
 */
package com.beldavia.picture.activity;

import android.view.View;

class TakeClickListener implements View.OnClickListener {

    final CardCameraActivity activity;

    TakeClickListener(CardCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Marks the button unclickable so repeated taps do not queue more captures.
        activity.takeButton.setClickable(false);
        if (null != activity.camera) {
            try {
                // Focuses first only when both zoom and smooth zoom are supported. Otherwise the
                // picture is taken immediately.
                if (activity.camera.getParameters().isZoomSupported() &&
                        activity.camera.getParameters().isSmoothZoomSupported()) { //支持缩放，先对焦再拍照
                    activity.camera.autoFocus(new AutoFocusCaptureCallback(this));//进行对焦
                } else { //不支持缩放，直接拍照
                    activity.camera.takePicture(null, null, activity.pictureCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure from the camera calls ends the screen.
                activity.finish();
            }
        }
    }
}
