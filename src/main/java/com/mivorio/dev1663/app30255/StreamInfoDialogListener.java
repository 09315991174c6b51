/*
 * Takes stream info fetched for one audio item, removes dialog 3 and clears the info task, fills
 * the activity's track-info fields, then shows dialog 2. With usable info, the title gains the
 * stream title after a blank line and a listener summary is built. Otherwise only the item title
 * is used and the summary is empty. Artist, album and year are cleared in every case.
 */
package com.mivorio.dev1663.app30255;

final class StreamInfoDialogListener implements OnStreamInfoListener {
	StreamInfoDialogListener(Audio2389 audio, AudioItem audioitem) {
		activity = audio;
		item = audioitem;
	}

	public final void onStreamInfo(StreamInfo streamInfo) {
		activity.removeDialog(3);
		activity.infoTask = null;
		// Null and the shared empty instance are both treated as having no info.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String newline = System.getProperty("line.separator");
			if (streamInfo.getStreamTitle().length() > 0) {
				activity.trackTitle = item.getTitle() + newline + newline
						+ streamInfo.getStreamTitle();
			} else {
				activity.trackTitle = item.getTitle();
			}
			// Any nonzero status code reads as online; zero reads as offline.
			activity.trackShoutcast = (streamInfo.getStatusCode() != 0 ? "Status: online"
					: "Status: offline")
					+ newline
					+ "Current Listeners: "
					+ streamInfo.getCurrentListeners()
					+ " (" + streamInfo.getUniqueListeners() + " unique)"
					+ newline
					+ "Peak Listeners: "
					+ streamInfo.getPeakListeners()
					+ newline
					+ "Max Listeners: "
					+ streamInfo.getMaxListeners()
					+ newline
					+ "Bitrate: " + streamInfo.getBitrate();
		} else {
			activity.trackTitle = item.getTitle();
			activity.trackShoutcast = "";
		}
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackDescription = item.getDescription();
		// Resetting the saved offset makes the dialog open scrolled to the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingItem = null;
		activity.showDialog(2);
	}

	private final Audio2389 activity;
	private final AudioItem item;
}
