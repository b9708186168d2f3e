package com.talsaza.femas.common.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.talsaza.femas.authen.AuthenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FmFileUtil {
    public static String getAssetFileContent(Context context, String fileName) {
        return AuthenUtil.readAsset(context, fileName);
    }

    /**
     * A file of that name in the app's external files folder of that type.
     */
    public static File getExternalFile(Context context, String type, String fileName) {
        File dir = context.getExternalFilesDir(type);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    /**
     * The file that a path, a file:// address or a content:// address names; a content Uri is copied
     * into the cache first. Null when there is none.
     */
    public static File getFileFromUrl(Context context, String url) {
        if (FmStringUtil.isNullOrEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if ("content".equals(uri.getScheme())) {
            File file = new File(context.getCacheDir(), String.valueOf(uri.getLastPathSegment()));
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                return file;
            } catch (Exception e) {
                DebugLog.debug("FmFileUtil", "getFileFromUrl: " + e.getMessage());
                return null;
            }
        }
        File file = new File("file".equals(uri.getScheme()) ? uri.getPath() : url);
        return file.exists() ? file : null;
    }

    public static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
