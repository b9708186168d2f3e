/*
 * Shows alert dialogs, confirm dialogs and toasts from any thread, moving the work to the main
 * thread through Activity.runOnUiThread or a main-looper Handler. Every toast path ends in
 * showDeduplicatedToast. That method drops a repeat of the same message within two seconds, using
 * the static recentToastTimes map. Dialogs are skipped for a null or finishing activity. confirm
 * reports the user's choice through IConfirmCallback, passing true for OK and false for cancel.
 */
package com.talsaza.femas.common.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.talsaza.femas.common.R;
import com.talsaza.femas.common.interfaces.IConfirmCallback;
import com.talsaza.femas.common.util.FmStringUtil;
import com.talsaza.femas.common.util.FmSystemInfoUtil;

import java.util.HashMap;
import java.util.Map;

public class FmWidgetManager {
    /**
     * Maps a message's hashCode to the time it was last shown. It holds at most one entry, because
     * every shown toast clears it before storing. Each caller reaches it through runOnUiThread, a
     * main-looper Handler, or after FmSystemInfoUtil.isMainThread() returns true.
     */
    private static Map<Integer, Long> recentToastTimes = new HashMap<>();

    /**
     * 中心Alert提示
     *
     * @param activity 页面
     * @param message  提示消息
     */
    public static void alert(final Activity activity, final String message) {
        // A finishing activity is skipped because a dialog can't be attached to it; the dialog
        // itself is built on the UI thread.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> showAlertDialog(activity, message));
        }
    }

    private static void showAlertDialog(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.femas_tips));
        builder.setMessage(message);
        // The OK button cancels the dialog rather than dismissing it, which fires the cancel
        // listener set below.
        builder.setNegativeButton(activity.getString(R.string.femas_ok), (dialog, which) -> cancelDialog(dialog, which));

        // Every way of cancelling, whether the back key or OK, ends in dismiss; alert reports
        // nothing back to the caller.
        builder.setOnCancelListener(DialogInterface::dismiss);

        builder.create();
        builder.show();
    }

    /**
     * 等待用户Confirm消息
     *
     * @param activity 页面
     * @param title    标题 可为空
     * @param message  提示消息
     * @param callback 回调
     */
    public static void confirm(final Activity activity, String title, final String message, final IConfirmCallback callback) {
        if (activity != null && !activity.isFinishing()) {
            // A null or empty title becomes "", then is copied into a final local so the lambda
            // can capture it.
            if (FmStringUtil.isNullOrEmpty(title)) {
                title = "";
            }
            final String msgTitle = title;
            activity.runOnUiThread(() -> showConfirmDialog(activity, msgTitle, message, callback));
        }
    }

    private static void showConfirmDialog(Activity activity, String msgTitle, String message, IConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(msgTitle);
        builder.setMessage(message);
        // Not cancelable, so the dialog closes only through OK or Cancel, and each reports to the
        // callback when it is not null.
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.femas_ok), (dialog, which) -> onConfirmClick(callback, dialog, which));
        builder.setNegativeButton(activity.getString(R.string.femas_cancel), (dialog, which) -> onCancelClick(callback, dialog, which));
        builder.create();
        builder.show();
    }

    /**
     * 中心Toast提示
     *
     * @param context 页面
     * @param message 提示消息
     */
    public static void toast(Context context, String message) {
        if (context == null) {
            return;
        }
        // The application context is used so a delayed toast does not hold on to a page.
        final Context applicationCtx = context.getApplicationContext();
        if (FmSystemInfoUtil.isMainThread()) {
            showDeduplicatedToast(applicationCtx, message, Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            // Off the main thread the toast is posted, so it appears later and is deduplicated
            // against the time it actually runs.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> showToastOnMainThread(applicationCtx, message));
        }
    }

    private static void showToastOnMainThread(Context applicationCtx, String message) {
        showDeduplicatedToast(applicationCtx, message, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    private static void onConfirmClick(IConfirmCallback callback, DialogInterface dialog, int which) {
        // Dismisses before calling back, so the callback runs with the dialog already closed.
        dialog.dismiss();
        if (callback != null) {
            callback.callBack(true);
        }
    }

    /**
     * 全局Toast提示
     *
     * @param context     上下文
     * @param message     提示消息
     * @param duration    Toast时长
     * @param gravityType Toast的Gravity
     */
    public static void toast(Context context, final String message, final int duration, final int gravityType) {
        if (context == null) {
            return;
        }
        final Context applicationCtx = context.getApplicationContext();
        if (FmSystemInfoUtil.isMainThread()) {
            showDeduplicatedToast(applicationCtx, message, duration, gravityType);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> showToastWithGravityOnMainThread(applicationCtx, message, duration, gravityType));
        }
    }

    /**
     * 页面Toast提示
     *
     * @param activity    页面
     * @param message     提示消息
     * @param duration    Toast时长
     * @param gravityType Toast的Gravity
     */
    public static void toast(Activity activity, final String message, final int duration, final int gravityType) {
        // Unlike the Context overloads, this one skips a finishing activity and always goes
        // through runOnUiThread, which runs inline when already on the UI thread.
        if (activity != null && !activity.isFinishing()) {
            final Context applicationCtx = activity.getApplicationContext();
            activity.runOnUiThread(() -> showToastWithGravity(applicationCtx, message, duration, gravityType));
        }
    }

    private static void showToastWithGravity(Context applicationCtx, String message, int duration, int gravityType) {
        showDeduplicatedToast(applicationCtx, message, duration, gravityType);
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private static void onCancelClick(IConfirmCallback callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (callback != null) {
            callback.callBack(false);
        }
    }


    /**
     * 中心Toast提示
     *
     * @param activity 页面
     * @param message  提示消息
     */
    public static void toast(Activity activity, String message) {
        if (activity != null && !activity.isFinishing()) {
            final Context applicationCtx = activity.getApplicationContext();
            activity.runOnUiThread(() -> showCenterToast(applicationCtx, message));
        }
    }

    private static void showCenterToast(Context applicationCtx, String message) {
        showDeduplicatedToast(applicationCtx, message, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    private static void showToastWithGravityOnMainThread(Context applicationCtx, String message, int duration, int gravityType) {
        showDeduplicatedToast(applicationCtx, message, duration, gravityType);
    }

    // 同一消息在2秒内只显示一次
    private static void showDeduplicatedToast(Context context, String message, int duration, int gravityType) {
        // The message must not be null, since hashCode is called on it. Different messages with
        // equal hash codes count as the same message.
        int messageHash = message.hashCode();
        long now = System.currentTimeMillis();

        if (recentToastTimes.containsKey(messageHash)) {
            Long lastShownTime = recentToastTimes.get(messageHash);
            // Example: a message shown at t=10000 and requested again at 11500 is dropped because
            // 1500 < 2000. At 12000 the gap is exactly 2000, so it shows.
            if (lastShownTime != null && (now - lastShownTime) < 2000) {
                return;
            }
        }

        Toast toast = Toast.makeText(context, message, duration);
        // Both offsets are zero, so gravityType alone decides the position.
        toast.setGravity(gravityType, 0, 0);
        toast.show();

        // Clearing before storing keeps only the latest message. So A, B, A within two seconds
        // shows all three; only back-to-back repeats are suppressed.
        recentToastTimes.clear();
        recentToastTimes.put(messageHash, now);
    }
}
