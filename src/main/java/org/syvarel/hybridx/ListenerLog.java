/*
 * Static helpers, each of which writes one debug line under Page.TAG naming a Page.Listener
 * callback and the arguments it got. The listener argument is accepted but never read, so these
 * helpers only log and never call the listener. Strings are joined with plain concatenation, so a
 * null string argument shows up as the text "null" in the log line.
 */
package org.syvarel.hybridx;

import android.util.Log;

import org.json.JSONArray;

public final class ListenerLog {
    public static void logPageBack(Page.Listener listener) {
        Log.d(Page.TAG, "Listener.onPageBack()");
    }

    public static void logTopBarHide(Page.Listener listener, boolean animate) {
        Log.d(Page.TAG, "Listener.onTopBarHide() animate=" + animate);
    }

    public static void logTopBarShow(Page.Listener listener, boolean animate) {
        Log.d(Page.TAG, "Listener.onTopBarShow() animate=" + animate);
    }

    public static void logPageEvent(Page.Listener listener, String name, String data) {
        Log.d(Page.TAG, "Listener.onPageEvent() name=" + name +" data="+data);
    }

    public static void logTopBarMenuInvalidate(Page.Listener listener) {
        Log.d(Page.TAG, "Listener.onTopBarMenuInvalidate()");
    }

    public static void logPageSetFullScreen(Page.Listener listener, boolean isFullScreen) {
        Log.d(Page.TAG, "Listener.onPageSetFullScreen() isFullScreen=" + isFullScreen);
    }

    public static void logTopBarSetForegroundStyle(Page.Listener listener, String style) {
        Log.d(Page.TAG, "Listener.onTopBarSetForegroundStyle() style=" + style);
    }

    public static void logTopBarSetBackgroundColor(Page.Listener listener, String color) {
        Log.d(Page.TAG, "Listener.onTopBarSetBackgroundColor() color=" + color);
    }

    public static void logTopBarSetTitle(Page.Listener listener, String title, String subTitle) {
        Log.d(Page.TAG, "Listener.onTopBarSetTitle() title=" + title + " subTitle=" + subTitle);
    }

    /**
     * toString is called on the array directly, so a null optionTitles throws NullPointerException
     * instead of logging.
     */
    public static void logTopBarSetTitleOptions(Page.Listener listener, JSONArray optionTitles, int index) {
        Log.d(Page.TAG, "Listener.onTopBarSetTitleOptions() optionTitles=" + optionTitles.toString() + " index=" + index);
    }

    /**
     * Here too, a null titleTabs throws NullPointerException because toString is called on it
     * directly.
     */
    public static void logTopBarSetTitleTabs(Page.Listener listener, JSONArray titleTabs, int index) {
        Log.d(Page.TAG, "Listener.onTopBarSetTitleTabs() titleTabs=" + titleTabs.toString() + " index=" + index);
    }
}
