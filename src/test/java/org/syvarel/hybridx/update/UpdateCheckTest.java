/*
 * Drives the update check against a local UpdateServer fed from a JSON file. Bad init arguments
 * are refused first. The demo app key then gets an optional update: its main and patch maps reach
 * the listener, and its UpdateActivity is started once. The current app key gets an answer with no
 * update. A wrong secret or an unknown app makes checkUpdate return false without notifying the
 * listener. Answers arrive asynchronously, so they are collected in heard and awaited by polling.
 */
package org.syvarel.hybridx.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.syvarel.hybridx.HybridActivity;
import org.syvarel.hybridx.HybridX;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Each entry records one listener call as {force, main, patch}, so its size is the number of
     * answers received so far.
     */
    private final List<Object[]> heard = new ArrayList<>();

    /**
     * Each round sleeps 10 ms and then runs pending main-looper tasks, for up to 500 rounds (about
     * 5 s), stopping once count answers are in. The final check also fails if more than count
     * answers arrived.
     */
    private void awaitAnswer(int count) throws InterruptedException {
        for (int i = 0; i < 500 && heard.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, heard.size());
    }

    /**
     * The test expects a resumed HybridActivity to start UpdateActivity when an update is pending.
     * getNextStartedActivity consumes that intent, so each call sees only activities started since
     * the last call, and null means none was started.
     */
    private static Intent resumeNextActivity() {
        Robolectric.buildActivity(HybridActivity.class).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void updateCheckWithAndWithoutUpdateAndBadKey() throws Exception {
        HybridX hybridX = HybridX.getInstance();
        // Each argument is checked in turn: an empty base URL, an empty app id, and a null secret
        // must each throw.
        assertThrows(IllegalArgumentException.class, () -> hybridX.init("", "demo-app", "demo-secret"));
        assertThrows(IllegalArgumentException.class, () -> hybridX.init("http://127.0.0.1:1", "", "demo-secret"));
        assertThrows(IllegalArgumentException.class, () -> hybridX.init("http://127.0.0.1:1", "demo-app", null));

        UpdateServer server = new UpdateServer("../stubs/servers/update-data.json", 0);
        try {
            // The listener is registered before init because init alone triggers the first check,
            // as awaitAnswer(1) relies on.
            hybridX.addUpdateListener((force, main, patch) -> heard.add(new Object[]{force, main, patch}));
            hybridX.init(server.getBaseUrl(), "demo-app", "demo-secret");
            awaitAnswer(1);
            assertEquals(false, heard.get(0)[0]);
            Map<?, ?> main = (Map<?, ?>) heard.get(0)[1];
            assertEquals("2.0.0", main.get("name"));
            // The expected value is the Integer 2. A parser that produced the Double 2.0 would
            // fail this equality.
            assertEquals(2, main.get("mainCode"));
            assertEquals(1, ((Map<?, ?>) heard.get(0)[2]).get("subCode"));

            Intent shown = resumeNextActivity();
            assertEquals(UpdateActivity.class.getName(), shown.getComponent().getClassName());
            assertEquals("New trading screens", shown.getStringExtra("desc"));
            UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, shown).setup().get();
            // The content frame's first child is the screen's root layout. The test expects four
            // children with the buttons at positions 2 and 3, so reordering the layout breaks
            // these indices.
            LinearLayout root = (LinearLayout) ((android.view.ViewGroup) update.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(4, root.getChildCount());
            ((Button) root.getChildAt(2)).performClick();
            // The first button must start an activity whose data is the APK URL from the server
            // data.
            assertEquals("http://127.0.0.1:8090/femas-2.0.0.apk", shadowOf(update).getNextStartedActivity().getDataString());
            ((Button) root.getChildAt(3)).performClick();
            // The second button finishes the screen, and a later resume starts nothing, so the
            // prompt appears only once for this answer.
            assertTrue(update.isFinishing());
            assertNull("shown once", resumeNextActivity());

            // Re-initialising with another app key runs a second check. An up-to-date app gets
            // force false with null main and patch, and no screen is started.
            hybridX.init(server.getBaseUrl(), "current-app", "current-secret");
            awaitAnswer(2);
            assertEquals(false, heard.get(1)[0]);
            assertNull(heard.get(1)[1]);
            assertNull(heard.get(1)[2]);
            assertNull(resumeNextActivity());

            // Both calls here are expected to fail: checkUpdate returns false at once, and after
            // the looper is drained heard still holds two entries, so these failures never reach
            // the listener.
            hybridX.initWithAutoUpdate(server.getBaseUrl(), "demo-app", "wrong-secret", false);
            assertFalse(UpdateManager.getInstance().checkUpdate());
            hybridX.initWithAutoUpdate(server.getBaseUrl(), "no-such-app", "demo-secret", false);
            assertFalse(UpdateManager.getInstance().checkUpdate());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, heard.size());
        } finally {
            // Stopping the server in finally keeps a failed assertion from leaving it running.
            server.stop();
        }
    }
}
