/*
 * Scrolls the given view vertically to the activity's trackInfoScrollY, read at the time the
 * runnable runs rather than when it is built.
 */
package com.mivorio.dev1663.app30255;

import android.widget.ScrollView;

final class Audio3679ScrollToPositionRunnable implements Runnable {
    final Audio3679 activity;
    final ScrollView view;

    Audio3679ScrollToPositionRunnable(Audio3679 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
