/*
 * Each test starts HybridActivity with a uri and a params extra, calls the page's bridge by
 * handler name and action, and checks the string a synchronous call returns, the intents and
 * window state the activity produces, or the last script run on the page's WebView. Asynchronous
 * calls go through call, which idles the main looper so posted work and event scripts finish
 * before the assertions. Events reach the page as scripts that name an event such as
 * 'native-page-result' and set fields on e, and the tests match those as substrings.
 */
package org.syvarel.hybridx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowEnvironment;
import org.syvarel.hybridx.plugin.Plugin;
import org.syvarel.hybridx.plugin.PluginCallContext;
import org.syvarel.hybridx.utils.HashUtil;
import org.syvarel.hybridx.text.IconDrawable;
import org.syvarel.hybridx.views.DropDownSpinner;
import org.syvarel.hybridx.views.TabsView;

/** Drives HybridBridge as a page does and reads what reaches the page through its WebView. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * setup() runs create, start and resume, so the page is loaded before a test calls the bridge.
     */
    static ActivityController<HybridActivity> controller(String uri, String params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HybridActivity.class)
                .putExtra("uri", uri).putExtra("params", params);
        return Robolectric.buildActivity(HybridActivity.class, intent).setup();
    }

    static HybridActivity show(String uri) {
        return controller(uri, null).get();
    }

    /**
     * handle is the asynchronous entry; idling the main looper runs what it posted, so js then
     * shows the outcome.
     */
    static void call(HybridActivity a, String handler, String action, String params) {
        a.page.getBridge().handle(handler, action, params);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * handleSync gives its result straight back as a string, for example "true" or "" for the
     * storage calls.
     */
    static String sync(HybridActivity a, String handler, String action, String params) {
        return a.page.getBridge().handleSync(handler, action, params);
    }

    static String js(HybridActivity a) {
        return shadowOf(a.page.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void pageOpensClosesAndGetsResults() {
        HybridActivity a = controller("a.html", "{\"k\":1}").get();
        ShadowActivity sa = shadowOf(a);
        // A relative uri is loaded from the app's www asset folder.
        assertEquals("file:///android_asset/www/a.html", shadowOf(a.page.webView).getLastLoadedUrl());
        assertEquals("{\"k\":1}", sync(a, "page", "getParams", null));
        assertEquals("" + Configuration.ORIENTATION_PORTRAIT, sync(a, "page", "getOrientation", null));

        // Params here are object literals with unquoted keys and single quotes, and the bridge
        // accepts them as well as strict JSON.
        call(a, "page", "open", "{uri:'b.html',params:'p',options:'o'}");
        Intent open = sa.getNextStartedActivity();
        assertEquals(HybridActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("b.html", open.getStringExtra("uri"));
        assertEquals("p", open.getStringExtra("params"));

        call(a, "page", "openForResult", "{uri:'c.html',requestCode:7}");
        ShadowActivity.IntentForResult forResult = sa.getNextStartedActivityForResult();
        assertEquals(7, forResult.requestCode);
        // A result for request code 7 makes the page get native-page-result with completed true
        // and the result extra as a JSON string.
        sa.receiveResult(forResult.intent, Activity.RESULT_OK, new Intent().putExtra("result", "done"));
        assertTrue(js(a), js(a).contains("'native-page-result'") && js(a).contains("e.requestCode=7;e.completed=true;e.result=\"done\";"));

        call(a, "page", "launch", "{className:'org.syvarel.hybridx.RemoteActivity',params:'x'}");
        Intent launch = sa.getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("x", launch.getStringExtra("params"));
        call(a, "page", "launchForResult", "{className:'org.syvarel.hybridx.RemoteActivity',requestCode:9}");
        forResult = sa.getNextStartedActivityForResult();
        assertEquals(9, forResult.requestCode);
        // A cancelled result without data gives completed false and result null.
        sa.receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        assertTrue(js(a), js(a).contains("e.requestCode=9;e.completed=false;e.result=null;"));
        // A fragment's result (its index in the upper 16 bits) is not the page's
        a.onActivityResult((1 << 16) + 2002, Activity.RESULT_OK, null);
        assertTrue(js(a), js(a).contains("e.requestCode=9;"));

        // An http url opens in RemoteActivity rather than in another HybridActivity.
        call(a, "page", "openUrl", "{url:'http://127.0.0.1:1/r.html'}");
        Intent url = sa.getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), url.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/r.html", url.getStringExtra("uri"));
        call(a, "page", "view", "{uri:'content://docs/1.pdf',mime:'application/pdf'}");
        Intent view = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // closeWithResult finishes with RESULT_OK and puts result into the result intent; plain
        // close only finishes.
        HybridActivity c = show("c.html");
        call(c, "page", "closeWithResult", "{completed:true,result:'r'}");
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertEquals("r", shadowOf(c).getResultIntent().getStringExtra("result"));
        HybridActivity d = show("d.html");
        call(d, "page", "close", null);
        assertTrue(d.isFinishing());
    }

    @Test
    public void pageCapturesAndPicksMedia() {
        // Mounted external storage and the camera and storage permissions let capture build an
        // output uri and start the camera intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HybridActivity a = show("a.html");
        ShadowActivity sa = shadowOf(a);
        call(a, "page", "capture", "{mime:'image/jpeg',requestCode:5}");
        ShadowActivity.IntentForResult capture = sa.getNextStartedActivityForResult();
        // The bridge starts the camera under its own request code, 2001 for an image and 2003 for
        // a video, and maps the result back to the page's requestCode 5.
        assertEquals(2001, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        sa.receiveResult(capture.intent, Activity.RESULT_OK, null);
        // On success the event carries the EXTRA_OUTPUT uri that was handed to the camera, quoted
        // as JSON.
        assertTrue(js(a), js(a).contains("'native-page-capture'") && js(a).contains("e.requestCode=5;e.completed=true;e.uri=" + org.json.JSONObject.quote(output.toString()) + ";"));
        call(a, "page", "capture", "{mime:'video/mp4',requestCode:4}");
        assertEquals(2003, sa.getNextStartedActivityForResult().requestCode);

        call(a, "page", "pick", "{mime:'image/*',multi:true,requestCode:6}");
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        assertEquals(2007, pick.requestCode);
        Intent picked = new Intent();
        // Multiple picks arrive as ClipData; every item's uri goes into e.uris as a JSON array
        // with escaped slashes.
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://m/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://m/2")));
        picked.setClipData(clip);
        sa.receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertTrue(js(a), js(a).contains("'native-page-pick'") && js(a).contains("e.requestCode=6;e.completed=true;e.uris=[\"content:\\/\\/m\\/1\",\"content:\\/\\/m\\/2\"];"));
        // A single video pick uses request code 2008, where the image multi-pick used 2007.
        call(a, "page", "pick", "{mime:'video/*',requestCode:3}");
        assertEquals(2008, sa.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void pageFullScreenRefreshLoadMoreAndBack() {
        HybridActivity a = show("a.html");
        // fullScreen true adds FLAG_FULLSCREEN to the window and false clears it.
        call(a, "page", "setFullScreen", "{fullScreen:true}");
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        call(a, "page", "setFullScreen", "{fullScreen:false}");
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The start actions show the refresh and load-more indicators; the stop actions hide them
        // with GONE.
        call(a, "page", "startRefresh", null);
        call(a, "page", "startLoadMore", null);
        assertEquals(View.VISIBLE, a.refreshView.getVisibility());
        assertEquals(View.VISIBLE, a.loadMoreView.getVisibility());
        call(a, "page", "stopRefresh", null);
        call(a, "page", "stopLoadMore", null);
        assertEquals(View.GONE, a.refreshView.getVisibility());
        assertEquals(View.GONE, a.loadMoreView.getVisibility());

        // Back goes back in the WebView history while it can, and finishes the activity only when
        // there is no history left.
        shadowOf(a.page.webView).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(a.page.webView).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(a.page.webView).setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void topBarActionsAndEvents() throws Exception {
        HybridActivity a = show("a.html");
        ActionBar bar = a.getSupportActionBar();
        // setTitle replaces the title and also clears the subtitle left by setTitles.
        call(a, "topbar", "setTitles", "{title:'T',subTitle:'S'}");
        assertEquals("T", bar.getTitle());
        assertEquals("S", bar.getSubtitle());
        call(a, "topbar", "setTitle", "{title:'X'}");
        assertEquals("X", bar.getTitle());
        assertNull(bar.getSubtitle());
        call(a, "topbar", "hide", "{animated:false}");
        assertFalse(bar.isShowing());
        call(a, "topbar", "show", "{}");
        assertTrue(bar.isShowing());
        // The dark foreground style sets the light-status-bar flag, so the status bar icons are
        // drawn dark.
        call(a, "topbar", "setForegroundStyle", "{style:'dark'}");
        assertTrue((a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        call(a, "topbar", "setBackgroundColor", "{color:'#FF0000'}");
        // An unparseable color must not throw; no assertion follows, so only the absence of a
        // crash is checked.
        call(a, "topbar", "setBackgroundColor", "{color:'nonsense'}");

        // Title tabs become a TabsView custom view with tab 1 checked; selecting tab 0 sends
        // native-topbar-titletabchange with index 0.
        call(a, "topbar", "setTitleTabs", "{tabs:['A','B'],index:1}");
        TabsView tabs = (TabsView) bar.getCustomView();
        assertEquals(2, tabs.getChildCount());
        assertTrue(((TabsView.TabButton) tabs.getChildAt(1)).isChecked());
        tabs.selectTab(0);
        assertTrue(js(a), js(a).contains("'native-topbar-titletabchange'") && js(a).contains("e.index=0;"));

        call(a, "topbar", "setTitleOptions", "{options:['X','Y'],index:1}");
        DropDownSpinner options = (DropDownSpinner) bar.getCustomView();
        // Setting the options with index 1 already fires native-topbar-titleoptionchange for that
        // index, without any user selection.
        assertEquals(2, options.getCount());
        assertTrue(js(a), js(a).contains("'native-topbar-titleoptionchange'") && js(a).contains("e.index=1;"));

        // items is itself a JSON string inside the params; icon "41" yields an IconDrawable, while
        // "zz" is no code point and leaves that item with its title only.
        call(a, "topbar", "setMenuItems", "{items:'[{\"id\":3,\"content\":\"Go\",\"icon\":\"41\"},{\"id\":4,\"content\":\"More\",\"mode\":2},{\"id\":5,\"content\":\"Odd\",\"icon\":\"zz\"}]'}");
        Menu menu = new RoboMenu(a);
        // The menu items set earlier are applied when the activity builds its options menu.
        a.onCreateOptionsMenu(menu);
        assertEquals(3, menu.size());
        assertTrue("icon font from load-fonts", menu.findItem(3).getIcon() instanceof IconDrawable);
        assertNull("an icon that is no code point leaves the title", menu.findItem(5).getIcon());
        // Selecting an item sends its id to the page in native-topbar-menuitemclick.
        a.onOptionsItemSelected(menu.findItem(4));
        assertTrue(js(a), js(a).contains("'native-topbar-menuitemclick'") && js(a).contains("e.id=4;"));
    }

    @Test
    public void storageFilesAndItems() {
        HybridActivity a = show("a.html");
        // save overwrites and append adds, so f.txt then holds abcd; reading after remove gives an
        // empty string, and a blank file name makes save return false.
        assertEquals("true", sync(a, "storage", "save", "{fileName:'f.txt',content:'ab'}"));
        assertEquals("true", sync(a, "storage", "append", "{fileName:'f.txt',content:'cd'}"));
        assertEquals("abcd", sync(a, "storage", "read", "{fileName:'f.txt'}"));
        // The escaped \n in the params literal becomes a real newline in the file.
        assertEquals("true", sync(a, "storage", "save", "{fileName:'f.txt',content:'a\\nb\\n'}"));
        assertEquals("a\nb\n", sync(a, "storage", "read", "{fileName:'f.txt'}"));
        assertTrue(sync(a, "storage", "files", null).contains("\"f.txt\""));
        assertEquals("true", sync(a, "storage", "remove", "{fileName:'f.txt'}"));
        assertEquals("", sync(a, "storage", "read", "{fileName:'f.txt'}"));
        assertEquals("false", sync(a, "storage", "save", "{fileName:' '}"));
        // Items live in the hybridx_user_prefs shared preferences, so native code can read them
        // under the same key.
        assertEquals("true", sync(a, "storage", "setItem", "{key:'isKeepScreenOn',value:'1'}"));
        assertEquals("1", sync(a, "storage", "getItem", "{key:'isKeepScreenOn'}"));
        assertEquals("1", a.getSharedPreferences("hybridx_user_prefs", 0).getString("isKeepScreenOn", null));
        assertEquals("true", sync(a, "storage", "removeItem", "{key:'isKeepScreenOn'}"));
        assertEquals("", sync(a, "storage", "getItem", "{key:'isKeepScreenOn'}"));
    }

    @Test
    public void deviceAndNetwork() {
        HybridActivity a = show("a.html");
        // Text copied through the asynchronous copy call comes back from the synchronous paste.
        call(a, "device", "copy", "{text:'hello'}");
        assertEquals("hello", sync(a, "device", "paste", null));
        String id = sync(a, "device", "getDeviceId", null);
        // The device id is 32 uppercase hex characters, and another page gets the same id, so it
        // does not depend on the activity.
        assertTrue(id, id.matches("[0-9A-F]{32}"));
        assertEquals(id, sync(show("b.html"), "device", "getDeviceId", null));

        // Status is 1 while a network is active and 0 once it is removed; after listen, the
        // connectivity broadcast makes the page get native-network-statuschange.
        assertEquals("1", sync(a, "network", "getStatus", null));
        call(a, "network", "listen", null);
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(js(a), js(a).contains("'native-network-statuschange'") && js(a).contains("e.status=0;"));
        assertEquals("0", sync(a, "network", "getStatus", null));
    }

    @Test
    public void broadcastAndPageEventsBetweenPages() {
        HybridActivity listener = show("a.html");
        HybridActivity sender = show("b.html");
        // A broadcast sent from one page reaches every page listening for its action; JSON data
        // arrives as an object, plain text as a string.
        call(listener, "broadcast", "listen", "{actions:['order.done','page.evt']}");
        call(sender, "broadcast", "send", "{action:'order.done',data:'{\"id\":1}'}");
        assertTrue(js(listener), js(listener).contains("'native-receive-broadcast'") && js(listener).contains("e.action=\"order.done\";e.data={\"id\":1};"));
        // fireEvent uses the same delivery, with the event name as the action.
        call(sender, "page", "fireEvent", "{name:'page.evt',data:'plain'}");
        assertTrue(js(listener), js(listener).contains("e.action=\"page.evt\";e.data=\"plain\";"));
        // The sender gets no script, since it does not listen.
        assertNull(js(sender));
    }

    @Test
    public void securitySupportAndAuth() {
        HybridActivity a = show("a.html");
        // support returns 2 when biometrics can authenticate and 6 when they cannot.
        ShadowBiometricManager bm = org.robolectric.shadow.api.Shadow.extract(a.getSystemService(android.hardware.biometrics.BiometricManager.class));
        bm.setCanAuthenticate(true);
        assertEquals("2", sync(a, "security", "support", null));
        // auth calls the named page function with 'true' on success; a cancelled result for code
        // 2009 calls it with 'false'.
        call(a, "security", "auth", "{callback:'onAuth'}");
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(js(a), js(a).contains("onAuth('true')"));
        a.onActivityResult(2009, Activity.RESULT_CANCELED, null);
        assertTrue(js(a), js(a).contains("onAuth('false')"));
        bm.setCanAuthenticate(false);
        assertEquals("6", sync(a, "security", "support", null));
        // With biometrics unavailable, auth answers 'false' at once, and a dotted name such as
        // page.onAuth is accepted.
        call(a, "security", "auth", "{callback:'page.onAuth'}");
        assertTrue(js(a), js(a).contains("page.onAuth('false')"));
        // A callback that is no function name is not written into a script
        call(a, "security", "auth", "{callback:'on-auth'}");
        assertTrue(js(a), js(a).contains("page.onAuth('false')"));
    }

    /**
     * Does nothing on execute and counts destroy calls, so the test can see that one instance is
     * destroyed only once.
     */
    public static class EchoPlugin implements Plugin {
        static int destroyed;

        @Override
        public void execute(PluginCallContext callContext, String action, String params) {
        }

        @Override
        public void destroy() {
            destroyed++;
        }
    }

    /**
     * Counts constructions to show that the bridge never creates an instance of a class that is
     * not a Plugin.
     */
    public static class NotAPlugin {
        static int created;

        public NotAPlugin() {
            created++;
        }
    }

    @Test
    public void pluginExecuteNotFoundAndDestroy() {
        HybridActivity a = show("a.html");
        String echo = EchoPlugin.class.getName();
        call(a, "plugin", "execute", "{className:'com.talsaza.femas.common.plugin.AuthenPlugin',action:'1001',params:'abc',callback:'cb'}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(js(a), js(a).contains("cb(true,\"" + HashUtil.hash("abcSALT_PLACEHOLDER") + "\")"));
        // A class that cannot be loaded answers false with a not-found message through the
        // callback.
        call(a, "plugin", "execute", "{className:'x.Missing',action:'1',callback:'cb'}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(js(a), js(a).contains("cb(false,\"Plugin: x.Missing not found\")"));
        // With callback c-b, which is no function name, no script is written, so the last script
        // is still the not-found one, and the class is never constructed.
        call(a, "plugin", "execute", "{className:'" + NotAPlugin.class.getName() + "',action:'1',callback:'c-b'}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, NotAPlugin.created);
        assertTrue(js(a), js(a).contains("cb(false,\"Plugin: x.Missing not found\")"));
        EchoPlugin.destroyed = 0;
        call(a, "plugin", "execute", "{className:'" + echo + "',action:'1',callback:'cb'}");
        shadowOf(Looper.getMainLooper()).idle();
        // The second destroy finds no instance left, so destroyed stays at 1.
        call(a, "plugin", "destroy", "{className:'" + echo + "'}");
        call(a, "plugin", "destroy", "{className:'" + echo + "'}");
        assertEquals(1, EchoPlugin.destroyed);
    }

    /**
     * Mimics window.open: the chrome client is asked for a new window, and the WebView it hands
     * back must take over the first URL and then destroy itself.
     */
    static WebView openWindow(WebView opener, String url) {
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        message.obj = transport;
        shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, message);
        WebView window = transport.getWebView();
        // true means the window takes over the load; the callers then check that the url loaded in
        // the opener.
        assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, url));
        assertTrue(shadowOf(window).wasDestroyCalled());
        return window;
    }

    @Test
    public void windowOpenAndReload() {
        HybridActivity a = show("a.html");
        openWindow(a.page.webView, "file:///android_asset/www/w.html");
        assertEquals("file:///android_asset/www/w.html", shadowOf(a.page.webView).getLastLoadedUrl());
        // RemoteActivity loads its uri extra as given, and a window opened from it loads in its
        // own WebView.
        RemoteActivity r = Robolectric.buildActivity(RemoteActivity.class,
                new Intent().putExtra("uri", "http://127.0.0.1:1/a")).setup().get();
        assertEquals("http://127.0.0.1:1/a", shadowOf(r.webView).getLastLoadedUrl());
        openWindow(r.webView, "http://127.0.0.1:1/b");
        assertEquals("http://127.0.0.1:1/b", shadowOf(r.webView).getLastLoadedUrl());

        // A destroyed page must stop listening: ACTION_RELOAD reloads the live page once but not
        // the WebView of the destroyed one.
        ActivityController<HybridActivity> gone = controller("g.html", null);
        WebView goneView = gone.get().page.webView;
        gone.pause().stop().destroy();
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(Page.ACTION_RELOAD));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(a.page.webView).getReloadInvocations());
        assertEquals(0, shadowOf(goneView).getReloadInvocations());
    }
}
