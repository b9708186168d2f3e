/*
 * Launches the hybrid web pages: RemoteActivity for a path and HybridActivity for a URI. Each
 * launch passes uri, params and options as string extras and reports success as a boolean instead
 * of throwing. The class also forwards an activity result to each fragment in a support
 * FragmentManager, and switches an activity's status bar between a dark-icon style and a plain
 * fullscreen style. The public methods are thin wrappers; the private start methods build the
 * intent and decide when a launch counts as successful.
 */
package com.talsaza.femas.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talsaza.femas.common.util.DebugLog;

import org.syvarel.hybridx.HybridActivity;
import org.syvarel.hybridx.RemoteActivity;

public class FmPageManager {
    private static final String TAG = "FmPageManager";


    /**
     * Forwards the result to the fragments first, then logs the request and result codes. The
     * activity must not be null, because its fragment manager is read directly.
     */
    public static void onFragmentActivityResult(final androidx.fragment.app.FragmentActivity activity, final int requestCode, final int resultCode, final @Nullable Intent data) {
        dispatchActivityResult(activity, requestCode, resultCode, data);
        DebugLog.debug(TAG, "onFragmentActivityResult: " + requestCode + " / " + resultCode);
    }

    public static void onFragmentTopBarSetForegroundStyle(Context context, String style) {
        applyStatusBarStyle(context, style);
    }

    private static void applyStatusBarStyle(Context context, String style) {
        int visibility;
        // "dark" matches case-insensitively and asks for dark status-bar icons, which exist only
        // from API 23 (M). Below that, and for any other style including null, the layout is only
        // fullscreen; the non-dark branch also adds LAYOUT_STABLE.
        if ("dark".equalsIgnoreCase(style)) {
            visibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // Only an Activity has a window to style; any other context leaves the status bar
        // untouched.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            // setSystemUiVisibility replaces the whole flag set, so a later non-dark call drops
            // the LIGHT_STATUS_BAR flag that an earlier dark call set.
            activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

    private static void dispatchActivityResult(final FragmentActivity activity, final int requestCode, final int resultCode, final @Nullable Intent data) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // Visits only the fragments this manager holds directly, not nested child fragments.
        for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
            Fragment fragment = fragmentManager.getFragments().get(i);

            // A null slot is logged and skipped so the remaining fragments still receive the
            // result.
            if (fragment == null) {
                DebugLog.debug(TAG, "Activity result no fragment exists for requestCode: " + requestCode);
            } else {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public static boolean openRemoteH5(Context context, String path, String paramsJson, String optionsJson) {
        return startRemoteActivity(context, path, paramsJson, optionsJson);
    }

    /**
     * Returns false without launching when the context is not an Activity, because only an
     * Activity can start for a result.
     */
    public static boolean openRemoteH5ForResult(Context context, String path, String paramsJson, String optionsJson, int requestCode) {
        return startRemoteActivityForResult(context, path, paramsJson, optionsJson, requestCode);
    }

    public static boolean openH5(Context context, String uri, String paramsJson, String optionsJson) {
        return startHybridActivity(context, uri, paramsJson, optionsJson, false);
    }

    /**
     * With finishSelf true, the calling Activity is closed, but only after the launch succeeds.
     */
    public static boolean openH5(Context context, String uri, String paramsJson, String optionsJson, boolean finishSelf) {
        return startHybridActivity(context, uri, paramsJson, optionsJson, finishSelf);
    }

    public static boolean openH5ForResult(Context context, String uri, String paramsJson, String optionsJson, int requestCode) {
        return startHybridActivityForResult(context, uri, paramsJson, optionsJson, requestCode);
    }


    /**
     * 远程/hybrid结构
     */
    private static boolean startRemoteActivity(Context context, String path, String paramsJson, String optionsJson) {
        // The target page reads uri, params and options; the remote variant stores the path under
        // the "uri" key.
        Intent intent = new Intent(context, RemoteActivity.class);
        intent.putExtra("uri", path);
        intent.putExtra("params", paramsJson);
        intent.putExtra("options", optionsJson);

        // A launch failure, such as an undeclared activity or a context that cannot start
        // activities, is caught, printed and reported as false.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static boolean startRemoteActivityForResult(Context context, String path, String paramsJson, String optionsJson, int requestCode) {
        Intent intent = new Intent(context, RemoteActivity.class);
        intent.putExtra("uri", path);
        intent.putExtra("params", paramsJson);
        intent.putExtra("options", optionsJson);


        try {
            // A non-Activity context falls through to false without any launch attempt.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, requestCode);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static boolean startHybridActivity(Context context, String uri, String paramsJson, String optionsJson, boolean finishSelf) {
        Intent intent = new Intent(context, HybridActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("params", paramsJson);
        intent.putExtra("options", optionsJson);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here on failure skips finishSelf, so the calling page stays open when
            // nothing replaced it.
            return false;
        }

        // finishSelf has no effect for a non-Activity context.
        if (finishSelf) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.finish();
            }
        }
        return true;
    }

    /**
     * Same contract as startRemoteActivityForResult, but it targets HybridActivity with a uri.
     */
    private static boolean startHybridActivityForResult(Context context, String uri, String paramsJson, String optionsJson, int requestCode) {
        Intent intent = new Intent(context, HybridActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("params", paramsJson);
        intent.putExtra("options", optionsJson);

        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, requestCode);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
