/*
 * Application class that sets up the HybridX framework when the process starts. When the app's
 * whole UI leaves the screen, it shows a short toast with the app name followed by a fixed Chinese
 * notice.
 */
package com.talsaza.femas.common.activity;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.widget.Toast;

import com.talsaza.femas.common.util.FmStringUtil;
import com.talsaza.femas.common.util.FmSystemInfoUtil;

import org.syvarel.hybridx.HybridX;

public class FmApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        HybridX.getInstance().setupApplication(this);
    }

    @Override // android.app.Application
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN: the app's UI is no longer visible.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            String appName = FmSystemInfoUtil.getAppName(this);
            // No toast appears when the app name cannot be found or is empty.
            if (FmStringUtil.isNotEmpty(appName)) {
                Toast.makeText(this, appName + "切换至后台运行", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
