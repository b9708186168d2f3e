package org.syvarel.hybridx.views;

import android.view.View;

/**
 * Switches to the device lock-screen credential. It calls dialog.dismiss() and stops the fingerprint
 * scan before the credential prompt opens.
 */
class OtherClickListener implements View.OnClickListener {
    final FingerprintDialogFragment dialog;

    OtherClickListener(FingerprintDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        dialog.cancelAuthentication();
        dialog.showDeviceCredentialPrompt();
    }

}
