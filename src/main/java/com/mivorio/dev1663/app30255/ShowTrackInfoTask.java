/*
 * Shows track info for an item with no fetched metadata. It removes dialog 3, clears the pending
 * task and item, and fills the owner's fields from the item's title and description, leaving the
 * others blank. It then resets the scroll to the top and shows dialog 2.
 */
package com.mivorio.dev1663.app30255;

final class ShowTrackInfoTask implements Runnable {

	final Audio2391 owner;
	final AudioItem trackItem;

	ShowTrackInfoTask(Audio2391 audio, AudioItem item) {
		this.owner = audio;
		this.trackItem = item;
	}

	public final void run() {
		this.owner.removeDialog(3);
		this.owner.itemTask = null;
		this.owner.trackInfoItem = null;
		this.owner.trackInfoTitle = this.trackItem.getTitle();
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.trackItem.getDescription();

		this.owner.trackInfoScrollY = 0;
		this.owner.showingTrackInfo = true;
		this.owner.showDialog(2);
	}
}
