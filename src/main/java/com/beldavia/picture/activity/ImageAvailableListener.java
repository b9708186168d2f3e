package com.beldavia.picture.activity;

import android.media.Image;
import android.media.ImageReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the JPEG of the still capture to the activity's filePath, then ends the activity with
 * result 1, as CardCameraActivity does after a saved picture.
 */
class ImageAvailableListener implements ImageReader.OnImageAvailableListener {

    final CameraActivity activity;

    ImageAvailableListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireNextImage();
        if (image == null) {
            return;
        }
        try {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            File file = new File(activity.filePath);
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            activity.setResult(1);
            activity.finish();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            image.close();
        }
    }
}
