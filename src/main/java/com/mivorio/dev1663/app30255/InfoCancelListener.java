/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, as OkClickListener
 * does when the button is pressed.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio9735 activity;

    InfoCancelListener(Audio9735 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
