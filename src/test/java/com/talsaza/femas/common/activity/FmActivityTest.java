/*
 * Checks that FmBaseActivity turns on FLAG_KEEP_SCREEN_ON when the "isKeepScreenOn" string in the
 * app's shared preferences says true, and that FmApplication toasts only when trimmed at
 * TRIM_MEMORY_UI_HIDDEN.
 */
package com.talsaza.femas.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.view.WindowManager;

import com.talsaza.femas.common.manager.FmStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FmActivityTest {
    private static boolean keepsScreenOn(String stored) {
        FmStorageManager.getFmSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("isKeepScreenOn", stored).commit();
        FmBaseActivity activity = Robolectric.buildActivity(FmBaseActivity.class).setup().get();
        // Reads the flag from the window attributes after setup.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void baseActivityKeepsScreenOnWhenThePageAsks() {
        // The uppercase "TRUE" also turns the flag on, so the stored value is compared without
        // regard to case.
        assertTrue(keepsScreenOn("TRUE"));
        assertEquals(false, keepsScreenOn("false"));
    }

    @Test
    public void applicationToastsWhenItsUiIsHidden() {
        FmApplication application = (FmApplication) RuntimeEnvironment.getApplication();
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        // A background trim level on its own shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals("Femas切换至后台运行", ShadowToast.getTextOfLatestToast());
    }
}
