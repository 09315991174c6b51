/*
 * Decides once, after the list is laid out, whether to add a footer. It converts the theme's
 * preferred list item height to pixels and divides the list's measured height by it to estimate
 * the visible rows.
 */
package com.mivorio.dev1663.app30255;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewTreeObserver;

final class ListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final Audio2391 owner;

	ListLayoutListener(Audio2391 audio) {
		this.owner = audio;
	}

	public final void onGlobalLayout() {
		DisplayMetrics m = new DisplayMetrics();

		if(this.owner.playlist != null) {
			Display d = this.owner.getWindowManager().getDefaultDisplay();
			d.getMetrics(m);

			TypedValue typedValue = new TypedValue();
			this.owner.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
			int height = (int)typedValue.getDimension(m);

			if(height > 0) {
				// Integer division rounds down. For example, an 800px list with 64px rows gives 12
				// rows, so a 14-item playlist gets the footer and a 13-item one does not.
				int itemsShown = this.owner.getListView().getMeasuredHeight() / height;

				// Show the footer only when the list does not fit on screen
				if(this.owner.playlist.size() > 5) {
					if(this.owner.playlist.size() > (itemsShown + 1)) {
						this.owner.addListFooter();
					}
				}
			}

			// This removal happens only when a playlist exists, so with a null playlist the
			// listener stays registered and runs again on the next layout.
			this.owner.getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}
}
