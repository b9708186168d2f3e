/*
 * Puts each newly created activity on the shared activity stack and takes it off when destroyed,
 * so the stack holds the live activities in creation order. Each resume is passed to the update
 * manager, except for update activities. The other lifecycle callbacks do nothing.
 */
package org.syvarel.hybridx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.syvarel.hybridx.update.UpdateActivity;
import org.syvarel.hybridx.update.UpdateManager;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        ActivityStack.getInstance().push(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // UpdateActivity instances are left out, so the update manager only hears about other
        // activities resuming.
        if(!(activity instanceof UpdateActivity)){
            UpdateManager.getInstance().onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        ActivityStack.getInstance().remove(activity);
    }
}
