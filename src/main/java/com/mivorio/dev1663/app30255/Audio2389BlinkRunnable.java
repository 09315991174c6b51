/*
 * Each run flips the time view's visibility, showing it when pending is true and hiding it
 * otherwise, then inverts pending. With no time view, nothing changes.
 */
package com.mivorio.dev1663.app30255;

import android.widget.TextView;

final class Audio2389BlinkRunnable implements Runnable {
	Audio2389BlinkRunnable(Audio2389 audio) {
		activity = audio;
	}

	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.pending) {
				activity.currentTimeView.setVisibility(TextView.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(TextView.INVISIBLE);
			}
			activity.pending = !activity.pending;
		}
	}

	private final Audio2389 activity;
}
