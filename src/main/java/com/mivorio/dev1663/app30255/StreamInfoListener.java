package com.mivorio.dev1663.app30255;

/**
 * Fills the track-info fields of the activity from a stream-info result and shows dialog 2, after
 * closing dialog 3.
 */
final class StreamInfoListener implements OnStreamInfoListener {
    final Audio3679 activity;
    final AudioItem item;

    StreamInfoListener(Audio3679 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        String status = "Status: offline";
        String listeners = "";
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        // A null result and the StreamInfo.empty() instance are treated alike: only the item title is
        // shown and the status block stays empty.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = listeners;
        } else {
            String separator = System.getProperty("line.separator");
            // Built only when info exists, with one field per line using the platform line
            // separator.
            listeners = "Current Listeners: " + streamInfo.getCurrentListeners() + " (" + streamInfo.getUniqueListeners() + " unique)" + separator + "Peak Listeners: " + streamInfo.getPeakListeners() + separator + "Max Listeners: " + streamInfo.getMaxListeners() + separator + "Bitrate: " + streamInfo.getBitrate();
            // Any nonzero status code counts as online; zero leaves the offline status.
            if (streamInfo.getStatusCode() != 0) {
                status = "Status: online";
            }
            this.activity.trackInfoShoutcast = status + separator + listeners;
            // An empty stream title adds nothing, so the title is not followed by two blank lines.
            if (streamInfo.getStreamTitle().length() > 0) {
                this.activity.trackInfoTitle = this.item.getTitle() + separator + separator + streamInfo.getStreamTitle();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
        }
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The view is refreshed only after every field is set, so it never shows a mix of old and
        // new values.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoItem = null;
        this.activity.showDialog(2);
    }
}
