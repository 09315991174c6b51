/*
 * Receives track metadata for an item. It removes dialog 3, clears the task and copies artist,
 * album and year from the info, or blanks them when the info is null. Title and description always
 * come from the item, the stream text is cleared, the scroll resets and dialog 2 is shown.
 */
package com.mivorio.dev1663.app30255;

final class TrackInfoCallback implements OnTrackInfoListener {

	final Audio2391 owner;
	final AudioItem trackItem;

	TrackInfoCallback(Audio2391 audio, AudioItem item) {
		this.owner = audio;
		this.trackItem = item;
	}

	public final void onTrackInfo(TrackInfo info) {
		this.owner.removeDialog(3);
		this.owner.itemTask = null;

		this.owner.trackInfoTitle = this.trackItem.getTitle();

		if(info != null) {
			this.owner.trackInfoArtist = info.getArtist();
			this.owner.trackInfoAlbum = info.getAlbum();
			this.owner.trackInfoYear = info.getYear();
		}
		else {
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
		}

		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.trackItem.getDescription();

		this.owner.trackInfoScrollY = 0;
		this.owner.showingTrackInfo = true;
		this.owner.trackInfoItem = null;
		this.owner.showDialog(2);
	}
}
