/*
 * Updates an Audio2392 screen from the player service's broadcasts. A state change refreshes the
 * list rows, a position change moves the seek bar and the elapsed-time text, a now-playing change
 * sets the track title, and an error rewrites the title from the service. The receiver works
 * directly on the activity's package-visible fields. The activity registers it in onStart and
 * unregisters it in onStop, so it runs only while the screen is started. Position and title
 * updates need a non-null seekBar, which onStop clears.
 */
package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

	public class Audio2392AudioServiceReceiver extends BroadcastReceiver
	{
		final Audio2392 activity;
		
		public Audio2392AudioServiceReceiver(Audio2392 activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context inCtx, Intent inIntent)
		{
			String action = inIntent.getAction();
			if ("com.mivorio.dev1663.app30255.broadcast.STATE_CHANGED".equals(action)) {
				inIntent.getStringExtra("com.mivorio.dev1663.app30255.extra.STATE");
				inIntent.getIntExtra("com.mivorio.dev1663.app30255.extra.PLAYER_TYPE", 0);
				// Notifying the adapter redraws every row, so each row can show the new playing
				// state.
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev1663.app30255.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position defaults to 0 when the extra is missing and is formatted as
					// milliseconds for the time text.
					int pos = inIntent.getIntExtra("com.mivorio.dev1663.app30255.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					if (activity.currentTimeText == null) {
						activity.currentTimeText = (TextView)activity.findViewById(R.id.time_current);
					}
					if (activity.currentTimeText != null) {
						activity.currentTimeText.setText(TimeFormatter.formatMillis(pos));
					}
				}
			} else if ("com.mivorio.dev1663.app30255.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					String text = inIntent.getStringExtra("com.mivorio.dev1663.app30255.extra.NOW_PLAYING_TEXT");
					// A missing or empty text falls back to the service's own now-playing text, or
					// to no_track when the service is not bound.
					if (text == null || text.length() == 0) {
						if (activity.audioService != null) {
							text = activity.audioService.getNowPlayingText();
						} else {
							text = activity.getString(R.string.no_track);
						}
					}
					// The title view is looked up again on every update because onStop and
					// playItemAt set the cached field to null.
					activity.trackTitleText = (TextView)activity.findViewById(R.id.track_title);
					if (activity.trackTitleText != null) {
						activity.trackTitleText.setText(text);
					}
				}
			} else if ("com.mivorio.dev1663.app30255.broadcast.ERROR".equals(action)) {
				if (activity.audioService != null) {
					activity.trackTitleText = (TextView)activity.findViewById(R.id.track_title);
					if (activity.trackTitleText != null) {
						activity.trackTitleText.setText(activity.audioService.getNowPlayingText());
					}
				}
			}
		}
	}
