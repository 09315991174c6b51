/*
 * Holds parsed stream metadata tied to its track-info task. The text fields start as empty strings
 * rather than null, and the item list starts empty.
 */
package com.mivorio.dev1663.app30255;

import java.util.ArrayList;
import java.util.List;

final class StreamInfoHolder {
    final RemoteTrackInfoTask host;
    String title;
    String artist;
    String album;
    String genre;
    List items;

    StreamInfoHolder(RemoteTrackInfoTask host) {
        this.host = host;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.genre = "";
        this.items = new ArrayList();
    }
}
