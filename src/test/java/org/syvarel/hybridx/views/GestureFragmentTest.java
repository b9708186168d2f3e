/*
 * Tests GestureFragment's two-step pattern setup by sending touch strokes to its LockPatternView
 * and reading its fields and the saved preference. A stroke of fewer than four points is refused
 * with a tip. A valid first stroke is kept in password as the cell digits in order. Only a
 * matching second stroke stores HashUtil.hash of those digits under gesturePassword in
 * hybridx_user_prefs. A mismatch shows a tip and keeps the first pattern, so a later matching
 * stroke still saves.
 */
package org.syvarel.hybridx.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.syvarel.hybridx.utils.HashUtil;
import org.syvarel.hybridx.views.lockpattern.LockPatternView;

@RunWith(RobolectricTestRunner.class)
public class GestureFragmentTest {
    private FragmentActivity activity;
    private GestureFragment fragment;

    @Before
    public void show() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new GestureFragment();
        Bundle args = new Bundle();
        args.putString("tittle", "手势密码");
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "gesture");
        // Running the looper executes the show transaction and layout, which the draw helper needs
        // for a nonzero view width.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws one stroke through the given cells (index row * 3 + column) with the finger. */
    private void draw(int... cells) {
        LockPatternView view = fragment.lockPatternView;
        assertTrue(view.getWidth() > 0);
        // The width is split into three for both axes, so the mapping assumes a square view. With
        // width 300, cell 5 (row 1, column 2) is touched at x = (2 + .5) * 100 = 250 and y = (1 +
        // .5) * 100 = 150.
        float cell = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs cells.length + 1 times: DOWN on the first cell, MOVE on each later one,
        // then UP on the last cell again. For draw(0, 2, 8) that is DOWN 0, MOVE 2, MOVE 8, UP 8,
        // spaced 1 ms apart. An empty cell list would index cells[-1] and throw.
        for (int i = 0; i <= cells.length; i++) {
            int c = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i, action, (c % 3 + .5f) * cell, (c / 3 + .5f) * cell, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private String saved() {
        // Null means no pattern has been saved yet.
        return activity.getSharedPreferences("hybridx_user_prefs", Context.MODE_PRIVATE).getString("gesturePassword", null);
    }

    @Test
    public void fewerThanFourPointsRefusedWithTip() {
        draw(0, 1, 2);
        assertEquals(View.VISIBLE, fragment.wrongTips.getVisibility());
        assertEquals("手势密码至少需要连接4个点", fragment.wrongTips.getText().toString());
        assertEquals("请重新绘制", fragment.remindText.getText().toString());
        // A refused stroke leaves password empty, so the next stroke counts as a first attempt.
        assertEquals("", fragment.password);
    }

    @Test
    public void firstPatternThenSameOneSavesIt() {
        // A straight stroke over a dot takes it: 0 -> 2 -> 8 draws 0, 1, 2, 5, 8.
        draw(0, 2, 8);
        assertEquals("01258", fragment.password);
        assertEquals("再次绘制解锁图案", fragment.remindText.getText().toString());
        // Nothing is stored after the first stroke; saving waits for the confirming stroke.
        assertNull(saved());
        draw(0, 1, 2, 5, 8);
        assertEquals("设置成功", fragment.remindText.getText().toString());
        assertEquals(" ✓ 设置成功", ShadowToast.getTextOfLatestToast());
        // The preference holds the hash of the digit string, never the digits themselves.
        assertEquals(HashUtil.hash("01258"), saved());
    }

    @Test
    public void differentSecondPatternShowsMismatchAndKeepsFirst() {
        draw(0, 1, 2, 5);
        draw(0, 3, 6, 7);
        assertEquals(View.VISIBLE, fragment.wrongTips.getVisibility());
        assertEquals("与上次绘制不一致,请重新绘制", fragment.wrongTips.getText().toString());
        // The first pattern survives the mismatch, so the third stroke is compared with 0125,
        // hides the tip and saves.
        assertEquals("0125", fragment.password);
        assertNull(saved());
        draw(0, 1, 2, 5);
        assertEquals(View.INVISIBLE, fragment.wrongTips.getVisibility());
        assertEquals(HashUtil.hash("0125"), saved());
    }
}
