package com.mivorio.dev1663.app30255;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that brings each item's cache entry in line with the
 * connection and the player state. It returns true if any entry changed.
 */
final class CacheRefreshTask2
    extends AsyncTask
{
    Audio3679 activity;

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject)
    {
        boolean bool = false;

        // Without a playlist or a cache service there is nothing to check, and the result is
        // false.
        if ((activity.playlist != null) && (activity.audioCacheService != null)) {
            boolean streamAvailable = ConnectionState.a();
            boolean limitToWifi = ConnectionState.b();
            if (activity.audioService != null) {
                // currentItem is AudioItem.a() when the service plays another playlist, so no item
                // here can count as current.
                boolean currentPlaylistHit = activity.playlist.b(activity.audioService.s());
                AudioItem currentItem = currentPlaylistHit ? activity.audioService.y() : AudioItem.a();
                int itemIndex = 0;
                for (int playlistSize = activity.playlist.c();
                     (playlistSize > itemIndex)
                             && (!isCancelled()); itemIndex++) {
                    AudioItem playlistItem = activity.playlist.b(itemIndex);
                    if (playlistItem != null) {
                        String playlistItemKey = playlistItem.b();
                        boolean currentItemHit = playlistItem.a(currentItem);
                        if (activity.audioCacheService.b(playlistItemKey)) {
                            CacheItem playlistItemCache = activity.audioCacheService.a(playlistItemKey);
                            if (playlistItemCache.c()) {
                                // A finished c() entry is kept only when streaming is possible and
                                // the item is protected; otherwise it is cleared.
                                boolean keepCache = streamAvailable && Audio3679.isItemProtected(activity, playlistItemKey);
                                if (!keepCache) {
                                    bool = true;
                                    activity.audioCacheService.a(playlistItemKey, false);
                                }
                            }
                            CacheState itemCacheState = playlistItemCache.b();
                            // When limited to Wi-Fi, queued items stay queued unless l() holds and
                            // e().b() is false; in that case a(key, false, false) is called. This
                            // change does not set the result flag.
                            if ((limitToWifi) && (itemCacheState == CacheState.QUEUED)) {
                                if (playlistItem.l() && !playlistItem.e().b()) {
                                    activity.audioCacheService.a(playlistItem.b(), false, false);
                                }
                            } else if (((itemCacheState == CacheState.PLAYING) || (itemCacheState == CacheState.STREAMING))
                                    && (!currentPlaylistHit || !currentItemHit)) {
                                bool = true;
                                activity.audioCacheService.a(playlistItemKey, CacheState.STOPPED);
                            }
                        }

                        // The current item's state is written last, so it overrides the STOPPED
                        // reset from above.
                        if ((currentPlaylistHit) && (currentItemHit)) {
                            if (activity.audioService.A()) {
                                if (activity.audioService.D()) {
                                    activity.audioCacheService.a(playlistItemKey, CacheState.STREAMING);
                                    bool = true;
                                } else {
                                    activity.audioCacheService.a(playlistItemKey, CacheState.PLAYING);
                                    bool = true;
                                }
                            } else if (activity.audioService.B()) {
                                activity.audioCacheService.a(playlistItemKey, CacheState.PAUSED);
                                bool = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service nothing counts as playing, so only the finished-entry
                // cleanup runs.
                int itemIndex = 0;
                for (int playlistSize = activity.playlist.c();
                     (playlistSize > itemIndex)
                             && (!isCancelled()); itemIndex++) {
                    AudioItem playlistItem = activity.playlist.b(itemIndex);
                    if (playlistItem != null) {
                        String playlistItemKey = playlistItem.b();
                        if (activity.audioCacheService.b(playlistItemKey)
                                && activity.audioCacheService.a(playlistItemKey).c()
                                && !(streamAvailable && Audio3679.isItemProtected(activity, playlistItemKey))) {
                            activity.audioCacheService.a(playlistItemKey, false);
                            bool = true;
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(bool);
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object paramObject) {
        Boolean
            p = (Boolean) paramObject;
        // The list is redrawn only for a task that finished without being cancelled and that
        // changed something.
        if ((!isCancelled()) && (p)) {
            BaseAdapter pa = (BaseAdapter) activity.getListAdapter();
            if (pa != null) {
                pa.notifyDataSetChanged();
            }
        }
    }
}
