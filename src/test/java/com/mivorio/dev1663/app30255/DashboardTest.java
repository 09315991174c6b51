/*
 * Checks that the launcher list shows every title in R.array.activity_titles, in order. It also
 * checks that tapping row i starts the class named at the same index of R.array.activity_classes
 * within the app's package.
 */
package com.mivorio.dev1663.app30255;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Test
    public void launcherListsEverySectionAndOpensTheChosenOne() {
        // The notification permission is granted up front, as the user would have done.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MivorioDashboardActivity dashboard = Robolectric.buildActivity(MivorioDashboardActivity.class).setup().get();
        ListAdapter adapter = dashboard.getListAdapter();
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = adapter.getItem(i).toString();
        }
        assertArrayEquals(dashboard.getResources().getStringArray(R.array.activity_titles), titles);

        String[] classes = dashboard.getResources().getStringArray(R.array.activity_classes);
        for (int i = 0; i < classes.length; i++) {
            shadowOf(dashboard.getListView()).performItemClick(i);
            // The class names in the array are relative, so the package name is put in front.
            assertEquals(dashboard.getPackageName() + "." + classes[i],
                    shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
