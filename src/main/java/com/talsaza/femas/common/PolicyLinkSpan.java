package com.talsaza.femas.common;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.talsaza.femas.common.interfaces.IFmPolicyRuleListener;

import androidx.annotation.NonNull;

/**
 * Clickable span for the policy text that routes a tap by its type. Type 1 calls
 * onPrivacyPolicyClick and any other value calls onUserAgreementClick. Nothing happens when the
 * listener is null. The span draws in the paint's link colour without an underline.
 */
class PolicyLinkSpan extends ClickableSpan {
    final PolicyDialog dialog;
    final IFmPolicyRuleListener listener;
    final int type;

    PolicyLinkSpan(PolicyDialog dialog, IFmPolicyRuleListener listener, int type) {
        this.dialog = dialog;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public void onClick(@NonNull View view) {
        if (this.listener != null) {
            if (this.type == 1) {
                this.listener.onPrivacyPolicyClick();
            } else {
                this.listener.onUserAgreementClick();
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Replaces ClickableSpan's default look, which underlines the text, with a plain link
        // colour.
        textPaint.setColor(textPaint.linkColor);
        textPaint.setUnderlineText(false);
    }
}
