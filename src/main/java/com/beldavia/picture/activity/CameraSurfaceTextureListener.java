/*
 * Links the TextureView's surface lifetime to the camera in CameraActivity. When the surface
 * appears, it stores the texture, copies the view size into the minimum preview size, sets the
 * overlay's crop rectangle, and opens the camera. When the surface is destroyed, it closes the
 * camera.
 */
package com.beldavia.picture.activity;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

class CameraSurfaceTextureListener implements TextureView.SurfaceTextureListener {

    final CameraActivity activity;

    CameraSurfaceTextureListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.activity.surfaceTexture = surface;
        // Must be set before openCamera, because setUpCameraOutputs passes these values to
        // chooseOptimalSize.
        this.activity.minWidth = this.activity.viewWidth;
        this.activity.minHeight = this.activity.viewHeight;
        //根据调整用控件事先计算好的尺寸计算实际的裁剪矩形
        Rect cutRect = new Rect(0, 0, this.activity.viewWidth, this.activity.viewHeight);
        // The crop rectangle covers the whole view, from 0,0 to viewWidth by viewHeight.
        this.activity.overlayView.setCenterRect(cutRect);
        this.activity.openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The device is closed before the texture is released.
        activity.closeCamera();
        surface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
