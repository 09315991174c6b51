/*
 * Shared tests that each section activity runs: a subclass gives the activity class and the
 * expected tag line, and the helpers derive everything else from resources named after that class
 * and from its row in activity_classes. Each test reaches the section as a user does, clicking its
 * row in the dashboard list and building the activity from the intent that click started, so
 * controller and section point to that activity. Track numbers given to the helpers count from the
 * first track, and the helpers add the header rows themselves. Helpers that start background work
 * call host.run or host.waitFor before returning, so the caller can check the result directly.
 */
package com.mivorio.dev1663.app30255;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ChoiceListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What every section does, each case run through the section as the dashboard starts it. A
 * section's test names it and its resource arrays.
 */
abstract class SectionTestBase {
    /**
     * Counting these broadcasts shows whether the refresh button expanded the playlist again.
     */
    static final String EXPANDED = "com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST_EXPANDED";

    final Host host = new Host();
    ActivityController<? extends Activity> controller;
    /**
     * Set by start(); controller.recreate() makes a new activity, so section has to be read from
     * the controller again after it.
     */
    Activity section;

    /**
     * The simple name prefixes the section's resource arrays; the full name must be listed in
     * activity_classes.
     */
    abstract Class<? extends Activity> type();

    /** Artist, album and year of the local track's tags. */
    abstract String trackInfo();

    /** One of the section's four track arrays: files, titles, descriptions or types. */
    String[] tracks(String kind) {
        // The array is found by its name at run time; for a section without it getIdentifier gives
        // 0 and the lookup that follows fails.
        int id = host.app.getResources().getIdentifier(type().getSimpleName() + "_track_" + kind, "array", host.app.getPackageName());
        // The types array holds ints, so they are turned into strings to give every kind the same
        // return type, e.g. {0, 1, 2} becomes {"0", "1", "2"}.
        return kind.equals("types") ? java.util.Arrays.stream(host.app.getResources().getIntArray(id)).mapToObj(String::valueOf)
                .toArray(String[]::new) : host.app.getResources().getStringArray(id);
    }

    /** The first track of a type: 0 a local asset, 1 a remote file, 2 a live stream. */
    int first(int type) {
        // indexOf gives -1 when no track has the type; with types {2, 1, 0}, first(0) is 2.
        return java.util.Arrays.asList(tracks("types")).indexOf(String.valueOf(type));
    }

    /** The section's row in the dashboard and in activity_classes. */
    int index() {
        String[] classes = host.app.getResources().getStringArray(R.array.activity_classes);
        for (int i = 0; i < classes.length; i++) {
            // The full class name must equal the package name plus the entry, so entries are class
            // names relative to the package.
            if (type().getName().equals(host.app.getPackageName() + "." + classes[i])) {
                return i;
            }
        }
        // A section missing from the list fails here rather than clicking some other row.
        throw new AssertionError(type() + " is not listed");
    }

    String title() {
        return host.app.getResources().getStringArray(R.array.activity_titles)[index()];
    }

    String track(int index) {
        return tracks("titles")[index];
    }

    /** Opens the section from the dashboard, and waits for its list. */
    Activity open() {
        start();
        host.waitFor(this::listed);
        return section;
    }

    /** Opens the section from the dashboard; its services have not run yet. */
    void start() {
        // setup() takes the dashboard through create, start and resume, so its list is filled
        // before the click.
        Activity dashboard = Robolectric.buildActivity(MivorioDashboardActivity.class).setup().get();
        shadowOf(((ListView) dashboard.findViewById(android.R.id.list))).performItemClick(index());
        // The section is built from the very intent the dashboard started, extras included, so the
        // test sees what the dashboard passes.
        Intent start = shadowOf(dashboard).getNextStartedActivity();
        controller = Robolectric.buildActivity(type(), start).setup();
        section = controller.get();
    }

    boolean listed() {
        // True once the adapter holds more rows than headers, that is, once a track or footer row
        // has appeared.
        return list().getAdapter() != null && list().getAdapter().getCount() > list().getHeaderViewsCount();
    }

    ListView list() {
        return (ListView) section.findViewById(android.R.id.list);
    }

    void tap(int track) {
        // Header rows are added to turn a track number into a list position; host.run follows
        // because callers check the player right after tap returns.
        shadowOf(list()).performItemClick(track + list().getHeaderViewsCount());
        host.run();
    }

    /** Long-presses a track's row and picks the context menu item with this title. */
    boolean contextMenu(int track, int itemTitle) {
        int position = track + list().getHeaderViewsCount();
        ContextMenuBuilder menu = new ContextMenuBuilder(section);
        // Stands in for a long press: onCreateContextMenu is called directly with menu info for
        // that position, used as both position and id.
        section.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(list(), position, position));
        String title = section.getString(itemTitle);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                // The first item with a matching title is picked, and its result is returned after
                // host.run.
                boolean done = section.onContextItemSelected(menu.getItem(i));
                host.run();
                return done;
            }
        }
        throw new AssertionError("no " + title + " in the context menu");
    }

    String playing() {
        // Gives "nothing" when the player is idle, so tests compare titles as plain strings.
        return host.player.isPlaying() ? host.player.getCurrentItem().getTitle() : "nothing";
    }

    /**
     * Depth-first search, each parent before its children, for the first shown view of the type;
     * null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        View view = parent.findViewById(id);
        // A view that is not VISIBLE reads as the empty string, so a hidden subtitle compares
        // equal to an empty description.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    /** The text a share sends: the one of the chooser the section started last. */
    String shared() {
        // getNextStartedActivity takes the intent off the section's queue, so each call reads the
        // next one; the shared text sits inside the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(section).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The track info dialog once its task has answered. */
    Dialog trackInfo(int track) {
        contextMenu(track, R.string.audio_context_menu_track_info);
        // Waits until dialog 2 exists and shows, since it appears only after the info task
        // answers.
        host.waitFor(() -> shadowOf(section).getDialogById(2) != null && shadowOf(section).getDialogById(2).isShowing());
        return shadowOf(section).getDialogById(2);
    }

    @Test
    public void opensFromTheDashboardAndItsBarNavigates() {
        open();
        ActionBar bar = (ActionBar) section.findViewById(R.id.actionbar);
        ChoiceListView sections = find(bar, ChoiceListView.class);
        // The bar's section picker shows this section's title from activity_titles at the same
        // index as its class.
        assertEquals(title(), find(sections, TextView.class).getText().toString());

        find(bar, ImageButton.class).performClick();
        Intent home = shadowOf(section).getNextStartedActivity();
        assertEquals(MivorioDashboardActivity.class.getName(), home.getComponent().getClassName());
        // The bar's first shown ImageButton returns to the dashboard with CLEAR_TOP set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Any row but this section's own: 1 when this section is row 0, else 0.
        int other = index() == 0 ? 1 : 0;
        sections.performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(other);
        String[] classes = section.getResources().getStringArray(R.array.activity_classes);
        assertEquals(section.getPackageName() + "." + classes[other],
                shadowOf(section).getNextStartedActivity().getComponent().getClassName());
        // Starting another section leaves this bar's title unchanged.
        assertEquals(title(), find(sections, TextView.class).getText().toString());

        sections.performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(index());
        // Picking the section's own row starts nothing.
        assertNull(shadowOf(section).getNextStartedActivity());

        // The refresh button expands the playlist again and keeps the list position.
        list().setSelection(2);
        host.run();
        int position = list().getFirstVisiblePosition();
        int expanded = host.sent(EXPANDED).size();
        ((ViewGroup) bar.getChildAt(bar.getChildCount() - 2)).getChildAt(0).performClick();
        // The refresh is the first child of the bar's second child from the end; a new expanded
        // broadcast shows it ran, and the first visible row must not move.
        host.waitFor(() -> host.sent(EXPANDED).size() > expanded);
        assertEquals(position, list().getFirstVisiblePosition());
    }

    @Test
    public void listsItsTracks() {
        open();
        String[] titles = tracks("titles");
        String[] descriptions = tracks("descriptions");
        ListView list = list();
        // Rows less headers and footers equal the title count, one row per track.
        assertEquals(titles.length, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        for (int i = 0; i < titles.length; i++) {
            // getView is called for each position directly, so rows off screen are checked too.
            View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
            assertEquals(titles[i], text(row, R.id.row_title));
            assertEquals(descriptions[i], text(row, R.id.row_subtitle));
        }
        // Only a list longer than the screen gets the footer.
        assertEquals(titles.length > 8 ? 1 : 0, list.getFooterViewsCount());
    }

    @Test
    public void tappingATrackPlaysIt() {
        open();
        tap(1);
        // The player's playlist is owned by the section's class, and its current index is the
        // track number, not the list position.
        assertEquals(type().getName(), host.player.getPlaylist().getOwner());
        assertEquals(1, host.player.getPlaylist().getCurrentIndex());
        assertEquals(track(1), playing());
        Notification notification = shadowOf(host.player).getLastForegroundNotification();
        assertEquals(track(1) + " (playing)", notification.extras.getCharSequence("android.text").toString());
        // The notification's intent must lead back to this section; the mask checks that both
        // flags are set while allowing others.
        Intent back = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(type().getName(), back.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, back.getFlags() & flags);
    }

    @Test
    public void optionsMenuRepeatShareAboutAndSettings() {
        open();
        shadowOf(section).clickMenuItem(R.id.repeat_mode);
        assertEquals(RepeatMode.ONE_TRACK, host.player.getRepeatMode());
        controller.pause().stop().destroy();
        open();
        // The mode set before the section was destroyed is still in force after it opens again.
        assertEquals(RepeatMode.ONE_TRACK, host.player.getRepeatMode());
        shadowOf(section).clickMenuItem(R.id.repeat_mode);
        // A second click turns it back to OFF.
        assertEquals(RepeatMode.OFF, host.player.getRepeatMode());

        shadowOf(section).clickMenuItem(R.id.share);
        // With nothing playing, the share names the section; after tap(0) it begins with the
        // track's title instead.
        assertEquals(section.getString(R.string.listening_to) + " " + title(), shared());
        tap(0);
        shadowOf(section).clickMenuItem(R.id.share);
        assertTrue(shared().startsWith(section.getString(R.string.listening_to) + " " + track(0)));

        shadowOf(section).clickMenuItem(R.id.about);
        assertEquals("About Mivorio Sounds", shadowOf((AlertDialog) shadowOf(section).getDialogById(0)).getTitle().toString());
        shadowOf(section).clickMenuItem(R.id.settings);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(section).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contextMenuSetsSoundsSharesStopsAndShowsTrackInfo() {
        open();
        // Setting a sound needs mounted external storage; it is unmounted below to check the
        // refusal.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        int[] items = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound};
        for (int i = 0; i < 3; i++) {
            // The toast count is taken before each pick, so the wait needs a new toast, not one
            // from the round before.
            int type = types[i], toasts = ShadowToast.shownToastCount();
            contextMenu(localTrack(), items[i]);
            host.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(host.app, type) != null
                    && ShadowToast.shownToastCount() > toasts);
        }
        // A live stream cannot be set, and the toast says so with the ringtone label.
        contextMenu(first(2), R.string.audio_context_menu_ringtone);
        assertEquals(section.getString(R.string.unable_to_set_live_stream, section.getString(R.string.ringtone)),
                ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        contextMenu(localTrack(), R.string.audio_context_menu_ringtone);
        assertEquals(section.getString(R.string.unable_to_set_no_external_storage, section.getString(R.string.ringtone)),
                ShadowToast.getTextOfLatestToast());

        contextMenu(1, R.string.audio_context_menu_share);
        assertTrue(shared().startsWith(section.getString(R.string.listening_to) + " " + track(1)));

        tap(0);
        // Stop from the context menu ends the playback the tap started.
        contextMenu(0, R.string.audio_context_menu_stop);
        assertEquals("nothing", playing());

        Dialog info = trackInfo(localTrack());
        assertEquals(track(localTrack()), text(info.getWindow().getDecorView(), R.id.title_text));
        // Joined with "|" to match trackInfo(); a hidden field adds an empty part between the
        // bars.
        assertEquals(trackInfo(), text(info.getWindow().getDecorView(), R.id.artist_text) + "|"
                + text(info.getWindow().getDecorView(), R.id.album_text) + "|" + text(info.getWindow().getDecorView(), R.id.year_text));
        assertEquals(tracks("descriptions")[localTrack()],
                text(info.getWindow().getDecorView(), R.id.description_text));
    }

    @Test
    public void tapsBeforeThePlayerConnectsDoNothing() {
        // With the player's start action unbindable, the player never connects, so the tap, the
        // stop item and the play button must all leave it idle.
        shadowOf(host.app).declareActionUnbindable("com.mivorio.dev1663.app30255.soundboard.action.START");
        open();
        tap(1);
        contextMenu(1, R.string.audio_context_menu_stop);
        section.findViewById(R.id.play).performClick();
        host.run();
        assertEquals("nothing", playing());
    }

    @Test
    public void aLoadCutShortByLeavingRunsAgainOnReturn() {
        start();
        // Paused and stopped before the load can finish, so the loader answers
        // PLAYLIST_NOT_LOADED; restart and resume must then load again until the list shows.
        controller.pause().stop();
        host.waitFor(() -> !host.sent("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_NOT_LOADED").isEmpty());
        controller.restart().resume();
        host.waitFor(this::listed);
    }

    /** A track among the section's assets. */
    int localTrack() {
        return first(0);
    }

    @Test
    public void keepsItsStateAcrossAConfigurationChangeAndStopsPlaybackOnLeaving() {
        open();
        tap(0);
        // Scrolled to the last row so the saved position differs from the first.
        list().setSelection(list().getCount() - 1);
        host.run();
        int position = list().getFirstVisiblePosition();
        Dialog info = trackInfo(localTrack());
        String artist = text(info.getWindow().getDecorView(), R.id.artist_text);
        assertFalse(artist.isEmpty());

        // recreate builds a new activity; the list, the playing track, the scroll position and the
        // open info dialog must all come back.
        controller.recreate();
        section = controller.get();
        host.waitFor(this::listed);
        assertEquals(track(0), playing());
        assertEquals(tracks("titles").length,
                list().getAdapter().getCount() - list().getHeaderViewsCount() - list().getFooterViewsCount());
        assertEquals(position, list().getFirstVisiblePosition());
        Dialog restored = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The restored dialog is a showing one with an artist field; the last match found is
            // kept.
            if (dialog.isShowing() && dialog.findViewById(R.id.artist_text) != null) {
                restored = dialog;
            }
        }
        assertEquals(artist, text(restored.getWindow().getDecorView(), R.id.artist_text));

        controller.pause().stop().destroy();
        host.run();
        // Destroying the section also stops playback.
        assertEquals("nothing", playing());
        assertFalse(host.player.isPlaying());
    }
}
