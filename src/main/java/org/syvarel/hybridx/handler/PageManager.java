/*
 * Carries out page-level requests from the web content: opening hybrid or remote pages, launching
 * activities by class name, closing with or without a result, viewing URIs, capturing or picking
 * media, and forwarding refresh, load-more, full-screen and custom page events to the bridge
 * callback. Every asynchronous action is posted to the WebView, so it runs on the UI thread after
 * handle returns. getParams and getOrientation answer synchronously. The for-result actions,
 * capture and pick start activities whose results come back to this activity; capture and pick
 * first hand the page's request code to the callback.
 */
package org.syvarel.hybridx.handler;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import org.json.JSONObject;
import org.syvarel.hybridx.HybridBridge;
import org.syvarel.hybridx.HybridActivity;
import org.syvarel.hybridx.RemoteActivity;
import org.syvarel.hybridx.utils.UriUtil;
import org.syvarel.hybridx.R;
import org.syvarel.hybridx.views.media.MediaPicker;
import org.syvarel.hybridx.views.picker.options.PickerOptions;

import pub.devrel.easypermissions.EasyPermissions;

public class PageManager extends HandlerBase {
    public PageManager(Activity activity, WebView webView, HybridBridge.BridgeCallback callback) {
        super(activity, webView, callback);
    }

    @Override
    public void handle(String action, @Nullable JSONObject params) {
        // Every action that reads params returns early on null; close and the refresh or load-more
        // actions take none.
        if ("open".equals(action)) {
            if (params == null) {
                return;
            }
            postOpen(params.optString("uri"), params.optString("params"), params.optString("options"));
        } else if ("openForResult".equals(action)) {
            if (params == null) {
                return;
            }
            // optInt gives 0 when requestCode is missing, so 0 becomes the request code.
            postOpenForResult(params.optString("uri"), params.optString("params"), params.optString("options"), params.optInt("requestCode"));
        } else if ("close".equals(action)) {
            postClose();
        } else if ("closeWithResult".equals(action)) {
            if (params == null) {
                return;
            }
            // completed maps to RESULT_OK when true and to RESULT_CANCELED otherwise; see
            // closeWithResult.
            postCloseWithResult(params.optBoolean("completed"), params.optString("result"));
        } else if ("launch".equals(action)) {
            if (params == null) {
                return;
            }
            postLaunch(params.optString("className"), params.optString("params"));
        } else if ("launchForResult".equals(action)) {
            if (params == null) {
                return;
            }
            postLaunchForResult(params.optString("className"), params.optString("params"), params.optInt("requestCode"));
        } else if ("openUrl".equals(action)) {
            if (params == null) {
                return;
            }
            openUrl(params.optString("url"), params.optString("options"));
        } else if ("view".equals(action)) {
            if (params == null) {
                return;
            }
            viewFile(params.optString("uri"), params.optString("mime"));
        } else if ("capture".equals(action)) {
            if (params == null) {
                return;
            }

            postCapture(params.optString("mime"),
                    params.optBoolean("edit"),
                    params.optInt("requestCode"));
        } else if ("pick".equals(action)) {
            if (params == null) {
                return;
            }

            postPickMedia(params.optString("mime"),
                    params.optBoolean("multi"),
                    params.optBoolean("edit"),
                    params.optInt("requestCode"));
        } else if ("setFullScreen".equals(action)) {
            if (params == null) {
                return;
            }
            postSetFullScreen(params.optBoolean("fullScreen"));
        } else if ("startRefresh".equals(action)) {
            startRefreshOnUi();
        } else if ("stopRefresh".equals(action)) {
            stopRefreshOnUi();
        } else if ("startLoadMore".equals(action)) {
            startLoadMoreOnUi();
        } else if ("stopLoadMore".equals(action)) {
            stopLoadMoreOnUi();
        } else if ("fireEvent".equals(action)) {
            if (params == null) {
                return;
            }
            postPageEvent(params.optString("name"), params.optString("data"));
        }
    }

    @Override
    public String handleSync(String action, @Nullable JSONObject params) {
        // The orientation is returned as the text form of the Configuration orientation constant.
        if ("getParams".equals(action)) {
            return getParams();
        } else if ("getOrientation".equals(action)) {
            return getOrientation() + "";
        }
        return null;
    }

    /**
     * Starts HybridActivity with uri, params and options as string extras. A missing target is
     * logged and shown as a toast; other failures are only logged.
     */
    private void openHybridActivity(String uri, String params, String options) {
        Intent intent = new Intent(activity, HybridActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("params", params);
        intent.putExtra("options", options);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("PageManager", Log.getStackTraceString(e));
            showToast(activity, "HybridActivity Not Found");
        } catch (Exception e) {
            Log.e("PageManager", Log.getStackTraceString(e));
        }
    }

    /**
     * Posting defers the start to the UI thread, so handle returns before the page opens.
     */
    private void postOpen(String uri, String params, String options) {
        webView.post(() -> openHybridActivity(uri, params, options));
    }

    /**
     * Uses the same extras as openHybridActivity, but the result comes back to this activity under
     * the page's requestCode.
     */
    private void openHybridActivityForResult(String uri, String params, String options, int requestCode) {
        Intent intent = new Intent(activity, HybridActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("params", params);
        intent.putExtra("options", options);

        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e("PageManager", Log.getStackTraceString(e));
            showToast(activity, "HybridActivity Not Found");
        } catch (Exception e) {
            Log.e("PageManager", Log.getStackTraceString(e));
        }
    }

    private void postOpenForResult(String uri, String params, String options, int requestCode) {
        webView.post(() -> openHybridActivityForResult(uri, params, options, requestCode));
    }

    /**
     * Resolves className within the activity's own package and passes only the params extra.
     */
    private void launchActivity(String className, String params) {
        Intent intent = new Intent();
        intent.setClassName(activity, className);
        intent.putExtra("params", params);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("PageManager", Log.getStackTraceString(e));
            showToast(activity, "Activity not found with className: " + className);
        } catch (Exception e) {
            Log.e("PageManager", Log.getStackTraceString(e));
        }
    }

    /**
     * Result variant of launchActivity; the caller's requestCode is passed through unchanged.
     */
    private void launchActivityForResult(String className, String params, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity, className);
        intent.putExtra("params", params);

        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e("PageManager", Log.getStackTraceString(e));
            showToast(activity, "Activity not found with className: " + className);
        } catch (Exception e) {
            Log.e("PageManager", Log.getStackTraceString(e));
        }
    }

    /**
     * Params come from the callback, not from this activity's Intent.
     */
    private String getParams() {
        return callback.getParams();
    }

    private void finishActivity() {
        activity.finish();
    }

    private void postClose() {
        webView.post(this::finishActivity);
    }

    /**
     * Wraps result in an Intent extra and finishes. For example, completed=false with result "x"
     * delivers RESULT_CANCELED carrying "x".
     */
    private void closeWithResult(boolean completed, String result) {
        int resultCode = completed ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        try {
            Intent intent = new Intent();
            intent.putExtra("result", result);
            activity.setResult(resultCode, intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postCloseWithResult(boolean completed, String result) {
        Log.d("PageManager", String.format("closeWithResult(%b, '%s')", completed, result));
        webView.post(() -> closeWithResult(completed, result));
    }

    /**
     * optString never returns null, so requests routed through handle always pass this check.
     */
    private void postLaunch(String className, String params) {
        if (className == null) {
            Log.e("PageManager", "launch() className cannot be null");
            return;
        }
        webView.post(() -> launchActivity(className, params));
    }

    private void postLaunchForResult(String className, String params, int requestCode) {
        if (className == null) {
            Log.e("PageManager", "launch() className cannot be null");
            return;
        }
        webView.post(() -> launchActivityForResult(className, params, requestCode));
    }

    /**
     * Opens RemoteActivity with uri and options only; unlike HybridActivity, it gets no params
     * extra.
     */
    private void openRemoteActivity(String uri, String options) {
        Intent intent = new Intent(activity, RemoteActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("options", options);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("PageManager", Log.getStackTraceString(e));
            showToast(activity, "RemoteActivity Not Found");
        } catch (Exception e) {
            Log.e("PageManager", Log.getStackTraceString(e));
        }
    }

    private void openUrl(String url, String options) {
        webView.post(() -> openRemoteActivity(url, options));
    }

    /**
     * For tel and sms URIs, checks the matching runtime permission first. If it is missing, it
     * requests it and returns without opening, so the page must call view again after the user
     * grants it. Other schemes open directly.
     */
    private void openUri(String uri, String mime) {
        if (null == uri || uri.isEmpty()) {
            return;
        }

        Uri fileUri = Uri.parse(uri);
        String scheme = fileUri.getScheme();

        if ("tel".equals(scheme)) {
            if (!EasyPermissions.hasPermissions(activity, Manifest.permission.CALL_PHONE)) {
                EasyPermissions.requestPermissions(activity,
                        activity.getString(R.string.perm_call_phone_needed),
                        2100, Manifest.permission.CALL_PHONE);
                return;
            }
        } else if ("sms".equals(scheme)) {
            if (!EasyPermissions.hasPermissions(activity, Manifest.permission.SEND_SMS)) {
                EasyPermissions.requestPermissions(activity,
                        activity.getString(R.string.perm_send_sms_needed),
                        2102, Manifest.permission.SEND_SMS);
                return;
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK starts the viewer in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With a mime the type is set explicitly, for example a content Uri with
        // "application/pdf"; otherwise only the Uri is set.
        if (mime != null && !mime.isEmpty()) {
            intent.setDataAndType(fileUri, mime);
        } else {
            intent.setData(fileUri);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("PageManager", Log.getStackTraceString(e));
            showToast(activity, activity.getString(R.string.cannot_open_file) + uri);
        } catch (Exception e) {
            Log.e("PageManager", Log.getStackTraceString(e));
        }
    }

    private void viewFile(String uri, String mime) {
        webView.post(() -> openUri(uri, mime));
    }

    private void postCapture(String mime, boolean edit, int requestCode) {
        webView.post(() -> captureMedia(requestCode, mime, edit));
    }

    /**
     * Needs the camera permission, both storage permissions and mounted external storage. If any
     * is missing, it requests them or shows a toast, then returns without starting the camera.
     */
    private void captureMedia(int requestCode, String mime, boolean edit) {
        if (!EasyPermissions.hasPermissions(activity,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(activity,
                    activity.getString(R.string.perm_camera_storage_needed),
                    2104, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        String storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            showToast(activity, activity.getString(R.string.external_storage_unavailable));
            return;
        }

        // The page's own requestCode is stored on the callback, while the activity result arrives
        // under a fixed code chosen below by media type.
        callback.setRequestCode(requestCode);

        int captureRequestCode;
        Uri fileUri;
        String action;
        // mime is matched by substring, so "image/png" selects photo capture, and edit=true uses
        // 2002 instead of 2001. A mime matching neither type is rejected after the request code
        // has already been stored.
        if (mime.contains("image")) {
            captureRequestCode = edit ? 2002 : 2001;
            fileUri = UriUtil.createImageUri(activity, "Camera");
            action = MediaStore.ACTION_IMAGE_CAPTURE;
        } else if (mime.contains("video")) {
            captureRequestCode = 2003;
            fileUri = UriUtil.createVideoUri(activity, "Camera");
            action = MediaStore.ACTION_VIDEO_CAPTURE;
        } else {
            showToast(activity, activity.getString(R.string.unknown_media_type));
            return;
        }

        // The callback receives the same Uri that EXTRA_OUTPUT tells the camera app to write to.
        callback.setOutputUri(fileUri);

        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, true);
        // Grants the camera app read and write access to the output Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, captureRequestCode);
        } catch (ActivityNotFoundException e) {
            Log.e("PageManager", Log.getStackTraceString(e));
            showToast(activity, activity.getString(R.string.app_not_found_camera));
        } catch (Exception e) {
            Log.e("PageManager", Log.getStackTraceString(e));
        }
    }

    private void postPickMedia(String mime, boolean multi, boolean edit, int requestCode) {
        webView.post(() -> pickMedia(requestCode, mime, multi, edit));
    }

    /**
     * Unlike capture, there is no permission check here; only mounted external storage is
     * required.
     */
    private void pickMedia(int requestCode, String mime, boolean multi, boolean edit) {
        String storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            showToast(activity, activity.getString(R.string.external_storage_unavailable));
            return;
        }

        callback.setRequestCode(requestCode);

        int pickerRequestCode, maxCount;
        boolean image;
        if (mime.contains("image")) {
            pickerRequestCode = 2007;
            image = true;
        } else if (mime.contains("video")) {
            pickerRequestCode = 2008;
            image = false;
        } else {
            showToast(activity, activity.getString(R.string.unknown_media_type));
            return;
        }

        // multi allows up to 9 items, otherwise 1.
        maxCount = multi ? 9 : 1;

        // Shows only images or only videos, with a camera entry, and reports back under 2007 or
        // 2008.
        MediaPicker.getInstance()
                .setShowImage(image)
                .setShowVideo(!image)
                .setMaxCount(maxCount)
                .setShowCamera(true)
                .setOptions(new PickerOptions(activity))
                .setEditable(edit)
                .start(activity, pickerRequestCode);
    }

    private void postSetFullScreen(boolean fullScreen) {
        webView.post(() -> setFullScreen(fullScreen));
    }

    /**
     * These post-and-forward pairs move the callback's refresh and load-more controls onto the UI
     * thread.
     */
    private void startLoadMoreOnUi() {
        webView.post(this::startLoadMore);
    }

    private void startRefreshOnUi() {
        webView.post(this::startRefresh);
    }

    private void startLoadMore() {
        callback.startLoadMore();
    }

    private void stopLoadMoreOnUi() {
        webView.post(this::stopLoadMore);
    }

    private void startRefresh() {
        callback.startRefresh();
    }

    private void stopLoadMore() {
        callback.stopLoadMore();
    }

    private void stopRefreshOnUi() {
        webView.post(this::stopRefresh);
    }

    private void stopRefresh() {
        callback.stopRefresh();
    }

    private void setFullScreen(boolean fullScreen) {
        callback.onPageSetFullScreen(fullScreen);
    }

    /**
     * Custom events reach the callback by name with their data string, on the UI thread.
     */
    private void postPageEvent(String name, String data) {
        webView.post(() -> notifyPageEvent(name, data));
    }

    private void notifyPageEvent(String name, String data) {
        callback.onPageEvent(name, data);
    }

    /**
     * Reads the current Configuration orientation from the WebView's context.
     */
    private int getOrientation() {
        Log.d("PageManager", "PageManager.getOrientation()");
        return webView.getContext().getResources().getConfiguration().orientation;
    }

    /**
     * Shows a short toast centred on the screen.
     */
    private void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
