/*
 * The menu item saves the list position before starting the playlist expander. Returning true
 * marks the click as handled.
 */
package com.mivorio.dev1663.app30255;

import android.view.MenuItem;

final class OptionsMenuClickListener implements MenuItem.OnMenuItemClickListener {

	final Audio2391 owner;

	OptionsMenuClickListener(Audio2391 audio) {
		this.owner = audio;
	}

	public final boolean onMenuItemClick(MenuItem item) {
		this.owner.saveListPosition();
		this.owner.startPlaylistExpander();

		return true;
	}
}
