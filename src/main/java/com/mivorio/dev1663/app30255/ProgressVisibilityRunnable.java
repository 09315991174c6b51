/*
 * Alternates the elapsed-time text between shown and hidden, using the activity's pendingRefresh
 * flag as the phase kept between runs.
 */
package com.mivorio.dev1663.app30255;

import android.view.View;

final class ProgressVisibilityRunnable implements Runnable {
    final Audio2392 activity;

    ProgressVisibilityRunnable(Audio2392 activity) {
        this.activity = activity;
    }

    // Toggles the time text between visible and invisible on each run.
    @Override
    public final void run() {
        if (activity.currentTimeText != null) {
            if (activity.pendingRefresh) {
                activity.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // The flag flips after it is used, so true shows the text now and hides it on the next
            // run. INVISIBLE keeps the view's space, so the layout does not shift.
            activity.pendingRefresh = !activity.pendingRefresh;
        }
    }
}
