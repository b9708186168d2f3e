/*
 * Wraps a WebView that has script, DOM storage, file access and multiple windows enabled, and puts
 * a HybridBridge on it with this Page as the bridge callback. The expected order is: construct,
 * setPageUri and setParams, attach to an activity and listener, open, and finally release. release
 * destroys the WebView, so the Page cannot be used after it. Calls from handlers go through the
 * callback methods to the listener and are dropped while no listener is attached. Most of them are
 * logged through ListenerLog first; refresh and load-more calls are not. requestCode and outputUri
 * are stored here for handlers to set and for package code to read.
 */
package org.syvarel.hybridx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.syvarel.hybridx.handler.TopBarManager;

/**
 * One page: a WebView showing a page under assets www/ (or a full URL), with the bridge that lets
 * it call native code. Every bridge callback is passed on to the Listener (the activity showing
 * the page) and logged through ListenerLog.
 */
public class Page implements HybridBridge.BridgeCallback {
    public static final String TAG = "Page";
    /** Local broadcast that reloads every open page. */
    public static final String ACTION_RELOAD = "org.syvarel.hybridx.action.RELOAD";
    static final String ASSET_ROOT = "file:///android_asset/www/";

    /**
     * What the page asks of the activity that shows it.
     */
    public interface Listener {
        void onPageBack();

        void onPageEvent(String name, String data);

        void onPageSetFullScreen(boolean isFullScreen);

        void onPageStartRefresh();

        void onPageStopRefresh();

        void onPageStartLoadMore();

        void onPageStopLoadMore();

        void onTopBarShow(boolean animate);

        void onTopBarHide(boolean animate);

        void onTopBarSetTitle(String title, String subTitle);

        void onTopBarSetTitleTabs(JSONArray titleTabs, int index);

        void onTopBarSetTitleOptions(JSONArray optionTitles, int index);

        void onTopBarSetBackgroundColor(String color);

        void onTopBarSetForegroundStyle(String style);

        void onTopBarMenuInvalidate();
    }

    /**
     * Answers window.open: the new window's first URL is loaded in this page's WebView.
     */
    public static class HybridWebChromeClient extends WebChromeClient {
        final Page page;

        HybridWebChromeClient(Page page) {
            this.page = page;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new WebView is given to the transport but never added to a layout here; its
            // loads are handled by HybridWebViewClient.
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new HybridWebViewClient(this, newWebView));
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            // sendToTarget hands the transport back to the WebView, and returning true reports
            // that the window was made.
            resultMsg.sendToTarget();
            return true;
        }
    }

    final WebView webView;
    private final HybridBridge bridge;
    private Listener listener;
    /**
     * Non-null from the first attach until release, so repeated attach calls register only one
     * receiver.
     */
    private PageReceiver receiver;
    private String uri;
    private String params;
    /**
     * Set by handlers through setRequestCode and read through getRequestCode; nothing here resets
     * it.
     */
    private int requestCode;
    private Uri outputUri;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public Page(Context context) {
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With a WebViewClient set, link navigation stays in this WebView and does not go to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new HybridWebChromeClient(this));
        bridge = new HybridBridge(webView, this);
        // An added interface takes effect from the next page load, so it is added here, before
        // open can load anything.
        webView.addJavascriptInterface(bridge, HybridBridge.NAME);
    }

    public void setPageUri(String uri) {
        this.uri = uri;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * Loads the page: a URI with a scheme as it is, anything else as a path under assets www/.
     */
    public void open() {
        // A missing uri loads nothing and leaves the WebView blank.
        if (uri == null || uri.isEmpty()) {
            Log.e(TAG, "open() without a page uri");
            return;
        }
        webView.loadUrl(uri.contains("://") ? uri : ASSET_ROOT + uri);
    }

    public void reload() {
        webView.reload();
    }

    /**
     * Shows the page in an activity: the handlers act on that activity, the listener hears the
     * page's calls, and the page reloads on {@link #ACTION_RELOAD}.
     */
    public void attach(Activity activity, Listener listener) {
        // Each attach replaces the listener and the bridge's activity; handlers that already exist
        // keep their old activity.
        this.listener = listener;
        bridge.setActivity(activity);
        if (receiver == null) {
            receiver = new PageReceiver(this);
            // LocalBroadcastManager.getInstance gives one manager per app, so registering here and
            // unregistering in release through the WebView's context reach the same manager.
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(ACTION_RELOAD));
        }
        // A View that still has a parent cannot be added to another one, so the WebView is
        // detached from the previous activity's layout here.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
    }

    /**
     * Goes back in the page's history, or tells the listener when there is none.
     */
    public void back() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (listener != null) {
            // Logged before the listener is called; with no listener attached, a back press at the
            // start of the history does nothing.
            ListenerLog.logPageBack(listener);
            listener.onPageBack();
        }
    }

    public void release() {
        if (receiver != null) {
            // Unregistered first, so a reload broadcast cannot reach a destroyed WebView.
            LocalBroadcastManager.getInstance(webView.getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
        // Lets handlers unregister their receivers and release their resources while the WebView
        // is still alive.
        bridge.release();
        listener = null;
        webView.removeJavascriptInterface(HybridBridge.NAME);
        // Last step; any later call on this Page touches a destroyed WebView.
        webView.destroy();
    }

    HybridBridge getBridge() {
        return bridge;
    }

    TopBarManager getTopBarManager() {
        // Uses getHandler, so it makes the top bar handler if the page has not used it yet;
        // returns null while no activity is attached.
        return (TopBarManager) bridge.getHandler("topbar");
    }

    int getRequestCode() {
        return requestCode;
    }

    Uri getOutputUri() {
        return outputUri;
    }

    /**
     * Runs a script that dispatches a DOM event named name on window; fields is JavaScript that
     * sets the event's fields on e, e.g. "e.requestCode=1;".
     */
    void dispatchEvent(String name, String fields) {
        // name is placed inside single quotes and fields is inserted as code unchanged. For
        // example, dispatchEvent("resume", "e.requestCode=1;") runs
        // initEvent('resume',true,true);e.requestCode=1;window.dispatchEvent(e);. The null
        // callback discards the result.
        webView.evaluateJavascript("javascript:(function(){"
                + "var e=document.createEvent('HTMLEvents');"
                + "e.initEvent('" + name + "',true,true);"
                + fields
                + "window.dispatchEvent(e);"
                + "})()", null);
    }

    @Override
    public String getParams() {
        return params;
    }

    @Override
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    @Override
    public void startRefresh() {
        // Refresh and load-more calls skip ListenerLog and go straight to the listener.
        if (listener != null) listener.onPageStartRefresh();
    }

    @Override
    public void stopRefresh() {
        if (listener != null) listener.onPageStopRefresh();
    }

    @Override
    public void startLoadMore() {
        if (listener != null) listener.onPageStartLoadMore();
    }

    @Override
    public void stopLoadMore() {
        if (listener != null) listener.onPageStopLoadMore();
    }

    @Override
    public void onPageSetFullScreen(boolean fullScreen) {
        // Same order in each method below: drop the call when detached, log it, then forward it.
        if (listener == null) return;
        ListenerLog.logPageSetFullScreen(listener, fullScreen);
        listener.onPageSetFullScreen(fullScreen);
    }

    @Override
    public void onPageEvent(String name, String data) {
        if (listener == null) return;
        ListenerLog.logPageEvent(listener, name, data);
        listener.onPageEvent(name, data);
    }

    @Override
    public void onTopBarShow(boolean animated) {
        if (listener == null) return;
        ListenerLog.logTopBarShow(listener, animated);
        listener.onTopBarShow(animated);
    }

    @Override
    public void onTopBarHide(boolean animated) {
        if (listener == null) return;
        ListenerLog.logTopBarHide(listener, animated);
        listener.onTopBarHide(animated);
    }

    @Override
    public void onTopBarSetTitle(String title, String subTitle) {
        if (listener == null) return;
        ListenerLog.logTopBarSetTitle(listener, title, subTitle);
        listener.onTopBarSetTitle(title, subTitle);
    }

    @Override
    public void onTopBarSetTitleTabs(JSONArray tabs, int index) {
        if (listener == null) return;
        // A null array becomes an empty one, so neither the log nor the listener ever gets null;
        // the index is passed on unchanged.
        JSONArray titleTabs = tabs == null ? new JSONArray() : tabs;
        ListenerLog.logTopBarSetTitleTabs(listener, titleTabs, index);
        listener.onTopBarSetTitleTabs(titleTabs, index);
    }

    @Override
    public void onTopBarSetTitleOptions(JSONArray options, int index) {
        if (listener == null) return;
        // Same null handling as for title tabs.
        JSONArray optionTitles = options == null ? new JSONArray() : options;
        ListenerLog.logTopBarSetTitleOptions(listener, optionTitles, index);
        listener.onTopBarSetTitleOptions(optionTitles, index);
    }

    @Override
    public void onTopBarSetBackgroundColor(String color) {
        if (listener == null) return;
        ListenerLog.logTopBarSetBackgroundColor(listener, color);
        listener.onTopBarSetBackgroundColor(color);
    }

    @Override
    public void onTopBarSetForegroundStyle(String style) {
        if (listener == null) return;
        ListenerLog.logTopBarSetForegroundStyle(listener, style);
        listener.onTopBarSetForegroundStyle(style);
    }

    @Override
    public void onTopBarSetMenuItems() {
        if (listener == null) return;
        // The call carries no menu items, only the signal, and is forwarded as
        // onTopBarMenuInvalidate.
        ListenerLog.logTopBarMenuInvalidate(listener);
        listener.onTopBarMenuInvalidate();
    }
}
