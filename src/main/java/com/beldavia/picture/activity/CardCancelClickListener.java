/*
 * Cancel handler for the card screen. It sets result code 321, which differs from 1 for a saved
 * picture, and finishes.
 */
package com.beldavia.picture.activity;

import android.view.View;

class CardCancelClickListener implements View.OnClickListener {

    final CardCameraActivity activity;

    CardCancelClickListener(CardCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(321);
        // finish also stops a running preview.
        activity.finish();//按取消按钮，直接结束本页面
    }
}
