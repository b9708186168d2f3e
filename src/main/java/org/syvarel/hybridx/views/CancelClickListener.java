package org.syvarel.hybridx.views;

import android.view.View;

/**
 * Cancel button handler: calls dialog.dismiss(), then stops the running fingerprint scan.
 */
class CancelClickListener implements View.OnClickListener {
    final FingerprintDialogFragment dialog;

    CancelClickListener(FingerprintDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        dialog.cancelAuthentication();
    }
}
