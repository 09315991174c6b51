/*
 * Once the list has been laid out, compares the playlist length with how many theme-height rows
 * fit in the list's measured height, and adds the footer when the playlist overflows.
 */
package com.mivorio.dev1663.app30255;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewTreeObserver;

final class Audio2389ListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	Audio2389ListLayoutListener(Audio2389 audio) {
		activity = audio;
	}

	public final void onGlobalLayout() {
		DisplayMetrics metrics = new DisplayMetrics();
		if (activity.playlist != null) {
			// Get the display metrics of the device's screen.
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// Look up the theme's preferred list item height.
			final TypedValue typedValue = new TypedValue();
			activity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
			// Convert the dimension value to pixels.
			final int pixelHeight = (int)typedValue.getDimension(metrics);
			if (pixelHeight>0) {
				final int listHeight = activity.getListView().getMeasuredHeight();
				// Integer division counts whole rows. A 200 px list with 50 px rows fits 4, so it
				// needs more than 5 items, and the more-than-5 rule is the stricter one here.
				int visible = listHeight/pixelHeight;
				if (activity.playlist.size() > 5) {
					if (activity.playlist.size() > visible+1) {
						activity.addListFooter();
					}
				}
			}
			// The listener unhooks itself only once a playlist exists, so every layout before that
			// runs it again.
			activity.getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}

	private final Audio2389 activity;
}
