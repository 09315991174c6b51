/*
 * Removes dialog 3 and shows a long toast when track info cannot be fetched for an item.
 */
package com.mivorio.dev1663.app30255;

import android.widget.Toast;

final class ActivityTrackInfoErrorToast
    implements Runnable
{
    final Audio5015 activity;

    ActivityTrackInfoErrorToast(Audio5015 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, "Unable to get track info for that item.", 1).show();
    }
}
