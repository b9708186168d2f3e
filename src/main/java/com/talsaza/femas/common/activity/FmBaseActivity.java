/*
 * Base activity that loads the shared app preferences into a field for subclasses when it is
 * created. It keeps the screen on when the stored isKeepScreenOn string equals "true" in any
 * letter case.
 */
package com.talsaza.femas.common.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.talsaza.femas.common.manager.FmStorageManager;
import com.talsaza.femas.common.util.FmSystemInfoUtil;

import java.util.Objects;

public class FmBaseActivity extends Activity {
    public SharedPreferences sharedPreferences;

    @Override // android.app.Activity
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sharedPreferences = FmStorageManager.getFmSharedPreferences(this);
        // A missing key defaults to "false", so the screen stays on only after "true" has been
        // saved.
        FmSystemInfoUtil.setScreenOn(this, "true".equalsIgnoreCase(Objects.requireNonNull(this.sharedPreferences.getString("isKeepScreenOn", "false"))));
    }
}
