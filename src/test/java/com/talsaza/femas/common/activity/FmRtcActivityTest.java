package com.talsaza.femas.common.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FmRtcActivityTest {
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Before
    public void setUp() {
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(front).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("1", front);
    }

    private ActivityController<FmRtcActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FmRtcActivity.class).putExtra("params", "uuid-1");
        return Robolectric.buildActivity(FmRtcActivity.class, intent).setup();
    }

    private static Object field(Object activity, String name) {
        return ReflectionHelpers.getField(activity, name);
    }

    @Test
    public void grantedStartsMediaPeerConnectionAndSocket() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        FmRtcActivity activity = start().get();
        assertNotNull(field(activity, "videoCapturer"));
        assertNotNull(field(activity, "localVideoTrack"));
        assertNotNull(field(activity, "localAudioTrack"));
        assertNotNull(field(activity, "peerConnection"));
        assertNotNull(field(activity, "httpClient"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void stopTearsTheCallDown() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        ActivityController<FmRtcActivity> controller = start();
        FmRtcActivity activity = controller.get();
        controller.pause().stop();
        assertNull(field(activity, "peerConnection"));
        assertNull(field(activity, "httpClient"));
        assertNull(field(activity, "webSocket"));
        assertEquals(View.GONE, activity.findViewById(com.talsaza.femas.common.R.id.textView).getVisibility());
        controller.start();
        assertNotNull(field(activity, "peerConnection"));
    }

    @Test
    public void withoutPermissionsRequestsThemThenStartsOrExits() {
        FmRtcActivity activity = start().get();
        assertArrayEquals(PERMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(field(activity, "peerConnection"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        activity.onRequestPermissionsResult(112, PERMS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull(field(activity, "videoCapturer"));

        // Denied, rationale still possible: the screen closes without a dialog
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        activity = start().get();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(112, PERMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Permanently denied: the settings dialog opens this app's settings page
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        activity = start().get();
        activity.onRequestPermissionsResult(112, PERMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.talsaza.femas.app"), settings.getData());
        assertTrue(activity.isFinishing());
    }
}
