/*
 * Shows a soundboard's audio tracks in a list and drives a separately bound audio service that
 * plays them. When no track is remote, the playlist is built straight from array resources.
 * Otherwise PlaylistLoader runs as a service, with PlaylistExpander as its fallback, and both
 * report back through broadcasts. The inner receivers turn each broadcast into a new playlist,
 * merge it into the audio service, show it in the list and hand it to PlaylistSaver. onStart binds
 * the service and registers the receivers; onStop undoes both and clears the started flags, while
 * saved instance state carries those flags, the worker ids and the track info fields across
 * recreation. List positions become playlist indices through headerCount before the menus,
 * ringtone requests, sharing and track info lookups use them.
 */
package com.mivorio.dev1663.app30255;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * Implements View.OnClickListener so the player control buttons and the repeat indicator can route
 * to onClick. Many fields are package-private because the inner receivers and the helper objects
 * constructed with this activity read and write them directly.
 */
public class Audio2389 extends ListActivity implements View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
	 * refreshes it every time it is shown.
	 */
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Shown by startPlaylistExpander and removed by ExpandedPlaylistReceiver on success, owner
	 * mismatch and error alike.
	 */
	private static final int DIALOG_LOADING = 1;
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Showing this progress dialog is what starts the info task: onPrepareDialog launches it for
	 * pendingItem.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * The value -1 means not yet known; onCreate then fills it from AppIdentity. It selects the
	 * action bar navigation item and looks up the title used in share captions.
	 */
	int soundboardId = -1;
	/**
	 * Gates the header view, the footer view and the layout listener in refreshList and
	 * addListFooter.
	 */
	boolean showFooter = true;
	
	// The type of audio player in use, loaded from the preferences.
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Stays null until the resources build it or a loader or expander broadcast delivers one, so
	 * most menu and click paths check it first.
	 */
	Playlist playlist;
	// A single toast instance is reused for the repeat mode messages.
	private Toast toast = null;
	CacheStore expandTask;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask task;
	// View inflated for the track info dialog.
	private View trackInfoView;

	/**
	 * Null until the service connection supplies it. onDestroy clears it, and the code here checks
	 * it for null before use.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	
	// register for notifications from the services
	private AudioServiceReceiver audioReceiver;
	private LoadedPlaylistReceiver loadedReceiver;
	private ExpandedPlaylistReceiver expandedReceiver;
	private SavedPlaylistReceiver savedReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	
	// Cached references to views of the player controls.
	SeekBar seekBar;
	TextView currentTimeView;
	TextView trackTitleView;
	private ImageView backgroundImage;
	
	private int headerCount;
	View footerView;
	
	/**
	 * onStart binds only when both flags are false, and onStop unbinds when either is true. This
	 * way a bind still in progress is also undone and never doubled.
	 */
	boolean serviceBound = false;
	private boolean binding = false;
	/**
	 * Saved and restored across recreation. It forces a fresh playlist load with a zero max age
	 * and gates filling the track info dialog in onPrepareDialog.
	 */
	boolean showingTrackInfo;
	/**
	 * Holds the running track info task so onDestroy can cancel it.
	 */
	BackgroundTask infoTask;
	/**
	 * The track whose info is being fetched. It is saved under "GettingTrackInfo" so that a
	 * recreated activity knows a lookup was under way.
	 */
	AudioItem pendingItem;
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Scroll offset of the info dialog's scroll view, written in onSaveInstanceState and read back
	 * with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * Each flag is true from the moment its service is started until its broadcast arrives or
	 * onStop clears it. onCreate and onStart read them to avoid starting a second worker.
	 */
	boolean loaderStarted;
	boolean expanderStarted;
	boolean saverStarted;
	
	/**
	 * onCreate compares these with this class's name to decide whether a restored worker belongs
	 * here. The stop methods reset them to "".
	 */
	private String loaderId;
	private String expanderId;
	private String saverId;
	
	// Flags to show or hide each item of the context menu.
	private boolean showRingtoneItem = true;
	private boolean showNotificationItem = true;
	private boolean showAlarmItem = true;
	private boolean showShareItem = true;
	
	// used to show share option on the options menu
	private boolean showShareOption = true;
	/**
	 * The list view's own saved state, captured in onSaveInstanceState. onResume restores it once
	 * and then sets it back to null.
	 */
	private Parcelable listState;
	private com.markupartist.android.widget.ActionItem refreshAction;
	/**
	 * Set by onRetainNonConfigurationInstance and cleared in onPause. onDestroy leaves playback
	 * running only while it is true.
	 */
	private boolean retainingConfig;
	private boolean cacheServiceBinding = false;
	
	boolean pending = false;
	
	/**
	 * Created with the activity, so the runnables posted from onPrepareDialog run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	
	private ServiceConnection playerConnection = new Audio2389AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Audio2389CacheServiceConnection(this);
	private ListenerHolder playlistHelper = new ListenerHolder(new Audio2389BlinkRunnable(this));
	Runnable layoutRunnable = new ProgressUpdater(this);

	/**
	 * Lays out the list, sets up the action bar and title, and restores the worker flags and ids
	 * from saved state. Unless a loader or expander is already running, it then either starts
	 * PlaylistLoader for a remote playlist or builds the playlist from resources and fills the
	 * list at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		LinearLayout layout;
		// The player controls start hidden when the layout contains them.
		layout = (LinearLayout)findViewById(R.id.music_controls);
		if (layout != null) {
			layout.setVisibility(View.GONE);
		}
		
		if (this.soundboardId == -1) {
			this.soundboardId = AppIdentity.getActivityIndex(this);
		}
		// The id is read from AppIdentity only when not already set, then the action bar gets
		// the dashboard as its home.
		AppIdentity.setupActionBar(this, this.soundboardId, MivorioDashboardActivity.getDashboardInfo(this));
		
		PlaybackStarter.applyTitle(this, AppIdentity.getActivityTitle(this, soundboardId));

		ListView listView = getListView();
		// Registering the list makes a long press call onCreateContextMenu with the pressed
		// position.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.audio2389_background_image);
		}
		
		View frosting = (View)findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoPending = false;
		// With no saved state, every flag keeps its default false and both ids stay null.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// track info is pending if it was shown or still being fetched
			trackInfoPending = pendingItem != null ? true : showingTrackInfo;
			loaderStarted = savedInstanceState.getBoolean("PlaylistLoaderStarted");
			expanderStarted = savedInstanceState.getBoolean("PlaylistExpanderStarted");
			saverStarted = savedInstanceState.getBoolean("PlaylistSaverStarted");
			loaderId = savedInstanceState.getString("PlaylistLoaderId");
			expanderId = savedInstanceState.getString("PlaylistExpanderId");
			saverId = savedInstanceState.getString("PlaylistSaverId");
			// A saved id that differs from this class's name marks a worker started for another
			// owner, so it is cancelled. A null id means nothing was saved, and the worker is left
			// alone.
			if (loaderId != null) {
				if (!loaderId.equals(this.getClass().getName())) {
					stopPlaylistLoader();
				}
			}
			if (expanderId != null) {
				if (!expanderId.equals(this.getClass().getName())) {
					stopPlaylistExpander();
				}
			}
		}
		
		// Skipped when a loader or expander was restored as running, so a rotation during a load
		// does not start a second one.
		if (!loaderStarted) {
			if (!expanderStarted) {
				// With remote tracks the playlist is loaded through PlaylistLoader; without them it
				// is built straight from the array resources.
				if (Playlist.hasRemoteTracks(this, R.array.Audio2389_track_types, R.array.Audio2389_track_files)) {
					ActionBar actionbar = (ActionBar)findViewById(R.id.actionbar);
					if (actionbar != null) {
						// The refresh action is only added for playlists that go through the
						// loader.
						refreshAction = actionbar.newAction().setIcon(R.drawable.ic_title_refresh_default);
						if (refreshAction != null) {
							RefreshActionListener listener = new RefreshActionListener(this);
							refreshAction.setOnMenuItemClickListener(listener);
							actionbar.addAction(refreshAction);
						}
					}
					Intent intent = new Intent(Audio2389.this, PlaylistLoader.class);
					intent.putExtra(
							"com.mivorio.dev1663.app30255.PlaylistLoader.FILENAME",
							"Audio2389_playlist.json");
					// if about to show track info, force loading of playlist to start by
					// specifying a max age in milliseconds of zero
					intent.putExtra(
							"com.mivorio.dev1663.app30255.PlaylistLoader.MAX_AGE_MILLISECS",
							(showingTrackInfo || trackInfoPending) ? 0L : 24 * 60 * 60 * 1000L);
					// The flag is set before startService, so a save that happens before the
					// broadcast arrives still records the running loader.
					loaderStarted = true;
					startService(intent);
				} else {
					// use resources to build the playlist
					playlist = new PlaylistBuilder(this)
					.setName("Audio2389/playlist_30255_1663_2389")
					.setResources(this, 
							R.array.Audio2389_track_files,
							R.array.Audio2389_track_titles,
							R.array.Audio2389_track_descriptions,
							R.array.Audio2389_track_types)
					.setOrigin(PlaylistOrigin.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(this.getClass().getName())
					.build();
					// A resource-built playlist never produces a broadcast, so the list is filled
					// here directly.
					refreshList(listView);
				}
			}
		}

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Binds the audio service and registers the five broadcast receivers. Each registration is
	 * guarded by a null check so a repeated onStart never registers twice; onStop unregisters them
	 * and nulls them again.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActionBar actionbar = (ActionBar)findViewById(R.id.actionbar);
		if (actionbar != null) {
			actionbar.setSelectedNavigationItem(soundboardId);
		}
		
		// Reloaded on every start so a play mode changed in the preferences screen applies on
		// return.
		playerType = PodcastPreferences.loadPlayMode(this);
		
		// A separate flag marks that binding to the service is in progress.
		if (!serviceBound && !binding) {
			binding = true;
			// setPackage restricts the action intent to this application's own package.
			bindService(new Intent("com.mivorio.dev1663.app30255.soundboard.action.START").setPackage(getPackageName())
			.putExtra("com.mivorio.dev1663.app30255.extra.PLAYER_TYPE",
					1), playerConnection,
					Context.BIND_AUTO_CREATE);
		}

		// register for audio service notifications
		if (audioReceiver == null) {
			// One receiver covers all five audio service broadcasts; onReceive tells them apart by
			// action.
			IntentFilter intent = new IntentFilter("com.mivorio.dev1663.app30255.broadcast.STATE_CHANGED");
			intent.addAction("com.mivorio.dev1663.app30255.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intent.addAction("com.mivorio.dev1663.app30255.broadcast.POSITION_CHANGED");
			intent.addAction("com.mivorio.dev1663.app30255.broadcast.TRACK_CHANGED");
			intent.addAction("com.mivorio.dev1663.app30255.broadcast.ERROR");
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intent);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter intent = new IntentFilter("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_SET");
			intent.addAction("com.mivorio.dev1663.app30255.SetRingtoneService.ERROR");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intent);
			}
		}
		
		if (loadedReceiver == null) {
			IntentFilter intent = new IntentFilter("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_LOADED");
			intent.addAction("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_NOT_LOADED");
			intent.addAction("com.mivorio.dev1663.app30255.PlaylistLoader.ERROR");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			loadedReceiver = new LoadedPlaylistReceiver(this);
			if (loadedReceiver != null) {
				registerReceiver(loadedReceiver, intent);
			}
		}
		
		if (expandedReceiver == null) {
			IntentFilter intent = new IntentFilter(
					"com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST_EXPANDED");
			intent.addAction("com.mivorio.dev1663.app30255.PlaylistExpander.ERROR");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			expandedReceiver = new ExpandedPlaylistReceiver(this);
			if (expandedReceiver != null) {
				registerReceiver(expandedReceiver, intent);
			}
		}
		
		if (savedReceiver == null) {
			IntentFilter intent = new IntentFilter(
					"com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.PLAYLIST_SAVED");
			intent.addAction("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.ERROR");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			savedReceiver = new SavedPlaylistReceiver(this);
			if (savedReceiver != null) {
				registerReceiver(savedReceiver, intent);
			}
		}
		// A load that onStop cut short is started again.
		if (playlist == null && !loaderStarted && !expanderStarted) {
			// The restart goes through the expander, whose result arrives at the receiver
			// registered just above. For example, if onStop interrupted a loader, the flags are
			// now false and this call brings the list back.
			startPlaylistExpander();
		}
	}
	
	/**
	 * Applies the list state captured in onSaveInstanceState exactly once, then drops it so later
	 * resumes keep the user's scroll.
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
	 * Writes the list position to the activity's preferences for refreshList to reuse. Clearing
	 * retainingConfig means only a retain call that follows this pause can protect playback in
	 * onDestroy.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * Cancels the cache task, unbinds the audio service and unregisters every receiver. Each
	 * started flag is cleared along with its receiver because no broadcast can reset it any more;
	 * onStart then restarts a load if the playlist is still null.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (task != null) {
    		task.cancel(true);
    		task = null;
    	}
		
		if (serviceBound || binding) {
			unbindService(playerConnection);
			serviceBound = false;
			binding = false;
		}
		
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (loadedReceiver != null) {
			unregisterReceiver(loadedReceiver);
			loadedReceiver = null;
			loaderStarted = false;
		}
		
		if (expandedReceiver != null) {
			unregisterReceiver(expandedReceiver);
			expandedReceiver = null;
			expanderStarted = false;
		}
		
		if (savedReceiver != null) {
			unregisterReceiver(savedReceiver);
			savedReceiver = null;
			saverStarted = false;
		}
		
		// release the cached view references
		trackTitleView = null;
		// The service receiver checks seekBar for null, so position and title updates stop until
		// the views are found again.
		seekBar = null;
		
		ActionBar actionbar = (ActionBar)findViewById(R.id.actionbar);
		if (actionbar != null) {
			actionbar.dismissList();
		}
	}

	/**
	 * Sends the service's stop action when the activity is finishing while playback runs. A
	 * configuration change, marked by retainingConfig, leaves playback going for the new instance.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// stop playback unless the activity is only being recreated
		if (audioService != null) {
			if (!retainingConfig) {
				if (audioService.isPlaying()) {
					startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
				}
	    	}
		}

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		pendingItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Resets the flag and id first, then sends the CANCEL action to the running loader before
	 * stopping the service, so the cancel request is delivered ahead of the stop.
	 */
	final void stopPlaylistLoader() {
		Intent intent = new Intent(this, PlaylistLoader.class);
		loaderStarted = false;
		loaderId = "";
		startService(new Intent(
				"com.mivorio.dev1663.app30255.PlaylistLoader.action.CANCEL",
				null,
				this,
				PlaylistLoader.class));
		stopService(intent);
	}
	
	/**
	 * Same sequence as stopPlaylistLoader, applied to PlaylistExpander.
	 */
	final void stopPlaylistExpander() {
		Intent intent = new Intent(this, PlaylistExpander.class);
		expanderStarted = false;
		expanderId = "";
		startService(new Intent(
				"com.mivorio.dev1663.app30255.PlaylistExpander.action.CANCEL",
				null,
				this,
				PlaylistExpander.class));
		stopService(intent);
	}
	
	/**
	 * Called when the activity is being recreated for a configuration change; the flag tells
	 * onDestroy not to stop playback.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
	    retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state, the pending track, the dialog flag and scroll offset, the five track
	 * info strings, and the worker flags and ids. The list state is also kept in the field so
	 * onResume can apply it if this instance continues.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// keep the state of the list
		listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is only recorded while the info dialog is showing and its view exists.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("PlaylistLoaderStarted", loaderStarted);
		outState.putBoolean("PlaylistExpanderStarted", expanderStarted);
		outState.putBoolean("PlaylistSaverStarted", saverStarted);
		outState.putString("PlaylistLoaderId", loaderId);
		outState.putString("PlaylistExpanderId", expanderId);
		outState.putString("PlaylistSaverId", saverId);
	}
	
	/**
	 * Restores the same keys written in onSaveInstanceState. This runs after onStart, so its
	 * values replace those onCreate read from the same bundle.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
		pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
		trackTitle = savedInstanceState.getString("TrackInfoTitle");
		trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
		trackArtist = savedInstanceState.getString("TrackInfoArtist");
		trackYear = savedInstanceState.getString("TrackInfoYear");
		trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
		trackDescription = savedInstanceState.getString("TrackInfoDescription");
		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
		loaderStarted = savedInstanceState.getBoolean("PlaylistLoaderStarted");
		expanderStarted = savedInstanceState.getBoolean("PlaylistExpanderStarted");
		saverStarted = savedInstanceState.getBoolean("PlaylistSaverStarted");
		loaderId = savedInstanceState.getString("PlaylistLoaderId");
		expanderId = savedInstanceState.getString("PlaylistExpanderId");
		saverId = savedInstanceState.getString("PlaylistSaverId");
	}

	/**
	 * Builds the PlaylistAdapter on the first call and only swaps in the new playlist afterwards.
	 * It also replaces any footer and scrolls back to the position saved in the preferences.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
	        // The header is only added before any adapter is set, so it is added once. Adding it
	        // makes headerCount -1, so list position 1 maps to playlist index 0, position 3 maps
	        // to index 2, and the header itself at position 0 maps to -1.
	        if (listView.getAdapter() == null) {
	        	if (showFooter) {
        	    	// add a header view above the first item of the list
        	    	View headerView = HeaderViews.inflate(this.getLayoutInflater());
        	    	if (headerView != null) {
        	    		this.getListView().addHeaderView(headerView);
        	    		headerCount--;
    	    		}
	        	}
	    	}
	    	// Removing the old footer keeps repeated refreshes from stacking footers. A new one is
	    	// attached later through addListFooter.
	    	if (footerView != null) {
	    		listView.removeFooterView(footerView);
	    		footerView = null;
	    	}
			if (showFooter) {
				ViewTreeObserver observer = listView.getViewTreeObserver();
				if (observer.isAlive()) {
					observer.addOnGlobalLayoutListener(new Audio2389ListLayoutListener(this));
				}
			}
	        if (getListAdapter() == null) {
	        	PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio2389);
	        	setListAdapter(adapter);
	        } else {
	        	PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	        	if (adapter != null) {
	        		adapter.setPlaylist(playlist);
	        	}
	        }
	        SharedPreferences settings = getPreferences(MODE_PRIVATE);
	        if (settings != null) {
	        	// Both values come from saveListPosition. With nothing saved, the defaults 0 and 0
	        	// show the first row at the top.
	        	int index = settings.getInt("listIndex", 0);
	        	int top = settings.getInt("listTop", 0);
	        	this.getListView().setSelectionFromTop(index, top);
	        }
		}
	}

	/**
	 * Inflates the footer with the same inflater as the header and remembers it so the next
	 * refreshList can remove it.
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
	 * Returns true only when the cache service is bound, the URI is non-empty and the cache
	 * service's file path for it exists. A null or empty URI returns false before the service is
	 * asked.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * The time view is looked up once and reused after that; a missing view makes the call do
	 * nothing.
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	// Cache service messages are not handled by this activity.
	static boolean handlesCacheMessages() {
		return false;
	}

	/**
	 * Builds an empty named playlist and sends it to PlaylistExpander along with the four track
	 * array resource ids. The loading dialog stays up until ExpandedPlaylistReceiver removes it.
	 * If the builder returns null, a toast is shown and the list is refreshed with whatever
	 * playlist is current.
	 */
	void startPlaylistExpander() {
		Intent intent = new Intent(this, PlaylistExpander.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setName("Audio2389/playlist_30255_1663_2389")
			.setOrigin(PlaylistOrigin.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null) {
			intent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST", newPlaylist);
			intent.putExtra(
					"com.mivorio.dev1663.app30255.PlaylistExpander.FILES_RES_ID",
					R.array.Audio2389_track_files);
			intent.putExtra(
					"com.mivorio.dev1663.app30255.PlaylistExpander.TITLES_RES_ID",
					R.array.Audio2389_track_titles);
			intent.putExtra(
					"com.mivorio.dev1663.app30255.PlaylistExpander.DESCRIPTIONS_RES_ID",
					R.array.Audio2389_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev1663.app30255.PlaylistExpander.TRACK_TYPES_RES_ID",
					R.array.Audio2389_track_types);
			expanderStarted = true;
			startService(intent);
			showDialog(DIALOG_LOADING);
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	// Hands the new playlist to the audio service, keeping the current
	// track selected when the service's playlist can be merged with it.
	void mergePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.ensureLoaded();
				// When the service already holds this activity's playlist no index lookup is done;
				// only the play order is carried over.
				if (!current.sameAs(playlist)) {
					// When the service holds a different playlist that does not match the new one,
					// the method returns and the service keeps its own playlist untouched.
					if (!current.matches(newPlaylist)) {
						return;
					}
					// If the service's current index is -1 or points at another track than the one
					// playing, the playing item is looked up in the new playlist, first as an item
					// and then by URI. If neither lookup finds it, the index stays -1,
					// isValidIndex rejects it, and the new playlist's current index is left as it
					// was.
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameTrack(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The play order is copied so shuffle order survives the swap of the playlist.
				newPlaylist.setPlayOrder(audioService.getPlayOrder());
			}
			// The playlist is handed over even when the service had none, as long as the early
			// return above was not taken.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Sends the current playlist to PlaylistSaver under the same file name the loader is given.
	 * SavedPlaylistReceiver clears saverStarted on either outcome.
	 */
	void startPlaylistSaver() {
		Intent intent = new Intent(this, PlaylistSaver.class);
		intent.putExtra("com.mivorio.dev1663.app30255.PlaylistSaver.PLAYLIST", playlist);
		intent.putExtra("com.mivorio.dev1663.app30255.PlaylistSaver.FILENAME", "Audio2389_playlist.json");
		saverStarted = true;
		startService(intent);
	}

    /**
     * Takes a playlist index, not a list position. It makes that index current, pushes the
     * playlist to the service, clears pause and sends the play action with the index. Without a
     * bound service only the current index changes. If the service is not marked bound, the play
     * intent is also used to bind again.
     */
    private void playTrack(int selectedIndex) {
        // select the track to play
		if (playlist != null) {
			playlist.setCurrentIndex(selectedIndex);
		}
        // get the track to play
        AudioItem item = (AudioItem) getListAdapter().getItem(selectedIndex);
        if (item != null && audioService != null) {
        	audioService.setPlaylist(playlist);
        	audioService.updatePlaylist();
        	audioService.setPaused(false);
        	// send a message to the service to start playing the selected track
        	Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
        	intent.putExtra("com.mivorio.dev1663.app30255.extra.TRACK_INDEX", selectedIndex);
        	startService(intent);
        	trackTitleView = null;
        	if (!serviceBound) {
        		binding = true;
    			bindService(intent, playerConnection, BIND_AUTO_CREATE);
        	}
        }
	}

	@Override
    protected void onListItemClick(ListView listView, View view, int position,
            long id) {
		// use the given index, adjusted for the header offset
		int selectedIndex;
		// With one header, headerCount is -1. A tap on position 0 gives -1 and is ignored, while a
		// tap on position 4 plays index 3.
		selectedIndex = position + headerCount;
		if (selectedIndex >= 0) {
			playTrack(selectedIndex);
		}
        super.onListItemClick(listView, view, position, id);
    }
	
    /**
     * Sets the repeat mode and posts a toast with the given message.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
    	// store the new repeat mode in the preferences
    	SharedPreferences settings = getSharedPreferences(
    			"com.mivorio.dev1663.app30255.SoundBoardActivity", MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor editor = settings.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", mode.name());
    			editor.commit();
    		}
    	}
    	if (message != null && message.length() > 0) {
    		if (null != message && message.length() > 0) {
			    // A single toast is created lazily and then only retexted, so quick repeated taps
			    // replace the message instead of queueing toasts.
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
     * Gets the repeat mode.
     */
    final RepeatMode getRepeatMode() {
    	RepeatMode mode = null;
        // retrieve the repeat mode from the preferences
    	SharedPreferences settings = getSharedPreferences(
    			"com.mivorio.dev1663.app30255.SoundBoardActivity", MODE_PRIVATE);
    	if (settings != null) {
    		// throws an IllegalArgumentException if the stored value is invalid
    		mode = RepeatMode.valueOf(
    				settings.getString(
    						"REPEAT_MODE",
    						RepeatMode.OFF.name()));
    	}
    	if (mode == null) {
    		if (playlist != null) {
    			mode = playlist.getRepeatMode();
    		} else if (audioService != null) {
    			mode = audioService.getRepeatMode();
    		} else {
    			mode = RepeatMode.OFF;
    		}
    	}
    	return mode;
    }
    
    /**
     * Gets the shuffle mode.
     */
    final ShuffleMode getShuffleMode() {
    	ShuffleMode mode = ShuffleMode.SEQUENTIAL;
        if (mode == null) {
    		if (playlist != null) {
    			mode = playlist.getShuffleMode();
    		} else if (audioService != null) {
    			mode = audioService.getShuffleMode();
    		} else {
    			mode = ShuffleMode.SEQUENTIAL;
    		}
    	}
    	return mode;
    }
    
    /**
     * Records the first visible position and the pixel top of the first child, which is negative
     * when that row is partly scrolled off. For example, row 5 scrolled 20 pixels up stores 5 and
     * -20, and refreshList restores it with setSelectionFromTop(5, -20). With no children, top is
     * 0.
     */
    final void saveListPosition() {
    	// save the list position
    	int listIndex = getListView().getFirstVisiblePosition();
    	View tempView = getListView().getChildAt(0);
        int top = (tempView == null) ? 0 : tempView.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
        	SharedPreferences.Editor editor = settings.edit();
        	if (editor != null) {
        		editor.putInt("listIndex", listIndex);
        		editor.putInt("listTop", top);
        		editor.commit();
        	}
        }
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The repeat item caption names the mode that selecting it switches to.
		MenuItem item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			if (getRepeatMode() == RepeatMode.OFF) {
				item.setTitle(getString(R.string.audio_options_menu_soundboard_repeat_mode_single));
			} else {
				item.setTitle(getString(R.string.audio_options_menu_soundboard_repeat_mode_off));
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
    
	/**
	 * Inflates the options menu and drops the share item when showShareOption is false.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.soundboard_list_options_menu, menu);
        if (!showShareOption) {
        	menu.removeItem(R.id.share);
        }
        return true;
    }

    /**
     * The three explicit repeat items only act once a playlist is loaded, while the repeat toggle
     * flips between OFF and ONE_TRACK regardless. Any item this switch does not claim goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        Intent intent = null;
        AudioItem nowPlaying;

        switch (item.getItemId()) {
            case R.id.repeat_mode_off:
            	// turn off repeat and post a toast
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.OFF, "Repeat is off.");
            		result = true;
            	}
                break;
            case R.id.repeat_mode_single:
            	// turn on repeat mode for a single track
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
            		result = true;
            	}
                break;
            case R.id.repeat_mode_all:
            	// turn on repeat mode for all tracks
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
            		result = true;
            	}
                break;
            case R.id.repeat_mode:
            	// get the new repeat mode based on the current one
            	if (getRepeatMode() == RepeatMode.OFF) {
            		setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
        		} else {
        			setRepeatMode(RepeatMode.OFF, "Repeat is off.");
        		}
        		result = true;
        		break;
            case R.id.shuffle_mode:
            	// the new shuffle mode is determined but not applied
            	if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
            		ShuffleMode mode = ShuffleMode.SHUFFLE;
    			} else {
    				ShuffleMode mode = ShuffleMode.SEQUENTIAL;
    			}
            	result = true;
                break;
            // While playing, the caption is the now playing text, unless that is empty or the no
            // track string, followed by the URI when the item allows sharing. For example, text X
            // with a shareable URI U gives the listening-to string, then X, then U. When nothing
            // plays, the playlist's current item is described instead, and an empty result falls
            // back to the activity title.
            case R.id.share:
            	String caption = "";
            	if (audioService != null && audioService.isPlaying()) {
            		String message = audioService.getNowPlayingText();
            		if (message != null && message.length() > 0
                			&& !message.equals(getString(R.string.no_track))) {
                		caption = getString(R.string.listening_to) + " "
                					+ message;
            		}
                	nowPlaying = audioService.getCurrentItem();
                	if (nowPlaying != null && nowPlaying.isUrlShareable()) {
                		if (caption.length() > 0) {
                    		caption += " ";
                    	}
                		caption += nowPlaying.getUri();
                	}
            	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
            		caption = describeItem(playlist.getCurrentItem());
            	}
            	
        		if (caption.length() == 0) {
        			String name = AppIdentity.getActivityTitle(this, this.soundboardId);
                	caption = getString(R.string.listening_to) + " " + name;
        		}
            	
            	intent = new Intent(Intent.ACTION_SEND);
            	intent.setType("text/plain");
            	intent.putExtra(Intent.EXTRA_TEXT, caption);
    			startActivity(Intent.createChooser(intent,
    					getString(R.string.share_using)));
    			result = true;
        		break;
        	case R.id.about:
        		showDialog(DIALOG_ABOUT);
                result = true;
        		break;
	        case R.id.settings:
	            // open the application's settings
	            startActivity(new Intent(this, PodcastPreferences.class));
	            result = true;
                break;
            default:
            	break;
	    }

    	if (!result) {
    		// send the event to the super class
        	result = super.onOptionsItemSelected(item);
    	}

        return result;
    }
    
    //==================
    // Context menu
    //==================
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	int offset;
    	AdapterView.AdapterContextMenuInfo info =
    		(AdapterView.AdapterContextMenuInfo)menuInfo;
    	// adjust the list position for the header offset
		offset = info.position + headerCount;
    	if (playlist != null && playlist.isValidIndex(offset)) {
	    	AudioItem item = playlist.getItem(offset);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
			    menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The list position is passed as the item id.
			if (showRingtoneItem) {
				menu.add(1,
			         info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (showNotificationItem) {
				menu.add(2,
			         info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (showAlarmItem) {
				menu.add(3,
			         info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (showShareItem) {
		        menu.add(4,
		                 	info.position, 0, R.string.audio_context_menu_share);
			}
		    menu.add(5,
		             info.position, 0, R.string.audio_context_menu_stop);
		    menu.add(6,
		             info.position, 0, R.string.audio_context_menu_track_info);
	    }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	boolean result;
    	// The item id is the raw list position set in onCreateContextMenu, so headerCount is added
    	// here to get the playlist index, the same way as in onListItemClick.
    	int selectedIndex = item.getItemId();
    	Intent intent = null;
    	boolean notify = false;

        if (selectedIndex != -1) {
        	// the item id holds the list position; adjust for the header offset
       		selectedIndex += headerCount;
        	switch (item.getGroupId()) {
	           	case 2:
	           		// notification sound
	           		if (showNotificationItem) {
	           			setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
	           		}
	           		break;
	           	case 3:
	           		// alarm sound
	           		if (showAlarmItem) {
	           			setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
	           		}
	            	break;
	           	case 5:
	           		// send message to audio service to stop playing
	           		if (audioService != null) {
	           			Intent tempIntent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
	           			startService(tempIntent);
	           		}
	            	break;
	           	case 4:
	           		// use action send to share the selected track
	           		if (showShareItem) {
	           			intent = null;
	           			String caption = "";
	           			// A missing playlist or item shows a toast and leaves the caption empty,
	           			// so no share chooser opens.
	           			if (playlist != null) {
	           				AudioItem trackItem = playlist.getItem(selectedIndex);
	           				if (trackItem != null) {
	           					caption = describeItem(trackItem);
	           					if (caption.length() == 0) {
	           						String name = AppIdentity.getActivityTitle(this, this.soundboardId);
	          	                	caption = getString(R.string.listening_to) + " " + name;
			           			}
	           				} else {
	           					Toast.makeText(
			           					this,
			           					R.string.error_could_not_get_selected_item,
			           					Toast.LENGTH_LONG).show();
	           				}
	           			} else {
	           				Toast.makeText(
		           					this,
		           					R.string.error_no_attached_playlist,
		           					Toast.LENGTH_LONG).show();
	           			}
		           		if (caption != null && caption.length() > 0) {
		                	intent = new Intent(Intent.ACTION_SEND);
		                	intent.setType("text/plain");
		                	intent.putExtra(Intent.EXTRA_TEXT, caption);
		        		}
	           			if (intent != null) {
	           				intent = Intent.createChooser(intent,
	           						getString(R.string.share_using));
	           				if (intent != null) {
	    	           			startActivity(intent);
	           				}
	           			}
	           		}
	           		break;
	           	// The info lookup itself starts in onPrepareDialog once the progress dialog is
	           	// shown for pendingItem.
	           	case 6:
	           		// fetch and show the track info
	           		if (playlist != null) {
	           			AudioItem trackItem = playlist.getItem(selectedIndex);
	           			if (trackItem != null) {
	           				trackItem.getTrackType().isLiveStream();
	           				pendingItem = trackItem;
	           				showDialog(DIALOG_GETTING_TRACK_INFO);
	           			}
	           		}
	           		break;
	           	case 11:
	           	case 12:
	           		// download the track, playing it afterwards for group 11
	           		if (playlist != null) {
	           			boolean autoplay = item.getGroupId() == 11;
	           			AudioItem trackItem = playlist.getItem(selectedIndex);
	           			if (trackItem != null && trackItem.isRemoteFile() && !trackItem.getTrackType().isLiveStream()) {
	           				if (cacheService != null) {
	           					cacheService.download(trackItem.getUri(), false, autoplay);
	           				} else {
	           					Intent downloadIntent = new Intent("com.mivorio.dev1663.app30255.AudioCache.action.DOWNLOAD");
	           					downloadIntent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", trackItem.getUri());
	           					downloadIntent.putExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY", autoplay);
	           					startService(downloadIntent);
	           				}
	           			}
	           		}
	           		break;
	           	case 13:
	           		if (playlist != null && cacheService != null) {
	           			AudioItem trackItem = playlist.getItem(selectedIndex);
	           			if (trackItem != null) {
	           				cacheService.cancelDownload(trackItem.getUri());
	           			}
	           		}
	           		break;
	           	case 14:
	           		playTrack(selectedIndex);
	           		break;
	           	case 15:
	           		playTrack(selectedIndex);
	           		break;
	           	// Groups 16 to 18 only act on the service when this playlist matches the service's
	           	// and the index is the current one, so they never disturb another playlist's
	           	// playback.
	           	case 16:
	           		if (audioService != null && playlist != null
	           				&& playlist.matches(audioService.getPlaylist())
	           				&& playlist.isCurrentIndex(selectedIndex)) {
	           			audioService.updatePlaylist();
	           			audioService.setPaused(false);
	           			intent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
	           			startService(intent);
	           		}
	            	break;
	            case 17:
	           		if (audioService != null && playlist != null
	           				&& playlist.matches(audioService.getPlaylist())
	           				&& playlist.isCurrentIndex(selectedIndex)) {
	           			audioService.updatePlaylist();
	           			audioService.setPaused(false);
	           			intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
	           			startService(intent);
	           		}
	            	break;
	           	// Rewinds the current track when it belongs to this playlist; otherwise it only
	           	// resets the cached progress of the selected track to 0. Either way the adapter is
	           	// told to redraw so the row's progress updates.
	           	case 18:
	           		if (audioService != null && playlist != null) {
	           			if (playlist.matches(audioService.getPlaylist())
	           					&& playlist.isCurrentIndex(selectedIndex)) {
	           				audioService.updatePlaylist();
	           				audioService.setPaused(false);
	           				audioService.rewind();
	           				if (cacheService != null) {
	           					cacheService.setProgress(playlist.getTrackUri(selectedIndex), 0);
	           				}
	           				notify = true;
	           			} else if (cacheService != null) {
	           				cacheService.setProgress(playlist.getTrackUri(selectedIndex), 0);
	           				notify = true;
	           			}
	           			if (notify) {
	           				BaseAdapter adapter = (BaseAdapter)getListAdapter();
	           				if (adapter != null) {
	           					adapter.notifyDataSetChanged();
	           				}
	           			}
	           		}
	           		break;
	           	case 19:
	           		// delete the cached copy of the track
	           		if (playlist != null) {
	           			AudioItem trackItem = playlist.getItem(selectedIndex);
	           			if (trackItem != null) {
	           				if (cacheService != null) {
	           					cacheService.deleteCached(trackItem.getUri());
	           				} else {
	           					Intent deleteIntent = new Intent("com.mivorio.dev1663.app30255.AudioCache.action.DELETE");
	           					deleteIntent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", trackItem.getUri());
	           					startService(deleteIntent);
	           				}
	           			}
	           		}
	           		break;
	           	case 1:
	           		// ringtone
	           		if (showRingtoneItem) {
	           			setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
	           		}
	           		break;
	           	// Unknown groups return the superclass result directly, skipping the result = true
	           	// below.
	           	default:
	           		return super.onContextItemSelected(item);
        	}
        	result = true;
        } else {
        	result = super.onContextItemSelected(item);
        }

    	return result;
    }
    
    /**
     * The framework calls this once per id until removeDialog. A missing package name during the
     * about lookup yields a null dialog. Cancelling either progress dialog runs its listener: the
     * loading one an exit listener, the track info one a task cancel listener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	ProgressDialog consensusDialog;
    	AlertDialog.Builder builder;
    	
    	switch (id) {
			case DIALOG_ABOUT:
				try {
					dialog = AboutDialogFactory.createAboutDialog(this);
				} catch (PackageManager.NameNotFoundException ex) {
					dialog = null;
				}
				break;
			case DIALOG_LOADING:
				consensusDialog = new ProgressDialog(this);
				consensusDialog.setMessage(
	        			getString(R.string.loading));
			    consensusDialog.setIndeterminate(true);
		        consensusDialog.setOnCancelListener(new ExitOnCancelListener(this));
				
				dialog = consensusDialog;
				break;
			case DIALOG_TRACK_INFO:
				// inflate the track info view and keep it for later updates
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
				// can read its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);
				builder.setPositiveButton(R.string.ok, new PlaybackDialogOkListener(this));
				builder.setOnCancelListener(new CancelFlagListener(this));
				dialog = builder.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				consensusDialog = new ProgressDialog(this);
				consensusDialog.setMessage(
	        			getString(R.string.getting_track_info));
			    consensusDialog.setIndeterminate(true);
		        consensusDialog.setOnCancelListener(new Audio2389TaskCancelListener(this));
				
				dialog = consensusDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
    /**
     * Runs on every showDialog. For the info dialog it fills the title, falling back to the no
     * title string, and shows artist, album, year, shoutcast and description, each with its
     * heading and separator only when the text is non-empty. For the progress dialog it starts the
     * lookup task for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	if (id == DIALOG_TRACK_INFO) {
	        if (showingTrackInfo && trackInfoView != null) {
	        	TextView textview;
	        	View view;
	        	View line;
	        	View trackTitleBox = (View)trackInfoView.findViewById(R.id.title_text);
	        	if (trackTitleBox != null) {
	        		if (trackTitle != null && trackTitle.length() > 0) {
	        			((TextView)trackTitleBox).setText(trackTitle);
	        		} else {
	        			((TextView)trackTitleBox).setText(this.getString(R.string.no_title));
	        		}
	        	}
	            // each field has a heading, a separator line and a text view
	            view = trackInfoView.findViewById(R.id.artist_heading);
	            line = trackInfoView.findViewById(R.id.artist_line);
	            textview = (TextView)trackInfoView.findViewById(R.id.artist_text);
	        	if (trackArtist != null && trackArtist.length() > 0) {
	        		if (view != null) {
	        			view.setVisibility(View.VISIBLE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.VISIBLE);
	        		}
	        		if (textview != null) {
	        			textview.setText(trackArtist);
	        			textview.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (view != null) {
	        			view.setVisibility(View.GONE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.GONE);
	        		}
	        		if (textview != null) {
	        			textview.setVisibility(View.GONE);
	        		}
	        	}
	            view = trackInfoView.findViewById(R.id.album_heading);
	            line = trackInfoView.findViewById(R.id.album_line);
	            textview = (TextView)trackInfoView.findViewById(R.id.album_text);
	        	if (trackAlbum != null && trackAlbum.length() > 0) {
	        		if (view != null) {
	        			view.setVisibility(View.VISIBLE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.VISIBLE);
	        		}
	        		if (textview != null) {
	        			textview.setText(trackAlbum);
	        			textview.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (view != null) {
	        			view.setVisibility(View.GONE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.GONE);
	        		}
	        		if (textview != null) {
	        			textview.setVisibility(View.GONE);
	        		}
	        	}
	            view = trackInfoView.findViewById(R.id.year_heading);
	            line = trackInfoView.findViewById(R.id.year_line);
	            textview = (TextView)trackInfoView.findViewById(R.id.year_text);
	        	if (trackYear != null && trackYear.length() > 0) {
	        		if (view != null) {
	        			view.setVisibility(View.VISIBLE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.VISIBLE);
	        		}
	        		if (textview != null) {
	        			textview.setText(trackYear);
	        			textview.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (view != null) {
	        			view.setVisibility(View.GONE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.GONE);
	        		}
	        		if (textview != null) {
	        			textview.setVisibility(View.GONE);
	        		}
	        	}
	            view = trackInfoView.findViewById(R.id.shoutcast_heading);
	            line = trackInfoView.findViewById(R.id.shoutcast_line);
	            textview = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	        	if (trackShoutcast != null && trackShoutcast.length() > 0) {
	        		if (view != null) {
	        			view.setVisibility(View.VISIBLE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.VISIBLE);
	        		}
	        		if (textview != null) {
	        			textview.setText(trackShoutcast);
	        			textview.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (view != null) {
	        			view.setVisibility(View.GONE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.GONE);
	        		}
	        		if (textview != null) {
	        			textview.setVisibility(View.GONE);
	        		}
	        	}
	            view = trackInfoView.findViewById(R.id.description_heading);
	            line = trackInfoView.findViewById(R.id.description_line);
	            textview = (TextView)trackInfoView.findViewById(R.id.description_text);
	        	if (trackDescription != null && trackDescription.length() > 0) {
	        		if (view != null) {
	        			view.setVisibility(View.VISIBLE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.VISIBLE);
	        		}
	        		if (textview != null) {
	        			textview.setText(trackDescription);
	        			textview.setVisibility(View.VISIBLE);
	        			ScrollView scrollview = (ScrollView)
	        				trackInfoView.findViewById(R.id.scrollview);
	        			if (scrollview != null) {
	        				// Posting defers the runnable until after this prepare pass on the UI
	        				// thread, when the dialog's views exist.
	        				scrollview.post(new ScrollRunnable(this, scrollview));
	        			}
	        		}
	        	} else {
	        		if (view != null) {
	        			view.setVisibility(View.GONE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.GONE);
	        		}
	        		if (textview != null) {
	        			textview.setVisibility(View.GONE);
	        		}
	        	}
	        }
    	} else if (id == DIALOG_GETTING_TRACK_INFO) {
    		// Live streams use a RemoteTrackInfoTask. Assets are opened from the APK, with the
    		// playlist's audio folder as a prefix, so folder sounds and file a.mp3 open
    		// sounds/a.mp3. Every other track uses a RemoteInfoTask on its URI.
    		AudioItem item = pendingItem;
    		if (item != null) {
    			if (item.getTrackType().isLiveStream()) {
    				pendingItem = item;
    				StreamInfoDialogListener listener = new StreamInfoDialogListener(this, item);
    				RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(listener);
			    	infoTask = remoteTask;
			    	remoteTask.execute(item.getUri());
    			} else {
    				pendingItem = item;
    				TrackInfoDialogListener listener = new TrackInfoDialogListener(this, item);
    				if (item.isAsset()) {
    					AssetInfoTask assetTask = new AssetInfoTask(listener);
    					infoTask = assetTask;
    					try {
    						String filepath = item.getUri();
    						String folder = playlist.getAudioFolder();
    						if (folder != null && !"".equals(folder)) {
	    			            // prepend folder path to file name to get the complete path
								filepath = folder + "/" + filepath;
							}
	    			        assetTask.execute(getAssets().openFd(filepath));
						} catch (IOException ex) {
							ex.printStackTrace();
							infoTask = null;
							pendingItem = null;
			    	        if (handler != null) {
			    	        	handler.post(new Audio2389ShowInfoDialogRunnable(this, item));
			    	        }
						}
    				} else {
    					RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
    					infoTask = remoteTask;
    					remoteTask.execute(item.getUri());
    				}
    			}
    		} else {
    	        // With no pending item, as after a recreation that lost it, an error runnable is
    	        // posted instead of a task.
    	        if (handler != null) {
    	        	handler.post(new Audio2389TrackInfoErrorRunnable(this));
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
	 * Checks in turn that external storage is mounted, that a playlist is attached, that the index
	 * is valid and that the track is not a live stream, with a toast for each failure. Only then
	 * does it start SetRingtoneService with the item, audio folder and type.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
		       	if (item != null) {
		       		if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(
		       					R.string.unable_to_set_live_stream,
		       					getRingtoneTypeName(ringtoneType)),
		       					Toast.LENGTH_LONG).show();
		       		} else {
		       			Intent intent = new Intent(this, SetRingtoneService.class);
		       			intent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.AUDIO_ITEM", item);
		       			intent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
		       			intent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		       			startService(intent);
		       		}
		       	} else {
		       		Toast.makeText(this,
		       				R.string.error_could_not_get_selected_item,
		       				Toast.LENGTH_LONG).show();
		       	}
			} else {
				Toast.makeText(this,
	       				R.string.error_no_attached_playlist,
	       				Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
	       					getRingtoneTypeName(ringtoneType)),
	       					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Callers in this class pass only the three RingtoneManager types handled here; any other
	 * value throws.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: "
						+ ringtoneType);
		}
		return name;
	}
	
    /**
     * Builds a share caption from the listening-to string and the title, followed by a
     * parenthesised list of the non-empty artist, album and year values joined by commas. The URI
     * is appended when the item allows sharing. For example, title T, artist A, no album and year
     * Y gives the string, then T (A, Y). An untitled item falls back to its URI, and with no URI
     * the result is empty.
     */
    private String describeItem(AudioItem item) {
		String caption = "";
		if (item != null) {
			caption = getString(R.string.listening_to);
			String title = item.getTitle();
			if (title == null || title.length() <= 0) {
				String message = item.getUri();
   				if (message != null && message.length() > 0) {
   					caption = getString(R.string.listening_to) + " "
   						+ item.getUri();
   				} else {
   					caption = "";
   				}
			} else {
				caption += " " + title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String genre = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasGenre = (genre != null && genre.length() > 0);
				if (hasArtist || hasAlbum || hasGenre) {
					caption += " (";
					if (hasArtist) {
						caption += artist;
						if (hasAlbum) {
							caption += ", " + album;
						}
						if (hasGenre) {
							caption += ", " + genre;
						}
					} else {
						if (hasAlbum) {
							caption += album;
							if (hasGenre) {
								caption += ", " + genre;
							}
						} else if (hasGenre) {
							caption += genre;
						}
					}
					caption += ")";
				}
				if (item.isUrlShareable()) {
					if (caption.length() > 0) {
						caption += " ";
					}
					caption += item.getUri();
				}
			}
		}
		return caption;
	}

	/**
	 * Play hands this playlist to the service only when the service has none, so a playlist
	 * already loaded there keeps playing. The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS
	 * and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.play && audioService != null) {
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
        	if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
        		ShuffleMode mode = ShuffleMode.SHUFFLE;
    		} else {
    			ShuffleMode mode = ShuffleMode.SEQUENTIAL;
    		}
    		return;
        } else if (id == R.id.indicator_repeat_box) {
        	RepeatMode mode = getRepeatMode();
        	switch (mode) {
	        	case OFF:
	        		setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
	        		break;
	        	case ONE_TRACK:
	        		setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
	        		break;
	        	case ALL_TRACKS:
	        		setRepeatMode(RepeatMode.OFF, "Repeat is off.");
	        		break;
	        	default:
	        		break;
        	}
            return;
        }
	}
	
	/**
	 * A state change redraws the list rows. A position change moves the seek bar and the time
	 * text. A now playing change sets the title, falling back to the service's text and then to
	 * the no track string. An error refreshes the title from the service. Position and title
	 * updates need seekBar, which onStop nulls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
        final Audio2389 activity;

        public AudioServiceReceiver(Audio2389 activity) {
        	super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if ("com.mivorio.dev1663.app30255.broadcast.STATE_CHANGED".equals(action)) {
            	intent.getStringExtra("com.mivorio.dev1663.app30255.extra.STATE");
            	intent.getIntExtra("com.mivorio.dev1663.app30255.extra.PLAYER_TYPE", 0);
	        	BaseAdapter tempAdapter = (BaseAdapter)activity.getListAdapter();
	        	if (tempAdapter != null) {
	        		tempAdapter.notifyDataSetChanged();
	        	}
            } else if ("com.mivorio.dev1663.app30255.broadcast.POSITION_CHANGED".equals(action)) {
                // make sure view is available before updating it
                if (activity.seekBar != null) {
                	int progress = intent.getIntExtra("com.mivorio.dev1663.app30255.extra.SEEK_POSITION", 0);
                	activity.seekBar.setProgress(progress);
                	activity.setCurrentTimeText(TimeFormatter.formatMillis(progress));
            	}
            } else if ("com.mivorio.dev1663.app30255.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	if (activity.seekBar != null) {
            		// get the name of the track to display
            		String message = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.NOW_PLAYING_TEXT");
    	        	if (message == null || message.length() == 0) {
    	        		if (activity.audioService != null) {
    		        		message = activity.audioService.getNowPlayingText();
    					} else {
    						message = activity.getString(R.string.no_track);
    					}
    	        	}
    	        	activity.trackTitleView = (TextView)activity.findViewById(R.id.track_title);
    	        	if (activity.trackTitleView != null) {
    	        		activity.trackTitleView.setText(message);
    	        	}
            	}
            } else if (!"com.mivorio.dev1663.app30255.broadcast.TRACK_CHANGED".equals(action)
            		&& "com.mivorio.dev1663.app30255.broadcast.ERROR".equals(action)
            		&& activity.audioService != null) {
            	activity.trackTitleView = (TextView)activity.findViewById(R.id.track_title);
            	if (activity.trackTitleView != null) {
            		activity.trackTitleView.setText(activity.audioService.getNowPlayingText());
            	}
            }
        }
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	handlesCacheMessages();
		}
    }
	
	/**
	 * On a loaded playlist it replaces the activity's playlist. If the owner differs, it restarts
	 * through the expander. Otherwise it applies the stored repeat and shuffle modes, merges the
	 * playlist into the service, refreshes the list and saves it. It also points the service at it
	 * when the service had none or matched the previous playlist. A not-loaded result falls back
	 * to the expander, and an error only clears the flag.
	 */
	public class LoadedPlaylistReceiver extends BroadcastReceiver {
        final Audio2389 activity;

        public LoadedPlaylistReceiver(Audio2389 activity) {
        	super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_LOADED".equals(action)) {
            	// This is worked out before activity.playlist is replaced below, so matches
            	// compares against the previous playlist.
            	boolean hasPlaylist = activity.audioService != null
            		&& (activity.audioService.getPlaylist() == null
            			|| activity.audioService.getPlaylist().matches(activity.playlist));
            	// Modes are read before the playlist is replaced so the activity's settings, not
            	// those stored in the loaded file, end up on the new playlist.
            	RepeatMode repeatMode = activity.getRepeatMode();
        		ShuffleMode shuffleMode = activity.getShuffleMode();
            	Playlist playlist = intent.getParcelableExtra(
            			"com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST");
            	if (playlist != null) {
            		activity.playlist = playlist;
            		if (!activity.getClass().getName().equals(
            				activity.playlist.getOwner())) {
            			// the loaded playlist belongs to another owner; expand a new one
            			activity.loaderStarted = false;
            			activity.startPlaylistExpander();
            			return;
            		}
        			activity.playlist.setRepeatMode(repeatMode);
            		activity.playlist.setShuffleMode(shuffleMode);
            		activity.mergePlaylist(activity.playlist);
            		// refresh the UI once with the new playlist
		    		activity.refreshList(activity.getListView());
		    		activity.startPlaylistSaver();
            		if (hasPlaylist) {
            			// set the audio service to the local playlist
            			activity.audioService.setPlaylist(activity.playlist);
            			activity.audioService.updatePlaylist();
            		}
            	}
            	activity.loaderStarted = false;
            } else if ("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_NOT_LOADED".equals(action)) {
            	activity.loaderStarted = false;
            	activity.startPlaylistExpander();
            } else if ("com.mivorio.dev1663.app30255.PlaylistLoader.ERROR".equals(action)) {
            	activity.loaderStarted = false;
            }
        }
	}
	
	/**
	 * Mirrors LoadedPlaylistReceiver for the expander, except that an owner mismatch starts the
	 * loader again. The loading dialog is removed and the flag cleared on every outcome: success,
	 * mismatch, a missing playlist extra or an error.
	 */
	public class ExpandedPlaylistReceiver extends BroadcastReceiver {
        final Audio2389 activity;

        public ExpandedPlaylistReceiver(Audio2389 activity) {
        	super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST_EXPANDED".equals(action)) {
            	// Worked out before the playlist is replaced, so matches sees the previous
            	// playlist.
            	boolean hasPlaylist = activity.audioService != null
            		&& (activity.audioService.getPlaylist() == null
            		|| activity.audioService.getPlaylist().matches(activity.playlist));
            	RepeatMode repeatMode = activity.getRepeatMode();
        		ShuffleMode shuffleMode = activity.getShuffleMode();
            	Playlist playlist = intent.getParcelableExtra(
            			"com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST");
            	if (playlist != null) {
            		// replace the playlist with the expanded one
            		activity.playlist = playlist;
            		if (!activity.getClass().getName().equals(
            				activity.playlist.getOwner())) {
            			// the playlist belongs to another owner; load it again
            			Intent intent2 = new Intent(activity, PlaylistLoader.class);
            			intent2.putExtra(
            					"com.mivorio.dev1663.app30255.PlaylistLoader.FILENAME",
            					"Audio2389_playlist.json");
            			intent2.putExtra(
            					"com.mivorio.dev1663.app30255.PlaylistLoader.MAX_AGE_MILLISECS",
            					activity.showingTrackInfo ? 0L : 24 * 60 * 60 * 1000L);
            			activity.loaderStarted = true;
            			activity.startService(intent2);
            			activity.removeDialog(DIALOG_LOADING);
            			activity.expanderStarted = false;
            			return;
            		}
        			activity.playlist.setRepeatMode(repeatMode);
            		activity.playlist.setShuffleMode(shuffleMode);
            		activity.mergePlaylist(activity.playlist);
            		// refresh the UI once with the new playlist
		    		activity.refreshList(activity.getListView());
		    		activity.startPlaylistSaver();
            		if (hasPlaylist) {
            			activity.audioService.setPlaylist(activity.playlist);
            			activity.audioService.updatePlaylist();
                	}
            	}
        		activity.removeDialog(DIALOG_LOADING);
        		activity.expanderStarted = false;
            } else if ("com.mivorio.dev1663.app30255.PlaylistExpander.ERROR".equals(action)) {
        		activity.removeDialog(DIALOG_LOADING);
        		activity.expanderStarted = false;
            }
        }
	}
	
	/**
	 * Both the saved and the error broadcast clear saverStarted, so a failed save does not block
	 * the next one.
	 */
	public class SavedPlaylistReceiver extends BroadcastReceiver {
        final Audio2389 activity;

        public SavedPlaylistReceiver(Audio2389 activity) {
        	super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.PLAYLIST_SAVED".equals(action)) {
            	activity.saverStarted = false;
            } else if ("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.ERROR".equals(action)) {
            	activity.saverStarted = false;
            }
        }
	}
	
	/**
	 * Registered in onStart for the ringtone service's set and error broadcasts, and unregistered
	 * in onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio2389 activity;

        public SetRingtoneReceiver(Audio2389 activity) {
        	super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_SET".equals(action)) {
            	intent.getParcelableExtra("com.mivorio.dev1663.app30255.SetRingtoneService.AUDIO_ITEM");
            	intent.getIntExtra("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_TYPE", 1);
            	intent.getStringExtra("RINGTONE_FILE");
            } else if ("com.mivorio.dev1663.app30255.SetRingtoneService.ERROR".equals(action)) {
            	// errors setting the ringtone are not reported
            }
        }
	}
}
