/*
 * Copies the service's playback position into the progress bar and the elapsed-time text. It
 * reposts the owner's refreshRunnable one second later while the service is playing, so the loop
 * stops by itself once playback stops.
 */
package com.mivorio.dev1663.app30255;

final class ProgressUpdateTask implements Runnable {

	final Audio2391 owner;

	ProgressUpdateTask(Audio2391 audio) {
		this.owner = audio;
	}

	public final void run() {
		if((this.owner.progressBar != null) && (this.owner.audioService != null)) {
			int currentPosition = this.owner.audioService.getPosition();

			// A position of -1 still goes to setProgress, but the text shows 0:00 instead of a
			// formatted time.
			if(currentPosition != -1) {
				this.owner.progressBar.setProgress(currentPosition);
				this.owner.setCurrentTimeText(TimeFormatter.formatMillis(currentPosition));
			}
			else {
				this.owner.progressBar.setProgress(currentPosition);
				this.owner.setCurrentTimeText("0:00");
			}

			if(this.owner.audioService.isPlaying()) {
				this.owner.progressBar.postDelayed(this.owner.refreshRunnable, 1000L);
			}
		}
	}
}
