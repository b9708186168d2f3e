/*
 * Runs CameraActivity under Robolectric against one fake camera. start registers camera 0 with
 * JPEG and preview sizes and a sensor orientation, may grant the camera permission, and builds the
 * activity with a target file path. It then fires the preview surface callback and drains the main
 * looper. Two shadows fill gaps in Robolectric's camera support: ShadowImage gives captured images
 * a plane holding JPEG, and ShadowDevice supplies a handler when none is passed. The tests check
 * opening and reopening across pause and resume, writing a picture, cancelling, and the
 * missing-permission message, mostly through fields the activity exposes to its package.
 */
package com.beldavia.picture.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.ImageReader;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.beldavia.picture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraActivityTest.ShadowDevice.class, CameraActivityTest.ShadowImage.class})
public class CameraActivityTest {
    // The exact bytes the fake image plane serves; the write test compares the saved file against
    // them.
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    /** Robolectric's images have no planes: this one's single plane holds the JPEG the camera "wrote". */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowImage extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject Object image;

        @Implementation
        protected Object nativeCreatePlanes(int count, int format, long usage) throws Exception {
            // SurfacePlane is a hidden class, so it is found by name and built by reflection from
            // the image, two zero ints and a buffer wrapping JPEG.
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object planes = Array.newInstance(plane, 1);
            Array.set(planes, 0, ReflectionHelpers.callConstructor(plane, ClassParameter.from(image.getClass(), image),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                    ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(JPEG))));
            return planes;
        }
    }

    /** Robolectric's device posts the session callback to the handler given; null means this looper on Android. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class ShadowDevice extends ShadowCameraDeviceImpl {
        @Implementation
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                Handler handler) throws CameraAccessException {
            // Using the calling thread's looper, the main looper in these tests, lets the idle
            // calls deliver the session callbacks.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    // Set by start and used by the tests to drive pause and resume.
    private ActivityController<CameraActivity> controller;

    private CameraActivity start(File file, boolean permitted) {
        Context app = RuntimeEnvironment.getApplication();
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        // One JPEG output size and one preview size, both 640x480, so any size the activity
        // chooses comes from these.
        shadowOf(c).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* HAL BLOB: JPEG */, new Size(640, 480)).addOutputSize(new Size(640, 480)).build());
        shadowOf(c).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", c);
        // Without this grant, the activity sees the camera permission as denied.
        if (permitted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(CameraActivity.class,
                new Intent(app, CameraActivity.class).putExtra("dirAndFile", file.getPath())).setup();
        CameraActivity activity = controller.get();
        FrameLayout frame = activity.findViewById(R.id.beldavia_viewFrameLayout);
        TextureView texture = (TextureView) frame.getChildAt(0);
        // The TextureView has no real surface under Robolectric, so the test calls its listener
        // directly; idling afterwards runs the camera callbacks that were posted.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void surfaceOpensCameraZeroAndStartsPreview() {
        CameraActivity activity = start(new File("unused"), true);
        assertEquals("0", activity.cameraDevice.getId());
        assertNotNull(activity.captureSession);
        assertNotNull(activity.previewRequest);

        // Paused, the camera is free for other apps; resumed with its surface still there, it opens again
        CameraDevice device = activity.cameraDevice;
        controller.pause();
        assertNull(activity.cameraDevice);
        // A closed device throws on use, which shows that pause really closed it rather than only
        // clearing the field.
        assertThrows(IllegalStateException.class, () -> device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
        FrameLayout frame = activity.findViewById(R.id.beldavia_viewFrameLayout);
        // Puts the activity's surface texture back into the TextureView's hidden field so the view
        // reports it as available on resume.
        ReflectionHelpers.setField(frame.getChildAt(0), "mSurface", activity.surfaceTexture);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.cameraDevice);
        // A different device object shows the camera was opened again, not reused.
        assertNotSame(device, activity.cameraDevice);
    }

    @Test
    public void takeWritesPictureAndFinishesWithResult() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic/a.jpg");
        CameraActivity activity = start(file, true);
        activity.findViewById(R.id.beldavia_picTake).performClick();
        ImageReader reader = ReflectionHelpers.getField(activity, "imageReader");
        Surface s = reader.getSurface();
        // Posting one frame to the reader's surface makes an image available, whose single plane
        // ShadowImage fills with JPEG.
        s.unlockCanvasAndPost(s.lockCanvas(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(JPEG, Files.readAllBytes(file.toPath()));
        assertTrue(activity.isFinishing());
        // 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK.
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancelClosesCameraAndFinishes() {
        CameraActivity activity = start(new File("unused"), true);
        CameraDevice device = activity.cameraDevice;
        activity.findViewById(R.id.beldavia_picCancel).performClick();
        // Cancel closes the camera synchronously, so the field is null without any idle call.
        assertNull(activity.cameraDevice);
        assertTrue(activity.isFinishing());
        assertThrows(IllegalStateException.class, () -> device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
    }

    @Test
    public void withoutPermissionShowsToast() {
        CameraActivity activity = start(new File("unused"), false);
        // Compared against the exact toast text, and no camera device is opened without the
        // permission.
        assertEquals("相机未授权", ShadowToast.getTextOfLatestToast());
        assertNull(activity.cameraDevice);
    }
}
