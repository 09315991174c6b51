/*
 * Drops dialog 3 and the pending info lookup. Then it fills the track fields from the item alone,
 * keeping title and description and emptying artist, album, year and shoutcast, and shows dialog
 * 2.
 */
package com.mivorio.dev1663.app30255;

final class Audio2389ShowInfoDialogRunnable implements Runnable {
	Audio2389ShowInfoDialogRunnable(Audio2389 audio, AudioItem audioitem) {
		activity = audio;
		item = audioitem;
	}

	public final void run() {
		activity.removeDialog(3);
		activity.infoTask = null;
		activity.pendingItem = null;
		activity.trackTitle = item.getTitle();
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackShoutcast = "";
		activity.trackDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	private final Audio2389 activity;
	private final AudioItem item;
}
