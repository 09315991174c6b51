/*
 * Scrolls the given ScrollView to the owner's trackInfoScrollY, reading the value at run time
 * rather than at construction.
 */
package com.mivorio.dev1663.app30255;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {

	final Audio2391 owner;
	final ScrollView scrollView;

	ScrollToPositionTask(Audio2391 audio, ScrollView scroll) {
		this.owner = audio;
		this.scrollView = scroll;
	}

	public final void run() {
		this.scrollView.scrollTo(0, this.owner.trackInfoScrollY);
	}
}
