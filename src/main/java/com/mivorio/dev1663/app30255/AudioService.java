package com.mivorio.dev1663.app30255;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * Plays the current playlist with a MediaPlayer: assets from the playlist's audio folder, remote
 * files and live streams from their URL. It follows the play order and the repeat mode, keeps audio
 * focus, and tells the sections what happens through its broadcasts. A subclass names its actions
 * and handles its start intents.
 */
abstract class AudioService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusListener {
    static final String BROADCAST = "com.mivorio.dev1663.app30255.broadcast.";
    static final String EXTRA = "com.mivorio.dev1663.app30255.extra.";
    private static final int NOTIFICATION_ID = 1;
    /** A track that has played longer than this goes back to its start on rewind. */
    private static final int REWIND_TO_START_MILLIS = 3000;

    PlaybackState state = PlaybackState.Stopped;
    AudioPlayer player;
    AudioFocus focus = AudioFocus.NoFocus;
    AudioFocusHelper focusRequest;

    private Playlist playlist;
    private AudioItem currentItem;
    /**
     * -1 while nothing from the playlist plays, including a uri played from outside it.
     */
    private int currentIndex = -1;
    /**
     * playOrder[k] is the playlist index played k-th.
     */
    private int[] playOrder;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private boolean paused;
    /**
     * Set only when losing focus paused playback, so regaining focus resumes only those pauses and
     * never a user's.
     */
    private boolean pausedForFocus;
    private boolean playFromCache;
    private String nowPlayingText;
    private final Handler handler = new Handler();
    /**
     * Reschedules itself each second while Playing and ends by itself once the state changes;
     * releasePlayer also removes it.
     */
    private final Runnable positionUpdate = new Runnable() {
        @Override
        public void run() {
            if (state == PlaybackState.Playing) {
                int position = getPosition();
                onPositionUpdate(currentItem.getUri(), position);
                send(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", position));
                handler.postDelayed(this, 1000L);
            }
        }
    };

    abstract int getStartCode();

    abstract int getStopCode();

    public abstract String getPlayAction();

    public abstract String getPauseAction();

    public abstract String getStopAction();

    public abstract String getSkipAction();

    public abstract String getRewindAction();

    abstract void requestAudioFocus();

    protected abstract void onPlaybackStarted();

    protected abstract void onPlaybackPaused();

    protected abstract void onPlaybackReset();

    protected abstract void onPlaybackEnded();

    protected abstract void onPositionUpdate(String mediaSource, long position);

    protected abstract void onTitleChanged(String title);

    @Override
    public void onCreate() {
        super.onCreate();
        focusRequest = new AudioFocusHelper(this, this);
        nowPlayingText = getString(R.string.no_track);
    }

    @Override
    public void onDestroy() {
        // Removes every pending message, including posted PlayTrackRunnables, so none runs after
        // the service is gone.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        super.onDestroy();
    }

    public String getNextAction() {
        return getSkipAction();
    }

    public String getPreviousAction() {
        return getRewindAction();
    }

    Playlist getPlaylist() {
        return playlist;
    }

    /** Takes the playlist and its repeat mode; what plays goes on until a new track is chosen. */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // A playlist with no repeat mode keeps the current one.
        if (playlist != null && playlist.getRepeatMode() != null) {
            repeatMode = playlist.getRepeatMode();
        }
    }

    /** Takes the playlist's current track and its play order, or makes a new order for it. */
    void updatePlaylist() {
        if (playlist == null) {
            return;
        }
        // -1 keeps whatever track the service already has.
        if (playlist.getCurrentIndex() != -1) {
            currentIndex = playlist.getCurrentIndex();
            currentItem = playlist.getCurrentItem();
        }
        // The playlist's own order wins when its length fits; otherwise an existing order of the
        // right length is kept.
        if (playlist.playOrder != null && playlist.playOrder.length == playlist.size()) {
            playOrder = playlist.playOrder;
        } else if (playOrder == null || playOrder.length != playlist.size()) {
            playOrder = new int[playlist.size()];
            Random random = new Random();
            for (int i = 0; i < playOrder.length; i++) {
                // An inside-out shuffle; sequential play keeps the list order.
                int j = getShuffleMode() == ShuffleMode.SHUFFLE ? random.nextInt(i + 1) : i;
                // Example: at i=2 with j=0, {1,0,_} becomes {2,0,1}. With j equal to i the slot
                // simply takes i.
                playOrder[i] = playOrder[j];
                playOrder[j] = i;
            }
        }
    }

    int[] getPlayOrder() {
        return playOrder;
    }

    /** With false, the next PLAY without a track starts the current track again rather than resume it. */
    void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Whether remote files play from their copy in the audio cache once it has been downloaded. */
    void playFrom(boolean cache) {
        playFromCache = cache;
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    ShuffleMode getShuffleMode() {
        return playlist != null && playlist.getShuffleMode() != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }

    boolean isPlaying() {
        return state == PlaybackState.Playing || state == PlaybackState.Preparing;
    }

    boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    boolean isStreaming() {
        return isPlaying() && currentItem != null && currentItem.getTrackType().isLiveStream();
    }

    /** The position in the track in milliseconds, or -1 when none is known. */
    int getPosition() {
        return player != null && player.prepared ? player.media.getCurrentPosition() : -1;
    }

    /** What plays, or the error that stopped it, or the no-track text. */
    String getNowPlayingText() {
        return nowPlayingText;
    }

    /**
     * PLAY: with TRACK_INDEX, that track of the playlist; without, the paused track resumes, or the
     * current track (else the first in the play order) starts.
     */
    void playFromIntent(Intent intent) {
        // -1 when the extra is missing, which isValidIndex rejects.
        int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
        if (playlist != null && playlist.isValidIndex(index)) {
            play(index);
        } else if (paused && player != null && player.prepared) {
            resume();
        } else if (playlist != null && playlist.isValidIndex(currentIndex)) {
            play(currentIndex);
        } else if (playOrder != null && playOrder.length > 0) {
            play(playOrder[0]);
        }
    }

    /** URL: plays the intent's data, a track of the playlist or any other address. */
    void playFromUrl(Intent intent) {
        if (intent.getDataString() != null) {
            // Posted, so playback starts after the current intent has been handled, on the main
            // thread.
            handler.post(new PlayTrackRunnable(this, intent.getDataString()));
        }
    }

    void playTrack(String uri) {
        int index = playlist == null ? -1 : playlist.indexOfUri(uri);
        if (index != -1) {
            play(index);
        } else {
            // With no index, onCompletion stops after this track instead of going on.
            currentIndex = -1;
            start(new AudioItemBuilder().setId(uri).setUrl(uri).setTitle(uri).build());
        }
    }

    private void play(int index) {
        // Callers reach this only with a playlist set.
        if (playOrder == null || playOrder.length != playlist.size()) {
            updatePlaylist();
        }
        currentIndex = index;
        playlist.setCurrentIndex(index);
        start(playlist.getItem(index));
    }

    private void start(AudioItem item) {
        // The old player goes first, so its callbacks and position updates cannot touch the new
        // track.
        releasePlayer();
        currentItem = item;
        paused = false;
        requestAudioFocus();
        send(new Intent(BROADCAST + "TRACK_CHANGED"));
        setNowPlayingText(getTrackLabel());
        onTitleChanged(item.getTitle());
        // A live stream's player refuses seeks, which makes rewind go to the previous track.
        player = new AudioPlayer(item.getTrackType().isLiveStream());
        player.media.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.media.setOnPreparedListener(this);
        player.media.setOnCompletionListener(this);
        player.media.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String folder = playlist == null ? "" : playlist.getAudioFolder();
                // Example: folder "sounds" and uri "bell.mp3" open "sounds/bell.mp3"; with an
                // empty folder the uri is the asset path.
                AssetFileDescriptor asset = getAssets().openFd(folder.length() == 0 ? item.getUri() : folder + "/" + item.getUri());
                player.media.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                // MediaPlayer lets the caller close the descriptor once setDataSource returns.
                asset.close();
            } else {
                File cached = AudioCacheMap.cachedFile(this, item.getUri());
                // The downloaded copy is used only when cache play is on and the file exists;
                // otherwise the uri is streamed.
                player.media.setDataSource(playFromCache && cached.exists() ? cached.getPath() : item.getUri());
            }
            // Set before prepareAsync so isPlaying is true while preparing.
            setState(PlaybackState.Preparing);
            player.media.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A bad asset path or data source ends in the same error handling as a player error.
            fail();
        }
    }

    /** Called once the prepared player is to play: starts it and the position updates. */
    void onPlaybackPrepared() {
        // Marked prepared before starting, so getPosition and canPerform work from the first
        // update.
        player.prepared = true;
        player.media.start();
        onPlaybackStarted();
        // Removed first so only one update loop ever runs.
        handler.removeCallbacks(positionUpdate);
        handler.post(positionUpdate);
    }

    private void resume() {
        paused = false;
        requestAudioFocus();
        player.media.start();
        setState(PlaybackState.Playing);
        showNotification(getTrackLabel() + " (playing)");
        onPlaybackStarted();
        handler.post(positionUpdate);
    }

    void pause() {
        // Only from Playing; a pause while preparing does nothing.
        if (state == PlaybackState.Playing) {
            player.media.pause();
            paused = true;
            setState(PlaybackState.Paused);
            showNotification(getTrackLabel() + " (paused)");
            onPlaybackPaused();
        }
    }

    /** The next track in the play order, after the last the first. */
    void skip() {
        int step = step(1);
        if (step != -1) {
            play(step);
        }
    }

    /**
     * Back to the start of the track when it has played a while, otherwise the previous track in the
     * play order, before the first the last.
     */
    void rewind() {
        // Example: at 5000 ms the track seeks to 0; at 2000 ms, or on a live stream, the previous
        // track plays.
        if (player != null && player.canPerform(PlayerCommand.SEEK_TO) && getPosition() > REWIND_TO_START_MILLIS) {
            player.seekTo(0);
        } else {
            int step = step(-1);
            if (step != -1) {
                play(step);
            }
        }
    }

    void stop() {
        releasePlayer();
        paused = false;
        setState(PlaybackState.Stopped);
        if (focusRequest != null) {
            focusRequest.abandonFocus();
        }
        focus = AudioFocus.NoFocus;
        // true also removes the notification.
        stopForeground(true);
        setNowPlayingText(getString(R.string.no_track));
        onPlaybackReset();
        stopSelf();
    }

    /**
     * The playlist index a step away in the play order, going round at either end; with no current
     * track, the first or the last. -1 when there is none.
     */
    private int step(int by) {
        if (playlist == null || playlist.size() == 0) {
            return -1;
        }
        if (playOrder == null || playOrder.length != playlist.size()) {
            updatePlaylist();
        }
        int at = 0;
        // Finds where the current track sits in the play order.
        while (at < playOrder.length && playOrder[at] != currentIndex) {
            at++;
        }
        if (at == playOrder.length) {
            // With no current track: forward lands on playOrder[0], back on the last. Example:
            // order {2,0,1} with track 1 current gives 2 on skip and 0 on rewind.
            at = by > 0 ? -1 : 0;
        }
        // Adding the length keeps the sum non-negative when stepping back from position 0.
        return playOrder[(at + by + playOrder.length) % playOrder.length];
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onPlaybackEnded();
        // Computed before anything below changes the current index.
        boolean last = playOrder == null || playOrder.length == 0 || playOrder[playOrder.length - 1] == currentIndex;
        if (currentIndex == -1) {
            stop();
        } else if (repeatMode == RepeatMode.ONE_TRACK) {
            play(currentIndex);
        } else if (repeatMode == RepeatMode.ALL_TRACKS || !last) {
            skip();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called as
        // well.
        return true;
    }

    /** The track cannot be played: playback stops and the error becomes the now-playing text. */
    private void fail() {
        releasePlayer();
        setState(PlaybackState.Stopped);
        stopForeground(true);
        // Set without a NOW_PLAYING_TEXT_CHANGED broadcast; listeners learn of it from ERROR and
        // read getNowPlayingText.
        nowPlayingText = "Unable to play " + getTrackLabel();
        send(new Intent(BROADCAST + "ERROR"));
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        if (canDuck) {
            focus = AudioFocus.Ducked;
            if (player != null) {
                player.media.setVolume(0.2f, 0.2f);
            }
        } else {
            focus = AudioFocus.NoFocus;
            if (state == PlaybackState.Playing) {
                pause();
                // A track that was already paused is not flagged, so it stays paused when focus
                // returns.
                pausedForFocus = true;
            }
        }
    }

    @Override
    public void onFocusGained() {
        focus = AudioFocus.Focused;
        if (player != null) {
            player.media.setVolume(1f, 1f);
        }
        // The flag is cleared on every gain, whether or not playback resumed.
        if (pausedForFocus && state == PlaybackState.Paused) {
            resume();
        }
        pausedForFocus = false;
    }

    void setState(PlaybackState state) {
        this.state = state;
        // The player type is the sound board's, the one the sections bind with.
        send(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", state.name()).putExtra(EXTRA + "PLAYER_TYPE", 1));
    }

    private void setNowPlayingText(String text) {
        nowPlayingText = text;
        send(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", text));
    }

    String getTrackLabel() {
        if (currentItem == null) {
            return "";
        }
        return currentItem.getTitle().length() > 0 ? currentItem.getTitle() : currentItem.getUri();
    }

    /** Keeps the service in the foreground with a notification of the track, which opens the app. */
    void showNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating an existing channel again keeps it, so this runs before every notification.
        manager.createNotificationChannel(new NotificationChannel("playback", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // The owner is a section's class name; CLEAR_TOP with SINGLE_TOP brings its running
        // instance back rather than a new one.
        Intent section = playlist == null || playlist.getOwner() == null ? MivorioDashboardActivity.getDashboardInfo(this)
                : new Intent().setClassName(this, playlist.getOwner()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request codes come from the subclass so each service's pending intents stay distinct.
        PendingIntent open = PendingIntent.getActivity(this, getStartCode(), section, PendingIntent.FLAG_IMMUTABLE);
        // The package restricts the stop intent to this app's service.
        PendingIntent stop = PendingIntent.getService(this, getStopCode(), new Intent(getStopAction()).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(this, "playback")
                .setSmallIcon(R.drawable.ic_launcher_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(open)
                .addAction(new Notification.Action.Builder(null, getString(R.string.audio_context_menu_stop), stop).build())
                .build();
        // The same id replaces the shown notification rather than adding another.
        startForeground(NOTIFICATION_ID, notification);
    }

    private void releasePlayer() {
        handler.removeCallbacks(positionUpdate);
        if (player != null) {
            player.media.release();
            player = null;
        }
    }

    private void send(Intent intent) {
        // Restricts every broadcast to this app's receivers.
        sendBroadcast(intent.setPackage(getPackageName()));
    }
}
