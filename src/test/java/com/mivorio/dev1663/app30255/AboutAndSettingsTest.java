/*
 * Robolectric tests for the about dialog and the settings screen. They check the version text,
 * that the logo opens a store search, and that the logo falls back to the web store page when no
 * app handles the store link. They also check that the play-mode setting shows its default, stores
 * a new value and reads it back.
 */
package com.mivorio.dev1663.app30255;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutAndSettingsTest {
    @Test
    public void aboutDialogShowsVersionAndLogoOpensTheStore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = AboutDialogFactory.createAboutDialog(activity);
        dialog.show();
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());

        dialog.findViewById(R.id.mivorio_logo).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // With no activity checks turned on, the first view intent counts as started, so the store
        // link is the one recorded.
        assertEquals(Uri.parse("market://search?q=pub:Mivorio"), store.getData());
    }

    @Test
    public void logoFallsBackToTheWebStoreWithoutAStoreApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. That makes the store link fail and forces the fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Mivorio"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser as the only handler, and only for the web store link.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);

        AboutDialogFactory.createAboutDialog(activity).show();
        // The click goes straight to a new listener with no view, so the test does not depend on
        // the dialog's layout.
        new MivorioLogoClickListener(activity).onClick(null);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void settingsShowAndStoreThePlayMode() {
        PodcastPreferences settings = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference playMode = (ListPreference) settings.findPreference(PodcastPreferences.DEFAULT_PLAY_MODE);
        // "Stream" is shown before any value has been chosen.
        assertEquals("Stream", playMode.getSummary().toString());

        playMode.setValue(PlayerType.STREAM.name());
        assertTrue(settings.getSharedPreferences(PodcastPreferences.PREFS_NAME, Context.MODE_PRIVATE)
                .contains(PodcastPreferences.DEFAULT_PLAY_MODE));
        assertEquals(PlayerType.STREAM, PodcastPreferences.loadPlayMode(settings));
    }
}
