/*
 * A process-wide singleton that connects the library to the app. setupApplication registers the
 * lifecycle tracker, keeps the application context and reads manifest metadata to load icon fonts
 * and open the main page. init and initWithAutoUpdate check the credentials, build the API URL and
 * start the update manager with the stored context. That context is still null until
 * setupApplication has run, so setupApplication has to come first. Update listeners get plain maps
 * built from the update manager's UpdateInfo objects.
 */
package org.syvarel.hybridx;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.syvarel.hybridx.text.IconFontManager;
import org.syvarel.hybridx.update.UpdateData.UpdateInfo;
import org.syvarel.hybridx.update.UpdateManager;

public class HybridX {

    private Context context;
    private Page mainPage = null;

    /**
     * Turns each UpdateInfo into a map with the keys name, mode, mainCode, subCode and desc. A
     * null info gives a null map, and a null callback means nothing is called.
     */
    private static void invokeUpdateCallback(final UpdateCallback callback, boolean mainUpdate, final UpdateInfo mainUpdateInfo,
                                             final UpdateInfo patchUpdateInfo) {
        if (callback != null) {
            Map<String, Object> mainUpdateInfoMap = null;
            Map<String, Object> patchUpdateInfoMap = null;
            if (mainUpdateInfo != null) {
                mainUpdateInfoMap = new HashMap<String, Object>();
                mainUpdateInfoMap.put("name", mainUpdateInfo.getName());
                mainUpdateInfoMap.put("mode", mainUpdateInfo.getMode());
                mainUpdateInfoMap.put("mainCode", mainUpdateInfo.getMainCode());
                mainUpdateInfoMap.put("subCode", mainUpdateInfo.getSubCode());
                mainUpdateInfoMap.put("desc", mainUpdateInfo.getDesc());
            }
            if (patchUpdateInfo != null) {
                patchUpdateInfoMap = new HashMap<String, Object>();
                patchUpdateInfoMap.put("name", patchUpdateInfo.getName());
                patchUpdateInfoMap.put("mode", patchUpdateInfo.getMode());
                patchUpdateInfoMap.put("mainCode", patchUpdateInfo.getMainCode());
                patchUpdateInfoMap.put("subCode", patchUpdateInfo.getSubCode());
                patchUpdateInfoMap.put("desc", patchUpdateInfo.getDesc());
            }
            callback.onUpdate(mainUpdate, mainUpdateInfoMap, patchUpdateInfoMap);
        }
    }

    public static final class BridgeKeys {
        public static final String URI = "uri";
        public static final String PARAMS = "params";
        public static final String OPTIONS = "options";

        private BridgeKeys() {

        }
    }

    public static HybridX getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static final class VersionKeys {
        public static final String VERSION_NAME = "versionName";

        private VersionKeys() {

        }
    }

    public interface UpdateCallback {
        void onUpdate(boolean forceUpdate, Map<String, Object> mainUpdateInfo, Map<String, Object> patchUpdateInfo);
    }

    /**
     * Each call wraps the callback in a new lambda, so the update manager gets a separate listener
     * every time, even for the same callback.
     */
    public synchronized void addUpdateListener(UpdateCallback updateCallback) {
        UpdateManager.getInstance().addListener((forceUpdate, mainUpdateInfo, patchUpdateInfo) -> invokeUpdateCallback(updateCallback, forceUpdate, mainUpdateInfo, patchUpdateInfo));
    }

    private static class InstanceHolder {
        /**
         * The singleton holds a Context, which setupApplication sets to the application context.
         */
        @SuppressLint("StaticFieldLeak")
        private final static HybridX INSTANCE = new HybridX();
    }

    private HybridX() {
    }

    /**
     * Same as initWithAutoUpdate with autoUpdate switched on.
     */
    public synchronized void init(String baseUrl, String appKey, String appSecret) {
        initWithAutoUpdate(baseUrl, appKey, appSecret, true);
    }

    public synchronized void setupApplication(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("Application cannot be null.");
        }

        // Only activities created after this registration reach the activity stack and the update
        // resume hook.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        context = application.getApplicationContext();

        // If the package lookup fails, applicationInfo stays null and both loadFonts and
        // openMainPage return without doing anything.
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("HybridX", "", e);
        }

        loadFonts(applicationInfo);
        openMainPage(applicationInfo);
    }

    public synchronized void initWithAutoUpdate(String baseUrl, String appKey, String appSecret, boolean autoUpdate) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new IllegalArgumentException("baseUrl cannot be null or empty.");
        }

        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("appKey cannot be null or empty.");
        }

        if (appSecret == null || appSecret.isEmpty()) {
            throw new IllegalArgumentException("appSecret cannot be null or empty.");
        }

        String apiUrl;
        // A trailing slash is checked so the path gets exactly one separator: "base/" and "base"
        // both become "base/api".
        if (baseUrl.endsWith("/")) {
            apiUrl = baseUrl + "api";
        } else {
            apiUrl = baseUrl + "/api";
        }

        // Passes whatever context setupApplication stored, which is null if it has not run yet.
        UpdateManager.getInstance().init(context, apiUrl, appKey, appSecret, autoUpdate);
    }

    void clearMainPage() {
        mainPage = null;
    }

    private void openMainPage(ApplicationInfo applicationInfo) {
        // The "main-page" metadata value is the page URI. If it is missing or empty, no main page
        // is created and mainPage stays null.
        if (applicationInfo == null || applicationInfo.metaData == null) return;
        final String mainPageUri = applicationInfo.metaData.getString("main-page", null);
        if (mainPageUri != null && !mainPageUri.isEmpty()) {
            mainPage = new Page(context);
            mainPage.setPageUri(mainPageUri);
            mainPage.open();
        }
    }

    Page getMainPage() {
        return mainPage;
    }

    private void loadFonts(ApplicationInfo applicationInfo) {
        if (applicationInfo == null || applicationInfo.metaData == null) return;
        final String loadFonts = applicationInfo.metaData.getString("load-fonts", null);
        if (loadFonts != null && !loadFonts.isEmpty()) {
            // "load-fonts" holds metadata key names separated by pipes. The pipe is escaped
            // because split takes a regex. For "icons|symbols", the key icons with value
            // "fonts/a.ttf" loads the asset "www/fonts/a.ttf" and registers it under "icons".
            final String[] keys = loadFonts.split("\\|");
            for (String key : keys) {
                if (key != null && !key.isEmpty()) {
                    final String filePath = applicationInfo.metaData.getString(key);
                    if (filePath != null && !filePath.isEmpty()) {
                        Typeface typeface = null;
                        // A font that fails to load is logged and skipped, and the remaining keys
                        // are still processed.
                        try {
                            typeface = Typeface.createFromAsset(context.getAssets(), "www/" + filePath);
                        } catch (Exception e) {
                            Log.e("HybridX", Log.getStackTraceString(e));
                        }
                        if (typeface != null) {
                            IconFontManager.getInstance().registerTypeface(key, typeface);
                        }
                    }
                }
            }
        }
    }
}
