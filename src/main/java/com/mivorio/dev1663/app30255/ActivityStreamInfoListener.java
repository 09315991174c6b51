package com.mivorio.dev1663.app30255;

/**
 * Fills the track-info fields of the activity from a stream-info result and shows dialog 2, after
 * closing dialog 3.
 */
final class ActivityStreamInfoListener
    implements OnStreamInfoListener
{
    final Audio5015 activity;
    final AudioItem item;

    ActivityStreamInfoListener(Audio5015 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo)
    {
        String status = "Status: offline";
        String shoutcast = "";
        activity.removeDialog(3);
        Audio5015.resetTrackInfoState(activity);
        // A null result and the StreamInfo.empty() instance are treated alike: only the item title is
        // shown and the status block stays empty.
        if ((streamInfo == null) || (streamInfo == StreamInfo.empty())) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = shoutcast;
        } else {
            String newLine = System.getProperty("line.separator");

            // Built only when info exists, with one field per line using the platform line
            // separator.
            shoutcast =
                    ("Current Listeners: " + streamInfo.getCurrentListeners() + " (" + streamInfo.getUniqueListeners() + " unique)" +
                            newLine + "Peak Listeners: " + streamInfo.getPeakListeners() + newLine + "Max Listeners: " +
                            streamInfo.getMaxListeners() + newLine + "Bitrate: " + streamInfo.getBitrate());

            // Any nonzero status code counts as online; zero leaves the offline status.
            if (streamInfo.getStatusCode() != 0)
            {
                status = "Status: online";
            }

            activity.trackInfoShoutcast = (status + newLine + shoutcast);

            // An empty stream title adds nothing, so the title is not followed by two blank lines.
            if (streamInfo.getStreamTitle().length() > 0) {
                activity.trackInfoTitle = (item.getTitle() + newLine + newLine + streamInfo.getStreamTitle());
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
        }

        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        // Refreshed only after every field is set.
        Audio5015.refreshTrackInfoView(activity);
        activity.showingTrackInfo = true;
        Audio5015.updateTrackInfoLayout(activity);
        activity.showDialog(2);
    }
}
