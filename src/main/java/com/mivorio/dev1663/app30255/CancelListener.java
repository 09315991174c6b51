/*
 * When the dialog is cancelled, stops the activity's playlist loader and expander and then
 * finishes the activity, so cancelling leaves the screen entirely.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final Audio9735 activity;

    CancelListener(Audio9735 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.cancelPlaylistLoader();
        activity.cancelPlaylistExpander();
        activity.finish();
    }
}
