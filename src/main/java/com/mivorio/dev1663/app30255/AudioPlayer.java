package com.mivorio.dev1663.app30255;

import android.media.MediaPlayer;

/**
 * The media player of one track, and what it can be asked: a live stream cannot seek.
 */
final class AudioPlayer {
    final MediaPlayer media = new MediaPlayer();
    final boolean live;
    /**
     * Set by the service once preparation ends; until then canPerform refuses every command.
     */
    boolean prepared;

    AudioPlayer(boolean live) {
        this.live = live;
    }

    boolean canPerform(PlayerCommand command) {
        // Example: a prepared live player may pause but not seek.
        return prepared && !(command == PlayerCommand.SEEK_TO && live);
    }

    void seekTo(int millis) {
        media.seekTo(millis);
    }
}
