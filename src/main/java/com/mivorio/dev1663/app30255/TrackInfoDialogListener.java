/*
 * Takes track info fetched for one audio item, removes dialog 3, and clears the info task and
 * pending item. It then fills the activity's track-info fields from the item and result and shows
 * dialog 2. A null result leaves artist, album and year empty. The Shoutcast text is always empty
 * here.
 */
package com.mivorio.dev1663.app30255;

final class TrackInfoDialogListener implements OnTrackInfoListener {
	TrackInfoDialogListener(Audio2389 audio, AudioItem audioitem) {
		activity = audio;
		item = audioitem;
	}

	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.infoTask = null;
		activity.trackTitle = item.getTitle();
		if (trackInfo != null) {
			activity.trackArtist = trackInfo.getArtist();
			activity.trackAlbum = trackInfo.getAlbum();
			activity.trackYear = trackInfo.getYear();
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackYear = "";
		}
		activity.trackShoutcast = "";
		activity.trackDescription = item.getDescription();
		// Resetting the saved offset makes the dialog open at the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingItem = null;
		activity.showDialog(2);
	}

	private final Audio2389 activity;
	private final AudioItem item;
}
