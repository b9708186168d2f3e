/*
 * Checks FmBroadcastManager's listen, send and unregister cycle with one receiver. Only registered
 * actions arrive, in send order, with the payload in the "data" extra, and nothing arrives after
 * unregistering. Each batch of sends is followed by idling the main looper so pending deliveries
 * run before the check.
 */
package com.talsaza.femas.common.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FmBroadcastManagerTest {
    @Test
    public void listenSendAndUnregister() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction() + ":" + intent.getStringExtra("data"));
            }
        };
        FmBroadcastManager.listen(context, new String[]{"a", "b"}, receiver);
        FmBroadcastManager.send(context, "a", "{\"x\":1}");
        // An empty payload arrives as "{}", as the expected list shows.
        FmBroadcastManager.send(context, "b", "");
        // Not among the registered actions, so never delivered.
        FmBroadcastManager.send(context, "c", "ignored");
        shadowOf(Looper.getMainLooper()).idle();
        FmBroadcastManager.unregisterReceiver(context, receiver);
        // Sent after unregistering, so it must not arrive.
        FmBroadcastManager.send(context, "a", "late");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("a:{\"x\":1}", "b:{}"), received);

        FmBroadcastManager.listen(context, new String[]{"n"}, receiver);
        // A null payload passes through as null, unlike the empty string.
        FmBroadcastManager.send(context, "n", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("n:null", received.get(2));
    }
}
