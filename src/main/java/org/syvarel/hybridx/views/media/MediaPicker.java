/*
 * Keeps picker settings in one shared instance set through chained setters. start turns them into
 * a document-picker intent, and obtainResult reads that intent's result. Because the instance is
 * shared, settings persist between uses, and the maxCount in force when obtainResult runs is the
 * one applied.
 */
package org.syvarel.hybridx.views.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.syvarel.hybridx.views.picker.options.PickerOptions;

/**
 * Picks images or videos through the platform's document picker (ACTION_GET_CONTENT). The platform
 * picker offers no camera and no editor, so showCamera and editable are kept but not acted on; the
 * result holds at most maxCount Uris.
 */
public class MediaPicker {
    private static final MediaPicker INSTANCE = new MediaPicker();

    private boolean showImage = true;
    private boolean showVideo = false;
    private int maxCount = 1;
    private boolean showCamera;
    private boolean editable;
    private PickerOptions options;

    private MediaPicker() {
    }

    public static MediaPicker getInstance() {
        return INSTANCE;
    }

    public MediaPicker setShowImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public MediaPicker setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    public MediaPicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public MediaPicker setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public MediaPicker setOptions(PickerOptions options) {
        this.options = options;
        return this;
    }

    public MediaPicker setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Both kinds use a wildcard type narrowed by EXTRA_MIME_TYPES. With neither flag set, the
        // else branch falls back to images.
        if (showImage && showVideo) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType(showVideo ? "video/*" : "image/*");
        }
        // Multiple selection is only requested here. The picker is given no limit, so obtainResult
        // trims the result to maxCount.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        Log.d("MediaPicker", "start maxCount=" + maxCount + " showCamera=" + showCamera + " editable=" + editable);
        // With no options the title is null, and the chooser uses its default title.
        Intent chooser = Intent.createChooser(intent, options == null ? null : options.getTitle());
        activity.startActivityForResult(chooser, requestCode);
    }

    /**
     * The picked Uris from the picker's result, at most maxCount of them.
     */
    public List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) return uris;
        // A multi-select result comes in ClipData and a single pick in getData; ClipData is
        // checked first.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            // Stops once maxCount Uris are kept; for example, five picked with maxCount 3 gives
            // the first three. Items without a Uri are skipped, and maxCount 0 or less gives an
            // empty list.
            for (int i = 0; i < clipData.getItemCount() && uris.size() < maxCount; i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) uris.add(uri);
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }
}
