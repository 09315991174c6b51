/*
 * Clears the Audio3679 activity's track-info flag when a dialog button is clicked.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
    final Audio3679 activity;

    ClickDismissListener(Audio3679 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.showingTrackInfo = false;
    }
}
