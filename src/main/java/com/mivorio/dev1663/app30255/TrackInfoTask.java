/*
 * Background pass that brings the cache service's entries in line with the playlist and with
 * playback, and returns whether it changed anything. With an audio service, it unmarks cached
 * files that should no longer count, starts queued downloads, marks stale playing or streaming
 * entries STOPPED and sets the current item's status. Without one, only the cached flags are
 * checked. onPostExecute refreshes the list adapter only when the task was not cancelled and
 * something changed. The task reads activity fields from the background thread.
 */
package com.mivorio.dev1663.app30255;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackInfoTask extends AsyncTask {
    /**
     * Must be set before execute; it is used without a null check.
     */
    Audio9735 activity;

    protected final Object doInBackground(Object[] params)
    {
      boolean result = false;
      Boolean out;

      if ((activity.playlist != null) && (activity.audioCacheService != null))
      {
        boolean isKeepCached = ConnectionState.isWifiConnected();
        boolean isQueueEnabled = ConnectionState.isMobileAllowed();

        if (activity.audioService != null)
        {
          boolean isSamePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
          // If the service is playing another playlist, the current item is the empty item, so no
          // row counts as current.
          AudioItem currentItem = isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.getEmpty();
          int count = activity.playlist.size();
          int i = 0;

          while (true)
          {
            // Cancellation is checked on each item, so a cancelled task stops partway through.
            if ((i >= count) || (isCancelled()))
            {
              break;
            }

            AudioItem item = activity.playlist.getItem(i);
            if (item != null)
            {
              String id = item.getId();
              boolean isCurrentItem = item.isSameAs(currentItem);

              // Items without a cache entry skip this step but can still get a status below.
              if (activity.audioCacheService.hasItem(id))
              {
                CacheItem cacheItem = activity.audioCacheService.getItem(id);

                // A cached entry is un-marked off Wi-Fi, or when its file is not on disk.
                if ((cacheItem.isCached()) && (!isKeepCached || !activity.isCached(id)))
                {
                  activity.audioCacheService.markCached(id, false);
                  result = true;
                }

                CacheState newState = cacheItem.getState();

                // Queued items are downloaded only when the connection allows it, and never for a
                // live stream.
                if ((isQueueEnabled) && (newState == CacheState.QUEUED))
                {
                  if ((item.isRemoteFile()) && (!item.getTrackType().isLiveStream()))
                  {
                    activity.audioCacheService.download(item.getId(), false, false);
                  }
                }
                else if (((newState == CacheState.PLAYING) || (newState == CacheState.STREAMING)) && ((!isSamePlaylist) || (!isCurrentItem)))
                {
                  activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                  result = true;
                }
              }
              // A current item gets STREAMING or PLAYING while playback runs and PAUSED while
              // paused; if neither holds, its status is left alone.
              if (isSamePlaylist && isCurrentItem)
              {
                if (activity.audioService.isPlaying())
                {
                  if (activity.audioService.isStreaming())
                  {
                    // The result is true even when the status was already the same, so while a
                    // track plays every run refreshes the adapter.
                    activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                    result = true;
                  }
                  else
                  {
                    activity.audioCacheService.setStatus(id, CacheState.PLAYING);
                    result = true;
                  }
                }
                else if (activity.audioService.isPaused())
                {
                  activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                  result = true;
                }
              }
            }

            i++;
          }
        }
        else
        {
          // With no audio service bound, only the cached flags are checked, using the same rule as
          // above.
          int count = activity.playlist.size();
          for (int i = 0; (i < count) && (!isCancelled()); i++)
          {
            AudioItem item = activity.playlist.getItem(i);
            if (item != null)
            {
              String id = item.getId();
              if (activity.audioCacheService.hasItem(id))
              {
                if (activity.audioCacheService.getItem(id).isCached())
                {
                  if ((!isKeepCached) || (!activity.isCached(id)))
                  {
                    activity.audioCacheService.markCached(id, false);
                    result = true;
                  }
                }
              }
            }
          }
        }
      }

      out = new Boolean(result);
      return out;
    }

    protected final void onPostExecute(Object o)
    {
      Boolean result = (Boolean)o;
      boolean changed = result.booleanValue();

      if ((!isCancelled()) && (changed))
      {
        // Assumes the list adapter is a BaseAdapter.
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      }
    }

    protected final void onCancelled()
    {
    }
}
