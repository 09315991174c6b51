/*
 * Clears the Audio3679 activity's track-info flag when its dialog is cancelled.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
    final Audio3679 activity;

    CancelDismissListener(Audio3679 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
