/*
 * Cancelling the dialog cancels both the playlist load and the playlist expansion, then finishes
 * the screen.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class Audio2392FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio2392 activity;

    Audio2392FinishOnCancelListener(Audio2392 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.cancelPlaylistLoad();
        activity.cancelPlaylistExpand();
        activity.finish();
    }
}
