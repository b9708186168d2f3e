/*
 * Tests PolicyDialog with a listener that appends each callback to calls, so the final list checks
 * both which callbacks fired and in what order. The dialog text holds two clickable links. Cancel
 * closes the dialog without storing anything. OK closes it and stores "hasShowRule" true in the
 * app's shared preferences. Once that is stored, showPolicyRule answers agree=true at once and
 * shows no dialog.
 */
package com.talsaza.femas.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.talsaza.femas.common.interfaces.IFmPolicyRuleListener;
import com.talsaza.femas.common.manager.FmStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PolicyDialogTest {
    private final List<String> calls = new ArrayList<>();
    private final IFmPolicyRuleListener listener = new IFmPolicyRuleListener() {
        @Override
        public void onPolicyRuleCallBack(boolean isAgree) {
            calls.add("agree=" + isAgree);
        }

        @Override
        public void onPrivacyPolicyClick() {
            calls.add("privacy");
        }

        @Override
        public void onUserAgreementClick() {
            calls.add("agreement");
        }
    };

    private PolicyDialog show(Activity activity) {
        PolicyDialog dialog = new PolicyDialog(activity);
        dialog.showPolicyRule(listener);
        return dialog;
    }

    @Test
    public void linksCancelAndAgree() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PolicyDialog dialog = show(activity);
        assertTrue(dialog.isShowing());

        TextView text = dialog.findViewById(R.id.tv_text);
        // Spans come back in text order, so the first is the privacy link and the second the
        // agreement link, matching the first two entries of calls.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        links[1].onClick(text);

        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling leaves the flag unset, which is why the next show opens the dialog again.
        assertFalse(FmStorageManager.getFmSharedPreferences(activity).getBoolean("hasShowRule", false));

        dialog = show(activity);
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(FmStorageManager.getFmSharedPreferences(activity).getBoolean("hasShowRule", false));
        assertEquals(List.of("privacy", "agreement", "agree=false", "agree=true"), calls);

        // A stored acceptance answers at once, without a dialog.
        ShadowDialog.reset();
        show(activity);
        // Index 4 is the fifth callback, after privacy, agreement, agree=false and agree=true.
        assertEquals("agree=true", calls.get(4));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
