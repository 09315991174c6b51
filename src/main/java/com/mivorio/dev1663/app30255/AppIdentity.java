/*
 * Maps the running activity to a position in the activity_classes array resource, and uses that
 * position to pick a title and set up an ActionBar with a list of activities to switch between.
 * getActivityIndex compares the context's full class name with the package name plus each array
 * entry. setupActionBar asserts that this index is not negative, so callers get it first and pass
 * it in. The same index selects the current navigation row and goes to ActionBarNavListener.
 * Because one index reads both activity_classes and activity_titles, the two arrays must list
 * activities in the same order.
 */
package com.mivorio.dev1663.app30255;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import junit.framework.Assert;

final class AppIdentity {
    /**
     * Returns -1 when no entry matches; e.g. with package "a.b", the entry "Main" matches only the
     * class "a.b.Main".
     */
    static int getActivityIndex(Context context) {
        String[] activityClasses = context.getResources().getStringArray(R.array.activity_classes);
        String className = context.getClass().getName();
        String namePrefix = context.getPackageName() + ".";
        int activityIndex = -1;
        int i = 0;
        int length = activityClasses.length;
        while (true) {
            if (i < length) {
                if (className.equals(namePrefix + activityClasses[i])) {
                    activityIndex = i;
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        return activityIndex;
    }

    static String getActivityTitle(Context context, int activityIndex) {
        String[] activityTitles = context.getResources().getStringArray(R.array.activity_titles);
        // Any out-of-range index, including -1 from getActivityIndex, gives an empty string
        // instead of throwing.
        if (activityTitles != null && activityIndex >= 0 && activityIndex < activityTitles.length) {
            return activityTitles[activityIndex];
        }
        return "";
    }

    static void setupActionBar(Context context, int activityIndex, Intent intentRelaunch) {
        // Does nothing unless the context is an Activity whose layout contains a view with
        // R.id.actionbar.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            ActionBar actionBar = (ActionBar)activity.findViewById(R.id.actionbar);
            if (actionBar != null) {
                MenuInflater menuInflater = activity.getMenuInflater();
                Menu actionMenu = actionBar.getMenu();
                menuInflater.inflate(R.menu.actionbar, actionMenu);
                com.markupartist.android.widget.ActionItem menuItem = actionBar.getHomeItem();
                // Without a home item, the relaunch intent is not used and only a short toast
                // appears.
                if (menuItem != null) {
                    menuItem.setIntent(intentRelaunch);
                    actionBar.showHomeItem();
                } else {
                    Toast.makeText(context, "No home icon for this activity.", Toast.LENGTH_SHORT).show();
                }
                actionBar.showMenuButton();
                actionBar.hideTitle();
                String packageName = context.getPackageName();
                // Fails when the activity is not listed in activity_classes.
                Assert.assertTrue(activityIndex >= 0);
                actionBar.setNavigationMode(1);
                actionBar.setSelectedNavigationItem(activityIndex);
                // The dropdown is built from the same titles array, so each row position equals an
                // activity index.
                ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(context, R.array.activity_titles, R.layout.actionbar_list_mode_title);
                spinnerAdapter.setDropDownViewResource(R.layout.actionbar_list_dropdown_item);
                actionBar.setListNavigationCallbacks(spinnerAdapter, new ActionBarNavListener(context, activityIndex, packageName, actionBar));
            }
        }
    }
}
