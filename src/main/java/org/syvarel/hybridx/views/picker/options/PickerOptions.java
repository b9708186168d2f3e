/*
 * Reads the picker title from resources once, at construction, so an existing instance keeps that
 * text even if resources change later.
 */
package org.syvarel.hybridx.views.picker.options;

import android.content.Context;

import org.syvarel.hybridx.R;

/**
 * How the picker is shown: the title of the platform's chooser.
 */
public class PickerOptions {
    private final String title;

    public PickerOptions(Context context) {
        this.title = context.getString(R.string.hybridx_picker_title);
    }

    public String getTitle() {
        return title;
    }
}
