/*
 * AppCompat base activity that runs the usual result handling first and then forwards every
 * activity result to FmPageManager, with this activity, the request and result codes, and the
 * data.
 */
package com.talsaza.femas.common.activity;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talsaza.femas.common.manager.FmPageManager;

public class FmCompatBaseActivity extends AppCompatActivity {
    @Override // androidx.fragment.app.FragmentActivity
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FmPageManager.onFragmentActivityResult(this, requestCode, resultCode, data);
    }
}
