package com.mivorio.dev1663.app30255;

import android.content.Intent;

/**
 * Fills a playlist shell with the tracks of a section's resource arrays and answers
 * PLAYLIST_EXPANDED with it, its name, owner and modes unchanged, or ERROR.
 */
public class PlaylistExpander extends ResultService {
    static final String PREFIX = "com.mivorio.dev1663.app30255.PlaylistExpander.";

    public PlaylistExpander() {
        super("PlaylistExpander");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist = intent.getParcelableExtra(PREFIX + "PLAYLIST");
        try {
            playlist.items.clear();
            playlist.items.addAll(PlaylistBuilder.readTracks(this, intent.getIntExtra(PREFIX + "FILES_RES_ID", 0),
                    intent.getIntExtra(PREFIX + "TITLES_RES_ID", 0), intent.getIntExtra(PREFIX + "DESCRIPTIONS_RES_ID", 0),
                    intent.getIntExtra(PREFIX + "TRACK_TYPES_RES_ID", 0)));
            playlist.created = System.currentTimeMillis();
            answer(new Intent(PREFIX + "PLAYLIST_EXPANDED").putExtra(PREFIX + "PLAYLIST", playlist));
        } catch (RuntimeException e) {
            // No shell, or arrays that are missing or do not line up.
            answer(new Intent(PREFIX + "ERROR"));
        }
    }
}
