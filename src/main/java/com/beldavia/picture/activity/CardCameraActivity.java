/*
 * Card photo screen on the older android.hardware.Camera API. onCreate sizes a 4:3 preview from
 * the screen height, gives the leftover width to the buttons, and registers SurfaceHolderCallback,
 * whose surfaceCreated calls startPreview. startPreview opens the back camera at 640x480 and
 * starts an autofocus loop that repeats every five seconds while previewing is true. A tap on take
 * ends in PictureSaveCallback, which crops, saves to filePath, sets result 1 and finishes. Cancel
 * sets result 321.
 */
package com.beldavia.picture.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldavia.picture.R;

import java.io.IOException;

public class CardCameraActivity extends Activity {

	SurfaceView surfaceView;// 声明SurfaceView对象
	SurfaceHolder surfaceHolder;// 声明SurfaceHolder对象
	// 声明Camera对象
	Camera camera;
	/**
	 * Gates opening in startPreview and the refocus loop in FocusRetryTask. It is cleared by
	 * capture, cancel and finish.
	 */
	boolean previewing = false; // 记录是否预览
	boolean busy = false;
	/**
	 * Overwritten in onCreate by the "dirAndFile" extra, which is null if the extra is absent.
	 */
	String filePath = "/img/temp.jpg"; // 存放照片的文件

	private int cameraFacing; // 要打开的摄像头方向
	private String tipText = "请将照片对准取景框";

	//计算位置大小用
	int screenWidth;
	int screenHeight;

	//界面控件对象
	Button takeButton;
	Button cancelButton;
	View lineView;

	/**
	 * After each focus ends, this callback schedules another one five seconds later.
	 */
	Camera.AutoFocusCallback autoFocusCallback = new FocusDelayCallback(this);

	/**
	 * Used by capture, this callback takes the picture as soon as focusing ends.
	 */
	Camera.AutoFocusCallback focusCaptureCallback = new FocusThenCaptureCallback(this);

	//拍照后裁剪并保存照片
	Camera.PictureCallback pictureCallback = new PictureSaveCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取保存照片的文件的路径
		try {
			filePath = getIntent().getStringExtra("dirAndFile");
			// Always the back camera here, so startPreview searches with findBackCamera.
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
			// 设置全屏
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.camera_main);

			TextView textView = findViewById(R.id.cameraMsg);
			textView.setText(tipText);

			// 获取屏幕尺寸
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;

			//初始化控件，通过相机视频尺寸动态调整控件比列
			RelativeLayout.LayoutParams layoutParams;

			//根据实际尺寸调整Camera窗口大小参数
			SurfaceView sView = findViewById(R.id.sView);
			layoutParams = (RelativeLayout.LayoutParams) sView.getLayoutParams();
			// The preview is 4:3 from the screen height. For example, a height of 1080 gives a
			// width of 1440, matching the 640x480 preview size.
			layoutParams.width = screenHeight * 4 / 3;
			layoutParams.height = screenHeight;
			sView.setLayoutParams(layoutParams);

			takeButton = findViewById(R.id.take);
			takeButton.setOnClickListener(new TakeClickListener(this));
			layoutParams = (RelativeLayout.LayoutParams) takeButton.getLayoutParams();
			// The button column takes the leftover width. For example, 1920 - 1440 = 480.
			layoutParams.width = screenWidth - screenHeight * 4 / 3;
			// Two buttons of half the height minus 5, plus the 10-pixel line, fill the column. For
			// a height of 1080 that is 535 + 10 + 535 = 1080.
			layoutParams.height = screenHeight / 2 - 5;
			takeButton.setLayoutParams(layoutParams);

			lineView = findViewById(R.id.line10);
			layoutParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
			layoutParams.width = screenWidth - screenHeight * 4 / 3;
			layoutParams.height = 10;
			lineView.setLayoutParams(layoutParams);

			cancelButton = findViewById(R.id.cancel);
			cancelButton.setOnClickListener(new CardCancelClickListener(this));
			layoutParams = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
			layoutParams.width = screenWidth - screenHeight * 4 / 3;
			layoutParams.height = screenHeight / 2 - 5;
			cancelButton.setLayoutParams(layoutParams);

			textView = findViewById(R.id.cameraMsg);
			layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
			layoutParams.width = screenHeight * 4 / 3;
			// The tip text spans the preview width and one sixth of the screen height.
			layoutParams.height = screenHeight / 6;
			textView.setLayoutParams(layoutParams);

			// 从布局文件中获取名称为sView的SurfaceView
			surfaceView = findViewById(R.id.sView);

			// This is the same view as sView, so the same size is applied again.
			layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
			layoutParams.width = screenHeight * 4 / 3;
			layoutParams.height = screenHeight;
			surfaceView.setLayoutParams(layoutParams);

			//获得SurfaceView的SurfaceHolder
			surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder = surfaceView.getHolder();
			// 为surfaceHolder添加一个回调监听器
			surfaceHolder.addCallback(new SurfaceHolderCallback(this));

		} catch (Exception e) {
			// Any failure in the layout setup is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * 自动开启预览
	 */
	@SuppressLint("NewApi")
	final void startPreview(){

		try {
			//根据拍摄类型，打开对应的摄像头
			if (!previewing) {
				int cameraId = 0;
				if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					// -1 means no camera faces that way, and the check below falls back to id 0.
					cameraId = findBackCamera();
				} else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					cameraId = findFrontCamera();
				}
				if (cameraId == -1) {
					cameraId = 0;
				}
				// 打开camera对象
				camera = Camera.open(cameraId);

				// No rotation is applied to the preview display.
				camera.setDisplayOrientation(0);
			}

			//调用StartPreview方法来开启预览
			if ((!previewing) && (camera != null)) {

				Camera.Parameters parameters = camera.getParameters();
				// Fixed 640x480 preview and picture sizes, with JPEG quality set through the raw
				// parameter key.
				parameters.setPreviewSize(640, 480);
				parameters.setPictureFormat(ImageFormat.JPEG);
				parameters.set("jpeg-quality", 80);
				// 将获取照片的尺寸设为640 X 480
				parameters.setPictureSize(640, 480);
				try {
					// An IOException from setPreviewDisplay is printed and the preview still
					// starts. Other exceptions reach the outer catch.
					camera.setParameters(parameters);
					camera.setPreviewDisplay(surfaceHolder);
				} catch (IOException e) {
					e.printStackTrace();
				}
				camera.startPreview();

				previewing = true; // 设置previewing为true表示已经预览了
				// Starts the focus loop: FocusDelayCallback waits five seconds, then
				// FocusRetryTask focuses again while previewing is still true.
				camera.autoFocus(autoFocusCallback);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancel() {
		try {
			camera.stopPreview();
			previewing = false;
			// Sets the cancelled result before finish, then re-enables the take button.
			this.setResult(RESULT_CANCELED);
			this.finish();
			busy = false;
			takeButton.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void capture() {
		try {
			if (camera != null) {
				// Clearing previewing stops FocusRetryTask from starting new focus rounds.
				previewing = false;
				// The picture is taken in FocusThenCaptureCallback once this focus finishes.
				camera.autoFocus(focusCaptureCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
        super.finish();
		try {
			// The preview is stopped only if it is still running.
			if (previewing) {
				camera.stopPreview();
				previewing = false;
				setResult(RESULT_CANCELED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 搜索前置摄像头
	private int findFrontCamera() {
		// Returns the index of the first front-facing camera, or -1 if there is none.
		int cameraId = -1;
		// 获取摄像头个数
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}

	// 搜索后置摄像头
	private int findBackCamera() {
		// Returns the index of the first back-facing camera, or -1 if there is none.
		int cameraId = -1;
		// 获取摄像头个数
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}

	@Override
	protected void onResume() {
		super.onResume();
		busy = false;
		// The take button is enabled again each time the screen returns.
		takeButton.setEnabled(true);
	}
}
