/*
 * A full-screen dialog for setting a gesture password. It inflates the lock pattern layout and
 * hands drawing events to a PatternSetupListener. The first accepted pattern is kept in password
 * until the listener confirms a matching second drawing and calls savePattern.
 */
package org.syvarel.hybridx.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import org.syvarel.hybridx.R;
import org.syvarel.hybridx.utils.HashUtil;
import org.syvarel.hybridx.views.lockpattern.LockPatternView;

public class GestureFragment extends DialogFragment {
    //用于设置手势密码的UI封装
    TextView remindText, wrongTips;

    /**
     * Empty means no first pattern has been accepted yet; PatternSetupListener fills it with the
     * first drawing's string form.
     */
    String password = "";
    LockPatternView lockPatternView;

    @Override
    public void onResume() {
        // Stretches the dialog window to match its parent in both directions on every resume, so
        // the dialog fills the screen.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_gesture, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Arguments must have been set on the fragment; otherwise getArguments() returns null
        // here.
        String title = getArguments().getString("tittle");

        remindText = view.findViewById(R.id.remind);
        wrongTips = view.findViewById(R.id.wrong_tips);
        lockPatternView = view.findViewById(R.id.lpv_lock);
        lockPatternView.setTactileFeedbackEnabled(false);
        // The listener gets this fragment so it can update the texts and the pattern view found
        // above.
        lockPatternView.setOnPatternListener(new PatternSetupListener(this));
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Keeps the confirmed pattern's hash in the "hybridx_user_prefs" preferences, where the page
     * reads it with storage.getItem("gesturePassword").
     */
    void savePattern(String password){
        getContext().getSharedPreferences("hybridx_user_prefs", Context.MODE_PRIVATE).edit()
                .putString("gesturePassword", HashUtil.hash(password)).apply();
    }
}
