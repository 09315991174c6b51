/*
 * Closes the loading dialog and shows a long toast saying track info could not be fetched. It
 * leaves the activity's task and pending item fields unchanged.
 */
package com.mivorio.dev1663.app30255;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio2392 activity;

    TrackInfoErrorRunnable(Audio2392 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio2392.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
