/*
 * Carries out system requests from the hybrid web layer by funcId: downloading and installing an
 * update APK, blocking screenshots, opening a url in a browser, saving a Base64 image to the
 * gallery, keeping the screen on and opening the app store. downloadApk writes
 * femasapp-release.apk through FmFileUtil into the Downloads area. When the download finishes, it
 * posts installApk to the main thread, and installApk opens the file of that name in the app's
 * external Downloads directory. Download progress reaches the caller through repeated success
 * callbacks, each carrying a percentage string.
 */
package com.talsaza.femas.common.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.talsaza.femas.common.manager.FmWidgetManager;
import com.talsaza.femas.common.util.Base64BitmapDecoder;
import com.talsaza.femas.common.util.DebugLog;
import com.talsaza.femas.common.util.FmFileUtil;
import com.talsaza.femas.common.util.FmStringUtil;
import com.talsaza.femas.common.util.FmSystemInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import androidx.annotation.NonNull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.syvarel.hybridx.R;
import org.syvarel.hybridx.plugin.Plugin;
import org.syvarel.hybridx.plugin.PluginCallContext;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 系统设置相关的插件方法
 */
public class SystemPlugin implements Plugin {
    private static final String TAG = "SystemPlugin";

    /**
     * Decodes the Base64 image and stores it as a JPEG named by the current milliseconds, then
     * toasts the result.
     */
    private void saveImage(Activity activity, String base64Image) {
        String fileName = System.currentTimeMillis() + ".jpg";
        boolean isSuccess = false;
        //保存到文件并添加到媒体库
        try {
            Bitmap bitmap = Base64BitmapDecoder.decodeBase64Bitmap(base64Image);
            // Below Android 10 the file is written directly into DCIM/Camera, which needs storage
            // permissions; from Android 10 on it goes through MediaStore with RELATIVE_PATH, which
            // needs none for the app's own inserts.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (!EasyPermissions.hasPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    EasyPermissions.requestPermissions(activity, "应用需要获取存储权限", 1007, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);//申请储存权限
                    // Returns without a toast; nothing is saved, so the web layer must call again
                    // after the user grants access.
                    return;
                }
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    FmWidgetManager.toast(activity, activity.getString(R.string.external_storage_unavailable));
                    return;
                }
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File file = new File(dir, fileName);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // Quality 60 here against 100 on the MediaStore path, so older devices get
                    // smaller, lossier files.
                    isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                    fos.flush();
                }

                // 最后通知图库更新
                Uri uri = Uri.fromFile(file);
                // The scan broadcast makes the gallery list the new file.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } else {
                //当sdk版本大于28时，保存图片的方式需要更改
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DESCRIPTION, "Captured by Femas");
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.TITLE, fileName);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");

                // 将内容值插入到图库内容的URI。
                Uri imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                //返回刚刚插入的图像的内容URI。
                try (OutputStream imageOut = activity.getContentResolver().openOutputStream(imageUri)) {
                    isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // isSuccess stays false when compress fails or an IOException is caught, giving the
        // failure toast.
        FmWidgetManager.toast(activity, isSuccess ? "已保存至本地相册" : "保存失败，请重试");
    }

    /**
     * Opens femasapp-release.apk in the app's external Downloads directory with the package
     * installer; FLAG_ACTIVITY_NEW_TASK lets context be something other than an Activity.
     */
    private void installApk(Context context) {
        File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "femasapp-release.apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //参数2:清单文件中provider节点里面的authorities ; 参数3:共享的文件,即apk包的file类
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".femas.provider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }
        // When no app can handle the intent, a toast reports failure instead of startActivity
        // throwing.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Downloads url asynchronously; both callbacks run on OkHttp's threads, not the main thread.
     */
    private void downloadApk(PluginCallContext callContext, Context context, String url) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                callContext.callback(false, "文件下载失败");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                try {

                    File externalFile = FmFileUtil.getExternalFile(context, Environment.DIRECTORY_DOWNLOADS, "femasapp-release.apk");
                    // A missing body makes requireNonNull throw, which the catch below turns into
                    // a failure callback.
                    assert response.body() != null;
                    is = Objects.requireNonNull(response.body()).byteStream();
                    fos = new FileOutputStream(externalFile);
                    long contentLength = Objects.requireNonNull(response.body()).contentLength();
                    long sum = 0;
                    int lastProgress = -1;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: with contentLength 5,000,000 and 1,250,000 bytes read, 1250000
                        // / 5000000 * 100 gives 25.
                        int progress = (int) (sum * 1.0f / contentLength * 100);
                        // Each value once, and only with a known length (-1 means unknown).
                        if (contentLength > 0 && progress != lastProgress) {
                            lastProgress = progress;
                            callContext.callback(true, progress + "");
                        }
                    }
                    // Sent even when 100 was already reported or no length was known, so the
                    // caller always sees completion before the installer opens.
                    callContext.callback(true, "100");
                    fos.flush();
                    // 下载完成; installApk may show a toast, which needs the main thread
                    new Handler(Looper.getMainLooper()).post(() -> installApk(context));
                } catch (Exception e) {
                    e.printStackTrace();
                    callContext.callback(false, "文件下载失败");
                } finally {
                    // Each stream is closed in its own try so a failure closing one still closes
                    // the other.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void execute(PluginCallContext callContext, String funcId, String params) {
        DebugLog.debug(TAG, "execute: " + funcId);
        // funcIds without a case, like "1003", return without any callback.
        switch (funcId) {
            case "1001"://升级，下载apk,param是apk的下载地址
                try {
                    // The try covers only building and enqueueing the request, such as an invalid
                    // url rejected by Request.Builder; download errors come back through onFailure
                    // or the catch in onResponse.
                    downloadApk(callContext, callContext.getActivity(), params);
                } catch (Exception e) {
                    e.printStackTrace();
                    callContext.callback(false, "文件下载失败");
                }
                break;
            case "1002"://安装APK
                // Installs whatever APK already sits at the download path, without downloading.
                installApk(callContext.getActivity());
                break;
            case "1003":
                break;
            case "1005"://禁止截屏
                // FLAG_SECURE keeps screenshots and screen recordings of this window blank;
                // nothing here clears it again.
                callContext.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                break;
            case "1006"://打开外部网页
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // CATEGORY_BROWSABLE limits the match to activities that accept links opened from
                // a browser.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri uri = Uri.parse(params);//指定网址
                intent.setData(uri);
                callContext.getActivity().startActivity(intent);
                break;
            case "1007"://保存图片到相册
                saveImage(callContext.getActivity(), params);
                break;
            case "1009"://屏幕常亮
                // Case is ignored, so "TRUE" turns the screen-on setting on, while any other
                // value, such as "1", turns it off.
                boolean isScreenOn = params.equalsIgnoreCase("true");
                FmSystemInfoUtil.setScreenOn(callContext.getActivity(), isScreenOn);
                break;
            case "1010":
                // With empty params the app's own package name goes to goAppShop.
                if (FmStringUtil.isNullOrEmpty(params))
                    params = callContext.getActivity().getPackageName();
                FmSystemInfoUtil.goAppShop(callContext.getActivity(), params, "");//跳转到应用商店更新
                break;
        }
    }

    @Override
    public void destroy() {
        DebugLog.debug(TAG, "SystemPlugin destroy.");
    }
}
