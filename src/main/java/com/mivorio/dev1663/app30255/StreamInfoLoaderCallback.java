/*
 * Takes a live stream's reported status and turns it into the track-info fields of the Audio9735
 * activity, which it writes directly. It then closes the loader state, removes dialog 3 and shows
 * dialog 2. A null status or the shared empty instance leaves only the item's title and
 * description. Any other status yields a title that carries the stream title and a multi-line
 * status text. Artist, album and year are blanked in both cases.
 */
package com.mivorio.dev1663.app30255;

final class StreamInfoLoaderCallback implements OnStreamInfoListener {
    final Audio9735 activity;
    final AudioItem item;

    StreamInfoLoaderCallback(Audio9735 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        activity.removeDialog(3);
        activity.loaderTask = null;
        // The comparison is by identity, so it only matches the one instance that empty() returns;
        // a separate all-zero StreamInfo counts as a real status.
        if (info != null && info != StreamInfo.empty()) {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            // The platform's line separator, so each status field gets its own line.
            String n = System.getProperty("line.separator");
            if (info.getStreamTitle().length() > 0) {
                // Item title "A" with stream title "B" gives "A", a blank line, then "B".
                activity.trackInfoTitle = item.getTitle() + n + n + info.getStreamTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Status code 0 gives "Status: offline" and any other value "Status: online". The
            // lines that follow give current listeners with the unique count in brackets, then
            // peak, max and bitrate; the bitrate is a bare number, in kbit/s.
            activity.trackInfoShoutcast =
                new StringBuilder().append(info.getStatusCode() == 0 ? "Status: offline" : "Status: online").append(n).append("Current Listeners: ").append(info.getCurrentListeners())
                    .append(" (").append(info.getUniqueListeners()).append(" unique)").append(n).append("Peak Listeners: ").append(info.getPeakListeners()).append(n).append("Max Listeners: ")
                    .append(info.getMaxListeners()).append(n).append("Bitrate: ").append(info.getBitrate()).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoDescription = item.getDescription();
        // The info dialog starts scrolled to the top, not where the last one was left.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // Clears the pending item so the request is treated as finished.
        activity.pendingTrackItem = null;
        activity.showDialog(2);
    }
}
