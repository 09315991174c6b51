package com.mivorio.dev1663.app30255;

final class TrackInfoResultHandler implements TrackInfoCallback2 {
    final Audio9735 activity;
    final AudioItem item;

    TrackInfoResultHandler(Audio9735 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio9735.access$2800(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings, never null.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Plain track info never has stream status, so this text is always cleared.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio9735.access$3000(activity);
        activity.showingTrackInfo = true;
        Audio9735.access$3200(activity);
        activity.showDialog(2);
    }
}
