/*
 * Drives CardCameraActivity under Robolectric with two shadows. One makes takePicture hand a real
 * 640x480 JPEG to the jpeg callback. The other records the result code at the first finish().
 * Every test starts the activity through start(), which registers a back-facing camera, passes the
 * target path as the "dirAndFile" extra, and calls surfaceCreated on each callback on the fake
 * surface holder. The tests then click the take or cancel view and check the saved file and the
 * recorded result code.
 */
package com.beldavia.picture.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.beldavia.picture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CardCameraActivityTest.ShadowJpegCamera.class, CardCameraActivityTest.ShadowSentResult.class})
public class CardCameraActivityTest {

    /** Android hands the result over when finish() runs; Robolectric would keep any set later. */
    @Implements(Activity.class)
    public static class ShadowSentResult extends ShadowActivity {
        /**
         * Result code captured at the first finish(). It stays null until then, so a later
         * setResult can no longer change what the test sees.
         */
        Integer sent;

        @Implementation
        protected void finish() {
            // Only the first finish counts. A setResult followed by another finish would otherwise
            // replace the code that was in force when the screen closed.
            if (sent == null) sent = getResultCode();
            super.finish();
        }
    }

    /** Robolectric's camera hands an empty picture over: this one hands over a 640x480 JPEG. */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        @RealObject Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // An all-black image is enough, because the tests only check the dimensions of
                // what the activity decodes and saves.
                ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
                jpeg.onPictureTaken(out.toByteArray(), camera);
            } catch (java.io.IOException e) {
                // If the in-memory JPEG write fails, the test fails loudly instead of the callback
                // simply never arriving.
                throw new AssertionError(e);
            }
        }
    }

    private final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card/c.jpg");

    private CardCameraActivity start(File file) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera index 0 as back-facing, so the activity has a camera to find and open.
        ShadowCamera.addCameraInfo(0, info);
        CardCameraActivity activity = Robolectric.buildActivity(CardCameraActivity.class,
                new Intent().putExtra("dirAndFile", file.getPath())).setup().get();
        // The fake holder never creates a surface by itself. Calling surfaceCreated on each
        // callback the activity registered is what starts the preview.
        for (SurfaceHolder.Callback callback : shadowOf(activity.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(activity.surfaceHolder);
        }
        return activity;
    }

    @Test
    public void previewStartsWhenSurfaceIsCreated() {
        CardCameraActivity activity = start(file);
        ShadowCamera camera = shadowOf(activity.camera);
        assertTrue(camera.isPreviewing());
        assertSame(activity.surfaceHolder, camera.getPreviewDisplay());
        assertEquals(640, activity.camera.getParameters().getPictureSize().width);
        assertTrue(camera.hasRequestedAutoFocus());
    }

    @Test
    public void takeSavesCroppedJpegAndFinishesWithOne() {
        CardCameraActivity activity = start(file);
        activity.findViewById(R.id.take).performClick();
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The 640x480 capture comes back from disk as 480x320, which pins the size the activity's
        // processing produces.
        assertEquals(480, saved.getWidth());
        assertEquals(320, saved.getHeight());
        assertTrue(activity.isFinishing());
        // Result code 1 was in force when finish() first ran.
        assertEquals(1, (int) ((ShadowSentResult) Shadow.extract(activity)).sent);
    }

    @Test
    public void takeThatCannotSaveDoesNotFinishWithOne() throws Exception {
        // A plain file named "plain" becomes the parent directory, so writing c.jpg beneath it
        // cannot succeed.
        File notADirectory = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plain");
        assertTrue(notADirectory.createNewFile());
        CardCameraActivity activity = start(new File(notADirectory, "c.jpg"));
        activity.findViewById(R.id.take).performClick();
        assertTrue(activity.isFinishing());
        // A failed save still closes the screen, but with RESULT_CANCELED instead of 1.
        assertEquals(Activity.RESULT_CANCELED, (int) ((ShadowSentResult) Shadow.extract(activity)).sent);
    }

    @Test
    public void cancelFinishesWith321() {
        CardCameraActivity activity = start(file);
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(321, (int) ((ShadowSentResult) Shadow.extract(activity)).sent);
    }

    @Test
    public void withoutExtrasScreenStillSetsUpAndResumes() {
        // Built with no intent extras at all: setup and resume must not depend on the file path.
        CardCameraActivity activity = Robolectric.buildActivity(CardCameraActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.take).isEnabled());
        assertNotNull(activity.surfaceHolder);
    }
}
