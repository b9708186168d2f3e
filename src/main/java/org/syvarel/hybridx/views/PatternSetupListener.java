/*
 * Runs the two-step gesture setup for GestureFragment. The first detected pattern is checked for
 * length and stored, the second is compared with it, and a match is saved. It writes directly to
 * the fragment's texts, pattern view and password field.
 */
package org.syvarel.hybridx.views;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import org.syvarel.hybridx.views.lockpattern.LockPatternView;
import org.syvarel.hybridx.views.lockpattern.PatternUtils;

class PatternSetupListener implements LockPatternView.PatternListener {

    final GestureFragment fragment;

    PatternSetupListener(GestureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPatternStart() {
        fragment.wrongTips.setVisibility(View.INVISIBLE);
        fragment.remindText.setText("开始绘制");
    }

    @Override
    public void onPatternCleared() {
        fragment.remindText.setText("清除");
        fragment.wrongTips.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // An empty password means this is the first drawing, and the four-cell minimum is checked
        // only here. For example, a three-cell pattern is rejected and cleared, while a five-cell
        // one is stored.
        if (fragment.password.equals("")) {
            if (pattern.size() < 4) {
                fragment.wrongTips.setVisibility(View.VISIBLE);
                fragment.wrongTips.setText("手势密码至少需要连接4个点");
                fragment.lockPatternView.clearPattern();
                fragment.remindText.setText("请重新绘制");
                return;
            }
            fragment.password = PatternUtils.patternToString(pattern);
            fragment.remindText.setText("再次绘制解锁图案");
            fragment.lockPatternView.clearPattern();
        } else if (fragment.password.equals(PatternUtils.patternToString(pattern))) {
            fragment.remindText.setText("设置成功");
            Toast toast = Toast.makeText(fragment.getContext(), " ✓ 设置成功", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            fragment.wrongTips.setVisibility(View.INVISIBLE);
            fragment.savePattern(fragment.password);
        } else {
            // On a mismatch the stored first pattern is kept, so the next drawing is compared
            // against it again.
            fragment.lockPatternView.setClickable(false);
            fragment.remindText.setText("重新设置手势");
            fragment.wrongTips.setVisibility(View.VISIBLE);
            fragment.wrongTips.setText("与上次绘制不一致,请重新绘制");
            fragment.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        }
    }
}
