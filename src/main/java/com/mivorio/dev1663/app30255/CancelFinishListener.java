/*
 * When the dialog is cancelled, stops the playlist loader and expander, then finishes the
 * Audio3679 activity.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class CancelFinishListener implements DialogInterface.OnCancelListener {
    final Audio3679 activity;

    CancelFinishListener(Audio3679 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.stopPlaylistLoader();
        this.activity.stopPlaylistExpander();
        this.activity.finish();
    }
}
