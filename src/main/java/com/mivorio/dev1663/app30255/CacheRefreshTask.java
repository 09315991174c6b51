package com.mivorio.dev1663.app30255;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

	Audio2389 owner;

	/**
	 * Returns true only if some cache item was unmarked or had its state changed, so the list is
	 * redrawn only then.
	 */
	protected final Object doInBackground(Object args[]) {
		boolean changed = false;

		// With no playlist or no cache service there is nothing to reconcile, and the result is
		// false.
		if((this.owner.playlist != null) && (this.owner.cacheService != null)) {

			boolean isWiFi = ConnectionState.isWifiConnected();
			boolean isMobile = ConnectionState.isMobileAllowed();

			if(this.owner.audioService != null) {
				Playlist servicePlaylist = this.owner.audioService.getPlaylist();
				boolean sameList = this.owner.playlist.matches(servicePlaylist);
				// When the activity shows a different list than the service, no item counts as
				// current, so every playing or streaming item is stopped.
				AudioItem currentItem = sameList ? this.owner.audioService.getCurrentItem() : AudioItem.getEmpty();

				int itemCount = this.owner.playlist.size();
				AudioItem listItem;
				boolean itemsMatch;

				// Cancellation is checked on each item, so a cancelled run stops partway and
				// returns what changed so far.
				for(int i = 0; (i < itemCount) && !this.isCancelled(); i++) {
					listItem = this.owner.playlist.getItem(i);

					if(listItem != null) {
						String itemUrl = listItem.getId();
						itemsMatch = listItem.isSameAs(currentItem);
						CacheItem cacheItem = null;
						CacheState cacheState;

						// Step 1 - check the currently cached items and unmark any that should no longer be cached.
						if(this.owner.cacheService.hasItem(itemUrl)) {
							cacheItem = this.owner.cacheService.getItem(itemUrl);
							// A marked item is kept only while on WiFi and protected; on mobile
							// data every marked item is unmarked.
							boolean expired = cacheItem.isCached() && !(isWiFi && this.owner.isCached(itemUrl));

							// A marked item stays cached only on WiFi and while it is protected.
							if(expired) {
								this.owner.cacheService.markCached(itemUrl, false);
								changed = true;
							}

							// Step 2 - handle cache status on items currently cached
							cacheState = cacheItem.getState();

							// Download anything that was left in queue state
							if(isMobile && (cacheState == CacheState.QUEUED)) {

								if(listItem.isRemoteFile() && !listItem.getTrackType().isLiveStream()) {
									this.owner.cacheService.download(listItem.getId(), false, false);
								}
							}
							else {
								// Only the service's current item may stay playing or streaming.
								if(((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && (!sameList || !itemsMatch)) {
									this.owner.cacheService.setStatus(itemUrl, CacheState.STOPPED);
									changed = true;
								}
							}
						}

						// Step 3 - Handle playback status
						//
						// Update cache item states based on service player state.
						if(sameList && itemsMatch) {

							if(this.owner.audioService.isPlaying()) {

								if(this.owner.audioService.isStreaming()) {
									this.owner.cacheService.setStatus(itemUrl, CacheState.STREAMING);
									changed = true;
								}
								else {
									this.owner.cacheService.setStatus(itemUrl, CacheState.PLAYING);
									changed = true;
								}
							}
							else if(this.owner.audioService.isPaused()) {

								this.owner.cacheService.setStatus(itemUrl, CacheState.PAUSED);
								changed = true;

							} // nothing for STOPPED
						}
					}
				}
			}
			else {
				// Without the audio service no playback state is known, so only the marking rule
				// is applied.
				CacheItem cacheItem;

				int itemCount = this.owner.playlist.size();
				AudioItem listItem;

				for(int i = 0; (i < itemCount) && !this.isCancelled(); i++) {
					listItem = this.owner.playlist.getItem(i);

					if(listItem != null) {
						String itemUrl = listItem.getId();

						// Check the currently cached items and unmark any that should no longer be cached.
						if(this.owner.cacheService.hasItem(itemUrl)) {
							cacheItem = this.owner.cacheService.getItem(itemUrl);

							if(cacheItem.isCached() && !(isWiFi && this.owner.isCached(itemUrl))) {
								this.owner.cacheService.markCached(itemUrl, false);
								changed = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(changed);
	}

	/**
	 * The list is redrawn only when the run was not cancelled and reported a change.
	 */
	protected final void onPostExecute(Object args) {
		Boolean result = (Boolean)args;

		if(!this.isCancelled() && result) {
			BaseAdapter listAdapter = (BaseAdapter)this.owner.getListAdapter();

			if(listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	protected final void onCancelled() {
		// do nothing on cancel
	}
}
