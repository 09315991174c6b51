/*
 * Scrolls the given scroll view to the vertical offset saved in the activity's trackInfoScrollY,
 * with the horizontal offset fixed at zero.
 */
package com.mivorio.dev1663.app30255;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	ScrollRunnable(Audio2389 audio, ScrollView scrollview) {
		activity = audio;
		scrollView = scrollview;
	}

	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

	private final Audio2389 activity;
	private final ScrollView scrollView;
}
