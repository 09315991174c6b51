package com.mivorio.dev1663.app30255;

import android.content.Context;
import android.content.Intent;

import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ChoiceSelectListener;

/**
 * Picking another section in the action bar's list starts that section; picking the current one
 * does nothing.
 */
final class ActionBarNavListener implements ChoiceSelectListener {
    final Context context;
    /**
     * This screen's index, both in the section list and in R.array.activity_classes.
     */
    final int activityIndex;
    final String packageName;
    final ActionBar actionBar;

    ActionBarNavListener(Context context, int activityIndex, String packageName, ActionBar actionBar) {
        this.context = context;
        this.activityIndex = activityIndex;
        this.packageName = packageName;
        this.actionBar = actionBar;
    }

    @Override
    public void onSelect(int position) {
        if (position != activityIndex) {
            // position must be a valid index of this array, so the list and the array must have
            // the same order.
            String[] activityClasses = context.getResources().getStringArray(R.array.activity_classes);
            Intent intent = new Intent();
            // Each entry is a simple class name, joined to packageName with a dot.
            intent.setClassName(context, packageName + "." + activityClasses[position]);
            context.startActivity(intent);
            // This screen stays below the new one, so the bar goes back to showing it.
            actionBar.setSelectedNavigationItem(activityIndex);
        }
    }
}
