/*
 * Clears the activity's track-info flag when a dialog button is clicked.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class ActivityClickDismissListener
    implements DialogInterface.OnClickListener
{
    final Audio5015 activity;

    ActivityClickDismissListener(Audio5015 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        activity.showingTrackInfo = false;
    }
}
