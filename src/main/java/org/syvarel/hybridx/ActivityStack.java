/*
 * Keeps one process-wide stack of activities, which the lifecycle tracker pushes on creation and
 * removes on destruction.
 */
package org.syvarel.hybridx;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
    /**
     * The JVM builds INSTANCE once, when this holder class is first loaded, which happens on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        private static final ActivityStack INSTANCE = new ActivityStack();
    }

    public static ActivityStack getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Stack<Activity> activities;

    private ActivityStack() {
        activities = new Stack<Activity>();
    }

    public Activity push(Activity activity) {
        return activities.push(activity);
    }

    public Activity pop() {
        // Like peek, this throws EmptyStackException when no activity is held.
        return activities.pop();
    }

    public int getSize() {
        return activities.size();
    }

    public Activity peek() {
        return activities.peek();
    }

    public boolean remove(Activity activity) {
        // Removes the first equal entry wherever it sits, not only the top, and returns false if
        // the activity is absent.
        return activities.remove(activity);
    }
}
