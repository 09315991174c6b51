/*
 * Clears the activity's track-info flag when the dialog is cancelled.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class ActivityCancelDismissListener
    implements DialogInterface.OnCancelListener
{
    final Audio5015 activity;

    ActivityCancelDismissListener(Audio5015 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        activity.showingTrackInfo = false;
    }
}
