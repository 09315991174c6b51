/*
 * Clears the activity's showingTrackInfo flag when the dialog's button is clicked.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
    final Audio9735 activity;

    OkClickListener(Audio9735 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
