/*
 * On dialog cancel, cancels any running loader task and clears its pending item. It then removes
 * dialog 3.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class PlaylistTaskCancelListener
    implements DialogInterface.OnCancelListener
{
    final Audio9735 activity;

    PlaylistTaskCancelListener(Audio9735 playlistpage)
    {
        activity = playlistpage;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no loader task nothing happens, so dialog 3 is not removed in that case.
        if (activity.loaderTask != null)
        {
            // Passing true allows the running thread to be interrupted.
            activity.loaderTask.cancel(true);
            activity.pendingTrackItem = null;
            activity.loaderTask = null;
            activity.removeDialog(3);
        }
    }
}
