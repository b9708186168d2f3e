/*
 * Shows a full-width camera2 preview with a focus overlay and captures one JPEG still. Control
 * runs from onCreate and setupViews to the surface texture listener, which records the view size
 * and calls openCamera. openCamera prepares the JPEG ImageReader and preview size, then opens
 * camera "0" if the camera permission is granted. The device state callback stores the device and
 * calls createCameraPreviewSession, and the session callback starts the repeating preview. The
 * helper callbacks write the package-private fields directly, so surfaceTexture, previewSize and
 * imageReader must be set before a session is created.
 */
package com.beldavia.picture.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.beldavia.picture.R;
import com.beldavia.picture.view.FocusOverlayView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraActivity extends AppCompatActivity{

    private RelativeLayout controlLayout;
    private FrameLayout previewContainer;
    private TextureView textureView;
    FocusOverlayView overlayView;
    String filePath;
    int minWidth = 0;
    int minHeight = 0;
    int viewWidth = 0;
    int viewHeight = 0;
    private Size previewSize;
    private int sensorOrientation;

    /**
     * Created with this activity, so the listener can write surfaceTexture and the minimum size
     * back into it.
     */
    private TextureView.SurfaceTextureListener surfaceListener = new CameraSurfaceTextureListener(this);

    /**
     * Maps the display rotation constant to degrees, for example ROTATION_0 to 90 and ROTATION_90
     * to 0.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /*
     * 竖屏下相机需要翻转270度，再根据屏幕角度旋转
     */
    private int getJpegOrientation(int rotation) {
        // The modulo keeps the result in 0 to 359. For example, rotation 0 with a sensor
        // orientation of 90 gives (90 + 90 + 270) % 360 = 90. sensorOrientation must already be
        // read by setUpCameraOutputs.
        return (ORIENTATIONS.get(rotation) + sensorOrientation + 270) % 360;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
        // Keeps only sizes with the same aspect ratio as aspectRatio that are at least width by
        // height, then returns the smallest of those by area.
        List<Size> bigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            // Integer math checks the ratio. With aspectRatio 4000x3000, the option 2560x1920
            // gives 1920 * 4000 / 3000 = 2560, which matches. Against a minimum of 1080x1712 it
            // also passes both size checks.
            if (option.getWidth() == option.getHeight() * w / h &&
                    option.getWidth() >= width && option.getHeight() >= height) {
                bigEnough.add(option);
            }
        }

        // If no size qualifies it falls back to the first supported size, so choices must not be
        // empty on that path.
        if (bigEnough.size() > 0)
            return Collections.min(bigEnough, new SizeAreaComparator());
        else
            return choices[0];
    }

    /**
     * Compares two {@code Size}s based on their areas.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static class SizeAreaComparator implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            return compareSizesByArea(lhs, rhs);
        }

        // 比较大小
        public int compareSizesByArea(Size lhs, Size rhs) {
            // Widens to long before multiplying so that large sizes cannot overflow int. signum
            // reduces the difference to -1, 0 or 1.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }

    }

    /**
     * The multiplication runs before the division. Example: 1080 * 214 / 135 = 1712. A width of 1000
     * gives 1585. These sizes later become the minimum preview size.
     */
    private void setupViews() {
        this.viewWidth = getResources().getDisplayMetrics().widthPixels;
        this.viewHeight = this.viewWidth * 214 / 135; //按 135:214 的宽高比计算预览高度
        previewContainer = findViewById(R.id.beldavia_viewFrameLayout);

        //动态创建预览用的TextureView
        FrameLayout.LayoutParams textureLp = new FrameLayout.LayoutParams(this.viewWidth, this.viewHeight);
        // The TextureView is added before the overlay, so the FrameLayout draws the overlay on top
        // of the preview.
        this.textureView = new TextureView(this);
        this.textureView.setLayoutParams(textureLp);
        previewContainer.addView(textureView);
        // Opening the camera waits for this listener's onSurfaceTextureAvailable, not for
        // onCreate.
        this.textureView.setSurfaceTextureListener(this.surfaceListener);

        //动态创建调整用的OverlayView
        overlayView = new FocusOverlayView(this, viewWidth, viewHeight);
        LinearLayout.LayoutParams overlayLp = new LinearLayout.LayoutParams(this.viewWidth, this.viewHeight);
        overlayView.setLayoutParams(overlayLp);
        previewContainer.addView(overlayView);

        controlLayout = findViewById(R.id.beldavia_control);

        Button takeButton = findViewById(R.id.beldavia_picTake);
        takeButton.setRotation(90);
        // The take button leads to takePicture, and the cancel button below leads to finish.
        takeButton.setOnClickListener(new TakePictureClickListener(this));

        Button cancelButton = findViewById(R.id.beldavia_picCancel);
        cancelButton.setRotation(90);
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setUpCameraOutputs(CameraManager cameraManager) {
        try {
            // The same hard-coded id is opened in openCamera, so the two must stay the same.
            String cameraId = "0";
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Stored for getJpegOrientation, which createCameraPreviewSession calls later.
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            //选择照片尺寸
            Size largest = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new SizeAreaComparator());
            // The reader is sized to the largest JPEG output by area and holds at most two images
            // at once.
            imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(),
                    ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(imageAvailableListener ,null);
            //根据TextureView的尺寸，从当前设备支持的一些尺寸中选择一些合适的尺寸用于预览
            previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class),
                    minWidth, minHeight, largest);

        } catch (Exception e) {
            // Any failure is only printed, and the fields this method sets keep their earlier
            // values.
            e.printStackTrace();
        }
    }

    private CameraDevice.StateCallback cameraStateCallback = new CameraStateCallback(this);

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final void openCamera() {
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        // The outputs are prepared before the permission check, so they are set up even when the
        // camera is not opened.
        setUpCameraOutputs(cameraManager);
        try {
            //检查权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Without the camera permission, a toast is shown and nothing is opened.
                Toast.makeText(this, "相机未授权", Toast.LENGTH_LONG).show();
                return;
            }
            // Opening is asynchronous: the result arrives in CameraStateCallback, and the null
            // handler puts callbacks on the calling thread's looper.
            cameraManager.openCamera("0", this.cameraStateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by the surface texture listener; createCameraPreviewSession draws into it.
     */
    SurfaceTexture surfaceTexture;
    /**
     * Set in CameraStateCallback.onOpened and cleared on disconnect, on error and in closeCamera.
     * The null checks in this class rely on that.
     */
    CameraDevice cameraDevice;
    /**
     * Assigned in CaptureSessionStateCallback.onConfigured; takePicture stops and reuses it.
     */
    CameraCaptureSession captureSession;
    private ImageReader imageReader;
    /**
     * Filled here and built into previewRequest once the session is configured.
     */
    CaptureRequest.Builder previewRequestBuilder;
    private CaptureRequest.Builder captureRequestBuilder;
    CaptureRequest previewRequest;

    final void createCameraPreviewSession() {
        // Matches the texture's buffers to the chosen preview size.
        surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        Surface previewSurface = new Surface(surfaceTexture);

        try {
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            previewRequestBuilder.addTarget(previewSurface);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            // Uses the sensor-adjusted orientation from getJpegOrientation.
            previewRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, getJpegOrientation(rotation));

            // A session accepts only targets listed when it is created. The image reader's surface
            // is included so that takePicture can target it later in this same session.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                    new CaptureSessionStateCallback(this), null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed with the still request in takePicture.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new PictureCaptureCallback(this);

    /**
     * 停止预览并拍摄一张照片，结果输出到imageReader。
     */
    final void takePicture() {
        try {
            if (cameraDevice == null) {
                return;
            }
            // 创建拍照需要的CaptureRequest.Builder
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // 将imageReader的surface作为CaptureRequest.Builder的目标 
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The still is written only to the image reader, not to the preview surface.
            captureRequestBuilder.addTarget(imageReader.getSurface());
            // 获取手机方向 
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            // 根据设备方向计算设置照片的方向 
            captureRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(rotation));
            // Repeating preview frames stop before the single still capture is queued.
            this.captureSession.stopRepeating();
            this.captureSession.capture(captureRequestBuilder.build(),captureCallback,null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered on imageReader in setUpCameraOutputs, where it receives each captured JPEG image.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageAvailableListener(this);

    final void closeCamera() {
        if (null != cameraDevice) {
            // Clearing the field makes a second call do nothing, and lets onResume tell that the
            // device is gone.
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    @Override
    public void finish() {
        if (cameraDevice != null) {
            // The device is closed before the activity finishes.
            this.closeCamera();
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        // 设置全屏 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Null if the starting intent has no "dirAndFile" extra.
        filePath = getIntent().getStringExtra("dirAndFile");
        // Runs after setContentView because setupViews looks up views from that layout.
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the session for a device that is still open, and opens again the one that
        // onPause closed while the surface stayed. The first open is driven by the surface
        // texture listener.
        if (cameraDevice != null) {
            createCameraPreviewSession();
        } else if (textureView.isAvailable()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Frees the camera for other apps while this screen is away.
        closeCamera();
        super.onPause();
    }

}
