/*
 * Scrolls the given view to the left edge at the activity's stored track-info vertical offset,
 * read when the runnable runs, not when it is built.
 */
package com.mivorio.dev1663.app30255;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio2392 activity;
    final ScrollView view;

    ScrollToPositionRunnable(Audio2392 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
