/*
 * Creates a new, empty media-store entry for a photo or video and returns its content Uri for the
 * caller to write into. The two public methods differ only in name prefix, extension, MIME type
 * and collection. createMediaUri names the file from the current time and picks how to set the
 * folder by API level.
 */
package org.syvarel.hybridx.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where a capture is written: a new entry in the shared media store, under DCIM/dirName.
 */
public final class UriUtil {
    private UriUtil() {
    }

    public static Uri createImageUri(Context context, String dirName) {
        return createMediaUri(context, dirName, "IMG_", ".jpg", "image/jpeg",
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static Uri createVideoUri(Context context, String dirName) {
        return createMediaUri(context, dirName, "VID_", ".mp4", "video/mp4",
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    private static Uri createMediaUri(Context context, String dirName, String prefix, String suffix,
                                      String mime, Uri collection) {
        // The name is the prefix, a yyyyMMdd_HHmmss_SSS timestamp and the suffix. Locale.US keeps
        // the digits ASCII whatever the device language.
        String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + suffix;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // From Android 10 the store places the file itself from RELATIVE_PATH. Before that, the
        // folder must exist and the full path goes into the DATA column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + dirName);
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), dirName);
            // The result is ignored, since mkdirs also returns false when the folder already
            // exists.
            dir.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getAbsolutePath());
        }
        // ContentResolver.insert returns null when the store refuses the row, and callers receive
        // that null.
        return context.getContentResolver().insert(collection, values);
    }
}
