/*
 * Each run shows or hides the current-time view according to the owner's playlistChanged flag and
 * then flips the flag, so successive runs alternate. With no view, nothing changes.
 */
package com.mivorio.dev1663.app30255;

import android.view.View;

final class ViewBlinkTask implements Runnable {

	final Audio2391 owner;

	ViewBlinkTask(Audio2391 audio) {
		this.owner = audio;
	}

	public final void run() {
		if(this.owner.currentTimeView != null) {
			if(this.owner.playlistChanged) {
				this.owner.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				this.owner.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// Toggle change of state
			this.owner.playlistChanged = !this.owner.playlistChanged;
		}
	}
}
