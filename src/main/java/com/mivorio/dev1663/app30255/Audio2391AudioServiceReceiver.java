/*
 * Updates the activity's list and now-playing views from AudioService broadcasts. A state change
 * refreshes the list rows, a position change moves the seek bar and the time text, and a text
 * change or an error rewrites the track title. It reads and writes the activity's package-visible
 * fields directly, and it is registered in onStart and unregistered in onStop.
 */
package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Listen for events from the AudioService.
 */
public class Audio2391AudioServiceReceiver extends BroadcastReceiver {
	final Audio2391 activity;

	public Audio2391AudioServiceReceiver(Audio2391 base) {
		super();
		activity = base;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev1663.app30255.broadcast.STATE_CHANGED".equals(action)) {
			// List row icons may need to be refreshed...
			final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				// notifyDataSetChanged redraws every row, so the per-track state shown in rows
				// follows the service.
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev1663.app30255.broadcast.POSITION_CHANGED".equals(action)) {
			// The audio player position has changed...
			if (activity.progressBar != null) {
				// A missing extra gives 0. The same value sets both the bar and the formatted time
				// text.
				final int position = intent.getIntExtra("com.mivorio.dev1663.app30255.extra.SEEK_POSITION", 0);
				activity.progressBar.setProgress(position);
				if (activity.currentTimeView == null) {
					activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
				}
				if (activity.currentTimeView != null) {
					activity.currentTimeView.setText(TimeFormatter.formatMillis(position));
				}
			}
		} else if ("com.mivorio.dev1663.app30255.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// The song now playing text has changed...
			if (activity.progressBar != null) {
				String trackName = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.NOW_PLAYING_TEXT");
				// An empty or missing text falls back to the service's own text, or to the
				// no_track string when the service is not bound.
				if (trackName == null || trackName.length() == 0) {
					if (activity.audioService != null) {
						trackName = activity.audioService.getNowPlayingText();
					} else {
						trackName = activity.getString(R.string.no_track);
					}
				}
				activity.titleView = (TextView) activity.findViewById(R.id.track_title);
				if (activity.titleView != null) {
					activity.titleView.setText(trackName);
				}
			}
		} else if ("com.mivorio.dev1663.app30255.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to do for track changes...
		} else if ("com.mivorio.dev1663.app30255.broadcast.ERROR".equals(action)) {
			// On error the title shows whatever text the service now reports.
			if (activity.audioService != null) {
				activity.titleView = (TextView) activity.findViewById(R.id.track_title);
				if (activity.titleView != null) {
					activity.titleView.setText(activity.audioService.getNowPlayingText());
				}
			}
		}
	}
}
