/*
 * Cancelling the loading dialog stops any running track-info task, allowing interruption, and
 * clears the pending item, the task reference and the dialog.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {
    final Audio2392 activity;

    CancelLoadingListener(Audio2392 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens when no task is held, so a later cancel after the reference is cleared
        // does nothing.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.pendingItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(Audio2392.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
