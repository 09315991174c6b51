/*
 * Receives the stream-info lookup result for one audio item, closes the loading dialog, fills the
 * activity's track-info fields and opens the track-info dialog. A missing or empty result falls
 * back to the item's title alone. Otherwise the stream title is added below the item title, after
 * a blank line, and a multi-line listener and bitrate summary is built. Artist, album and year are
 * blanked so values from an earlier dialog do not carry over.
 */
package com.mivorio.dev1663.app30255;

final class ShoutcastInfoHandler implements OnStreamInfoListener {
    final Audio2392 activity;
    final AudioItem item;

    ShoutcastInfoHandler(Audio2392 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        activity.removeDialog(Audio2392.DIALOG_GETTING_TRACK_INFO);
        activity.trackInfoTask = null;
        // The comparison with StreamInfo.empty() uses reference identity, not equals.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            final String newLine = System.getProperty("line.separator");
            if (streamInfo.getStreamTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newLine + newLine + streamInfo.getStreamTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Any nonzero status code is reported as online, and zero as offline.
            boolean online = streamInfo.getStatusCode() != 0;
            activity.trackInfoShoutcast = new StringBuilder()
                .append(online ? "Status: online" : "Status: offline")
                .append(newLine)
                .append("Current Listeners: ")
                .append(streamInfo.getCurrentListeners())
                .append(" (")
                .append(streamInfo.getUniqueListeners())
                .append(" unique)")
                .append(newLine)
                .append("Peak Listeners: ")
                .append(streamInfo.getPeakListeners())
                .append(newLine)
                .append("Max Listeners: ")
                .append(streamInfo.getMaxListeners())
                .append(newLine)
                .append("Bitrate: ")
                .append(streamInfo.getBitrate())
                .toString();
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(Audio2392.DIALOG_TRACK_INFO);
    }
}
