/*
 * Tests the playlist model and the four services built around it: building playlists from a
 * section's resource arrays, carrying them through a Parcel and a saved JSON file, loading them
 * back under an age limit, expanding an empty playlist, and setting a track as a system sound.
 * Each service is started with extras whose keys are its prefix constant plus a suffix, and its
 * answer is read back as a broadcast action through the shared Host. The load helper is the one
 * place that reads a loader answer; it clears the recorded broadcasts so the next call sees only
 * its own.
 */
package com.mivorio.dev1663.app30255;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Process;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Prefixes for each service's extra keys and broadcast actions; the trailing dot belongs to
     * every key, so a key such as LOADER + "FILENAME" is the full class name, a dot and the
     * suffix.
     */
    private static final String LOADER = "com.mivorio.dev1663.app30255.PlaylistLoader.";
    private static final String SAVER = "com.mivorio.dev1663.app30255.PlaylistSaver.";
    private static final String EXPANDER = "com.mivorio.dev1663.app30255.PlaylistExpander.";
    private static final String RINGTONE = "com.mivorio.dev1663.app30255.SetRingtoneService.";

    private final Host host = new Host();
    /**
     * The Host's application is the context every service here is started on, so broadcasts read
     * through host belong to these services.
     */
    private final Context context = host.app;

    /**
     * A builder with name, origin, modes and owner set but no tracks; one test adds the section's
     * arrays to it, another builds it bare as the expander's shell.
     */
    private PlaylistBuilder radio() {
        return new PlaylistBuilder(context).setName("Audio2391/playlist_30255_1663_2391")
                .setOrigin(PlaylistOrigin.MANUAL).setShuffleMode(ShuffleMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
                .setOwner("com.mivorio.dev1663.app30255.Audio2391");
    }

    /**
     * Each call builds a new Audio2389 playlist from its four arrays, so tests can compare a copy
     * or a reloaded file against a fresh original.
     */
    private Playlist chimes() {
        return new PlaylistBuilder(context).setName("Audio2389/playlist_30255_1663_2389")
                .setResources(context, R.array.Audio2389_track_files, R.array.Audio2389_track_titles,
                        R.array.Audio2389_track_descriptions, R.array.Audio2389_track_types)
                .setOwner("com.mivorio.dev1663.app30255.Audio2389").build();
    }

    /**
     * Starts the loader for one file and returns the playlist it broadcast, or null when it
     * answered PLAYLIST_NOT_LOADED; maxAge is in milliseconds, so 24 * 60 * 60 * 1000L is one day.
     */
    private Playlist load(String filename, long maxAge) {
        context.startService(new Intent(context, PlaylistLoader.class).putExtra(LOADER + "FILENAME", filename)
                .putExtra(LOADER + "MAX_AGE_MILLISECS", maxAge));
        // Either action counts as the answer; a wait for PLAYLIST_LOADED alone would never be met
        // for a missing or stale file.
        host.waitFor(() -> host.sent(LOADER + "PLAYLIST_LOADED").size() + host.sent(LOADER + "PLAYLIST_NOT_LOADED").size() > 0);
        boolean loaded = !host.sent(LOADER + "PLAYLIST_LOADED").isEmpty();
        Playlist playlist = loaded ? host.sent(LOADER + "PLAYLIST_LOADED").get(0).getParcelableExtra(LOADER + "PLAYLIST") : null;
        // Needed because one test calls load several times: without clearing, a later call would
        // find the earlier answer at index 0 and return it.
        shadowOf(host.app).clearBroadcastIntents();
        return playlist;
    }

    @Test
    public void sectionArraysBecomeAssetsRemoteFilesAndStreams() {
        Playlist radio = radio().setResources(context, R.array.Audio2391_track_files, R.array.Audio2391_track_titles,
                R.array.Audio2391_track_descriptions, R.array.Audio2391_track_types).build();
        // In the Audio2391 arrays item 0 is the live stream and item 1 a remote file; the stream's
        // URI also serves as its id.
        AudioItem stream = radio.getItem(0);
        assertEquals("http://localhost:8000/stream", stream.getUri());
        assertEquals(stream.getUri(), stream.getId());
        assertTrue(stream.getTrackType().isLiveStream());
        assertFalse(stream.isRemoteFile());
        assertTrue(radio.getItem(1).isRemoteFile());
        assertTrue(radio.getItem(1).isUrlShareable());
        // hasRemoteTracks decides from the raw type and file arrays alone, with no playlist built.
        assertTrue(Playlist.hasRemoteTracks(context, R.array.Audio2391_track_types, R.array.Audio2391_track_files));

        Playlist chimes = chimes();
        assertTrue(chimes.getItem(0).isAsset());
        assertFalse(chimes.getItem(0).isUrlShareable());
        // The audio folder comes out as Audio2389 for a name that begins with Audio2389/.
        assertEquals("Audio2389", chimes.getAudioFolder());

        // A footer row's index is past the end: it selects nothing and gives no item.
        chimes.setCurrentIndex(1);
        chimes.setCurrentIndex(chimes.size());
        // setCurrentIndex(size) was ignored, so the index is still the 1 set before it.
        assertEquals(1, chimes.getCurrentIndex());
        assertNull(chimes.getItem(chimes.size()));
        // indexOfUri finds a track by the file name exactly as it stands in the files array.
        assertEquals(2, chimes.indexOfUri("chime_high.mp3"));
    }

    @Test
    public void playlistKeepsItsOwnerThroughParcelAndSavedFile() {
        Playlist chimes = chimes();
        Parcel parcel = Parcel.obtain();
        chimes.writeToParcel(parcel, 0);
        // Rewinds the Parcel so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        Playlist copy = Playlist.CREATOR.createFromParcel(parcel);
        assertEquals("com.mivorio.dev1663.app30255.Audio2389", copy.getOwner());
        assertTrue(copy.sameAs(chimes));

        context.startService(new Intent(context, PlaylistSaver.class).putExtra(SAVER + "PLAYLIST", chimes)
                .putExtra(SAVER + "FILENAME", "Audio2389_playlist.json"));
        // The save must answer before load starts, because the loader reads the very file the
        // saver writes.
        host.answer(SAVER + "broadcast.PLAYLIST_SAVED");
        Playlist loaded = load("Audio2389_playlist.json", 24 * 60 * 60 * 1000L);
        assertEquals("com.mivorio.dev1663.app30255.Audio2389", loaded.getOwner());
        assertTrue(loaded.sameAs(chimes));
        assertEquals("High chime", loaded.getItem(2).getTitle());
    }

    @Test
    public void loaderTakesNoPlaylistOlderThanItsMaxAgeOrNoneAtAll() throws Exception {
        Playlist old = chimes();
        // Back-dated two days, so a one-day limit rejects the file and a three-day limit accepts
        // it.
        old.created = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
        try (FileOutputStream out = context.openFileOutput("old.json", Context.MODE_PRIVATE)) {
            out.write(old.toJson().getBytes("UTF-8"));
        }
        assertNull(load("old.json", 24 * 60 * 60 * 1000L));
        assertTrue(load("old.json", 3 * 24 * 60 * 60 * 1000L).matches(old));
        // A max age of 0 rejects even a file that the three-day limit just accepted.
        assertNull(load("old.json", 0L));
        // A file that does not exist gives null, the same as a stale one.
        assertNull(load("missing.json", 24 * 60 * 60 * 1000L));
    }

    @Test
    public void expanderFillsTheShellAndKeepsItsNameAndOwner() {
        Playlist shell = radio().build();
        context.startService(new Intent(context, PlaylistExpander.class).putExtra(EXPANDER + "PLAYLIST", shell)
                .putExtra(EXPANDER + "FILES_RES_ID", R.array.Audio2391_track_files)
                .putExtra(EXPANDER + "TITLES_RES_ID", R.array.Audio2391_track_titles)
                .putExtra(EXPANDER + "DESCRIPTIONS_RES_ID", R.array.Audio2391_track_descriptions)
                .putExtra(EXPANDER + "TRACK_TYPES_RES_ID", R.array.Audio2391_track_types));
        // The expanded playlist comes inside the PLAYLIST_EXPANDED broadcast; the Audio2391 arrays
        // give it two tracks, the second titled News.
        Playlist expanded = host.answer(EXPANDER + "PLAYLIST_EXPANDED").getParcelableExtra(EXPANDER + "PLAYLIST");
        assertTrue(expanded.matches(shell));
        assertEquals(2, expanded.size());
        assertEquals("News", expanded.getItem(1).getTitle());

        // The same shell sent with no resource id extras makes the expander answer ERROR instead.
        context.startService(new Intent(context, PlaylistExpander.class).putExtra(EXPANDER + "PLAYLIST", shell));
        host.answer(EXPANDER + "ERROR");
    }

    @Test
    public void ringtoneIsSetFromAnAssetAndAnUnreadableTrackAnswersError() {
        // Item 0 of the chimes is an asset; the RINGTONE_SET answer names, in RINGTONE_FILE, the
        // file the service wrote for it.
        AudioItem chime = chimes().getItem(0);
        context.startService(new Intent(context, SetRingtoneService.class).putExtra(RINGTONE + "AUDIO_ITEM", chime)
                .putExtra(RINGTONE + "AUDIO_FOLDER", "Audio2389").putExtra(RINGTONE + "RINGTONE_TYPE", RingtoneManager.TYPE_ALARM));
        Intent set = host.answer(RINGTONE + "RINGTONE_SET");
        File file = new File(set.getStringExtra("RINGTONE_FILE"));
        assertEquals(2612, file.length());
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        // The default alarm must now be a media content URI, not a file path.
        assertTrue(alarm != null && alarm.toString().startsWith("content://media/"));

        // Without the right to change the settings, the user is sent where it is given.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        // With write-settings denied, this request answers ERROR and starts the settings screen
        // checked below.
        context.startService(new Intent(context, SetRingtoneService.class).putExtra(RINGTONE + "AUDIO_ITEM", chime)
                .putExtra(RINGTONE + "AUDIO_FOLDER", "Audio2389"));
        host.answer(RINGTONE + "ERROR");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());
        // Broadcasts are cleared and the mode set back to allowed, so the last case fails only
        // because its asset is missing.
        shadowOf(host.app).clearBroadcastIntents();
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);

        // An asset item naming a file that is not in the Audio2389 folder; reading it fails, so
        // the service answers ERROR.
        AudioItem missing = new AudioItemBuilder().setUrl("missing.mp3").setSourceType(SourceType.ASSET).build();
        context.startService(new Intent(context, SetRingtoneService.class).putExtra(RINGTONE + "AUDIO_ITEM", missing)
                .putExtra(RINGTONE + "AUDIO_FOLDER", "Audio2389"));
        host.answer(RINGTONE + "ERROR");
    }
}
