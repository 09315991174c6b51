/*
 * When the dialog is cancelled, stops the activity's playlist loader and expander, then finishes
 * the activity.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class ActivityCancelFinishListener
    implements DialogInterface.OnCancelListener
{
    final Audio5015 activity;

    ActivityCancelFinishListener(Audio5015 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        // Both background jobs are cancelled before finish, so neither keeps running for an
        // activity that is closing.
        activity.cancelPlaylistLoader();
        activity.cancelPlaylistExpander();
        activity.finish();
    }
}
