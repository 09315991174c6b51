/*
 * Refreshes the seek bar and elapsed-time text from the audio service's position, then reposts the
 * activity's layoutRunnable one second later while playback continues.
 */
package com.mivorio.dev1663.app30255;

final class ProgressUpdater implements Runnable {
	ProgressUpdater(Audio2389 audio) {
		activity = audio;
	}

	public final void run() {
		if (activity.seekBar != null && activity.audioService != null) {
			int position = activity.audioService.getPosition();
			// A position of -1 still goes to the seek bar, but the text shows 0:00 instead of a
			// formatted time.
			if (position != -1) {
				activity.seekBar.setProgress(position);
				activity.setCurrentTimeText(TimeFormatter.formatMillis(position));
			} else {
				activity.seekBar.setProgress(position);
				activity.setCurrentTimeText("0:00");
			}
			// When playback has stopped, nothing is reposted and the one-second cycle ends here.
			if (activity.audioService.isPlaying()) {
				activity.seekBar.postDelayed(activity.layoutRunnable, 1000L);
			}
		}
	}

	private final Audio2389 activity;
}
