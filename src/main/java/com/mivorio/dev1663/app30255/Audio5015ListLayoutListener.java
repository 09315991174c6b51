/*
 * Runs after the activity's list is laid out and asks the activity to add a footer row when the
 * playlist has more entries than fit on screen.
 */
package com.mivorio.dev1663.app30255;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewTreeObserver;

final class Audio5015ListLayoutListener
    implements ViewTreeObserver.OnGlobalLayoutListener
{
    final Audio5015 activity;

    Audio5015ListLayoutListener(Audio5015 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        // With no playlist, the listener stays registered and checks again on the next layout
        // pass.
        if (activity.playlist != null)
        {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            TypedValue typedvalue = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedvalue, true);
            int itemheight = (int)typedvalue.getDimension(metrics);
            // A non-positive item height would break the row count, so the footer check is
            // skipped.
            if (itemheight > 0)
            {
                int rows = activity.getListView().getMeasuredHeight();
                // Integer division counts whole rows. A 500-pixel list with 48-pixel items shows
                // 10 rows, so a footer is added from 12 entries on.
                int shownRows = (rows / itemheight);
                if (activity.playlist.size() > 5 && activity.playlist.size() > shownRows + 1) {
                    Audio5015.addFooterRow(activity);
                }
            }
            // Removal happens only once a playlist exists, so the check runs once per
            // registration.
            activity.getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
