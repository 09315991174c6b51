package com.mivorio.dev1663.app30255;

/**
 * Fills the track-info fields of the activity from a stream-info result and shows dialog 2, after
 * closing dialog 3.
 */
final class ActivityStreamInfoListener
    implements StreamInfoCallback2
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
        // A null result and the StreamInfo.a() instance are treated alike: only the item title is
        // shown and the status block stays empty.
        if ((streamInfo == null) || (streamInfo == StreamInfo.a())) {
            activity.trackInfoTitle = item.c();
            activity.trackInfoShoutcast = shoutcast;
        } else {
            String newLine = System.getProperty("line.separator");

            // Built only when info exists, with one field per line using the platform line
            // separator.
            shoutcast =
                    ("Current Listeners: " + streamInfo.b() + " (" + streamInfo.f() + " unique)" +
                            newLine + "Peak Listeners: " + streamInfo.d() + newLine + "Max Listeners: " +
                            streamInfo.e() + newLine + "Bitrate: " + streamInfo.g());

            // Any nonzero c() value counts as online; zero leaves the offline status.
            if (streamInfo.c() != 0)
            {
                status = "Status: online";
            }

            activity.trackInfoShoutcast = (status + newLine + shoutcast);

            // An empty h() adds nothing, so the title is not followed by two blank lines.
            if (streamInfo.h().length() > 0) {
                activity.trackInfoTitle = (item.c() + newLine + newLine + streamInfo.h());
            } else {
                activity.trackInfoTitle = item.c();
            }
        }

        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.d();
        // Refreshed only after every field is set.
        Audio5015.refreshTrackInfoView(activity);
        activity.showingTrackInfo = true;
        Audio5015.updateTrackInfoLayout(activity);
        activity.showDialog(2);
    }
}
