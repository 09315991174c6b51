/*
 * Copies the audio service's position to the progress bar and the elapsed-time label, and reposts
 * the activity's refresh runnable every second while playback continues.
 */
package com.mivorio.dev1663.app30255;

final class Audio5015ProgressUpdateRunnable
    implements Runnable
{
    final Audio5015 activity;

    Audio5015ProgressUpdateRunnable(Audio5015 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if ((activity.progressBar != null) && (activity.audioService != null)) {
            int currentPosition = activity.audioService.getPosition();
            // A position of -1 shows as 0:00 instead of formatted time.
            if (currentPosition != -1) {
                activity.progressBar.setProgress(currentPosition);
                Audio5015.setCurrentTimeText(activity, Audio5015.formatTime(currentPosition));
            } else {
                activity.progressBar.setProgress(currentPosition);
                Audio5015.setCurrentTimeText(activity, "0:00");
            }
            // Once playback stops, no repost is made, so updates end until the runnable is posted
            // again.
            if (activity.audioService.isPlaying()) {
                activity.progressBar.postDelayed(activity.refreshRunnable, 1000L);
            }
        }
    }
}
