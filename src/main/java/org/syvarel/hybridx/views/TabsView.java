/*
 * A horizontal radio group used as a tab bar. Tabs are added in order with addTab. A check change
 * is turned into the checked tab's position among the children before it reaches the optional
 * TabSelectedListener. selectTab checks a tab by that same position, which in turn fires
 * onCheckedChanged.
 */
package org.syvarel.hybridx.views;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import org.syvarel.hybridx.R;

public class TabsView extends RadioGroup implements RadioGroup.OnCheckedChangeListener {
    private TabSelectedListener listener = null;

    public static class TabButton extends AppCompatRadioButton {
        public TabButton(Context context) {
            super(context);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            // A transparent button drawable hides the radio circle, leaving only the text on the
            // themed background.
            setButtonDrawable(android.R.color.transparent);
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.ActionBarCustomViewForegroundColor, typedValue, true);
            setTextColor(context.getResources().getColor(typedValue.resourceId));

            // The same TypedValue is reused, so its resourceId now holds the background drawable.
            context.getTheme().resolveAttribute(R.attr.ActionBarTabItemBackgroundDrawable, typedValue, true);
            setBackgroundResource(typedValue.resourceId);
            setGravity(Gravity.CENTER);
            // These padding values are in pixels.
            setPadding(15, 0, 15, 0);
        }
    }

    public TabsView(Context context) {
        super(context);
        setPadding(10, 0, 10, 0);
        setOrientation(HORIZONTAL);
        setOnCheckedChangeListener(this);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void addTab(TabButton tab) {
        // Each tab wraps its text and fills the group's height.
        super.addView(tab, new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        Log.d("TabsView", "onCheckedChanged id=" + id);
        if (listener != null) {
            // RadioGroup reports a view id, so the id is mapped back to the tab's position. For
            // example, checking the second tab added gives index 1.
            int index = radioGroup.indexOfChild(radioGroup.findViewById(id));
            listener.onTabSelected(index);
        }
    }

    public interface TabSelectedListener {
        void onTabSelected(int index);
    }

    public void setListener(TabSelectedListener tabSelectedListener) {
        this.listener = tabSelectedListener;
    }

    public void selectTab(int index) {
        TabButton tab = (TabButton)getChildAt(index);
        // getChildAt returns null for an index outside the children, so such an index is ignored.
        if (tab != null) {
            tab.setChecked(true);
        }
    }
}
