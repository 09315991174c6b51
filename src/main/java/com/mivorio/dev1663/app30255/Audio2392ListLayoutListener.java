package com.mivorio.dev1663.app30255;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewTreeObserver;

final class Audio2392ListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final Audio2392 activity;

    Audio2392ListLayoutListener(Audio2392 activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        final DisplayMetrics dm = new DisplayMetrics();
        // The listener stays registered until a layout happens with a playlist present, then
        // removes itself.
        if (activity.playlist != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            final TypedValue tv = new TypedValue();
            // The final true resolves references, so tv holds the dimension itself.
            activity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, tv, true);
            // The row height is the theme's preferred list item height in pixels. A non-positive
            // value skips the footer.
            final int rowHeight = (int) tv.getDimension(dm);
            // The cast truncates the float, so a height below 1 px becomes 0 and skips the footer.
            if (rowHeight > 0) {
                // A height of 0 gives 0 rows, and the footer then needs only more than 5 items.
                final int listHeight = activity.getListView().getMeasuredHeight();
                // For example, a 480 px list with 64 px rows fits 7 rows, so the footer is added
                // only when the playlist has more than 8 items. It always needs more than 5.
                final int theCount = listHeight / rowHeight;
                if (activity.playlist.size() > 5 && activity.playlist.size() > (1 + theCount)) {
                    activity.addFooter();
                }
            }
            // Removed whether or not a footer was added, so the check does not repeat on later
            // layouts.
            activity.getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
