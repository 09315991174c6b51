package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {
    final Audio2392 activity;

    CancelLoadingListener(Audio2392 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // This only acts while a track info task exists. The task is cancelled first, then its
        // state and dialog 3 are cleared.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio2392.resetTrackInfoState(activity);
            Audio2392.dismissLoadingState(activity);
            activity.removeDialog(3);
        }
    }
}
