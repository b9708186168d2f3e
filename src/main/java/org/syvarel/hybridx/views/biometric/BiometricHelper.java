/*
 * Wraps the Android 10+ BiometricPrompt and BiometricManager for one activity. create fixes the
 * activity and the negative button's label. The is* and can* queries call
 * BiometricManager.canAuthenticate afresh each time. authenticate shows the prompt and turns its
 * results into BiometricCallback calls on the main executor. Below Android 10 every query returns
 * false and authenticate reports an error at once.
 */
package org.syvarel.hybridx.views.biometric;

import android.app.Activity;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.RequiresApi;

import org.syvarel.hybridx.R;

/**
 * The platform's biometric prompt (Android 10 and later). Its negative button reads "use password"
 * when useSystemPassword is set, else "cancel"; either way it reaches onUsePassword.
 */
public class BiometricHelper {
    public interface BiometricCallback {
        void onSucceeded();

        void onUsePassword();

        void onFailed();

        void onCancel();

        void onError(int code, String reason);
    }

    private final Activity activity;
    private final boolean useSystemPassword;

    private BiometricHelper(Activity activity, boolean useSystemPassword) {
        this.activity = activity;
        this.useSystemPassword = useSystemPassword;
    }

    public static BiometricHelper create(Activity activity, boolean useSystemPassword) {
        return new BiometricHelper(activity, useSystemPassword);
    }

    /**
     * Every other query checks this first, so status() is only reached where its API level is met.
     */
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && activity.getSystemService(BiometricManager.class) != null;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private int status() {
        return activity.getSystemService(BiometricManager.class).canAuthenticate();
    }

    /**
     * This only rules out the no-enrolment code, so it is also true when hardware is missing or
     * unavailable; hasHardware and isAvailable likewise each exclude a single code.
     */
    public boolean isEnrolled() {
        return isSupported() && status() != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
    }

    public boolean isAvailable() {
        return isSupported() && status() != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
    }

    public boolean hasHardware() {
        return isSupported() && status() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
    }

    /**
     * The only query that requires full success from canAuthenticate.
     */
    public boolean canAuthenticate() {
        return isSupported() && status() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public void authenticate(final BiometricCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Reported as missing hardware. Here onError runs synchronously on the caller's
            // thread, unlike the prompt's results.
            callback.onError(BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT, "biometric prompt not supported");
            return;
        }
        BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
                .setTitle(activity.getString(R.string.hybridx_biometric_title))
                .setNegativeButton(activity.getString(useSystemPassword
                                ? R.string.hybridx_biometric_use_password : R.string.hybridx_biometric_cancel),
                        activity.getMainExecutor(), (dialog, which) -> callback.onUsePassword())
                .build();
        // The CancellationSignal is not kept, so this class has no way to cancel the prompt;
        // results arrive through the activity's main executor.
        prompt.authenticate(new CancellationSignal(), activity.getMainExecutor(),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        callback.onSucceeded();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // One attempt did not match. The prompt stays open, so this can fire
                        // several times before a final result.
                        callback.onFailed();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // Dismissal by the user and cancellation by the system both map to
                        // onCancel; every other code, such as lockout or timeout, goes to onError
                        // with the platform's message.
                        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                                || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) {
                            callback.onCancel();
                        } else {
                            callback.onError(errorCode, String.valueOf(errString));
                        }
                    }
                });
    }
}
