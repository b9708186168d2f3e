/*
 * Tests FingerprintDialogFragment inside a plain FragmentActivity, feeding scan outcomes through
 * ShadowFingerprintManager or the callback it holds. Success closes the dialog with a toast.
 * Failure, help and ordinary errors only change the error text and leave the dialog open. Lockout
 * and the other-method link stop the scan and start the device credential prompt. Cancel stops the
 * scan, and a later callback changes nothing. The lock screen security set per test through the
 * KeyguardManager shadow decides whether the credential prompt can open.
 */
package org.syvarel.hybridx.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.syvarel.hybridx.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FingerprintDialogFragmentTest {
    private FragmentActivity activity;
    private FingerprintDialogFragment dialog;

    /**
     * Each call creates a new activity and dialog and overwrites the fields, so the helpers act on
     * the latest pair. Keyguard flags are set before the dialog exists, and idle() runs the
     * transaction that show() commits, so the dialog is showing before the assertion.
     */
    private FingerprintDialogFragment show(boolean secure) {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KeyguardManager keyguard = activity.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setIsKeyguardSecure(secure);
        shadowOf(keyguard).setIsDeviceSecure(secure);
        dialog = new FingerprintDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "fingerprint");
        idle();
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shadow's authenticationSucceeds and authenticationFails call the callback that the
     * dialog passed to authenticate.
     */
    private ShadowFingerprintManager scanner() {
        return Shadow.extract(activity.getSystemService(FingerprintManager.class));
    }

    /**
     * The shadow keeps the running scan's callback in the static field pendingCallback. Reading it
     * by reflection lets tests send help and error codes the shadow has no method for, and the
     * tests treat null as no scan in progress.
     */
    private static FingerprintManager.AuthenticationCallback scan() {
        return ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
    }

    /**
     * The expected action comes from the class name: android.app.KeyguardManager becomes
     * android.app.action.CONFIRM_DEVICE_CREDENTIAL, the action of the device credential
     * confirmation intent.
     */
    private void assertPromptOpened() {
        assertEquals(KeyguardManager.class.getName().replace("KeyguardManager", "action.CONFIRM_DEVICE_CREDENTIAL"),
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void successClosesDialog() {
        show(true);
        scanner().authenticationSucceeds();
        // Success is delivered directly, and idle then runs the dismissal so that isAdded turns
        // false.
        idle();
        assertFalse(dialog.isAdded());
        assertEquals("指纹认证成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failureAndHelpShowInErrorText() {
        show(true);
        TextView error = dialog.getView().findViewById(R.id.error_msg);
        // There is no idle between these calls, so each callback must update the error text
        // synchronously.
        scanner().authenticationFails();
        assertEquals("指纹认证失败，请再试一次", error.getText().toString());
        scan().onAuthenticationHelp(FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL, "Press firmly");
        assertEquals("Press firmly", error.getText().toString());
        scan().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_TIMEOUT, "Timed out");
        assertEquals("Timed out", error.getText().toString());
        // After failure, help and a timeout error, the dialog must still be attached; only lockout
        // and cancel close it here.
        assertTrue(dialog.isAdded());
    }

    @Test
    public void lockoutStopsScanAndOpensCredentialPrompt() {
        show(true);
        scan().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts");
        idle();
        // A null callback proves that the dialog cancelled its own scan on lockout.
        assertNull(scan());
        assertFalse(dialog.isAdded());
        assertPromptOpened();
    }

    @Test
    public void cancelStopsScanAndLaterErrorIsIgnored() {
        show(true);
        FingerprintManager.AuthenticationCallback callback = scan();
        TextView error = dialog.getView().findViewById(R.id.error_msg);
        String hint = error.getText().toString();
        error.getRootView().findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(dialog.isAdded());
        // With no request left, the shadow's authenticationSucceeds throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> scanner().authenticationSucceeds());
        // The old callback is called by hand with a cancel error. The hint text must stay as it
        // was, and no credential prompt may start.
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "Canceled");
        assertEquals(hint, error.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherOpensCredentialPromptOnlyWithSecureLockScreen() {
        show(true);
        dialog.getView().findViewById(R.id.tv_other).performClick();
        idle();
        assertNull(scan());
        assertPromptOpened();

        // show(false) builds a fresh activity, so the following checks see only activities and
        // toasts from the unsecured lock screen.
        show(false);
        dialog.getView().findViewById(R.id.tv_other).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Only the toast's prefix is checked, so the rest of the message can change without
        // breaking the test.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Secure lock screen hasn't set up."));
    }
}
