/*
 * On dialog cancel, stops any running track-info task, updates the layout and resets the
 * track-info state.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class TaskCancelListener
    implements DialogInterface.OnCancelListener
{
    final Audio5015 activity;

    TaskCancelListener(Audio5015 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task, the cancel is ignored and dialog 3 stays in place.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio5015.updateTrackInfoLayout(activity);
            Audio5015.resetTrackInfoState(activity);
            activity.removeDialog(3);
        }
    }

}
