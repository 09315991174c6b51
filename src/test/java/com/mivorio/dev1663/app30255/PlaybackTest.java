/*
 * Tests the playback service through the binder a section uses. Host delivers each started-service
 * intent and makes every track last 500 ms. Each test starts with the four-track Audio2389
 * playlist. Results are read from the service's state, its broadcasts, the shadow media player and
 * the foreground notification.
 */
package com.mivorio.dev1663.app30255;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final String EXTRA = "com.mivorio.dev1663.app30255.extra.";
    private static final String BROADCAST = "com.mivorio.dev1663.app30255.broadcast.";

    private final Host host = new Host();
    private AudioService service;

    /** Binds the service as a section does and gives it a playlist. */
    private void bind(int files, int titles, int descriptions, int types, String name) {
        // The service is reached through the binder that the playback service's onBind returns,
        // not started directly.
        service = (AudioService) ((ServiceBinder) host.player.onBind(new Intent())).getService();
        service.setPlaylist(new PlaylistBuilder(host.app).setName(name).setResources(host.app, files, titles, descriptions, types)
                .setOwner("com.mivorio.dev1663.app30255.Audio2389").build());
        service.updatePlaylist();
    }

    @Before
    public void bindChimes() {
        bind(R.array.Audio2389_track_files, R.array.Audio2389_track_titles, R.array.Audio2389_track_descriptions,
                R.array.Audio2389_track_types, "Audio2389/playlist_30255_1663_2389");
    }

    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action).setPackage(host.app.getPackageName());
        // -1 means no TRACK_INDEX extra, so the command applies to the service's current track.
        if (trackIndex != -1) {
            intent.putExtra(EXTRA + "TRACK_INDEX", trackIndex);
        }
        host.app.startService(intent);
        host.run();
    }

    private void endTrack() {
        // 600 ms is past the 500 ms every track lasts, so the player reports completion and the
        // service moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private String playing() {
        // Returns "nothing" when no track is playing, paused included.
        return service.isPlaying() ? service.getCurrentItem().getTitle() : "nothing";
    }

    @Test
    public void playOfATrackIndexPlaysThatTrackAndTellsTheSections() {
        send(service.getPlayAction(), 1);
        assertEquals("Middle chime", playing());
        assertTrue(shadowOf(service.player.media).isReallyPlaying());
        List<Intent> texts = host.sent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
        assertEquals("Middle chime", texts.get(texts.size() - 1).getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
        List<Intent> states = host.sent(BROADCAST + "STATE_CHANGED");
        assertEquals("Playing", states.get(states.size() - 1).getStringExtra(EXTRA + "STATE"));
        // The foreground notification text is the title followed by " (playing)".
        assertEquals("Middle chime (playing)",
                shadowOf(host.player).getLastForegroundNotification().extras.getCharSequence("android.text").toString());
    }

    @Test
    public void pauseThenPlayResumesAndStopEnds() {
        send(service.getPlayAction(), 0);
        AudioPlayer player = service.player;
        send(service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        assertFalse(shadowOf(player.media).isReallyPlaying());

        send(service.getPlayAction(), -1);
        // Resuming reuses the paused player rather than preparing a new one.
        assertSame(player, service.player);
        assertTrue(shadowOf(player.media).isReallyPlaying());

        send(service.getStopAction(), -1);
        assertEquals("nothing", playing());
        assertEquals(host.app.getString(R.string.no_track), service.getNowPlayingText());
    }

    @Test
    public void nextAndPreviousMoveInThePlayOrder() {
        send(service.getPlayAction(), 0);
        send(service.getNextAction(), -1);
        assertEquals("Middle chime", playing());
        send(service.getPreviousAction(), -1);
        assertEquals("Low chime", playing());
        send(service.getPreviousAction(), -1);
        assertEquals("Chimes live", playing());
    }

    @Test
    public void eachRepeatModeAtATracksEnd() {
        send(service.getPlayAction(), 0);
        endTrack();
        assertEquals("Middle chime", playing());
        send(service.getPlayAction(), 3);
        endTrack();
        assertEquals("nothing", playing());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 1);
        endTrack();
        assertEquals("Middle chime", playing());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 3);
        endTrack();
        assertEquals("Low chime", playing());
    }

    @Test
    public void aTrackThatFailsToPrepareGivesAnError() {
        bind(R.array.Audio2391_track_files, R.array.Audio2391_track_titles, R.array.Audio2391_track_descriptions,
                R.array.Audio2391_track_types, "Audio2391/playlist_30255_1663_2391");
        // Makes preparing the News track's URL throw, so playing index 1 of this playlist fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost:8000/files/news.mp3"), new IOException("refused"));
        send(service.getPlayAction(), 1);
        assertEquals(1, host.sent(BROADCAST + "ERROR").size());
        // The failure sends one ERROR broadcast and replaces the now-playing text with "Unable to
        // play" and the title.
        assertEquals("Unable to play News", service.getNowPlayingText());
        assertEquals("nothing", playing());
    }

    @Test
    public void focusLossPausesAndItsReturnResumes() {
        send(service.getPlayAction(), 0);
        // The listener comes from the last audio-focus request the service made when play started.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        // Regaining focus after a transient loss resumes the same track, "Low chime".
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("Low chime", playing());
    }
}
