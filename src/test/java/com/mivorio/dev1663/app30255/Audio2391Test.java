/*
 * Runs the shared section tests against the Audio2391 activity, whose remote tracks come from a
 * local stream server on port 8000. The server is started before and stopped after each test. Two
 * extra tests cover reuse of the saved playlist and its age limit, and playback of the live stream
 * together with its status text.
 */
package com.mivorio.dev1663.app30255;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import stubs.ShoutcastServer;

@RunWith(RobolectricTestRunner.class)
public class Audio2391Test extends SectionTestBase {
    private static final String LOADED = "com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_LOADED";
    private static final String SAVED = "com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.PLAYLIST_SAVED";

    /** The stream server the section's tracks are on. */
    private ShoutcastServer server;

    @Before
    public void startServer() throws Exception {
        server = ShoutcastServer.start(8000, new File("stubs/media"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Override
    Class<? extends Activity> type() {
        return Audio2391.class;
    }

    @Override
    int localTrack() {
        return first(1);
    }

    @Override
    String trackInfo() {
        return "Radio Mivorio|Broadcasts|2015";
    }

    @Test
    public void savedPlaylistIsLoadedOnTheNextStartUntilItIsADayOld() throws Exception {
        open();
        // On the first start nothing is saved, so the playlist is expanded once and then saved.
        assertEquals(1, host.sent(EXPANDED).size());
        host.answer(SAVED);
        File saved = new File(section.getFilesDir(), "Audio2391_playlist.json");
        controller.pause().stop().destroy();

        open();
        // On the second start the saved file is loaded instead, so the expanded count stays at 1.
        assertEquals(1, host.sent(LOADED).size());
        assertEquals(1, host.sent(EXPANDED).size());
        // Each load is saved again.
        host.waitFor(() -> host.sent(SAVED).size() == 2);
        controller.pause().stop().destroy();

        Playlist old = Playlist.fromJson(new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // Moves the creation time back 25 hours, past one day, so the next start must expand the
        // playlist again and the count reaches 2.
        old.created -= 25 * 60 * 60 * 1000L;
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write(old.toJson().getBytes("UTF-8"));
        }
        open();
        assertEquals(2, host.sent(EXPANDED).size());
    }

    @Test
    public void liveStreamPlaysItsUrlAndItsInfoIsTheServersStatus() {
        open();
        tap(first(2));
        // Tapping the live stream hands its URL to the media player as the data source.
        assertEquals(DataSource.toDataSource("http://localhost:8000/stream"), shadowOf(host.player.player.media).getDataSource());

        Dialog info = trackInfo(first(2));
        String status = text(info.getWindow().getDecorView(), R.id.shoutcast_text);
        assertTrue(status, status.startsWith("Status: online"));
        // The stub server reports a bitrate of 32, which ends the status text built from the
        // stream info.
        assertTrue(status, status.endsWith("Bitrate: 32"));
        // The title line begins with the track's title; the stream's own title follows after a
        // blank line.
        assertTrue(text(info.getWindow().getDecorView(), R.id.title_text).startsWith(track(first(2))));
    }
}
