package com.mivorio.dev1663.app30255;

/**
 * Shows dialog 2 with only the item's own title and description, all other fields empty.
 */
final class EmptyInfoRunnable implements Runnable {
    final Audio3679 activity;
    final AudioItem item;

    EmptyInfoRunnable(Audio3679 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio3679.resetTrackInfoState(this.activity);
        // Here the layout is updated before the fields are filled, unlike the listeners, which
        // update it after the refresh.
        Audio3679.updateTrackInfoLayout(this.activity);
        this.activity.trackInfoTitle = this.item.c();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.d();
        Audio3679.refreshTrackInfoView(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
