/*
 * Drops dialog 3 and tells the user, by toast, that track info for the item could not be fetched.
 */
package com.mivorio.dev1663.app30255;

import android.widget.Toast;

final class Audio2389TrackInfoErrorRunnable implements Runnable {
	Audio2389TrackInfoErrorRunnable(Audio2389 audio) {
		activity = audio;
	}

	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(
				activity,
				"Unable to get track info for that item.", 1).show();
	}

	private final Audio2389 activity;
}
