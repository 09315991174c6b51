/*
 * Shows one soundboard's tracks in a list and drives playback through a bound AudioService. The
 * playlist comes by one of three paths: built at once from bundled resource arrays when
 * Playlist.hasRemoteTracks reports none, read from a saved JSON file by PlaylistLoader, or rebuilt
 * by PlaylistExpander. The loader and the expander answer by broadcast, and the receivers
 * registered in onStart put the result into playlist, the list adapter and the service. Started
 * flags and owner ids for the loader, expander and saver survive recreation in the instance
 * bundle, so a pending job is not requested twice. Taps, options and context menus become service
 * intents, ringtone requests, share choosers and a track-info dialog that background tasks fill
 * in.
 */
package com.mivorio.dev1663.app30255;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import java.io.File;
import java.io.IOException;

public class Audio2391 extends ListActivity implements View.OnClickListener {
	/**
	 * -1 means not yet set. It selects the action bar item, and it picks the title used as the
	 * fallback share text.
	 */
	int currentIndex = -1;
	/**
	 * Gates the header added in setupListAdapter, the footer in addListFooter and the layout
	 * listener registered for the list.
	 */
	boolean showFooter = true;
	private Audio2391CacheSyncTask loadTask;
	private PlayerType streamType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Cleared in onStop together with bindingRequested. onStart and playTrackAt bind only while
	 * this is false.
	 */
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before the connection reports back. This keeps onStart
	 * from binding a second time and tells onStop that an unbind is owed.
	 */
	private boolean bindingRequested = false;
	/**
	 * Feature switches for the context menu entries and the share options item. Setting one to
	 * false drops its entry.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean menuShareEnabled = true;
	boolean playlistChanged = false;
	private final Handler handler = new Handler();
	/**
	 * Offset added to list positions to get playlist indexes. setupListAdapter lowers it by one
	 * when it adds a header.
	 */
	private int headerCount;
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	Playlist playlist;
	View footerView;
	CacheStore pendingTask;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private ImageView backgroundImage;
	private View trackInfoView;
	private boolean stopping = false;
	/**
	 * Each helper receives this activity so its callbacks can reach the activity's package-visible
	 * fields.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	private ListenerHolder progressListener = new ListenerHolder(new ViewBlinkTask(this));
	Runnable refreshRunnable = new ProgressUpdateTask(this);
	private Audio2391AudioServiceReceiver audioServiceReceiver;
	private Audio2391SetRingtoneReceiver setRingtoneReceiver;
	private Audio2391LoadedPlaylistReceiver loadedPlaylistReceiver;
	private Audio2391ExpandedPlaylistReceiver expandedPlaylistReceiver;
	private Audio2391SavedPlaylistReceiver savedPlaylistReceiver;
	BackgroundTask itemTask;
	private com.markupartist.android.widget.ActionItem refreshAction;
	/**
	 * The started flags block a second request while a job runs. The id strings below record the
	 * activity class that started each job, and onCreate cancels a loader or expander whose id
	 * names another class.
	 */
	boolean playlistLoaderStarted;
	boolean playlistExpanderStarted;
	boolean playlistSaverStarted;
	private String playlistLoaderId;
	private String playlistExpanderId;
	private String playlistSaverId;
	int trackInfoScrollY;
	/**
	 * Item whose info dialog 3 is fetching. It is saved as GettingTrackInfo so a recreated
	 * activity can resume the fetch.
	 */
	AudioItem trackInfoItem;
	/**
	 * Set in onRetainNonConfigurationInstance, which runs before onDestroy during a configuration
	 * change, and cleared in onPause. onDestroy keeps playback running while it is true.
	 */
	private boolean changingConfiguration;
	/**
	 * Views looked up lazily. titleView and progressBar are nulled in onStop, and titleView is
	 * also nulled in playTrackAt.
	 */
	TextView currentTimeView;
	TextView titleView;
	SeekBar progressBar;
	/**
	 * List scroll state captured in onSaveInstanceState or read in onRestoreInstanceState, then
	 * applied once in onResume and cleared.
	 */
	private Parcelable listState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The playback control bar stays hidden in this list layout.
		LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setVisibility(View.GONE);
		}

		// A value already set on the instance is kept; otherwise it is looked up in
		// activity_classes. The action bar then gets the dashboard as its home.
		if (currentIndex == -1) {
			currentIndex = AppIdentity.getActivityIndex(this);
		}
		AppIdentity.setupActionBar(this, currentIndex, MivorioDashboardActivity.getDashboardInfo(this));
		PlaybackStarter.applyTitle(this, AppIdentity.getActivityTitle(this, currentIndex));
		ListView list = getListView();
		// Every row gets the menu built in onCreateContextMenu.
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.audio2391_background_image);
		}
		View minScale = findViewById(R.id.background_frosting);
		if (minScale != null) {
			minScale.setBackgroundColor(0x7f333333);
		}
		boolean mayNeedToRefreshList = false;
		// onRestoreInstanceState runs only after onStart, so the saved flags are read here, where
		// they can still shape the load decision below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending or open track-info dialog forces a fresh load, which sets the loader's max
			// age to 0.
			if (trackInfoItem != null || showingTrackInfo) {
				mayNeedToRefreshList = true;
			}
			playlistLoaderStarted = savedInstanceState.getBoolean("PlaylistLoaderStarted");
			playlistExpanderStarted = savedInstanceState.getBoolean("PlaylistExpanderStarted");
			playlistSaverStarted = savedInstanceState.getBoolean("PlaylistSaverStarted");
			playlistLoaderId = savedInstanceState.getString("PlaylistLoaderId");
			playlistExpanderId = savedInstanceState.getString("PlaylistExpanderId");
			playlistSaverId = savedInstanceState.getString("PlaylistSaverId");

			// A loader or expander started for another activity is cancelled...
			if (playlistLoaderId != null && !playlistLoaderId.equals(getClass().getName())) {
				cancelPlaylistLoader();
			}
			if (playlistExpanderId != null && !playlistExpanderId.equals(getClass().getName())) {
				cancelPlaylistExpander();
			}
		}

		// Fetch the playlist when possible...
		if (!playlistLoaderStarted && !playlistExpanderStarted) {
			if (Playlist.hasRemoteTracks(this, R.array.Audio2391_track_types, R.array.Audio2391_track_files)) {
				// The refresh action is offered only when some tracks are remote.
				ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
				if (actionBar != null) {
					refreshAction = actionBar.newAction().setIcon(R.drawable.ic_title_refresh_default);
					if (refreshAction != null) {
						refreshAction.setOnMenuItemClickListener(new OptionsMenuClickListener(this));
						actionBar.addAction(refreshAction);
					}
				}

				// The file name matches the one savePlaylist writes, so the loader reads back what
				// this activity saved.
				final Intent intent = new Intent(this, PlaylistLoader.class);
				intent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.FILENAME", "Audio2391_playlist.json");
				// A saved playlist older than one day is reloaded, unless track info is being restored
				intent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.MAX_AGE_MILLISECS",
						(showingTrackInfo || mayNeedToRefreshList ? 0L : 86400000L));
				// The flag is set before startService, so the fallback check in onStart does not
				// launch the expander as well.
				playlistLoaderStarted = true;
				startService(intent);
			} else {
				// Build the playlist from the bundled resources...
				playlist = new PlaylistBuilder(this)
						.setName("Audio2391/playlist_30255_1663_2391")
						.setResources(this,
								R.array.Audio2391_track_files,
								R.array.Audio2391_track_titles,
								R.array.Audio2391_track_descriptions,
								R.array.Audio2391_track_types)
						.setOrigin(PlaylistOrigin.MANUAL)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName())
						.build();
				setupListAdapter(list);
			}
		}

		// While this activity is in front, the hardware volume keys adjust media volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (actionBar != null) {
			actionBar.setSelectedNavigationItem(currentIndex);
		}

		streamType = PodcastPreferences.loadPlayMode(this);

		// The player service is bound on each start and unbound in onStop.
		if (!serviceBound && !bindingRequested) {
			bindingRequested = true;
			final Intent i = new Intent("com.mivorio.dev1663.app30255.soundboard.action.START").setPackage(getPackageName());
			i.putExtra("com.mivorio.dev1663.app30255.extra.PLAYER_TYPE", 1);
			bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Register as a receiver for AudioService broadcasts...
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev1663.app30255.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev1663.app30255.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev1663.app30255.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev1663.app30255.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev1663.app30255.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio2391AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev1663.app30255.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio2391SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (loadedPlaylistReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev1663.app30255.PlaylistLoader.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylistReceiver = new Audio2391LoadedPlaylistReceiver(this);
			if (loadedPlaylistReceiver != null) {
				registerReceiver(loadedPlaylistReceiver, filter);
			}
		}
		if (expandedPlaylistReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev1663.app30255.PlaylistExpander.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			expandedPlaylistReceiver = new Audio2391ExpandedPlaylistReceiver(this);
			if (expandedPlaylistReceiver != null) {
				registerReceiver(expandedPlaylistReceiver, filter);
			}
		}
		if (savedPlaylistReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			savedPlaylistReceiver = new Audio2391SavedPlaylistReceiver(this);
			if (savedPlaylistReceiver != null) {
				registerReceiver(savedPlaylistReceiver, filter);
			}
		}
		// A load that onStop cut short is started again.
		if (playlist == null && !playlistLoaderStarted && !playlistExpanderStarted) {
			startPlaylistExpander();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The state is applied only once. Clearing it means a later resume of the same instance
		// keeps the user's own scrolling.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position goes to preferences, and setupListAdapter reads it back the next time the
		// adapter is set.
		saveListPosition();
		changingConfiguration = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Unregistering a playlist receiver also clears its started flag. A result that comes back
		// while the activity is stopped is lost, so the next onStart or onCreate
		// requests it again.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds whenever a bind was requested, even if the connection never reported back.
		if (serviceBound || bindingRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindingRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (loadedPlaylistReceiver != null) {
			unregisterReceiver(loadedPlaylistReceiver);
			loadedPlaylistReceiver = null;
			playlistLoaderStarted = false;
		}
		if (expandedPlaylistReceiver != null) {
			unregisterReceiver(expandedPlaylistReceiver);
			expandedPlaylistReceiver = null;
			playlistExpanderStarted = false;
		}
		if (savedPlaylistReceiver != null) {
			unregisterReceiver(savedPlaylistReceiver);
			savedPlaylistReceiver = null;
			playlistSaverStarted = false;
		}
		// These views are looked up again when they are needed. The service receiver skips
		// position and title updates while progressBar is null.
		titleView = null;
		progressBar = null;

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (actionBar != null) {
			actionBar.dismissList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped only on a real exit. During a configuration change the service keeps
		// playing.
		if (audioService != null && !changingConfiguration && audioService.isPlaying()) {
			startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
		}
		// The track-info task is cancelled with interruption and dropped.
		if (itemTask != null) {
			itemTask.cancel(true);
			itemTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		// Clearing both drawables drops the background image's references to its bitmaps.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Clears the flag and the id first. It then delivers a CANCEL action to PlaylistLoader through
	 * startService and stops the service afterwards. cancelPlaylistExpander below does the same
	 * for PlaylistExpander.
	 */
	final void cancelPlaylistLoader() {
		final Intent intent = new Intent(this, PlaylistLoader.class);
		playlistLoaderStarted = false;
		playlistLoaderId = "";
		startService(new Intent("com.mivorio.dev1663.app30255.PlaylistLoader.action.CANCEL", null, this,
				PlaylistLoader.class));
		stopService(intent);
	}

	final void cancelPlaylistExpander() {
		final Intent intent = new Intent(this, PlaylistExpander.class);
		playlistExpanderStarted = false;
		playlistExpanderId = "";
		startService(new Intent("com.mivorio.dev1663.app30255.PlaylistExpander.action.CANCEL", null, this,
				PlaylistExpander.class));
		stopService(intent);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the coming onDestroy as part of a configuration change.
		changingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The field is filled too, so if this same instance resumes, onResume restores the scroll
		// position as well.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Only a pending item is stored. When the item is null the key stays absent, and the
		// getters then return null.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing. Otherwise no
		// value is written, and restoring falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("PlaylistLoaderStarted", playlistLoaderStarted);
		outState.putBoolean("PlaylistExpanderStarted", playlistExpanderStarted);
		outState.putBoolean("PlaylistSaverStarted", playlistSaverStarted);
		outState.putString("PlaylistLoaderId", playlistLoaderId);
		outState.putString("PlaylistExpanderId", playlistExpanderId);
		outState.putString("PlaylistSaverId", playlistSaverId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Runs after onStart, so the values read here do not change the load decisions made in
		// onCreate and onStart.
		listState = savedState.getParcelable("listState");
		trackInfoItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
		showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
		trackInfoTitle = savedState.getString("TrackInfoTitle");
		trackInfoAlbum = savedState.getString("TrackInfoAlbum");
		trackInfoArtist = savedState.getString("TrackInfoArtist");
		trackInfoYear = savedState.getString("TrackInfoYear");
		trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
		trackInfoDescription = savedState.getString("TrackInfoDescription");
		// Gives 0 when the dialog was not showing at save time.
		trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
		playlistLoaderStarted = savedState.getBoolean("PlaylistLoaderStarted");
		playlistExpanderStarted = savedState.getBoolean("PlaylistExpanderStarted");
		playlistSaverStarted = savedState.getBoolean("PlaylistSaverStarted");
		playlistLoaderId = savedState.getString("PlaylistLoaderId");
		playlistExpanderId = savedState.getString("PlaylistExpanderId");
		playlistSaverId = savedState.getString("PlaylistSaverId");
	}

	// Caching is off in this section.
	static boolean isCacheEnabled() {
		return false;
	}

	/**
	 * Looks the view up only until it is found, and does nothing for a layout that lacks it.
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * True only with a bound cache service, a non-empty uri and an existing file at the path the
	 * service maps that uri to.
	 */
	boolean isCachedOnDevice(final String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Builds a playlist that has a name, the current modes and an owner but no resource arrays. It
	 * hands that playlist and the four resource array ids to PlaylistExpander, whose
	 * PLAYLIST_EXPANDED broadcast fills the list. Dialog 1 shows a spinner until the expanded
	 * receiver removes it.
	 */
	void startPlaylistExpander() {
		final Intent intent = new Intent(this, PlaylistExpander.class);
		final Playlist originalPlaylist = new PlaylistBuilder(this)
				.setName("Audio2391/playlist_30255_1663_2391")
				.setOrigin(PlaylistOrigin.MANUAL)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();
		if (originalPlaylist != null) {
			intent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST", originalPlaylist);
			intent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.FILES_RES_ID",
					R.array.Audio2391_track_files);
			intent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.TITLES_RES_ID",
					R.array.Audio2391_track_titles);
			intent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.DESCRIPTIONS_RES_ID",
					R.array.Audio2391_track_descriptions);
			intent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.TRACK_TYPES_RES_ID",
					R.array.Audio2391_track_types);
			playlistExpanderStarted = true;
			startService(intent);
			showDialog(1);
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			setupListAdapter(getListView());
		}
	}

	/**
	 * Hands newPlaylist to the service while keeping the service's current track. If the service
	 * holds a playlist other than this activity's and it does not match newPlaylist, nothing
	 * changes. If it matches, the service's index is kept when it still points at the playing
	 * item. Otherwise the playing item is searched for in newPlaylist, first as an item and then
	 * by uri. For example, with service index -1 and the playing uri at position 4 of newPlaylist,
	 * a search returns 4 and newPlaylist.setCurrentIndex(4) runs.
	 */
	void applyPlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureLoaded();
				// When the service already holds this activity's playlist, the index search is
				// skipped and only the play order is copied.
				if (!servicePlaylist.sameAs(playlist)) {
					// A different playlist in the service is left untouched...
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int newIndex = servicePlaylist.getCurrentIndex();
					if (newIndex == -1 || !AudioItem.isSameTrack(
							servicePlaylist.getItem(newIndex),
							audioService.getCurrentItem())) {
						// Find the track now playing in the new playlist...
						final AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							newIndex = newPlaylist.indexOf(item);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							newIndex = -1;
						}
					}
					// An index still at -1 after both searches leaves newPlaylist's own current
					// index in place.
					if (newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				// The service's play order is copied onto newPlaylist before newPlaylist replaces
				// the service's playlist.
				newPlaylist.setPlayOrder(audioService.getPlayOrder());
			}
			// With no playlist in the service, newPlaylist is handed over as it is.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * The footer added here is removed again by the next setupListAdapter call.
	 */
	void addListFooter() {
		if (showFooter) {
			footerView = HeaderViews.inflate(getLayoutInflater());
			if (footerView != null) {
				getListView().addFooterView(footerView);
			}
		}
	}

	/**
	 * Writes the current playlist to the file PlaylistLoader reads. The saved-playlist receiver
	 * clears the flag on success or on error.
	 */
	void savePlaylist() {
		final Intent intent = new Intent(this, PlaylistSaver.class);
		intent.putExtra("com.mivorio.dev1663.app30255.PlaylistSaver.PLAYLIST", playlist);
		intent.putExtra("com.mivorio.dev1663.app30255.PlaylistSaver.FILENAME", "Audio2391_playlist.json");
		playlistSaverStarted = true;
		startService(intent);
	}

	/**
	 * Attaches or refreshes the list adapter for the current playlist. The header is added only
	 * while no adapter is set, because ListView on older platforms needs its headers before
	 * setAdapter. Each added header lowers headerCount by one. Any footer is removed, and a
	 * ListLayoutListener is registered for the next layout. The scroll position saved by
	 * saveListPosition is then restored, using 0 and 0 when none was saved.
	 */
	void setupListAdapter(ListView list) {
		if (list == null) return;
		if (list.getAdapter() == null && showFooter) {
			final View headerView = HeaderViews.inflate(getLayoutInflater());
			if (headerView != null) {
				getListView().addHeaderView(headerView);
				headerCount -= 1;
			}
		}
		if (footerView != null) {
			list.removeFooterView(footerView);
			footerView = null;
		}
		if (showFooter) {
			final ViewTreeObserver vto = list.getViewTreeObserver();
			if (vto.isAlive()) {
				vto.addOnGlobalLayoutListener(new ListLayoutListener(this));
			}
		}
		// Later calls reuse the adapter and only swap in the playlist.
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio2391));
		} else {
			final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final int listIndex = prefs.getInt("listIndex", 0);
			final int listTop = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}
	}

	/**
	 * Makes index the playlist's current track, pushes the whole playlist to the service, and
	 * sends the play action carrying the index. When no connection exists yet, the same intent is
	 * used to bind with BIND_AUTO_CREATE.
	 */
	private void playTrackAt(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The adapter item only gates the request. Playback itself goes by index.
		final AudioItem trackItem = (AudioItem) getListAdapter().getItem(index);
		if (trackItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setPaused(false);
			final Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
			intent.putExtra("com.mivorio.dev1663.app30255.extra.TRACK_INDEX", index);
			startService(intent);
			// Forces a fresh lookup of the title view on the next update.
			titleView = null;
			if (!serviceBound) {
				bindingRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// With one header, headerCount is -1. Tapping the header at position 0 gives -1, which is
		// ignored, while position 3 plays track 2.
		final int trackIndex = headerCount + position;
		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Applies mode to the service and to this playlist, and stores its name under REPEAT_MODE in
	 * the preferences file that getRepeatMode reads. msg is shown in one reused toast, so rapid
	 * taps replace its text instead of stacking new toasts.
	 */
	private void applyRepeatMode(final RepeatMode mode, final String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		final SharedPreferences app = getSharedPreferences("com.mivorio.dev1663.app30255.SoundBoardActivity",
				Context.MODE_PRIVATE);
		if (app != null) {
			final SharedPreferences.Editor editor = app.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			if (msg != null && msg.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(msg);
					toast.show();
				}
			}
		}
	}

	/**
	 * Reads REPEAT_MODE from preferences, with OFF when unset. RepeatMode.valueOf throws
	 * IllegalArgumentException for a stored name that is not a constant. The playlist, service and
	 * OFF fallbacks apply only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeat = null;
		final SharedPreferences app = getSharedPreferences("com.mivorio.dev1663.app30255.SoundBoardActivity",
				Context.MODE_PRIVATE);
		if (app != null) {
			final String value = app.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeat = RepeatMode.valueOf(value);
		}
		if (repeat == null) {
			if (playlist != null) {
				repeat = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeat = audioService.getRepeatMode();
			} else {
				repeat = RepeatMode.OFF;
			}
		}
		return repeat;
	}

	/**
	 * Starts from SEQUENTIAL, so SEQUENTIAL is the value returned.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffle = ShuffleMode.SEQUENTIAL;
		if (shuffle == null) {
			if (playlist != null) {
				shuffle = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffle = audioService.getShuffleMode();
			} else {
				shuffle = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffle;
	}

	/**
	 * Stores the first visible row and its top offset in pixels. A row scrolled 20 px out above
	 * the top stores -20, which setSelectionFromTop uses to restore the exact offset.
	 */
	final void saveListPosition() {
		final int listIndex = getListView().getFirstVisiblePosition();
		final View thisView = getListView().getChildAt(0);
		final int listTop = thisView == null ? 0 : thisView.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				editor.commit();
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The title names the mode a tap switches to, so while repeat is OFF it shows the
		// single-track label.
		final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			if (getRepeatMode() == RepeatMode.OFF) {
				repeatItem.setTitle(getString(R.string.audio_options_menu_soundboard_repeat_mode_single));
			} else {
				repeatItem.setTitle(getString(R.string.audio_options_menu_soundboard_repeat_mode_off));
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.soundboard_list_options_menu, menu);
		if (!menuShareEnabled) {
			menu.removeItem(R.id.share);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean matched = true;
		switch (item.getItemId()) {
		case R.id.settings:
			final Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;
		case R.id.shuffle_mode:
			ShuffleMode shuffle = getShuffleMode();
			if (shuffle == ShuffleMode.SEQUENTIAL) {
				shuffle = ShuffleMode.SHUFFLE;
			} else {
				shuffle = ShuffleMode.SEQUENTIAL;
			}
			break;
		// Toggles between OFF and ONE_TRACK. An ALL_TRACKS mode also goes back to OFF.
		case R.id.repeat_mode:
			final RepeatMode repeat = getRepeatMode();
			if (repeat == RepeatMode.OFF) {
				applyRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
			} else {
				applyRepeatMode(RepeatMode.OFF, "Repeat is off.");
			}
			break;
		// These three items act only when a playlist exists. Otherwise they fall through to super.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, "Repeat is off.");
			} else {
				matched = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
			} else {
				matched = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
			} else {
				matched = false;
			}
			break;
		// Builds the share text in order. While playing, it uses the service's now-playing text,
		// unless that is the no_track text, plus a shareable uri. When not playing, it describes
		// the playlist's current item. If both give nothing, it uses listening_to with this
		// activity's title.
		case R.id.share:
			String description = "";
			if (audioService != null && audioService.isPlaying()) {
				String nowPlaying = audioService.getNowPlayingText();
				if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
					description = getString(R.string.listening_to) + " " + nowPlaying;
				}
				final AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null) {
					if (currentItem.isUrlShareable()) {
						if (description.length() > 0) {
							description += " ";
						}
						description += currentItem.getUri();
					}
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				final AudioItem playlistItem = playlist.getCurrentItem();
				description = describeNowPlaying(playlistItem);
			}
			if (description.length() == 0) {
				final String channelName = AppIdentity.getActivityTitle(this, currentIndex);
				description = getString(R.string.listening_to) + " " + channelName;
			}
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, description);
			startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
			break;
		case R.id.about:
			showDialog(0);
			break;
		default:
			matched = false;
		}
		return matched ? matched : super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// info.position counts header rows, so headerCount is added to reach the playlist index.
		// The menu item ids keep the raw position, and onContextItemSelected converts it again.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int trackIndex = info.position + headerCount;
		// Rows without a valid track, such as the header, get no menu.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			final AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
			// Stop and track info are always offered.
			menu.add(5, info.position, 0, R.string.audio_context_menu_stop);
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean matched = true;
		// Item ids carry the list position, and group ids carry the action.
		final int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			final int playlistIndex = headerCount + trackIndex;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(playlistIndex);
						if (selectedItem != null) {
							String description = describeNowPlaying(selectedItem);
							if (description.length() == 0) {
								final String channelName = AppIdentity.getActivityTitle(this, currentIndex);
								description = getString(R.string.listening_to) + " " + channelName;
							}
							final Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, description);
							sendIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case 5:
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
					startService(intent);
				}
				break;
			case 6:
				// Show the track info...
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Records the item and shows dialog 3, whose onPrepareDialog starts the
						// info fetch.
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				// Download for offline use and play it...
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(playlistIndex);
					// Only remote, non-live tracks can be cached. The bound cache service is used
					// directly, otherwise a DOWNLOAD intent with autoplay true is sent.
					if (audioItem != null && audioItem.isRemoteFile()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(
									audioItem.getUri(), false, true);
						} else {
							final Intent intent = new Intent(
									"com.mivorio.dev1663.app30255.AudioCache.action.DOWNLOAD");
							intent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				// Offline caching without playing it...
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(playlistIndex);
					// Same checks as the case above, with autoplay false.
					if (audioItem != null && audioItem.isRemoteFile()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(
									audioItem.getUri(), false, false);
						} else {
							final Intent intent = new Intent(
									"com.mivorio.dev1663.app30255.AudioCache.action.DOWNLOAD");
							intent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancel the download of this track...
				if (playlist != null && audioCacheService != null) {
					final AudioItem audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				// Start playing from this item...
				playTrackAt(playlistIndex);
			    break;
			case 15:
				playTrackAt(playlistIndex);
			    break;
			case 16:
				// Pause playback if this track belongs to the service's playlist...
				if (audioService != null && playlist != null) {
					// Acts only when this list's playlist is the one in the service and the row is
					// its current track.
					if (playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(playlistIndex)) {
						audioService.updatePlaylist();
						audioService.setPaused(false);
						final Intent pauseIntent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
						startService(pauseIntent);
					}
				}
				break;
			case 17:
				// Stop playback if this track belongs to the service's playlist...
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(playlistIndex)) {
						audioService.updatePlaylist();
						audioService.setPaused(false);
						final Intent stopIntent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
						startService(stopIntent);
					}
				}
				break;
			case 18:
				// Reset the saved seek position to the start of the track...
				if (audioService != null && playlist != null) {
					// The flag also marks that a refresh is needed. A row that is not the playing
					// track still gets its stored progress set to 0 when the cache service is
					// bound.
					boolean isPlaylistTrack = playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(playlistIndex);
					if (isPlaylistTrack) {
						audioService.updatePlaylist();
						audioService.setPaused(false);
						audioService.rewind();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getTrackUri(playlistIndex), 0);
						}
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getTrackUri(playlistIndex), 0);
						isPlaylistTrack = true;
					}
					if (isPlaylistTrack) {
						final BaseAdapter adapter = ((BaseAdapter) getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Delete cached media file...
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null) {
						// When the cache service is not bound, a DELETE intent is sent instead.
						if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem.getUri());
						} else {
							final Intent intent = new Intent(
									"com.mivorio.dev1663.app30255.AudioCache.action.DELETE");
							intent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				matched = false;
				break;
			}
		} else {
			matched = false;
		}
		return matched ? matched : super.onContextItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// onPrepareDialog fills dialog 2 and starts the fetch for dialog 3 each time one of them
		// is shown.
		Dialog dialog = null;
		switch (id) {
		case 0: // about
			try {
				dialog = AboutDialogFactory.createAboutDialog(this);
			} catch (PackageManager.NameNotFoundException e) {
				break;
			}
			break;
		case 1: // loading the playlist
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new FinishOnCancelListener(this));
			dialog = progressDialog;
			break;
		case 2: // track info
			// The inflated view is kept for onPrepareDialog and for the scroll capture in
			// onSaveInstanceState.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(R.string.ok, new InfoDialogOkListener(this))
				.setOnCancelListener(new PlaybackDialogCancelListener(this))
				.create();
			break;
		case 3: // getting track info
			final ProgressDialog trackInfoDialog = new ProgressDialog(this);
			trackInfoDialog.setMessage(getString(R.string.getting_track_info));
			trackInfoDialog.setIndeterminate(true);
			trackInfoDialog.setOnCancelListener(
					new PlaybackDialogCancelTaskListener(this));
			dialog = trackInfoDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 2) {
			// Artist, album, year, shoutcast and description each show their heading, divider and
			// text only when non-empty. Otherwise all three are GONE, so no blank rows appear. The
			// title always shows, with no_title as its fallback.
			if (showingTrackInfo && trackInfoView != null) {
				View label;
				TextView value;
				boolean hasValue;
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.no_title));
					}
				}
				label = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				value = (TextView) trackInfoView.findViewById(R.id.artist_text);
				hasValue = trackInfoArtist != null && trackInfoArtist.length() > 0;
				if (hasValue) {
					if (label != null) {
						label.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (value != null) {
						value.setText(trackInfoArtist);
						value.setVisibility(View.VISIBLE);
					}
				} else {
					if (label != null) {
						label.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (value != null) {
						value.setVisibility(View.GONE);
					}
				}
				label = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				value = (TextView) trackInfoView.findViewById(R.id.album_text);
				hasValue = trackInfoAlbum != null && trackInfoAlbum.length() > 0;
				if (hasValue) {
					if (label != null) {
						label.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (value != null) {
						value.setText(trackInfoAlbum);
						value.setVisibility(View.VISIBLE);
					}
				} else {
					if (label != null) {
						label.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (value != null) {
						value.setVisibility(View.GONE);
					}
				}
				label = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				value = (TextView) trackInfoView.findViewById(R.id.year_text);
				hasValue = trackInfoYear != null && trackInfoYear.length() > 0;
				if (hasValue) {
					if (label != null) {
						label.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (value != null) {
						value.setText(trackInfoYear);
						value.setVisibility(View.VISIBLE);
					}
				} else {
					if (label != null) {
						label.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (value != null) {
						value.setVisibility(View.GONE);
					}
				}
				label = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				value = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				hasValue = trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0;
				if (hasValue) {
					if (label != null) {
						label.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (value != null) {
						value.setText(trackInfoShoutcast);
						value.setVisibility(View.VISIBLE);
					}
				} else {
					if (label != null) {
						label.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (value != null) {
						value.setVisibility(View.GONE);
					}
				}
				label = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				value = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				hasValue = trackInfoDescription != null
						&& trackInfoDescription.length() > 0;
				if (hasValue) {
					if (label != null) {
						label.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (value != null) {
						value.setText(trackInfoDescription);
						value.setVisibility(View.VISIBLE);
						// The scroll task receives the ScrollView and is posted to its queue
						// instead of running now.
						final ScrollView sv = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new ScrollToPositionTask(this, sv));
						}
					}
				} else {
					if (label != null) {
						label.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (value != null) {
						value.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Reads the item set by the context menu or restored from the bundle.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams use RemoteTrackInfoTask. Other tracks use a TrackInfoCallback with
				// either an asset task or a remote task. The running task is kept in itemTask so
				// onDestroy can cancel it.
				final boolean isCached = item.getTrackType().isLiveStream();
				trackInfoItem = item;
				if (isCached) {
					final StreamInfoCallback callback = new StreamInfoCallback(this, item);
					final RemoteTrackInfoTask streamTask = new RemoteTrackInfoTask(callback);
					itemTask = streamTask;
					streamTask.execute(new String[] { item.getUri() });
				} else {
					final TrackInfoCallback callback = new TrackInfoCallback(this, item);
					if (item.isAsset()) {
						final AssetInfoTask assetTask = new AssetInfoTask(callback);
						itemTask = assetTask;
						try {
							String assetFileName = item.getUri();
							// The asset path is prefixed with the playlist's audio folder when it
							// has one. Folder clips and uri a.mp3 give clips/a.mp3.
							final String folderName = playlist.getAudioFolder();
							if (folderName != null && !"".equals(folderName)) {
								assetFileName = folderName + "/" + assetFileName;
							}
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetFileName) });
						} catch (IOException e1) {
							e1.printStackTrace();
							itemTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoTask(this, item));
							}
						}
					} else {
						final RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
						itemTask = remoteTask;
						remoteTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no item to describe, an error task is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorTask(this));
				}
			}
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the item at index to SetRingtoneService, with the playlist's audio folder and the
	 * type. It first checks, in order, for mounted external storage, a playlist, a valid index
	 * with an item, and a non-live track. Each failed check shows its own toast, and the storage
	 * and live-stream toasts name the sound type.
	 */
	private void setAsRingtone(final int index, final int type) {
		final String sdcardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist != null && playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (!item.getTrackType().isLiveStream()) {
						final Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.AUDIO_FOLDER",
								playlist.getAudioFolder());
						intent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					} else {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws for any other value.
	 * setAsRingtone receives only these three from the context menu.
	 */
	private String ringtoneTypeName(final int ringtoneType) {
		String result;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM: {
			result = getString(R.string.alarm_sound);
			break;
		}
		case RingtoneManager.TYPE_NOTIFICATION: {
			result = getString(R.string.notification_sound);
			break;
		}
		case RingtoneManager.TYPE_RINGTONE: {
			result = getString(R.string.ringtone);
			break;
		}
		default: {
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		}
		return result;
	}

	/**
	 * Builds the listening_to text and the title, then album, artist and year in parentheses with
	 * empty ones left out, then the uri if it is shareable. Title Song, album A, no artist and
	 * year 1999 give listening_to followed by Song (A, 1999). Without a title the text is the
	 * label and the uri. With neither it is empty, and callers replace an empty result with the
	 * channel title.
	 */
	private String describeNowPlaying(final AudioItem item) {
		String description = "";
		if (item != null) {
			String label = getString(R.string.listening_to);
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				description = label + " " + title;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {
					description += " (";
					if (hasAlbum) {
						description += album;
						if (hasArtist) {
							description += ", " + artist;
						}
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasArtist) {
						description += artist;
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasYear) {
						description += year;
					}
					description += ")";
				}
				if (item.isUrlShareable()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					description = label + " " + item.getUri();
				}
			}
		}
		return description;
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// The transport buttons act only with a bound service. Play first gives the service this
		// playlist if the service has none.
		if (viewId == R.id.play && audioService != null) {
			if (audioService.getPlaylist() == null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
			}
			Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
			startService(intent);
		} else if (viewId == R.id.pause && audioService != null) {
			Intent intent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
			startService(intent);
		} else if (viewId == R.id.prev && audioService != null) {
			Intent intent = new Intent(audioService.getPreviousAction()).setPackage(getPackageName());
			startService(intent);
		} else if (viewId == R.id.next && audioService != null) {
			Intent intent = new Intent(audioService.getNextAction()).setPackage(getPackageName());
			startService(intent);
		} else if (viewId == R.id.indicator_shuffle_box) {
			ShuffleMode shuffleMode = getShuffleMode();
			if (shuffleMode == ShuffleMode.SEQUENTIAL) {
				shuffleMode = ShuffleMode.SHUFFLE;
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		} else if (viewId == R.id.indicator_repeat_box) {
			// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, while the repeat
			// menu item only toggles OFF and ONE_TRACK.
			RepeatMode mode = getRepeatMode();
			switch (mode) {
			case OFF:
				applyRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
				break;
			case ONE_TRACK:
				applyRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
				break;
			case ALL_TRACKS:
				applyRepeatMode(RepeatMode.OFF, "Repeat is off.");
				break;
			default:
				break;
			}
		}
	}
}
