/*
 * Runs a delayed refocus. While the card screen is previewing, it starts another autofocus with
 * the same delay callback, so the loop stops once previewing is cleared.
 */
package com.beldavia.picture.activity;

class FocusRetryTask implements Runnable {

    final FocusDelayCallback callback;

    FocusRetryTask(FocusDelayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            if (callback.activity.previewing) {
                callback.activity.camera.autoFocus(callback.activity.autoFocusCallback);
            }
        } catch (Exception e) {
            // A failed call, such as one on a released camera, is only printed and ends the loop.
            e.printStackTrace();
        }
    }
}
