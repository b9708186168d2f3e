package com.talsaza.femas.common.activity;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talsaza.femas.common.manager.FmPageManager;

public class FmCompatBaseActivity extends AppCompatActivity {
    @Override // androidx.fragment.app.FragmentActivity
    protected void onActivityResult(int i, int i2, @Nullable Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Results are also forwarded to FmPageManager with the same codes, after the default
        // handling.
        FmPageManager.onFragmentActivityResult(this, i, i2, intent);
    }
}
