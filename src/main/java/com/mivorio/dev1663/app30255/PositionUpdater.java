/*
 * Sets the seek bar and current-time label from the service's playback position. It reposts the
 * activity's positionUpdater every second while playback continues. The loop ends when playback
 * stops, or when the seek bar or service is null, and something must post the updater again to
 * restart it.
 */
package com.mivorio.dev1663.app30255;

final class PositionUpdater implements Runnable {
    final Audio9735 activity;

    PositionUpdater(Audio9735 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.seekBar != null && activity.audioService != null) {
            int currentPosition = activity.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of a
            // formatted time.
            if (currentPosition != -1) {
                activity.seekBar.setProgress(currentPosition);
                activity.setCurrentTimeText(TimeFormatter.formatMillis(currentPosition));
            } else {
                activity.seekBar.setProgress(currentPosition);
                activity.setCurrentTimeText("0:00");
            }
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
            }
        }
    }
}
