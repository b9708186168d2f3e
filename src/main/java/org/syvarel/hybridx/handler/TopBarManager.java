/*
 * Lets the page drive the native top bar: visibility, titles, title tabs or a title dropdown, menu
 * items, background color and foreground style. handle reads each action's parameters, and every
 * change is posted to the WebView's UI thread before it reaches the bridge callback that applies
 * it. Menu items work differently. Their JSON text is kept in this object and turned into real
 * items only when populateMenu is called with a menu. User actions flow back the other way, as DOM
 * events dispatched on window for menu clicks, tab changes and dropdown choices.
 */
package org.syvarel.hybridx.handler;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvarel.hybridx.HybridBridge;
import org.syvarel.hybridx.R;
import org.syvarel.hybridx.text.IconDrawable;
import org.syvarel.hybridx.text.IconFontManager;
import org.syvarel.hybridx.views.DropDownSpinner;
import org.syvarel.hybridx.views.TabsView;

public class TopBarManager extends HandlerBase implements DropDownSpinner.SelectionListener, TabsView.TabSelectedListener {

    /**
     * Holds the raw JSON text from the last setMenuItems call. It is null until then, and "" when
     * that call had no "items".
     */
    private String menuItems = null;

    public TopBarManager(Activity activity,
                         WebView webView,
                         HybridBridge.BridgeCallback callback) {
        super(activity, webView, callback);
    }
    @Override
    public void handle(String action, @Nullable JSONObject params) {
        // Params are required even for show and hide. Missing boolean flags read as false.
        if (params == null) return;
        if (action == null) return;
        switch (action) {
            case "show": {
                boolean animated = params.optBoolean("animated");
                showTopBar(animated);
                break;
            }
            case "hide": {
                boolean animated = params.optBoolean("animated");
                hideTopBar(animated);
                break;
            }
            case "setTitle": {
                String title = params.optString("title");
                setTitle(title);
                break;
            }
            case "setTitles": {
                String title = params.optString("title");
                String subtitle = params.optString("subTitle");
                setTitles(title, subtitle);
                break;
            }
            case "setTitleTabs": {
                JSONArray tabs = params.optJSONArray("tabs");
                // The index defaults to 0 and is not range-checked here. tabs is null when "tabs"
                // is missing or is not an array.
                int selectedIndex = params.optInt("index", 0);
                setTitleTabs(tabs, selectedIndex);
                break;
            }
            case "setTitleOptions": {
                JSONArray options = params.optJSONArray("options");
                int selectedIndex = params.optInt("index", 0);
                setTitleOptions(options, selectedIndex);
                break;
            }
            case "setMenuItems": {
                // optString returns a string unchanged and an array as its JSON text, so "items"
                // may be either an array or a string holding one.
                String menuItems = params.optString("items");
                setMenuItems(menuItems);
                break;
            }
            case "setBackgroundColor": {
                String color = params.optString("color");
                setBackgroundColor(color);
                break;
            }
            case "setForegroundStyle": {
                String style = params.optString("style");
                setForegroundStyle(style);
                break;
            }
        }
    }
    @Override
    public String handleSync(String action, @Nullable JSONObject params) {
        // There are no synchronous actions, so every call returns null.
        return null;
    }

    private void showTopBar(boolean animated) {
        // Posting makes the bridge callback run on the UI thread, whatever thread handle was
        // called on. The same holds for every setter below.
        webView.post(() -> applyShowTopBar(animated));
    }
    private void applyShowTopBar(boolean animated) {
        callback.onTopBarShow(animated);
    }

    private void hideTopBar(boolean animated) {
        webView.post(() -> applyHideTopBar(animated));
    }

    private void applyHideTopBar(boolean animated) {
        callback.onTopBarHide(animated);
    }

    private void setTitle(String title) {
        webView.post(() -> applyTitle(title));
    }
    private void applyTitle(String title) {
        // This passes a null subtitle, which differs from setTitles, where a missing "subTitle"
        // arrives as "".
        callback.onTopBarSetTitle(title, null);
    }

    private void setTitles(String title, String subTitle) {
        webView.post(() -> applyTitles(title, subTitle));
    }

    private void applyTitles(String title, String subTitle) {
        callback.onTopBarSetTitle(title, subTitle);
    }

    private void setTitleTabs(JSONArray tabs, int defaultSelectedIndex) {
        webView.post(() -> applyTitleTabs(tabs, defaultSelectedIndex));
    }

    private void applyTitleTabs(JSONArray tabs, int defaultSelectedIndex) {
        callback.onTopBarSetTitleTabs(tabs, defaultSelectedIndex);
    }

    private void setTitleOptions(JSONArray options, int defaultSelectedIndex) {
        webView.post(() -> applyTitleOptions(options, defaultSelectedIndex));
    }

    private void applyTitleOptions(JSONArray options, int defaultSelectedIndex) {
        callback.onTopBarSetTitleOptions(options, defaultSelectedIndex);
    }

    private void setBackgroundColor(String color) {
        webView.post(()-> applyBackgroundColor(color));
    }

    private void applyBackgroundColor(String color) {
        callback.onTopBarSetBackgroundColor(color);
    }

    private void setForegroundStyle(String style) {
        webView.post(()-> applyForegroundStyle(style));
    }

    private void applyForegroundStyle(String style) {
        callback.onTopBarSetForegroundStyle(style);
    }

    private void setMenuItems(String menuItems) {
        // The text is stored before posting, so it is already in place when the posted callback
        // runs.
        this.menuItems = menuItems;
        webView.post(this::applyMenuItems);
    }

    private void applyMenuItems() {
        callback.onTopBarSetMenuItems();
    }

    public void populateMenu(Menu menu) {
        // Items are added to the given menu without clearing it. Each element is an object with
        // "id" (default 0), "mode" (default 1), "content" as the title, "icon" as a hex code
        // point, "color", and "name" as the icon font.
        if (menu == null) return;
        if (menuItems == null || menuItems.isEmpty()) return;
        try {
            JSONArray jsonMenuItems = new JSONArray(menuItems);
            int itemCount = jsonMenuItems.length();
            for (int i = 0; i < itemCount; i++) {
                // An element that is not an object makes getJSONObject throw, which ends the loop
                // through the catch below. Items already added stay in the menu.
                JSONObject jsonMenuItem = jsonMenuItems.getJSONObject(i);
                if (jsonMenuItem == null) continue;
                int menuId = jsonMenuItem.optInt("id");
                int menuMode = jsonMenuItem.optInt("mode", 1);
                String menuTitle = jsonMenuItem.optString("content");
                String menuIconText = jsonMenuItem.optString("icon");
                String menuColor = jsonMenuItem.optString("color");
                String menuIconFont = jsonMenuItem.optString("name");
                MenuItem menuItem = menu.add(Menu.NONE, menuId, Menu.NONE, menuTitle);
                int menuColorValue;
                if (menuColor.isEmpty()) {
                    TypedValue outValue = new TypedValue();
                    Resources.Theme theme = activity.getTheme();
                    // With no "color", the theme's ActionBarCustomViewForegroundColor attribute is
                    // resolved to a color resource, and the item takes that theme color.
                    theme.resolveAttribute(R.attr.ActionBarCustomViewForegroundColor, outValue, true);
                    menuColorValue = activity.getResources().getColor(outValue.resourceId);
                } else {
                    try {
                        menuColorValue = Color.parseColor(menuColor);
                    } catch (Exception e) {
                        Log.w("TopBarManager", "Invalid Color Value: " + menuColor);
                        // A value of 0 is fully transparent, so an invalid color leaves the title
                        // span or icon invisible.
                        menuColorValue = 0;
                    }
                }

                // Mode 1 shows the item in the bar, any other mode puts it in the overflow menu
                if (menuMode == 1) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    if (menuIconText.isEmpty()) {
                        // A text-only item in the bar is colored by one span over the whole title.
                        // For "Save" the span runs from 0 to 4.
                        SpannableStringBuilder spanText = new SpannableStringBuilder(menuTitle);
                        spanText.setSpan(new ForegroundColorSpan(menuColorValue), 0, menuTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        menuItem.setTitle(spanText);
                    }
                } else {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }

                //Icon
                if (!menuIconText.isEmpty()) {
                    if (menuIconFont.isEmpty()) {
                        // Without "name", the icon font is looked up as "iconfont". If
                        // IconFontManager has no typeface for it, the item keeps its title and
                        // gets no icon.
                        menuIconFont = "iconfont";
                    }
                    Typeface iconFont = IconFontManager.getInstance().getTypeface(menuIconFont);
                    if (iconFont != null) {
                        // "icon" is a hexadecimal code point, e.g. "e60a" gives 0xE60A, a single
                        // glyph in the icon font. toChars also covers values above 0xFFFF as a
                        // surrogate pair. Any other value leaves the item its title.
                        String iconCode;
                        try {
                            iconCode = new String(Character.toChars(Integer.parseInt(menuIconText, 16)));
                        } catch (IllegalArgumentException e) {
                            Log.w("TopBarManager", "Invalid Icon Value: " + menuIconText);
                            continue;
                        }
                        IconDrawable iconDrawable = new IconDrawable(activity);
                        // The glyph is drawn at 22sp, centered, in the same color chosen for the
                        // item.
                        iconDrawable.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        iconDrawable.setTextColor(menuColorValue);
                        iconDrawable.setAlignment(Layout.Alignment.ALIGN_CENTER);
                        iconDrawable.setTypeface(iconFont);
                        iconDrawable.setText(iconCode);
                        menuItem.setIcon(iconDrawable);
                    }
                }
            }
        } catch (JSONException e) {
            // Invalid JSON text adds no items at all, while a bad element later in the array
            // leaves the earlier items in place.
            e.printStackTrace();
        }
    }

    public void onMenuItemClick(int id) {
        // With no WebView there is no page to notify, so the click is dropped.
        if (webView == null) return;
        // Locale.US keeps %d as ASCII digits, so id 7 gives e.id=7 and the script stays valid
        // JavaScript under any default locale. The event bubbles and is cancelable, and a window
        // listener for native-topbar-menuitemclick can read e.id.
        String scriptStr = String.format(Locale.US, "javascript:(function(){"+
                "var e=document.createEvent('HTMLEvents');" +
                "e.initEvent('native-topbar-menuitemclick',true,true);" +
                "e.id=%d;" +
                "window.dispatchEvent(e);" +
                "})()", id);
        webView.evaluateJavascript(scriptStr, null);
    }

    @Override
    public void onItemChosen(int index) {
        // Reports the chosen option's position as e.index on a native-topbar-titleoptionchange
        // event.
        if (webView == null) return;
        String scriptStr = String.format(Locale.US, "javascript:(function(){"+
                "var e=document.createEvent('HTMLEvents');" +
                "e.initEvent('native-topbar-titleoptionchange',true,true);" +
                "e.index=%d;" +
                "window.dispatchEvent(e);" +
                "})()", index);
        webView.evaluateJavascript(scriptStr, null);
    }

    @Override
    public void onTabSelected(int index) {
        // Works like onItemChosen, but for the title tabs: the selected tab index becomes e.index
        // on a native-topbar-titletabchange event.
        if (webView == null) return;
        String scriptStr = String.format(Locale.US, "javascript:(function(){"+
                "var e=document.createEvent('HTMLEvents');" +
                "e.initEvent('native-topbar-titletabchange',true,true);" +
                "e.index=%d;" +
                "window.dispatchEvent(e);" +
                "})()", index);
        webView.evaluateJavascript(scriptStr, null);
    }
}
