/*
 * Clears the activity's track-info showing flag when any button of the attached dialog is clicked,
 * whichever button it was.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class ClearDialogFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio2392 activity;

    ClearDialogFlagOnClickListener(Audio2392 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
