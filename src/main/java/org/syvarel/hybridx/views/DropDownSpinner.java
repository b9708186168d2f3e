/*
 * An action bar spinner that restyles the selected item's view and passes the chosen position to
 * an optional SelectionListener. The constructor registers the spinner as its own
 * OnItemSelectedListener, so every selection runs onItemSelected. That method rewrites the item's
 * text, colour and layout before calling the listener.
 */
package org.syvarel.hybridx.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import org.syvarel.hybridx.R;

public class DropDownSpinner extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {

    /**
     * Kept from the constructor so onItemSelected can resolve the theme colour attribute.
     */
    private Context context;

    public interface SelectionListener {
        void onItemChosen(int index);
    }

    private DropDownSpinner.SelectionListener listener = null;

    public DropDownSpinner(Context context) {
        super(context);
        this.context = context;

        setBackgroundResource(R.drawable.action_bar_dropdown_background);
        setPopupBackgroundResource(R.drawable.action_bar_dropdown_popup_background);

        // Calling setOnItemSelectedListener from elsewhere would bypass onItemSelected, and with
        // it the restyling and the SelectionListener.
        setOnItemSelectedListener(this);
        setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d("DropDownView", "onItemSelected() position = " + position);
        TextView textView = (TextView) view;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        // Appends a space and an arrow character, and the span below shrinks only the last
        // character. For example, "Home" becomes 6 characters, and only indexes 5 to 6 are drawn
        // at 60% size.
        String text = textView.getText() + " \u25bc";
        int end = text.length();
        SpannableString spannableString = new SpannableString(text);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.6f);
        spannableString.setSpan(sizeSpan, end - 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);

        TypedValue typedValue = new TypedValue();
        // The colour is resolved from the current theme's ActionBarCustomViewForegroundColor on
        // each selection.
        context.getTheme().resolveAttribute(R.attr.ActionBarCustomViewForegroundColor, typedValue, true);
        int colorId = typedValue.resourceId;
        textView.setTextColor(getResources().getColor(colorId));
        textView.setLines(1);
        textView.setMaxEms(9);
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);

        // The listener is optional; without one the restyling still happens.
        if (listener != null) {
            listener.onItemChosen(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public void setListener(DropDownSpinner.SelectionListener listener) {
        this.listener = listener;
    }
}
