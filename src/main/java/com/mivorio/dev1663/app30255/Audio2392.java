/*
 * Shows a list of audio tracks and lets the user play them through a bound player service, set one
 * as ringtone, notification or alarm sound, share it, or view its track details. The playlist
 * comes from one of two places. If every track is local, onCreate builds it straight from resource
 * arrays. Otherwise onCreate starts PlaylistLoader on a saved JSON file; if that load is not
 * usable, the loaded-playlist receiver falls back to PlaylistExpander, and each accepted result is
 * written back by PlaylistSaver. The started flags and owner ids record which of these service
 * runs are in flight and survive recreation through the saved state bundle. onStart binds the
 * player and registers five broadcast receivers, and onStop undoes all of it and clears the
 * in-flight flags.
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

/**
 * Implements View.OnClickListener so the play, pause, previous, next and repeat indicator views
 * can send their clicks to onClick.
 */
public class Audio2392 extends ListActivity implements View.OnClickListener {
	/**
	 * Created with the activity on the main thread; onPrepareDialog posts its track-info fallback
	 * runnables here instead of showing dialogs from inside dialog preparation.
	 */
	private final Handler handler = new Handler();
	/**
	 * Stays -1 until onCreate picks the default id; actionBar.b and AppIdentity.getActivityTitle both read
	 * it.
	 */
	int listeningId = -1;
	/**
	 * True while the track info dialog is meant to be visible. It is saved across recreation, and
	 * while it is set onCreate asks the loader for a maximum age of 0 instead of 86400000 ms (24
	 * hours).
	 */
	boolean showingTrackInfo = false;
	/**
	 * Item whose details are being fetched for the track info dialog. It is saved under
	 * "GettingTrackInfo", and a non-null value on restore counts as a pending track-info request
	 * in onCreate.
	 */
	AudioItem pendingItem;
	/**
	 * These six text fields are read by onPrepareDialog; a null or empty value hides that row's
	 * heading, line and text, except the title, which falls back to the no_title string.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll offset of the track info dialog, saved under "TrackInfoScrollY" and restored
	 * with a default of 0.
	 */
	int trackInfoScrollY;
    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private Audio2392CacheSyncTask loadTask;
	/**
	 * Each flag is true from the moment its service run is started until its receiver handles a
	 * result or error broadcast; onStop also clears it when it unregisters that receiver, because
	 * no result can arrive after that.
	 */
	boolean playlistLoaderStarted;
	boolean playlistExpanderStarted;
	boolean playlistSaverStarted;
	/**
	 * Owner ids restored from saved state. onCreate cancels a loader or expander run whose id is
	 * non-null and differs from this class's name.
	 */
	private String playlistLoaderId;
	private String playlistExpanderId;
	private String playlistSaverId;
	private ImageView backgroundImage;
    private View trackInfoView;
    /**
     * Set in onRetainNonConfigurationInstance, which runs only when the activity is being
     * recreated for a configuration change. onDestroy stops playback only when this is false, so
     * rotating the screen does not stop the audio.
     */
    private boolean configurationChanging;
    private boolean finishing = false;
    /**
     * List scroll state carried from onSaveInstanceState or onRestoreInstanceState to onResume,
     * applied there once and then cleared.
     */
    private Parcelable listState;
    /**
     * Starts at 0 and drops by one for each header setupList adds, so adding it to a list position
     * gives a playlist index. For example, with one header, tapping list position 3 gives 3 + (-1)
     * = 2.
     */
    private int headerCount;
    /**
     * Refresh button that onCreate adds to the action bar only when the playlist has remote
     * tracks.
     */
    private com.markupartist.android.widget.ActionItem refreshAction;
	/**
	 * Current playlist. It stays null until onCreate builds it from resources or a loader or
	 * expander broadcast delivers one.
	 */
	Playlist playlist;
	CacheStore pendingTask;
	/**
	 * Footer added by addFooter; setupList removes it and sets this back to null.
	 */
	View footerView;
	/**
	 * Controls whether setupList and addFooter add the header, the footer and the layout listener.
	 */
	boolean showsAuxiliaryViews = true;
	/**
	 * Running track-info lookup, cancelled in onDestroy.
	 */
	BackgroundTask trackInfoTask;
	/**
	 * Reloaded from preferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * A single Toast reused for repeat-mode messages; each call replaces its text before showing
	 * it.
	 */
	private Toast toast = null;
	/**
	 * Set to null in onStop. The service receiver updates the position and title views only while
	 * this is non-null.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	AudioService audioService;
	/**
	 * Connection used for every bind and unbind of the player service in this class.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);
	/**
	 * bindPending marks a bindService call that has been made but not yet confirmed. onStop
	 * unbinds when either flag is set, so a bind still in progress is also released.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	private ServiceConnection trackInfoConnection = new Audio2392CacheServiceConnection(this);
	boolean started;
	boolean pendingRefresh = false;
	/**
	 * Cache service; while it is null, isCached returns false.
	 */
	AudioCacheService audioCacheService;
	private ListenerHolder loaderCallback = new ListenerHolder(new ProgressVisibilityRunnable(this));
	/**
	 * Track title view, looked up again by the service receiver on each update and set to null in
	 * onStop and after playItemAt.
	 */
	TextView trackTitleText;
	private Audio2392AudioServiceReceiver audioServiceReceiver;
	private Audio2392SetRingtoneReceiver setRingtoneReceiver;
	private Audio2392LoadedPlaylistReceiver loadedPlaylistReceiver;
	private Audio2392ExpandedPlaylistReceiver expandedPlaylistReceiver;
	private Audio2392SavedPlaylistReceiver savedPlaylistReceiver;
	/**
	 * The three sound-type flags and shareAllowed decide which context menu entries
	 * onCreateContextMenu adds, and onContextItemSelected checks them again before acting.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item from the options menu.
	 */
	private boolean shareMenuEnabled = true;

	static boolean isCachingEnabled() {
		return false;
	}

	/**
	 * Looks up the time view on first use and skips the update when the layout has no time_current
	 * view.
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	/**
	 * True only if a cache service is bound, the uri is non-empty and a file exists at the path
	 * the service maps that uri to.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Builds a playlist with no tracks that carries only the name, modes and owner, then sends it
	 * to PlaylistExpander together with the four resource array ids it should fill it from. The
	 * expanded-playlist receiver takes the result, clears playlistExpanderStarted and closes the
	 * loading dialog.
	 */
	void startPlaylistExpander() {
		Intent expandIntent = new Intent(this, PlaylistExpander.class);
		Playlist expandingPlaylist = new PlaylistBuilder(this)
		.setName("Audio2392/playlist_30255_1663_2392")
		.setOrigin(PlaylistOrigin.MANUAL)
		.setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
		.setOwner(this.getClass().getName())
		.build();
		// If the builder returns null, nothing is sent and the list is set up with whatever
		// playlist is already held, which may be null.
		if (expandingPlaylist != null) {
			expandIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST",
					expandingPlaylist);
			expandIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.FILES_RES_ID",
					R.array.Audio2392_track_files);
			expandIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.TITLES_RES_ID",
					R.array.Audio2392_track_titles);
			expandIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.DESCRIPTIONS_RES_ID",
					R.array.Audio2392_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.TRACK_TYPES_RES_ID",
					R.array.Audio2392_track_types);
			// The flag is set before the service starts, so a state save taken during the run
			// records it and onCreate will not start a second run.
			playlistExpanderStarted = true;
			startService(expandIntent);
			// Closed by the expanded-playlist receiver on both success and error.
			showDialog(DIALOG_LOADING);
		} else {
			Toast.makeText(this, "Unable to expand playlist.",
					Toast.LENGTH_LONG).show();
			setupList(getListView());
		}
	}

	// Carries the service's current track and state over to the new playlist, then hands it to the service.
	void syncWithService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// If the service's playlist is not sameAs the activity's current one, the new
				// playlist is pushed only when it matches the service's; otherwise the method
				// returns and leaves the service untouched.
				Playlist.ensureLoaded();
				if (!servicePlaylist.sameAs(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service playlist's current index is used when it is set and points at
					// the track the service is actually playing. Otherwise the playing item is
					// looked up in the new playlist, first as an item and then by its uri; with
					// nothing playing the index becomes -1.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index the new playlist rejects, such as -1, leaves the new playlist's own
					// current index as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The play order is copied from the service whenever the service already holds a
				// playlist. A service with no playlist simply receives the new one below.
				newPlaylist.setPlayOrder(audioService.getPlayOrder());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Uses the same HeaderViews.inflate call as the list header. setupList removes this footer
	 * again.
	 */
	void addFooter() {
		if (showsAuxiliaryViews) {
			footerView = HeaderViews.inflate(getLayoutInflater());
			if (footerView != null) {
				getListView().addFooterView(footerView);
			}
		}
	}

	/**
	 * Writes the current playlist to the same file name that onCreate's loader reads, so a later
	 * launch can load it. The saved-playlist receiver clears playlistSaverStarted when the save
	 * ends.
	 */
	void startPlaylistSaver() {
		Intent saveIntent = new Intent(this, PlaylistSaver.class);
		saveIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistSaver.PLAYLIST", playlist);
		saveIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistSaver.FILENAME",
				"Audio2392_playlist.json");
		playlistSaverStarted = true;
		startService(saveIntent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The playback controls bar starts hidden.
		LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setVisibility(View.GONE);
		}
		// The default id is chosen only while the field still holds -1.
		if (listeningId == -1) {
			listeningId = AppIdentity.getActivityIndex(this);
		}
		AppIdentity.setupActionBar(this, listeningId,
					MivorioDashboardActivity.getDashboardInfo(this));
		PlaybackStarter.applyTitle(this,
				AppIdentity.getActivityTitle(this, listeningId));
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.audio2392_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}
		// Becomes true after recreation if a track-info request was in progress or its dialog was
		// showing, which makes the loader ignore any cached playlist file.
		boolean trackInfoPending = false;
		// The labelled block lets the local-only branch break out and skip the action bar refresh
		// button and the loader start.
		topCheck: {
			if (savedInstanceState != null) {
				showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
				pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
				trackInfoPending = pendingItem != null || showingTrackInfo;
				playlistLoaderStarted = savedInstanceState.getBoolean("PlaylistLoaderStarted");
				playlistExpanderStarted = savedInstanceState.getBoolean("PlaylistExpanderStarted");
				playlistSaverStarted = savedInstanceState.getBoolean("PlaylistSaverStarted");
				playlistLoaderId = savedInstanceState.getString("PlaylistLoaderId");
				playlistExpanderId = savedInstanceState.getString("PlaylistExpanderId");
				playlistSaverId = savedInstanceState.getString("PlaylistSaverId");
				// A run started under another owner id is cancelled. A null id, as on the first
				// run, leaves the run alone.
				if (playlistLoaderId != null && !playlistLoaderId.equals(this.getClass().getName())) {
					cancelPlaylistLoad();
				}
				if (playlistExpanderId != null && !playlistExpanderId.equals(this.getClass().getName())) {
					cancelPlaylistExpand();
				}
			}
			// A new load starts only when no loader or expander run is already in flight, so
			// recreating the activity mid-run does not start a second one.
			if (!playlistLoaderStarted && !playlistExpanderStarted) {
				boolean cacheable = Playlist.hasRemoteTracks(this,
						R.array.Audio2392_track_types, R.array.Audio2392_track_files);
				// When all tracks are local, the playlist is built synchronously from the four
				// resource arrays and the list is shown at once.
				if (!cacheable) {
					playlist = new PlaylistBuilder(this)
					.setName("Audio2392/playlist_30255_1663_2392")
					.setResources(this, R.array.Audio2392_track_files,
										R.array.Audio2392_track_titles,
										R.array.Audio2392_track_descriptions,
										R.array.Audio2392_track_types)
							.setOrigin(PlaylistOrigin.MANUAL)
							.setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
							.setOwner(this.getClass().getName())
							.build();
					setupList(listView);
					break topCheck;
				}
				ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
				if (actionBar != null) {
					refreshAction = actionBar.newAction().setIcon(R.drawable.ic_title_refresh_default);
					if (refreshAction != null) {
						refreshAction.setOnMenuItemClickListener(new ActionMenuItemListener(this));
						actionBar.addAction(refreshAction);
					}
				}
				Intent intent = new Intent(this, PlaylistLoader.class);
				intent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.FILENAME",
						"Audio2392_playlist.json");
				// Uses a maximum age of 0 when track info is showing or pending; otherwise
				// 86400000 ms, which is 24 hours.
				intent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.MAX_AGE_MILLISECS",
						showingTrackInfo || trackInfoPending ? 0L : 86400000L);
				playlistLoaderStarted = true;
				startService(intent);
			}
		}
		// Makes the hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (actionBar != null) {
			// Marks this screen's entry as selected in the action bar's navigation list.
			actionBar.setSelectedNavigationItem(listeningId);
		}
		playerType = PodcastPreferences.loadPlayMode(this);
		// Binds only once per start; the intent is limited to this app's package.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.mivorio.dev1663.app30255.soundboard.action.START").setPackage(getPackageName());
			intent.putExtra("com.mivorio.dev1663.app30255.extra.PLAYER_TYPE", 1);
        	bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// sets the field back to null, so every registration in a start/stop cycle has a matching
		// unregistration.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev1663.app30255.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev1663.app30255.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev1663.app30255.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev1663.app30255.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev1663.app30255.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio2392AudioServiceReceiver(Audio2392.this);
			if (audioServiceReceiver != null) {
	            registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev1663.app30255.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio2392SetRingtoneReceiver(Audio2392.this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (loadedPlaylistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev1663.app30255.PlaylistLoader.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylistReceiver = new Audio2392LoadedPlaylistReceiver(Audio2392.this);
			if (loadedPlaylistReceiver != null) {
				registerReceiver(loadedPlaylistReceiver, filter);
			}
		}
		if (expandedPlaylistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev1663.app30255.PlaylistExpander.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			expandedPlaylistReceiver = new Audio2392ExpandedPlaylistReceiver(Audio2392.this);
			if (expandedPlaylistReceiver != null) {
				registerReceiver(expandedPlaylistReceiver, filter);
			}
		}
		if (savedPlaylistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			savedPlaylistReceiver = new Audio2392SavedPlaylistReceiver(Audio2392.this);
			if (savedPlaylistReceiver != null) {
				registerReceiver(savedPlaylistReceiver, filter);
			}
		}
		// A load that onStop cut short is started again.
		if (playlist == null && !playlistLoaderStarted && !playlistExpanderStarted) {
			startPlaylistExpander();
		}
	}

	/**
	 * Restores the list scroll state saved before recreation once, then drops it so later resumes
	 * keep the user's current position.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
	}
	
	/**
	 * Stores the list position in preferences every time the screen leaves the foreground;
	 * setupList reads it back.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		saveListPosition();
		configurationChanging = false;
	}

	@Override
	protected void onStop() {
		// Releases everything onStart set up, in the same order, so the next onStart can register
		// and bind again.
		super.onStop();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
		// Unbinds even while a bind is only pending, so a bind still in progress is not left
		// behind.
		if (serviceBound || bindPending) {
			unbindService(playerConnection);
			serviceBound = false;
			bindPending = false;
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
			// With its receiver gone, a loader result can no longer arrive, so the in-flight flag
			// is dropped and the next onStart or onCreate will start a new run.
			playlistLoaderStarted = false;
		}
		if (expandedPlaylistReceiver != null) {
			unregisterReceiver(expandedPlaylistReceiver);
			expandedPlaylistReceiver = null;
			// Same reasoning as for the loader: the expander's result can no longer arrive once
			// its receiver is gone.
			playlistExpanderStarted = false;
		}
		if (savedPlaylistReceiver != null) {
			unregisterReceiver(savedPlaylistReceiver);
			savedPlaylistReceiver = null;
			playlistSaverStarted = false;
		}
		// These view references are dropped; the receiver looks the title view up again when it
		// needs it.
		trackTitleText = null;
		seekBar = null;
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (actionBar != null) {
			actionBar.dismissList();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends the service its stop action only when the activity is really ending, not
		// recreating, and audio is playing.
		if (audioService != null && !configurationChanging && audioService.isPlaying()) {
			startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
        pendingItem = null;
        audioService = null;
        // Clearing both drawables lets the large background image be released along with the
        // activity.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
	}

	/**
	 * Sends the loader its cancel action, then stops the service. Clearing the flag lets the check
	 * in onCreate or onStart start a new run.
	 */
	final void cancelPlaylistLoad() {
		Intent intent = new Intent(this, PlaylistLoader.class);
		playlistLoaderStarted = false;
		playlistLoaderId = "";
		startService(new Intent("com.mivorio.dev1663.app30255.PlaylistLoader.action.CANCEL",
				null, this, PlaylistLoader.class));
		stopService(intent);
	}
	
	final void cancelPlaylistExpand() {
		Intent intent = new Intent(this, PlaylistExpander.class);
		playlistExpanderStarted = false;
		playlistExpanderId = "";
		startService(new Intent("com.mivorio.dev1663.app30255.PlaylistExpander.action.CANCEL",
				null, this, PlaylistExpander.class));
		stopService(intent);
	}
	
	/**
	 * Runs only when the activity is being recreated for a configuration change, so onDestroy
	 * knows to keep playback going.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
        configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
        // The list state is kept in the field as well as in the bundle, so it is available without
        // a restore.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the info dialog is showing and has been inflated;
		// otherwise the last stored offset is written below.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("PlaylistLoaderStarted", playlistLoaderStarted);
		savedInstanceState.putBoolean("PlaylistExpanderStarted", playlistExpanderStarted);
		savedInstanceState.putBoolean("PlaylistSaverStarted", playlistSaverStarted);
		savedInstanceState.putString("PlaylistLoaderId", playlistLoaderId);
		savedInstanceState.putString("PlaylistExpanderId", playlistExpanderId);
		savedInstanceState.putString("PlaylistSaverId", playlistSaverId);
	}

	/**
	 * The framework calls this after onStart and before onResume, so the list state set here is
	 * applied in onResume. It also restores the track-info text fields, which onCreate does not
	 * read.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
		pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
		playlistLoaderStarted = savedInstanceState.getBoolean("PlaylistLoaderStarted");
		playlistExpanderStarted = savedInstanceState.getBoolean("PlaylistExpanderStarted");
		playlistSaverStarted = savedInstanceState.getBoolean("PlaylistSaverStarted");
		playlistLoaderId = savedInstanceState.getString("PlaylistLoaderId");
		playlistExpanderId = savedInstanceState.getString("PlaylistExpanderId");
		playlistSaverId = savedInstanceState.getString("PlaylistSaverId");
	}
	
	void setupList(ListView listView) {
		if (listView != null) {
			// The header is added only while the list has no adapter yet. ListView on older
			// platforms requires headers to be added before the adapter is set, and this check
			// also stops repeated calls from adding a second header.
			if (listView.getAdapter() == null && showsAuxiliaryViews) {
				View headerView = HeaderViews.inflate(getLayoutInflater());
				if (headerView != null) {
					getListView().addHeaderView(headerView);
					// Keeps headerCount equal to minus the number of headers, as the position
					// conversions expect.
					--headerCount;
				}
			}
			if (footerView != null) {
				listView.removeFooterView(footerView);
				footerView = null;
			}
			if (showsAuxiliaryViews) {
				ViewTreeObserver vto = listView.getViewTreeObserver();
				if (vto.isAlive()) {
					vto.addOnGlobalLayoutListener(new Audio2392ListLayoutListener(this));
				}
			}
			// The first call creates the adapter; later calls only give the existing adapter the
			// new playlist, which keeps the header in place.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_audio2392));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the position saved by saveListPosition; with nothing saved, both values
			// default to 0, the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int position;
				int top;
				position = prefs.getInt("listIndex", 0);
				top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}
		}
	}

	/**
	 * position is a playlist index, already adjusted by headerCount. The playlist's current index
	 * is set first, then the playlist is given to the service, unpaused, and sent the play action
	 * with that index.
	 */
	private void playItemAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setPaused(false);
			Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
			intent.putExtra("com.mivorio.dev1663.app30255.extra.TRACK_INDEX", position);
			startService(intent);
			trackTitleText = null;
			// Binding with the same play intent also sets bindPending, so onStop will unbind even
			// if the connection never finishes.
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Tapping a header gives a negative index and is ignored: header position 0 becomes 0 +
		// (-1) = -1.
		int itemPosition = position + headerCount;
		if (itemPosition >= 0) {
			playItemAt(itemPosition);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Applies the mode to the service and the playlist, and stores its name under "REPEAT_MODE" in
	 * the shared preferences file that getRepeatMode reads first, so the choice outlives the
	 * activity. The message is shown only when it is non-empty.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev1663.app30255.SoundBoardActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * Reads the stored name, defaulting to OFF, so whenever preferences are available that value
	 * wins. The playlist, then the service, then OFF are used only if no mode came from
	 * preferences. RepeatMode.valueOf throws IllegalArgumentException for a stored name that is
	 * not one of the enum's constants.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev1663.app30255.SoundBoardActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Stores the first visible row and its top edge in pixels, which is negative when the row is
	 * partly scrolled off. For example, row 5 scrolled 12 px up is saved as listIndex 5 and
	 * listTop -12, and setSelectionFromTop puts it back exactly.
	 */
	final void saveListPosition() {
		int position = getListView().getFirstVisiblePosition();
		View item = getListView().getChildAt(0);
		int top = (item == null) ? 0 : item.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				editor.commit();
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			// The title names the mode the item will switch to: when repeat is OFF it offers
			// single-track repeat, and otherwise it offers turning repeat off, as the repeat_mode
			// case in onOptionsItemSelected does.
			boolean repeatSingle = getRepeatMode() == RepeatMode.OFF;
			if (repeatSingle) {
				menuItem.setTitle(getString(R.string.audio_options_menu_soundboard_repeat_mode_single));
			} else {
				menuItem.setTitle(getString(R.string.audio_options_menu_soundboard_repeat_mode_off));
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.soundboard_list_options_menu, menu);
		if (!shareMenuEnabled) {
			menu.removeItem(R.id.share);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.shuffle_mode:
				boolean isShuffled = getShuffleMode() == ShuffleMode.SHUFFLE;
				isShuffled = !isShuffled;
				handled = true;
				break;
			case R.id.repeat_mode:
				// Only OFF and ONE_TRACK alternate here; ALL_TRACKS is treated as "not off" and
				// goes to OFF.
				boolean repeatSingle = getRepeatMode() == RepeatMode.OFF;
				if (repeatSingle) {
					setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
				} else {
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
				}
				handled = true;
				break;
			// The explicit mode items act only when a playlist is loaded; otherwise they fall
			// through to the superclass.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					handled = true;
				}
				break;
			case R.id.share:
				String shareText = "";
				// While audio is playing, the share text is built from the service's now-playing
				// text, skipped if empty or equal to the no_track string, followed by the track
				// uri when the item allows sharing it.
				if (audioService != null && audioService.isPlaying()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 &&
							!title.equals(getString(R.string.no_track))) {
						shareText = getString(R.string.listening_to) + " " + title;
					}
					AudioItem trackInfo = audioService.getCurrentItem();
					if (trackInfo != null && trackInfo.isUrlShareable()) {
						if (shareText.length() > 0) {
							shareText += " ";
						}
						shareText += trackInfo.getUri();
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					shareText = describeItem(playlist.getCurrentItem());
				}
				// Falls back to the listening_to string followed by this screen's title when
				// nothing else produced any text.
				if (shareText.length() == 0) {
					String appName = AppIdentity.getActivityTitle(this, listeningId);
					shareText = getString(R.string.listening_to) + " " + appName;
				}
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(Intent.createChooser(share,
						getString(R.string.share_using)));
				handled = true;
				break;
			case R.id.about:
				showDialog(DIALOG_ABOUT);
				handled = true;
				break;
			case R.id.settings:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			default:
				break;
		}
		// Items not handled above, including the explicit repeat items while there is no playlist,
		// go to the superclass.
		return handled ? handled : super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Converts the pressed list row to a playlist index; header rows fail isValidIndex and get
		// no menu.
		int position = info.position + headerCount;
		boolean playlistContainsPosition = (playlist != null) && playlist.isValidIndex(position);
		if (playlistContainsPosition) {
			AudioItem audioItem;
			audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Each entry uses its group id to name the action and its item id to carry the raw
			// list position, which onContextItemSelected converts again with headerCount.
			if (ringtoneAllowed) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
			// Stop and track info are always offered for a valid row.
			menu.add(5, info.position, 0, R.string.audio_context_menu_stop);
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		// The item id is the raw list position stored by onCreateContextMenu; it is converted to a
		// playlist index before use.
		int position = item.getItemId();
		if (position != -1) {
			position += headerCount;
			switch (item.getGroupId()) {
				// Each sound case checks its allow flag again; if the flag is off, the case still
				// counts as handled but does nothing.
				case 1:
					if (ringtoneAllowed) {
						setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationAllowed) {
						setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmAllowed) {
						setAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
				{
					// Shares the selected row's description, or the app-title fallback when
					// describeItem returns an empty string. A missing item or missing playlist
					// gives an error toast instead.
					if (shareAllowed) {
						Intent share = null;
						if (playlist != null) {
							AudioItem item1 = playlist.getItem(position);
							if (item1 != null) {
								String shareText = describeItem(item1);
								if (shareText.length() == 0) {
									String appName = AppIdentity.getActivityTitle(this, listeningId);
									shareText = getString(R.string.listening_to) + " " + appName;
								}
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
								share = Intent.createChooser(intent,
										getString(R.string.share_using));
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_attached_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (share != null) {
							startActivity(share);
						}
					}
				}
				break;
				case 5:
				{
					if (audioService != null) {
						// Stops playback whichever row was chosen.
						startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
					}
					break;
				}
				// Cases 11 to 19 are never produced by onCreateContextMenu, which only adds
				// groups 1 to 6.
				case 6:
				{
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(position);
						if (item1 != null) {
							item1.getTrackType().isLiveStream();
							// pendingItem must be set before showDialog, because onPrepareDialog
							// for DIALOG_GETTING_TRACK_INFO reads it to choose the lookup task.
							pendingItem = item1;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				}
				break;
				case 11:
				{
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(position);
						if (item1 != null && item1.isRemoteFile()) {
							boolean isStream = item1.getTrackType()
								.isLiveStream();
							if (!isStream) {
								if (audioCacheService != null) {
									audioCacheService.download(item1.getUri(), false, true);
								} else {
									Intent intent = new Intent(
											"com.mivorio.dev1663.app30255.AudioCache.action.DOWNLOAD");
									intent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI",
											item1.getUri());
									intent.putExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY",
											true);
									startService(intent);
								}
							}
						}
					}
				}
				break;
				case 12:
				{
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(position);
						if (item1 != null && item1.isRemoteFile()) {
							boolean isStream = item1.getTrackType()
								.isLiveStream();
							if (!isStream) {
								if (audioCacheService != null) {
									audioCacheService.download(item1.getUri(), false, false);
								} else {
									Intent intent = new Intent(
											"com.mivorio.dev1663.app30255.AudioCache.action.DOWNLOAD");
									intent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI",
											item1.getUri());
									intent.putExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY",
											false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
				case 13:
				{
					if (playlist != null && audioCacheService != null) {
						AudioItem item1 = playlist.getItem(position);
						if (item1 != null) {
							audioCacheService.cancelDownload(item1.getUri());
						}
					}
				}
				break;
				case 14:
				{
					playItemAt(position);
				}
				break;
				case 15:
				{
					playItemAt(position);
				}
				break;
				case 16:
				{
					if (audioService != null && playlist != null) {
						boolean changedPosition = playlist.matches(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position);
						if (changedPosition) {
							audioService.updatePlaylist();
							audioService.setPaused(false);
							startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
						}
					}
				}
				break;
				case 17:
				{
					if (audioService != null && playlist != null) {
						boolean changedPosition = playlist.matches(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position);
						if (changedPosition) {
							audioService.updatePlaylist();
							audioService.setPaused(false);
							startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
						}
					}
				}
				break;
				case 18:
				{
					if (audioService != null && playlist != null) {
						boolean changedPosition = playlist.matches(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position);
						if (changedPosition) {
							audioService.updatePlaylist();
							audioService.setPaused(false);
							audioService.rewind();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getTrackUri(position), 0);
							}
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getTrackUri(position), 0);
							changedPosition = true;
						}
						if (changedPosition) {
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
				case 19:
				{
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(position);
						if (item1 != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCached(item1.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev1663.app30255.AudioCache.action.DELETE");
								intent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", item1.getUri());
								startService(intent);
							}
						}
					}
				}
				break;
				default:
					return super.onContextItemSelected(item);
			}
			// Every listed group counts as handled, even when its guard skipped the action.
			handled = true;
		} else {
			return super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		dialog = null;
		switch (id) {
			case DIALOG_ABOUT:
				try {
					dialog = AboutDialogFactory.createAboutDialog(this);
				} catch (PackageManager.NameNotFoundException e) {
				}
				break;
			case DIALOG_LOADING:
				ProgressDialog progressDialog;
				// The loading dialog shown by startPlaylistExpander.
				dialog = progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.setIndeterminate(true);
				// Cancelling the loading dialog uses Audio2392FinishOnCancelListener.
				progressDialog.setOnCancelListener(new Audio2392FinishOnCancelListener(this));
				break;
			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				final int trackInfoLayoutId;
				trackInfoLayoutId = R.layout.audio_track_info;
				// The inflated view is kept in a field so that onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset.
				trackInfoView = inflater.inflate(trackInfoLayoutId, null);
				AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(R.string.ok,
							new ClearDialogFlagOnClickListener(this))
					.setOnCancelListener(new ClearDialogFlagOnCancelListener(this))
					.create();
				dialog = alertDialog;
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// Reuses the progressDialog variable declared in the DIALOG_LOADING case, which
				// Java allows because both cases share the switch block's scope.
				dialog = progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelLoadingListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == DIALOG_TRACK_INFO) {
			// Runs on every showing. Each optional row (artist, album, year, shoutcast,
			// description) shows its heading, divider line and text only when its value is
			// non-empty, and hides all three otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.no_title));
					}
				}
				View infoView = trackInfoView.findViewById(R.id.artist_heading);
				View infoLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (infoView != null) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (infoLineView != null) {
						infoLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
					if (infoLineView != null) {
						infoLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				infoView = trackInfoView.findViewById(R.id.album_heading);
				infoLineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (infoView != null) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (infoLineView != null) {
						infoLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
					if (infoLineView != null) {
						infoLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				infoView = trackInfoView.findViewById(R.id.year_heading);
				infoLineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (infoView != null) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (infoLineView != null) {
						infoLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
					if (infoLineView != null) {
						infoLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				infoView = trackInfoView.findViewById(R.id.shoutcast_heading);
				infoLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (infoView != null) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (infoLineView != null) {
						infoLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
					if (infoLineView != null) {
						infoLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				infoView = trackInfoView.findViewById(R.id.description_heading);
				infoLineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (infoView != null) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (infoLineView != null) {
						infoLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting the scroll lets it run after the dialog has laid out its
							// text, when a scroll offset can take effect.
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
					if (infoLineView != null) {
						infoLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Chooses the lookup by item kind. Live streams use the Shoutcast handler and a remote
			// task; bundled assets are opened as file descriptors; every other item is looked up
			// remotely by its uri.
			AudioItem item = pendingItem;
			if (item != null) {
				boolean isStream = item.getTrackType().isLiveStream();
				if (!isStream) {
					pendingItem = item;
					TrackInfoHandler streamInfoHandler = new TrackInfoHandler(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(streamInfoHandler);
						trackInfoTask = task;
						try {
							String fileName = item.getUri();
							String folder = playlist.getAudioFolder();
							if (folder != null && !"".equals(folder)) {
								// The playlist's audio folder is prefixed when set, so folder
								// "audio" and uri "a.mp3" open "audio/a.mp3".
								fileName = folder + "/" + fileName;
							}
							task.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowInfoDialogRunnable(this, item));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(streamInfoHandler);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				} else {
					pendingItem = item;
					ShoutcastInfoHandler shoutcastHandler = new ShoutcastInfoHandler(this, item);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(shoutcastHandler);
					trackInfoTask = task;
					task.execute(item.getUri());
				}
			} else {
				// With no pending item there is nothing to look up, so the error runnable is
				// posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable(this));
				}
			}
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Dialog ids passed to showDialog and removeDialog and matched in onCreateDialog and
	 * onPrepareDialog.
	 */
	static final int DIALOG_ABOUT = 0;
	static final int DIALOG_LOADING = 1;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	Runnable updateRunnable = new ProgressUpdateRunnable(this);
    
    /**
     * Requires mounted external storage and a valid playlist index. Live streams are refused with
     * a toast naming the sound type; any other item is sent to SetRingtoneService with its folder
     * and the RingtoneManager type, and the outcome comes back through
     * Audio2392SetRingtoneReceiver.
     */
    private void setAsSound(int position, int type) {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState))
    	{
    		AudioItem audioItem = null;
			if (playlist != null) {
				// An invalid index leaves audioItem null, which leads to the could-not-get-item
				// toast.
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.AUDIO_FOLDER",
								playlist.getAudioFolder());
						intent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
    	} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
    	}
    }

	/**
	 * Accepts only the three RingtoneManager types used by the context menu; any other value
	 * throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
	/**
	 * Builds "<listening_to> <title> (<album>, <artist>, <year>) <uri>", leaving out empty parts,
	 * the brackets when all three details are empty, and the uri when it may not be shared. For
	 * example, title "Rain", artist "Ann", year "1999" and no album give "<listening_to> Rain
	 * (Ann, 1999)". Without a title it falls back to the uri; with neither, or a null item, it
	 * returns an empty string, and callers then use the app title.
	 */
	private String describeItem(AudioItem item) {
		String text = "";
		if (item != null)
		{
			String listeningTo = getString(R.string.listening_to);
			String title = item.getTitle();
			boolean titleUseful = title != null && title.length() > 0;
			if (titleUseful) {
				text = listeningTo + " " + title;
				String album = item.getAlbum();
				boolean albumUseful = album != null && album.length() > 0;
				String artist = item.getArtist();
				boolean artistUseful = artist != null && artist.length() > 0;
				String year = item.getYear();
				boolean yearUseful = year != null && year.length() > 0;
				if (albumUseful || artistUseful || yearUseful) {
					text += " (";
					if (albumUseful) {
						text += album;
						if (artistUseful) {
							text += ", " + artist;
						}
						if (yearUseful) {
							text += ", " + year;
						}
					} else if (artistUseful) {
						text += artist;
						if (yearUseful) {
							text += ", " + year;
						}
					} else if (yearUseful) {
						text += year;
					}
					text += ")";
				}
				if (item.isUrlShareable()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			} else {
				String fileName = item.getUri();
				boolean fileNameUseful  = fileName != null && fileName.length() > 0;
				if (fileNameUseful) {
					text = listeningTo + " " + item.getUri();
				}
			}
		}
		return text;
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.play && audioService != null) {
			// The service is given this playlist first only when it has none, so an existing
			// service playlist is not replaced by pressing play.
			if (audioService.getPlaylist() == null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
			}
			startService(new Intent(audioService.getPlayAction()).setPackage(getPackageName()));
		} else if (id == R.id.pause && audioService != null) {
			startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
		} else if (id == R.id.prev && audioService != null) {
			startService(new Intent(audioService.getPreviousAction()).setPackage(getPackageName()));
		} else if (id == R.id.next && audioService != null) {
			startService(new Intent(audioService.getNextAction()).setPackage(getPackageName()));
		} else if (id == R.id.indicator_shuffle_box) {
			boolean isShuffled = getShuffleMode() == ShuffleMode.SHUFFLE;
			isShuffled = !isShuffled;
		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode repeatMode = getRepeatMode();
			// Each press moves to the next mode in the cycle OFF, ONE_TRACK, ALL_TRACKS, then back
			// to OFF.
			switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
			}
		}
	}
    
}
