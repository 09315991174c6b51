/*
 * Delays a playTrack call for one fixed track id until the runnable is run.
 */
package com.mivorio.dev1663.app30255;

final class PlayTrackRunnable implements Runnable {
    final AudioService audioService;
    final String trackId;

    PlayTrackRunnable(AudioService audioService, String trackId) {
        this.audioService = audioService;
        this.trackId = trackId;
    }

    @Override
    public final void run() {
        audioService.playTrack(trackId);
    }
}
