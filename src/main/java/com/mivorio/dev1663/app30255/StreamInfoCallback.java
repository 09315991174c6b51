/*
 * Receives stream info for an item and fills the owner's track-info fields before showing dialog
 * 2. Dialog 3 is removed and the task reference cleared first. Null info, or the
 * StreamInfo.empty() instance, leaves only the item title and no stream text.
 */
package com.mivorio.dev1663.app30255;

final class StreamInfoCallback implements OnStreamInfoListener {

	final Audio2391 owner;
	final AudioItem trackItem;

	StreamInfoCallback(Audio2391 audio, AudioItem item) {
		this.owner = audio;
		this.trackItem = item;
	}

	public final void onStreamInfo(StreamInfo info) {
		this.owner.removeDialog(3);
		this.owner.itemTask = null;

		if((info == null) || (info == StreamInfo.empty())) {
			this.owner.trackInfoTitle = this.trackItem.getTitle();
			this.owner.trackInfoShoutcast = "";
		}
		else {
			String newLine = System.getProperty("line.separator");

			// A non-empty stream title goes below the item title after a blank line, e.g. "Title",
			// an empty line, then "Now Playing".
			if(info.getStreamTitle().length() > 0) {
				this.owner.trackInfoTitle = this.trackItem.getTitle()
					+ newLine + newLine
					+ info.getStreamTitle();
			}
			else {
				this.owner.trackInfoTitle = this.trackItem.getTitle();
			}

			// Any non-zero status code counts as online. The block lists status, listeners, peak,
			// max and bitrate, one per line, e.g. "Current Listeners: 12 (9 unique)".
			this.owner.trackInfoShoutcast = (info.getStatusCode() != 0 ? "Status: online" : "Status: offline")
				+ newLine
				+ "Current Listeners: " + info.getCurrentListeners() + " (" + info.getUniqueListeners() + " unique)"
				+ newLine
				+ "Peak Listeners: " + info.getPeakListeners()
				+ newLine
				+ "Max Listeners: " + info.getMaxListeners()
				+ newLine
				+ "Bitrate: " + info.getBitrate();
		}

		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoDescription = this.trackItem.getDescription();

		this.owner.trackInfoScrollY = 0;
		this.owner.showingTrackInfo = true;
		this.owner.trackInfoItem = null;
		this.owner.showDialog(2);
	}
}
