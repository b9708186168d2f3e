/*
 * Boots the app as the launcher would and checks its first screen. The Application must be an
 * FmApplication, and the package's launch intent must name HybridActivity. That activity, taken
 * through Robolectric's full lifecycle, must load the bundled index.html into its page's WebView.
 * The asset is read back so that its title and body text can be printed with the action bar state.
 * A second activity built from the same intent must hold its own page object but load the same
 * URL.
 */
package org.syvarel.hybridx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.ActionBar;

import com.talsaza.femas.common.activity.FmApplication;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its manifest (Application, then the launcher activity) and prints the first screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {
    @Test
    public void appStartShowsMainPage() throws Exception {
        // Robolectric creates this Application from the manifest, so the instanceof check proves
        // that the manifest names FmApplication or a subclass of it.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FmApplication);
        // getLaunchIntentForPackage returns null when no launcher activity exists, and the next
        // line would then fail with a NullPointerException rather than an assertion error.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HybridActivity.class.getName(), launch.getComponent().getClassName());
        // The class is loaded from the resolved name, so the test starts whatever the manifest
        // points at. asSubclass throws ClassCastException if that class is not a HybridActivity,
        // and setup() runs create, start, postCreate, resume and visible.
        HybridActivity activity = (HybridActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(HybridActivity.class), launch).setup().get();

        // Robolectric's WebView shadow records the last loadUrl call instead of rendering, so this
        // URL is the only evidence of what the page shows.
        String url = shadowOf(activity.page.webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/www/index.html", url);
        String html;
        try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token. An empty file would throw NoSuchElementException.
            html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        ActionBar bar = activity.getSupportActionBar();
        System.out.println("First screen: " + activity.getClass().getSimpleName() + " showing " + url);
        // (?s) lets the dot cross line breaks. If there is no title element, the pattern does not
        // match and the whole HTML is printed.
        System.out.println("  page title: " + html.replaceAll("(?s).*<title>(.*?)</title>.*", "$1"));
        // Tags become spaces, then whitespace runs collapse. For example, "<p>Hi</p>\n<b>x</b>"
        // becomes " Hi \n x ", which collapses and trims to "Hi x".
        System.out.println("  page text:  " + html.replaceAll("(?s).*<body>(.*?)</body>.*", "$1").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        System.out.println("  top bar:    " + (bar.isShowing() ? "shown" : "hidden") + ", title \"" + bar.getTitle() + "\""
                + (bar.getSubtitle() == null ? "" : ", subtitle \"" + bar.getSubtitle() + "\""));
        // The printed lines are only informational; these assertions are what fail the test.
        assertTrue(bar.isShowing());
        assertEquals("Femas", String.valueOf(bar.getTitle()));

        HybridActivity again = Robolectric.buildActivity(HybridActivity.class, launch).setup().get();
        // assertNotSame compares references, so the two activities must not share one page
        // instance.
        assertNotSame(activity.page, again.page);
        assertEquals(url, shadowOf(again.page.webView).getLastLoadedUrl());
    }
}
