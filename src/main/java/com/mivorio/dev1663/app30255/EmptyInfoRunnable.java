/*
 * Shows the track-info dialog with only the title and description, and clears the pending task and
 * item references.
 */
package com.mivorio.dev1663.app30255;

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
        // Dropping both references marks the lookup as done, so no task or item remains pending.
        this.activity.trackInfoTask = null;
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The scroll position is reset, so the dialog opens at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
