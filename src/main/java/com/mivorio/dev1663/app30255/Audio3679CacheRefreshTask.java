/*
 * Runs off the UI thread over the activity's playlist and brings each item's entry in the cache
 * service in line with the connection and with what the playback service is doing. When the
 * playback service is bound, each item can lose a stale cached mark, restart a queued download or
 * drop a stale PLAYING or STREAMING state, and the current item gets PLAYING, STREAMING or PAUSED.
 * Without that service, only the cached marks are checked. The activity field must be assigned
 * before execute, since doInBackground reads it without a check. Both loops stop early on
 * cancellation, and the Boolean result decides in onPostExecute whether the list is redrawn.
 */
package com.mivorio.dev1663.app30255;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio3679CacheRefreshTask
    extends AsyncTask
{
    /**
     * Assigned by the creator of the task and read from the worker thread in doInBackground.
     */
    Audio3679 activity;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Set by any change that should redraw the rows; it becomes the task's result.
        boolean changed = false;

        // Without a playlist or a connected cache service, nothing is checked and the result is
        // false.
        if ((activity.playlist != null) && (activity.audioCacheService != null)) {
            // Both connection values are read once per run, so every item in one pass is judged
            // against the same state.
            boolean streamAvailable = ConnectionState.isWifiConnected();
            boolean limitToWifi = ConnectionState.isMobileAllowed();
            if (activity.audioService != null) {
                // currentItem is AudioItem.getEmpty() when the service plays another playlist, so no item
                // here can count as current.
                boolean currentPlaylistHit = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem = currentPlaylistHit ? activity.audioService.getCurrentItem() : AudioItem.getEmpty();
                // isCancelled is checked before each item, so a cancel stops the pass between
                // items; changes already sent to the cache service stay.
                int itemIndex = 0;
                for (int playlistSize = activity.playlist.size();
                     (playlistSize > itemIndex)
                             && (!isCancelled()); itemIndex++) {
                    AudioItem playlistItem = activity.playlist.getItem(itemIndex);
                    // Empty slots in the playlist are skipped.
                    if (playlistItem != null) {
                        String playlistItemKey = playlistItem.getId();
                        boolean currentItemHit = playlistItem.isSameAs(currentItem);
                        // Items without a cache entry skip these checks but can still be given a
                        // status below if they are the current item.
                        if (activity.audioCacheService.hasItem(playlistItemKey)) {
                            CacheItem playlistItemCache = activity.audioCacheService.getItem(playlistItemKey);
                            if (playlistItemCache.isCached()) {
                                // A cached entry is kept only on Wi-Fi while its file is on disk;
                                // otherwise it is unmarked.
                                boolean keepCache = streamAvailable && activity.isCached(playlistItemKey);
                                if (!keepCache) {
                                    changed = true;
                                    activity.audioCacheService.markCached(playlistItemKey, false);
                                }
                            }
                            CacheState itemCacheState = playlistItemCache.getState();
                            // Queued remote files, never live streams, are downloaded again when the
                            // connection allows it. This change does not set the result flag.
                            if ((limitToWifi) && (itemCacheState == CacheState.QUEUED)) {
                                if (playlistItem.isRemoteFile() && !playlistItem.getTrackType().isLiveStream()) {
                                    activity.audioCacheService.download(playlistItem.getId(), false, false);
                                }
                            } else if (((itemCacheState == CacheState.PLAYING) || (itemCacheState == CacheState.STREAMING))
                                    && (!currentPlaylistHit || !currentItemHit)) {
                                // Reached when an entry still says PLAYING or STREAMING but the
                                // service is on another playlist or another track. For example,
                                // after the service moves on to the next track, the previous one
                                // drops to STOPPED here.
                                changed = true;
                                activity.audioCacheService.setStatus(playlistItemKey, CacheState.STOPPED);
                            }
                        }

                        // While the service plays or is paused, the current item's status is
                        // rewritten and the flag is set on every pass, so such a pass always
                        // redraws the list. When the service is neither playing nor paused, the
                        // entry is left as it is.
                        if ((currentPlaylistHit) && (currentItemHit)) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(playlistItemKey, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setStatus(playlistItemKey, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(playlistItemKey, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, no item counts as current, so QUEUED, PLAYING and
                // STREAMING entries are left untouched and only cached marks are checked.
                int itemIndex = 0;
                for (int playlistSize = activity.playlist.size();
                     (playlistSize > itemIndex)
                             && (!isCancelled()); itemIndex++) {
                    AudioItem playlistItem = activity.playlist.getItem(itemIndex);
                    if (playlistItem != null) {
                        String playlistItemKey = playlistItem.getId();
                        // Unmarks an entry under the same rule as the cached check in the loop
                        // above, written as one condition.
                        if (activity.audioCacheService.hasItem(playlistItemKey)
                                && activity.audioCacheService.getItem(playlistItemKey).isCached()
                                && !(streamAvailable && activity.isCached(playlistItemKey))) {
                            activity.audioCacheService.markCached(playlistItemKey, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // Boxed because this raw AsyncTask passes its result as an Object.
        return Boolean.valueOf(changed);
    }

    /**
     * Nothing is undone on cancel: cache changes already made stay, and the list is not redrawn.
     */
    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The list is redrawn only after a run that was not cancelled and changed something; the
        // adapter can still be null if the list has not been filled.
        if ((!isCancelled()) && (changed)) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
