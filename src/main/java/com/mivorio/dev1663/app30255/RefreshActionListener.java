package com.mivorio.dev1663.app30255;

import android.view.MenuItem;

/**
 * The refresh button: keeps the list position and expands the playlist again. Returns true to
 * consume the click.
 */
final class RefreshActionListener implements MenuItem.OnMenuItemClickListener {
	RefreshActionListener(Audio2389 audio) {
		activity = audio;
	}

	public final boolean onMenuItemClick(MenuItem item) {
		activity.saveListPosition();
		activity.startPlaylistExpander();
		return true;
	}

	private final Audio2389 activity;
}
