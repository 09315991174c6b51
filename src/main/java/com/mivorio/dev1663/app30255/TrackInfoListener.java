package com.mivorio.dev1663.app30255;

/**
 * Fills the track-info fields from a per-track result and shows dialog 2, after closing dialog 3.
 */
final class TrackInfoListener implements TrackInfoCallback2 {
    final Audio3679 activity;
    final AudioItem item;

    TrackInfoListener(Audio3679 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        String str = "";
        this.activity.removeDialog(3);
        Audio3679.resetTrackInfoState(this.activity);
        this.activity.trackInfoTitle = this.item.c();
        // A null result leaves artist, album and year empty instead of failing; the title and
        // description still come from the item.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.c();
            this.activity.trackInfoAlbum = trackInfo.d();
            this.activity.trackInfoYear = trackInfo.e();
        } else {
            this.activity.trackInfoArtist = str;
            this.activity.trackInfoAlbum = str;
            this.activity.trackInfoYear = str;
        }
        // Per-track info never has a stream status block.
        this.activity.trackInfoShoutcast = str;
        this.activity.trackInfoDescription = this.item.d();
        Audio3679.refreshTrackInfoView(this.activity);
        this.activity.showingTrackInfo = true;
        Audio3679.updateTrackInfoLayout(this.activity);
        this.activity.showDialog(2);
    }
}
