/*
 * Scrolls the given view to x 0 and the activity's saved trackInfoScrollY offset.
 */
package com.mivorio.dev1663.app30255;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
    final Audio9735 activity;
    final ScrollView view;

    ScrollToEndRunnable(Audio9735 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
