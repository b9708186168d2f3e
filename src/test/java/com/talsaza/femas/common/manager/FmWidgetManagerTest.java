/*
 * Checks FmWidgetManager's dialogs and toasts under Robolectric. alert shows the message and its
 * negative button dismisses it; confirm passes true or false to its callback according to the
 * button, with or without a title. toast drops an immediate repeat of the same text. Each call is
 * followed by idling the main looper so posted work runs before the dialog is read.
 */
package com.talsaza.femas.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FmWidgetManagerTest {
    @Test
    public void alertAndConfirm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FmWidgetManager.alert(activity, "hello");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(alert).getMessage().toString());
        // The alert's dismiss button is the negative one.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());

        List<Boolean> answers = new ArrayList<>();
        // A null title is accepted.
        FmWidgetManager.confirm(activity, null, "sure?", answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FmWidgetManager.confirm(activity, "title", "sure?", answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One answer per dialog, in order: positive gave true, negative gave false.
        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void sameToastOnceWithinTwoSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FmWidgetManager.toast(activity, "saved");
        // The same text again straight after the first is not shown.
        FmWidgetManager.toast(activity, "saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // Different text is shown at once, even from the application context; the count is read
        // without idling.
        FmWidgetManager.toast(activity.getApplicationContext(), "other");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("other", ShadowToast.getTextOfLatestToast());
    }
}
