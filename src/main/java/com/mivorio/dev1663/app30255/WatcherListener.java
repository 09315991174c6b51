/*
 * Each run flips the current-time view between VISIBLE (0) when suppressRefresh is true and
 * INVISIBLE (4) otherwise, then inverts the flag, so repeated runs make the label blink.
 */
package com.mivorio.dev1663.app30255;

final class WatcherListener implements Runnable {
    final Audio9735 activity;

    WatcherListener(Audio9735 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.suppressRefresh) {
                activity.timeCurrentView.setVisibility(0);
            } else {
                activity.timeCurrentView.setVisibility(4);
            }
            activity.suppressRefresh = !activity.suppressRefresh;
        }
    }
}
