/*
 * When the dialog is cancelled during a track info lookup, it interrupts the running task, forgets
 * the item and the task, and removes dialog 3. With no task running, it leaves everything as it
 * is.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class Audio3679CancelLoadingListener implements DialogInterface.OnCancelListener {
    final Audio3679 activity;

    Audio3679CancelLoadingListener(Audio3679 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}
