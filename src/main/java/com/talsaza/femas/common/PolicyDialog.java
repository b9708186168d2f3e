/*
 * Shows a policy dialog until the user confirms and reports the answer to a listener.
 * showPolicyRule checks the stored hasShowRule flag. If the flag is set, it reports acceptance at
 * once. Otherwise it inflates the layout, turns two parts of the text into clickable spans and
 * shows the dialog. Confirm stores the flag and reports true, cancel reports false, and link taps
 * go through PolicyLinkSpan to the same listener.
 */
package com.talsaza.femas.common;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talsaza.femas.common.interfaces.IFmPolicyRuleListener;
import com.talsaza.femas.common.manager.FmStorageManager;

public class PolicyDialog extends Dialog {
    private IFmPolicyRuleListener listener;
    private final Context context;

    public PolicyDialog(@NonNull Context context) {
        super(context, R.style.FemasPolicyTheme);
        this.context = context;
    }

    /**
     * The transparent highlight stops a tap from flashing a background.
     */
    private void applyLinkSpan(Context context, TextView textView, SpannableStringBuilder spannableStringBuilder, int start, int end, int colorRes, IFmPolicyRuleListener listener, int linkType) {
        textView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        PolicyLinkSpan clickableSpan = new PolicyLinkSpan(this, listener, linkType);
        spannableStringBuilder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The builder is shared across calls and set on the view again below, so the view ends up
        // holding every span added so far.
        textView.setText(spannableStringBuilder);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
    }

    private void highlightLinks() {
        TextView textView = findViewById(R.id.tv_text);
        String text = textView.getText().toString();
        String marker = "点击查看";
        // The privacy link starts at the first marker; a second marker found after it starts the
        // agreement link.
        int firstIndex = text.indexOf(marker);
        int firstAgreementIndex = text.indexOf(marker, firstIndex + 1);
        // The agreement link ends just past the last 》 in the text.
        int lastAgreementIndex = text.lastIndexOf("》") + 1;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(text);
        // The privacy link covers a fixed 10 characters; a marker at index 12 gives the range 12
        // to 22.
        applyLinkSpan(this.context, textView, spannableStringBuilder, firstIndex, (firstIndex + 10), R.color.femas_policy_link, this.listener, 1);
        // A text with only one marker makes this -1, so only the privacy link is added.
        if (firstAgreementIndex != -1) {
            applyLinkSpan(this.context, textView, spannableStringBuilder, firstAgreementIndex, lastAgreementIndex, R.color.femas_policy_link, this.listener, 2);
        }
    }

    private void initView() {
        setContentView(R.layout.fm_dialog_policy_rule);
        setCanceledOnTouchOutside(false);
        // With both flags off, neither a touch outside nor the back key closes the dialog, so it
        // closes through its two buttons.
        setCancelable(false);
        highlightLinks();
        findViewById(R.id.tv_ok).setOnClickListener(this::onConfirmClick);
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
    }

    private void onCancelClick(View view) {
        dismiss();
        if (this.listener != null) {
            this.listener.onPolicyRuleCallBack(false);
        }
    }

    private void onConfirmClick(View view) {
        dismiss();
        if (this.listener != null) {
            // The flag is saved only when a listener is set, so without one the dialog appears
            // again on the next call.
            FmStorageManager.getFmSharedPreferences(this.context).edit().putBoolean("hasShowRule", true).apply();
            this.listener.onPolicyRuleCallBack(true);
        }
    }

    public void showPolicyRule(IFmPolicyRuleListener listener) {
        this.listener = listener;
        // Once the flag is true, the view is never built or shown and the listener hears
        // acceptance directly.
        if (FmStorageManager.getFmSharedPreferences(this.context).getBoolean("hasShowRule", false)) {
            if (listener != null) {
                listener.onPolicyRuleCallBack(true);
            }
        } else {
            initView();
            show();
        }
    }
}
