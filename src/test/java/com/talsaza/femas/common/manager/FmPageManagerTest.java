/*
 * Drives FmPageManager's page openers from a real FmCompatBaseActivity and reads the started
 * intents back from its shadow. Local pages go to HybridActivity and remote ones to
 * RemoteActivity, with the page in the "uri" extra. The for-result variants carry the given
 * request code. It also checks that the activity passes a result on to every attached fragment,
 * and that the extra flag finishes the calling page.
 */
package com.talsaza.femas.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talsaza.femas.common.activity.FmCompatBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.syvarel.hybridx.HybridActivity;
import org.syvarel.hybridx.RemoteActivity;

@RunWith(RobolectricTestRunner.class)
public class FmPageManagerTest {
    /**
     * Records only request codes, enough to see which result each fragment received.
     */
    public static class ResultFragment extends Fragment {
        final List<Integer> codes = new ArrayList<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            codes.add(requestCode);
        }
    }

    @Test
    public void opensPagesAndPassesResultsToFragments() {
        FmCompatBaseActivity activity = Robolectric.buildActivity(FmCompatBaseActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        assertTrue(FmPageManager.openH5(activity, "trade.html", "{\"a\":1}", "{}"));
        Intent h5 = shadow.getNextStartedActivity();
        assertEquals(HybridActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals("trade.html", h5.getStringExtra("uri"));
        assertEquals("{\"a\":1}", h5.getStringExtra("params"));
        // Without the finishing flag the caller stays open.
        assertFalse(activity.isFinishing());

        // Null params and extra are accepted.
        assertTrue(FmPageManager.openH5ForResult(activity, "pick.html", null, null, 11));
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(11, forResult.requestCode);
        assertEquals(HybridActivity.class.getName(), forResult.intent.getComponent().getClassName());

        assertTrue(FmPageManager.openRemoteH5(activity, "http://127.0.0.1:1/r", null, "{}"));
        Intent remote = shadow.getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/r", remote.getStringExtra("uri"));
        assertTrue(FmPageManager.openRemoteH5ForResult(activity, "http://127.0.0.1:1/s", null, null, 12));
        forResult = shadow.getNextStartedActivityForResult();
        assertEquals(12, forResult.requestCode);
        assertEquals(RemoteActivity.class.getName(), forResult.intent.getComponent().getClassName());

        ResultFragment one = new ResultFragment();
        ResultFragment two = new ResultFragment();
        // commitNow attaches both fragments before the result is delivered; they have no views.
        activity.getSupportFragmentManager().beginTransaction().add(one, "one").add(two, "two").commitNow();
        // The result for request 12 goes to the activity, and each fragment must see it exactly
        // once.
        shadow.receiveResult(forResult.intent, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(12), one.codes);
        assertEquals(List.of(12), two.codes);

        // The trailing true makes the opener finish the calling activity after starting the page.
        assertTrue(FmPageManager.openH5(activity, "home.html", null, null, true));
        assertEquals("home.html", shadow.getNextStartedActivity().getStringExtra("uri"));
        assertTrue(activity.isFinishing());
    }
}
