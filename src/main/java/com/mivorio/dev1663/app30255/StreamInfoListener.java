package com.mivorio.dev1663.app30255;

/**
 * Fills the track-info fields of the activity from a stream-info result and shows dialog 2, after
 * closing dialog 3.
 */
final class StreamInfoListener implements StreamInfoCallback2 {
    final Audio3679 activity;
    final AudioItem item;

    StreamInfoListener(Audio3679 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        String str = "Status: offline";
        String str2 = "";
        this.activity.removeDialog(3);
        Audio3679.resetTrackInfoState(this.activity);
        // A null result and the StreamInfo.a() instance are treated alike: only the item title is
        // shown and the status block stays empty.
        if (streamInfo == null || streamInfo == StreamInfo.a()) {
            this.activity.trackInfoTitle = this.item.c();
            this.activity.trackInfoShoutcast = str2;
        } else {
            String separator = System.getProperty("line.separator");
            // Built only when info exists, with one field per line using the platform line
            // separator.
            str2 = "Current Listeners: " + streamInfo.b() + " (" + streamInfo.f() + " unique)" + separator + "Peak Listeners: " + streamInfo.d() + separator + "Max Listeners: " + streamInfo.e() + separator + "Bitrate: " + streamInfo.g();
            // Any nonzero c() value counts as online; zero leaves the offline status.
            if (streamInfo.c() != 0) {
                str = "Status: online";
            }
            this.activity.trackInfoShoutcast = str + separator + str2;
            // An empty h() adds nothing, so the title is not followed by two blank lines.
            if (streamInfo.h().length() > 0) {
                this.activity.trackInfoTitle = this.item.c() + separator + separator + streamInfo.h();
            } else {
                this.activity.trackInfoTitle = this.item.c();
            }
        }
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.d();
        // The view is refreshed only after every field is set, so it never shows a mix of old and
        // new values.
        Audio3679.refreshTrackInfoView(this.activity);
        this.activity.showingTrackInfo = true;
        Audio3679.updateTrackInfoLayout(this.activity);
        this.activity.showDialog(2);
    }
}
