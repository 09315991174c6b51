/*
 * After a layout pass, works out how many rows of the theme's preferred item height fit in the
 * measured list view. If the playlist clearly overflows the list, the activity adds a footer. Once
 * a playlist exists the listener removes itself, so the check runs at most once; until then it
 * stays registered.
 */
package com.mivorio.dev1663.app30255;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewTreeObserver;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final Audio9735 activity;

    LayoutListener(Audio9735 activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        if (activity.playlist != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            TypedValue typedValue = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
            int itemHeight = (int)typedValue.getDimension(metrics);
            // A zero height is skipped to avoid dividing by zero.
            if (itemHeight > 0) {
                int listHeight = activity.getListView().getMeasuredHeight();
                int itemsInView = listHeight / itemHeight;
                // E.g. an 800px list with 64px rows fits 12, so 14 items add a footer while 13
                // items, or any 5 or fewer, do not.
                if (activity.playlist.size() > 5 && activity.playlist.size() > itemsInView + 1) {
                    activity.addFooter();
                }
            }
            activity.getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
