/*
 * The check runs off the main thread over every playlist item and records whether any cache entry
 * was written. Back on the main thread, the list adapter is refreshed only when something changed
 * and the task was not cancelled. Without an audio service, only stale cached flags are cleared.
 */
package com.mivorio.dev1663.app30255;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the playback state.
final class Audio2391CacheSyncTask extends AsyncTask {
	/**
	 * Must be set before execute(), since doInBackground dereferences it at once.
	 */
	Audio2391 audio;

@Override
	protected final Object doInBackground(Object[] unused) {
		boolean changed = false;
		if (audio.playlist != null && audio.audioCacheService != null) {
			final boolean keepActive = ConnectionState.isWifiConnected();
			final boolean preload = ConnectionState.isMobileAllowed();
			if (audio.audioService != null) {
				final Playlist currentPlaylist = audio.audioService.getPlaylist();
				final boolean samePlaylist = audio.playlist.matches(currentPlaylist);
				// When the service plays another playlist, the current item is the empty item, and
				// the status block below is skipped anyway because it needs samePlaylist.
				final AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.getEmpty();
				final int size = audio.playlist.size();
				// isCancelled() is checked before each item, so a cancel stops the scan between
				// items.
				for (int i = 0; i < size && !isCancelled(); ++i) {
					final AudioItem item = audio.playlist.getItem(i);
					if (item == null) {
						continue;
					}
					final String key = item.getId();
					final boolean isCurrentItem = item.isSameAs(currentItem);
					if (audio.audioCacheService.hasItem(key)) {
						final CacheItem cacheItem = audio.audioCacheService.getItem(key);
						// The cached flag is cleared unless on Wi-Fi and the item's file is on
						// disk.
						if (cacheItem.isCached() && !(keepActive && audio.isCachedOnDevice(key))) {
							audio.audioCacheService.markCached(key, false);
							changed = true;
						}
						
						final CacheState state = cacheItem.getState();
						// Preload only starts downloads for queued items that are remote files,
						// not live streams. A queued item never reaches the stop branch below.
						if (preload && state == CacheState.QUEUED) {
							if (item.isRemoteFile() && !item.getTrackType().isLiveStream()) {
								audio.audioCacheService.download(item.getId(), false, false);
							}
						} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
							// For example, item A is PLAYING in the cache but the service has
							// moved on to item B. A becomes STOPPED, and B is then set by the
							// block below.
							if (!samePlaylist || !isCurrentItem) {
								audio.audioCacheService.setStatus(key, CacheState.STOPPED);
								changed = true;
							}
						}
					}
					
					// This block runs even when the current item has no cache entry. Every write
					// counts as a change, so a playing current item refreshes the adapter on each
					// run. A current item that is neither playing nor paused keeps its status.
					if (samePlaylist && isCurrentItem) {
						if (audio.audioService.isPlaying()) {
							if (audio.audioService.isStreaming()) {
								audio.audioCacheService.setStatus(key, CacheState.STREAMING);
								changed = true;
							} else {
								audio.audioCacheService.setStatus(key, CacheState.PLAYING);
								changed = true;
							}
						} else if (audio.audioService.isPaused()) {
							audio.audioCacheService.setStatus(key, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			} else {
				final int size = audio.playlist.size();
				for (int i = 0; i < size && !isCancelled(); ++i) {
					final AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						final String key = item.getId();
						if (audio.audioCacheService.hasItem(key)) {
							final CacheItem cacheItem = audio.audioCacheService.getItem(key);
							if (cacheItem.isCached() && !(keepActive && audio.isCachedOnDevice(key))) {
								audio.audioCacheService.markCached(key, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(changed);
	}

@Override
	protected final void onPostExecute(Object result) {
		final Boolean changed = (Boolean)result;
		if (!isCancelled() && changed) {
			final BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

@Override
	protected final void onCancelled() {
	}

}
