/*
 * Clears the activity's track-info showing flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class ClearDialogFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio2392 activity;

    ClearDialogFlagOnCancelListener(Audio2392 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
