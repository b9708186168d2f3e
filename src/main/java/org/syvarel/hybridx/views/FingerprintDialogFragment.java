/*
 * A dialog that runs a fingerprint scan while it is resumed and offers the device lock-screen
 * credential as an alternative. onResume starts a scan with a fresh CancellationSignal and
 * FingerprintCallback. onPause and the button listeners stop it through cancelAuthentication. The
 * callback and the listeners read the package-private fields activity, errorText and cancelled,
 * which are filled by onAttach, onCreateView and the scan methods.
 */
package org.syvarel.hybridx.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import javax.crypto.Cipher;

import org.syvarel.hybridx.R;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialogFragment extends DialogFragment {
    static final String TAG = "FingerprintDialog";

    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    /**
     * True once the current scan has been cancelled. Each startAuthentication resets it to false,
     * so callback errors are shown again.
     */
    boolean cancelled;
    private Cipher cipher;
    FragmentActivity activity;
    TextView errorText;
    /**
     * 密码登录
     */
    final void showDeviceCredentialPrompt() {
        // Returns quietly when there is no keyguard service, and with a toast when no secure lock
        // screen is set, because there is then no credential to confirm.
        KeyguardManager keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null) {
            return;
        }
        if (!keyguardManager.isKeyguardSecure()) {
            Toast.makeText(getContext(), "Secure lock screen hasn't set up.\n"
                            + "Go to 'Settings -> Security -> Screenlock' to set up a lock screen",
                    Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        if (intent != null) {
            // The confirmation result returns to this fragment under request code 2002.
            startActivityForResult(intent, 2002);
        }
    }

    final void cancelAuthentication() {
        // Does nothing when no scan is running, so a second call, such as onPause after a click
        // listener, has no further effect.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
            cancelled = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelAuthentication();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume begins a new scan, which pairs with the cancel in onPause.
        startAuthentication(cipher);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once here; startAuthentication needs it set before onResume runs.
        fingerprintManager = getContext().getSystemService(FingerprintManager.class);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fingerprint, container, false);
        errorText = view.findViewById(R.id.error_msg);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView other = view.findViewById(R.id.tv_other);
        cancel.setOnClickListener(new CancelClickListener(this));
        other.setOnClickListener(new OtherClickListener(this));

        return view;
    }

    @SuppressLint("MissingPermission")
    private void startAuthentication(Cipher cipher){
        cancelled = false;
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0, new FingerprintCallback(this), null);
    }
}
