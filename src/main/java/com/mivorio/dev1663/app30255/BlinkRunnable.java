/*
 * Toggles the current-time view between visible and invisible on each run, giving a blink when run
 * repeatedly.
 */
package com.mivorio.dev1663.app30255;

import android.view.View;

final class BlinkRunnable
    implements Runnable
{
    final Audio5015 activity;

    BlinkRunnable(Audio5015 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (activity.currentTimeView != null) {
            if (activity.pendingRefresh) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Example: with pendingRefresh true the view is shown and the flag flips to false, so
            // the next run hides it.
            activity.pendingRefresh = !activity.pendingRefresh;
        }
    }

}
