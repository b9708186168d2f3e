/*
 * Reloads its page on every broadcast it receives, whatever the intent's action or extras.
 */
package org.syvarel.hybridx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PageReceiver extends BroadcastReceiver {
    final Page page;

    PageReceiver(Page page) {
        this.page = page;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        page.reload();
    }
}
