/*
 * Copies the playback position into the seek bar and the time text. While the service is playing,
 * it posts the activity's layoutRunnable on the seek bar to run one second later.
 */
package com.mivorio.dev1663.app30255;

final class Audio3679ProgressUpdateRunnable implements Runnable {
    final Audio3679 activity;

    Audio3679ProgressUpdateRunnable(Audio3679 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.seekBar != null && activity.audioService != null) {
            final int position = activity.audioService.getPosition();
            // A position of -1 still goes to the bar as is, but the text shows 0:00 instead of a
            // formatted -1.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText(TimeFormatter.formatMillis(position));
            } else {
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText("0:00");
            }
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.layoutRunnable, 1000L);
            }
        }
    }
}
