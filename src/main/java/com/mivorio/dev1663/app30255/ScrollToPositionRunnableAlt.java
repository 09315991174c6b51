package com.mivorio.dev1663.app30255;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
    final Audio3679 activity;
    final ScrollView view;

    ScrollToPositionRunnableAlt(Audio3679 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        // Restores the saved vertical scroll. The horizontal offset is always 0.
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
