/*
 * When run, scrolls the given view to the activity's saved trackInfoScrollY, keeping the
 * horizontal offset at zero.
 */
package com.mivorio.dev1663.app30255;

import android.widget.ScrollView;

final class Audio5015ScrollToPositionRunnable
    implements Runnable
{
    final Audio5015 activity;
    final ScrollView scrollView;

    Audio5015ScrollToPositionRunnable(Audio5015 activity, ScrollView sv)
    {
        this.activity = activity;
        scrollView = sv;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
