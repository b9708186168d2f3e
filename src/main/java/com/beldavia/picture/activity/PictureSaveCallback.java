package com.beldavia.picture.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class PictureSaveCallback implements Camera.PictureCallback {

    final CardCameraActivity activity;

    PictureSaveCallback(CardCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            // 获取到照片的数组
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            //根据文件的路径建立并打开输出流
            File file = new File(activity.filePath);
            // Creates any missing parent directories before the file is opened.
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                // 选择照片部分截取 (x, y, 宽, 高)
                int h = bitmap.getHeight();
                int w = bitmap.getWidth();
                // Crop (x, y, width, height) = (h/6, (w-h)/2, h, 2h/3). Example 640x480: (80, 80,
                // 480, 320), ending at x 560 and y 400, inside the frame.
                bitmap = Bitmap.createBitmap(bitmap, h / 6, (w - h) / 2, h, h * 2 / 3);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                // Result 1 marks a saved capture, as opposed to 321 from the other button. A
                // picture that could not be saved ends the screen cancelled.
                activity.setResult(1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.stopPreview(); //停止预览
            activity.finish(); //结束Activity
            activity.busy = false;
            activity.takeButton.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
