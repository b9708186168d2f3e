/*
 * Links the card screen's camera to its SurfaceView. When the surface is created, startPreview
 * opens the camera. When it is destroyed, the preview is stopped if running, the camera is
 * released, and the field is cleared.
 */
package com.beldavia.picture.activity;

import android.view.SurfaceHolder;

class SurfaceHolderCallback implements SurfaceHolder.Callback {

    final CardCameraActivity activity;

    SurfaceHolderCallback(CardCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {//SurfaceView创建
        try {
            activity.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {//SurfaceView销毁
        try {
            if (activity.camera != null) {
                // Stops the preview only if it is running, before release.
                if (activity.previewing) {
                    activity.camera.stopPreview();
                }
                // Release frees the camera device for other apps. The field is then nulled so the
                // null checks in other callbacks see no camera.
                activity.camera.release();
                activity.camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
