/*
 * Shows one section's sounds in a list and plays them through a bound AudioService, with options
 * and context menus for repeat mode, sharing, ringtones, stopping and track info. The playlist
 * comes from one of three places. When the resource arrays hold remote tracks, PlaylistLoader
 * supplies it. When loading fails or returns another activity's playlist, PlaylistExpander
 * supplies it. Otherwise it is built at once from the arrays. Results from these services reach
 * broadcast receivers that onStart registers and onStop releases, and those receivers write
 * straight into this class's package-visible fields (playlist, audioService, the worker flags,
 * seekBar and text views). The worker flags stop a load, expand or save from starting twice and
 * are kept across recreation in the instance state. Repeat mode is kept in shared preferences and
 * the list scroll position in activity preferences.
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

/**
 * Acts as the click listener for the player control buttons, so their taps arrive in onClick
 * together with the rest of the activity's state.
 */
public class Audio3679 extends ListActivity implements View.OnClickListener
{
    /**
     * -1 means no section has been chosen yet. onCreate then asks AppIdentity for this activity's
     * index. That index also picks the action bar item in onStart and the title used when a share
     * message would otherwise be empty.
     */
    int sectionId = -1;
    
    /*
     * Indicates whether the list is headed by a view. 
     */
    boolean showListHeader = true;
    
    /*
     * Indicates the background image.
     */
    private ImageView backgroundImage;
    
    /**
     * Overwritten from PodcastPreferences.loadPlayMode in every onStart, so the initializer only
     * holds until the first start.
     */
    private PlayerType streamType = PlayerType.STREAM;
    
    /**
     * Created lazily by setRepeatMode and reused, so a new repeat message replaces the text of a
     * toast already showing instead of queueing a second one.
     */
    private Toast trackToast = null;
    /**
     * With serviceBinding, keeps onStart from binding twice. onStop clears both flags after
     * unbinding, and playTrack binds again while serviceBound is false.
     */
    boolean serviceBound = false;
    
    /*
     * Indicates whether binding is in progress.
     */
    private boolean serviceBinding = false;

    /**
     * The player connection object is passed to bindService in onStart and playTrack and to
     * unbindService in onStop, so the same instance must be used for all of these calls.
     */
    private ServiceConnection serviceConnection = new Audio3679PlayerServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Audio3679CacheServiceConnection(this);
    /**
     * Track whose details are being fetched for the info dialog. It is set by the context menu's
     * track info entry and read when TRACK_INFO_LOADING_DIALOG is prepared. It is saved in the
     * instance state, so a recreated activity counts the lookup as pending.
     */
    AudioItem trackInfoItem;
    /**
     * Details shown by TRACK_INFO_DIALOG and saved with the instance state. A null or empty value
     * hides that field's heading, separator and text, except the title, which falls back to the
     * no_title string.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog's scroll view. It is captured in onSaveInstanceState only
     * while the dialog is showing and read back with a default of 0.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    /**
     * Background lookup that feeds the info dialog. onDestroy cancels it and drops it.
     */
    BackgroundTask trackInfoTask;
    /**
     * Content view of the info dialog. onCreateDialog inflates it once and keeps it here so that
     * onPrepareDialog and onSaveInstanceState can reach its child views.
     */
    private View trackInfoView;
    /**
     * Each receiver is created and registered in onStart only while its field is null. onStop
     * unregisters it and nulls the field, so between those two calls at most one registration of
     * each exists.
     */
    private Audio3679AudioServiceReceiver audioServiceReceiver;
    private Audio3679SetRingtoneReceiver setRingtoneReceiver;
    private Audio3679LoadedPlaylistReceiver loadedPlaylistReceiver;
    private Audio3679ExpandedPlaylistReceiver expandedPlaylistReceiver;
    private Audio3679SavedPlaylistReceiver savedPlaylistReceiver;
    /**
     * Cleared in onDestroy. Every use in this class and its receivers checks it for null first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * ListView state taken in onSaveInstanceState or read in onRestoreInstanceState. onResume
     * applies it once and then clears it.
     */
    private Parcelable savedListState;
    /**
     * True only from onRetainNonConfigurationInstance until the next onPause. While it is set,
     * onDestroy leaves playback running.
     */
    private boolean retainingInstance;
    private com.markupartist.android.widget.ActionItem refreshAction;
    private ListenerHolder progressReporter = new ListenerHolder(new Audio3679ProgressVisibilityRunnable(this));
    /**
     * Set when a loader or expander service is started, and cleared by the matching receiver or by
     * onStop. While either flag is set, onCreate and onStart start no new load or expand.
     */
    boolean playlistLoaderExecuted;
    boolean playlistExpanderExecuted;
    boolean playerReady;
    /**
     * Switches for menu entries. onContextItemSelected checks them again, so an entry whose flag
     * is false does nothing even if it is selected.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareMenu = true;
    boolean ignoreErrors = false;
    /**
     * Nulled in onStop. The audio service receiver moves the seek bar and updates the now-playing
     * title only while this is non-null.
     */
    SeekBar seekBar;
    Runnable layoutRunnable = new Audio3679ProgressUpdateRunnable(this);

    /**
     * Built from resources in onCreate, or replaced by the loaded or expanded playlist from the
     * receivers. It may be null until one arrives, which the menu, context and dialog code checks
     * for.
     */
    Playlist playlist;
    /**
     * Created when the activity is constructed, on the main thread, so runnables posted from
     * onPrepareDialog run on the main loop after that method returns.
     */
    private final Handler mainHandler = new Handler();

    private boolean scrollRestored = false;
    TextView trackTitleText;
    TextView currentTimeText;
    
    /*
     * The offset from list indexes to playlist indexes
     */
    private int headerOffset;
    
    /**
     * Footer added by addFooter. populateList removes it and nulls this field, so the footer shows
     * only until the list is next populated.
     */
    View footerView;
    
    /*
     * Dialog identifiers.
     */
    private static final int ABOUT_DIALOG = 0;
    /**
     * Package-visible so that the playlist receivers can remove the loading dialog when their work
     * ends.
     */
    static final int LOADING_DIALOG = 1;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_LOADING_DIALOG = 3;
    
    /* Preferences used by this class */
    private static final String PREFS_NAME = "com.mivorio.dev1663.app30255.SoundBoardActivity";
    /**
     * Key under PREFS_NAME that holds RepeatMode.name(). getRepeatMode reads it back with valueOf,
     * which throws IllegalArgumentException for a stored name that is no longer in the enum.
     */
    private static final String REPEAT_MODE = "REPEAT_MODE";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Sets up the UI, then chooses the playlist source. Any saved state is read first, so the
        // choice below skips a loader or expander that was already running before recreation.
        // Remote tracks send loading to PlaylistLoader and add a refresh action to the action bar.
        // Otherwise the playlist is built synchronously from the resource arrays and shown at
        // once. The receivers that get the loader's answer are registered in onStart, which runs
        // next.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        LinearLayout livePlayerControls = (LinearLayout)findViewById(R.id.music_controls);
        if (livePlayerControls != null) {
            // Hide the player controls
            livePlayerControls.setVisibility(View.GONE);
        }
        
        /*
         * If we don't have a section identifier, try to obtain it from
         * the application environment.
         */
        if (sectionId == -1) {
            sectionId = AppIdentity.getActivityIndex(this);
        }

        // The action bar is set up, with the dashboard as its home, before the title is applied.
        AppIdentity.setupActionBar(this, sectionId, MivorioDashboardActivity.getDashboardInfo(this));
        
        PlaybackStarter.applyTitle(this, AppIdentity.getActivityTitle(this, sectionId));
        
        ListView listView = this.getListView();

        // Lets a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Load background image
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.audio3679_background_image);
        }
        
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        
        /*
        * Parse the savedInstanceState, if any.
        */
        boolean trackInfoPending = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            // A saved trackInfoItem counts as a pending lookup even when no dialog was showing.
            // Either case makes the loader below run with a maximum age of 0.
            trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
            playlistLoaderExecuted = savedInstanceState.getBoolean(PLAYLIST_LOADER);
            playlistExpanderExecuted = savedInstanceState.getBoolean(PLAYLIST_EXPANDER);
            playlistSaverExecuted = savedInstanceState.getBoolean(PLAYLIST_SAVER);
            playlistId = savedInstanceState.getString(PLAYLIST_ID);
            expanderId = savedInstanceState.getString(EXPANDER_ID);
            saverId = savedInstanceState.getString(SAVER_ID);
            // An id naming another class belongs to another activity's request, so that worker is
            // cancelled. The stop methods also clear the matching executed flag, which lets the
            // block below start fresh work. A null id skips the cancel.
            if (playlistId != null && !playlistId.equals(this.getClass().getName()))
            {
                stopPlaylistLoader();
            }
            if (expanderId != null && !expanderId.equals(this.getClass().getName()))
            {
                stopPlaylistExpander();
            }
        }
            
        if( !(playlistLoaderExecuted || playlistExpanderExecuted) )
        {
            if (Playlist.hasRemoteTracks(this,R.array.Audio3679_track_types,
                R.array.Audio3679_track_files))
            {
                ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
                if (actionbar != null)
                {
                    // The refresh action is offered only for playlists with remote tracks. Its
                    // clicks go to Audio3679ActionMenuItemListener.
                    refreshAction = actionbar.newAction().setIcon(R.drawable.ic_title_refresh_default);
                    if (refreshAction != null)
                    {
                        refreshAction.setOnMenuItemClickListener(new Audio3679ActionMenuItemListener(this));
                        actionbar.addAction(refreshAction);
                    }
                }
                
                Intent loadPlaylistIntent = new Intent(this, PlaylistLoader.class);
                loadPlaylistIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.FILENAME", "Audio3679_playlist.json");
                // 86400000L ms is 24 hours, the usual maximum age passed to the loader. While
                // track info is showing or pending, 0L is passed instead.
                loadPlaylistIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.MAX_AGE_MILLISECS", (!showingTrackInfo && !trackInfoPending ? 86400000L : 0l));
                
                // Set before startService so that onStart, which runs after onCreate, sees a load
                // in progress and does not also start the expander.
                playlistLoaderExecuted = true;
                this.startService(loadPlaylistIntent);
            }
            else
            {
                // Uses the same name, owner and modes that startPlaylistExpander gives its empty
                // playlist, so both sources produce playlists that pass the receivers' owner
                // checks.
                playlist = new PlaylistBuilder(this)
                    .setName("Audio3679/playlist_30255_1663_3679")
                    .setResources(this, R.array.Audio3679_track_files,
                    R.array.Audio3679_track_titles,
                    R.array.Audio3679_track_descriptions,
                    R.array.Audio3679_track_types)
                    .setOrigin(PlaylistOrigin.MANUAL)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(this.getClass().getName())
                    .build();
                
                // No receiver is involved for a local playlist, so the list is filled right away.
                populateList(listView);
            }
        }
        
        // Let the volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    protected void onStart()
    {
        
        // Acquires what onStop releases. It binds the audio service when no bind is done or
        // pending, then creates and registers each receiver whose field is null. Last, if there is
        // still no playlist and no worker is marked running, it starts the expander.
        super.onStart();

        /*
        * Set the ActionBar section appropriately
        */
        ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
        if (actionbar != null)
        {
            actionbar.setSelectedNavigationItem(sectionId);
        }

        /*
         * Set the var that indicates what type of play mode to use.
         */
        streamType = PodcastPreferences.loadPlayMode(this);

        if (!serviceBound && !serviceBinding)
        {        
            /*
             * Bind to the audio service, starting it if necessary.
             */
            serviceBinding = true;
            // setPackage limits the action to this app's package, so only its own service can
            // match the bind.
            Intent startIntent = new Intent("com.mivorio.dev1663.app30255.soundboard.action.START").setPackage(getPackageName());

            // Player type
            startIntent.putExtra("com.mivorio.dev1663.app30255.extra.PLAYER_TYPE", 1);

            // The leading + is unary plus and leaves the flag unchanged. BIND_AUTO_CREATE makes
            // the bind create the service when it is not running.
            this.bindService(startIntent, serviceConnection,
                + BIND_AUTO_CREATE);
        }

        /*
        * Create the audio service receiver, if necessary
        * And add it to the list of activity listeners.
        */
        if (audioServiceReceiver == null)
        {
            // These actions must match the strings that Audio3679AudioServiceReceiver tests. An
            // action added here without a branch there is received and ignored.
            IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev1663.app30255.broadcast.STATE_CHANGED");
            serviceFilter.addAction("com.mivorio.dev1663.app30255.broadcast.NOW_PLAYING_TEXT_CHANGED");
            serviceFilter.addAction("com.mivorio.dev1663.app30255.broadcast.POSITION_CHANGED");
            serviceFilter.addAction("com.mivorio.dev1663.app30255.broadcast.TRACK_CHANGED");
            serviceFilter.addAction("com.mivorio.dev1663.app30255.broadcast.ERROR");
            serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio3679AudioServiceReceiver(this);
            if( audioServiceReceiver != null )
            {
                Intent connectReceiver = registerReceiver(audioServiceReceiver, serviceFilter);
            }
        }
           
        /*
        * Create the set ringtone receiver, if necessary
        */
        if (setRingtoneReceiver == null)
        {
            // Results of the requests sent by setAsRingtone come back through this filter.
            IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_SET");
            serviceFilter.addAction("com.mivorio.dev1663.app30255.SetRingtoneService.ERROR");
            serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio3679SetRingtoneReceiver(this);
            if( setRingtoneReceiver != null )
            {
                Intent connectReceiver = registerReceiver(setRingtoneReceiver, serviceFilter);
            }
        }
        
        /*
         * Create the loaded playlist receiver, if necessary
         */
        if (loadedPlaylistReceiver == null)
        {
            // The receiver answers PLAYLIST_NOT_LOADED by starting the expander, and answers the
            // other two actions by clearing playlistLoaderExecuted.
            IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_LOADED");
            serviceFilter.addAction("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_NOT_LOADED");
            serviceFilter.addAction("com.mivorio.dev1663.app30255.PlaylistLoader.ERROR");
            serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylistReceiver = new Audio3679LoadedPlaylistReceiver(this);
            if( loadedPlaylistReceiver != null )
            {
                Intent connectReceiver = registerReceiver(loadedPlaylistReceiver, serviceFilter);
            }
        }
        
        if (expandedPlaylistReceiver == null)
        {
            // Registered before the expander can be started, either at the end of onStart or by
            // the loaded-playlist receiver.
            IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST_EXPANDED");
            serviceFilter.addAction("com.mivorio.dev1663.app30255.PlaylistExpander.ERROR");
            serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            expandedPlaylistReceiver = new Audio3679ExpandedPlaylistReceiver(this);
            if( expandedPlaylistReceiver != null )
            {
                Intent connectReceiver = registerReceiver(expandedPlaylistReceiver, serviceFilter);
            }
        }
                
        if (savedPlaylistReceiver == null)
        {
            IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.PLAYLIST_SAVED");
            serviceFilter.addAction("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.ERROR");
            serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            savedPlaylistReceiver = new Audio3679SavedPlaylistReceiver(this);
            if( savedPlaylistReceiver != null )
            {
                Intent connectReceiver = registerReceiver(savedPlaylistReceiver, serviceFilter);
            }
        }

        // A load that onStop cut short is started again.
        if (playlist == null && !(playlistLoaderExecuted || playlistExpanderExecuted))
        {
            startPlaylistExpander();
        }
     }
    
     @Override
    protected void onResume()
    {
         // Applies a list state left by onSaveInstanceState or onRestoreInstanceState exactly
         // once. onRestoreInstanceState runs between onStart and onResume, so its value is ready
         // here.
         super.onResume();
         if (savedListState != null)
         {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
         }
    }
    
     @Override
    protected void onPause()
    {
        // Saves the scroll position for populateList to restore and clears retainingInstance.
        // During a configuration change, onRetainNonConfigurationInstance runs after onPause, so
        // the flag is still set when onDestroy runs only in that case.
        super.onPause();
        /*
        * Retain the list index and top entry,
        * then restore on resume.
        */
        saveListPosition();
        retainingInstance = false;
    }
    
    @Override
    protected void onStop()
    {
        // Releases what onStart acquired: the cache refresh task, the service binding and all five
        // receivers. The worker flags are cleared along with the receivers. It then drops the
        // title and seek bar views and closes the action bar's open list.
        super.onStop();
        /*
        * Make sure the task is cancelled before clearing members.
        */
        if (cacheRefreshTask != null)
        {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        
        // A bind that is still pending is undone as well.
        if (serviceBound || serviceBinding)
        {
            this.unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        /*
        * Unregister the receiver object
        */
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        
        if (loadedPlaylistReceiver != null)
        {
            unregisterReceiver(loadedPlaylistReceiver);
            loadedPlaylistReceiver = null;
            // With the receiver gone a loader result would be lost, so the flag is reset so the
            // next onStart or onCreate starts work again.
            playlistLoaderExecuted = false;
        }

        if (expandedPlaylistReceiver != null)
        {
            unregisterReceiver(expandedPlaylistReceiver);
            expandedPlaylistReceiver = null;
            playlistExpanderExecuted = false;
        }

        if (savedPlaylistReceiver != null)
        {
            unregisterReceiver(savedPlaylistReceiver);
            savedPlaylistReceiver = null;
            playlistSaverExecuted = false;
        }

        // With these views dropped, the audio receiver skips position and now-playing updates
        // until the views are set again.
        this.trackTitleText = null;
        this.seekBar = null;
        ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
        if (actionbar != null)
        {
            actionbar.dismissList();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        
        // Sends the service's stop action when something is playing, unless the activity is only
        // being recreated. It then cancels the info lookup and releases the service reference and
        // the background image.
        super.onDestroy();

        // See if we should stop audio service
        if (audioService != null && !retainingInstance && audioService.isPlaying())
        {
            startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        
        trackInfoItem = null;
        
        audioService = null;
        
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * Cancelled and cleared in onStop.
     */
    private Audio3679CacheRefreshTask cacheRefreshTask;
    
    CacheStore extendedPlaylist;
    /**
     * Bundle keys written in onSaveInstanceState and read back both in onCreate and in
     * onRestoreInstanceState.
     */
    private static final String PLAYLIST_LOADER = "PlaylistLoaderStarted";
    private static final String PLAYLIST_EXPANDER = "PlaylistExpanderStarted";
    private static final String PLAYLIST_SAVER = "PlaylistSaverStarted";
    /**
     * Set by savePlaylistNow. Cleared by the saved-playlist receiver or by onStop.
     */
    boolean playlistSaverExecuted;
    /**
     * onCreate compares these ids with this class name. stopPlaylistLoader and
     * stopPlaylistExpander set their ids to the empty string.
     */
    private String playlistId;
    private String expanderId;
    private String saverId;
    private static final String PLAYLIST_ID = "PlaylistLoaderId";
    private static final String EXPANDER_ID = "PlaylistExpanderId";
    private static final String SAVER_ID = "PlaylistSaverId";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";

    // Caching is off in this section.
    static boolean isCacheEnabled() {
        return false;
    }

    void setCurrentTimeText(String text) {
        // Looks the time view up on first use and keeps it in currentTimeText. If the layout has
        // no such view, the call does nothing.
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    /*
     * Returns true if the given uri has a cached copy on disk.
     */
    boolean isCached(String uri) {
        // Returns false without touching the file system when there is no cache service or the uri
        // is null or empty. Otherwise it checks whether the file at the path the service maps the
        // uri to exists.
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /*
     * Starts the expander on an empty playlist built for this activity.
     */
    void startPlaylistExpander() {
        // The expander gets an empty playlist with this activity's name, owner and modes, plus the
        // ids of the four resource arrays, so the expanded result passes the owner check in
        // Audio3679ExpandedPlaylistReceiver. LOADING_DIALOG stays up until that receiver removes
        // it after success or an error. If the builder returns null, the list is filled with
        // whatever playlist is current.
        Intent expandPlaylistIntent = new Intent(this, PlaylistExpander.class);
        Playlist emptyPlaylist = new PlaylistBuilder(this)
            .setName("Audio3679/playlist_30255_1663_3679")
            .setOrigin(PlaylistOrigin.MANUAL)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(this.getClass().getName())
            .build();
        if (emptyPlaylist != null) {
            expandPlaylistIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST", emptyPlaylist);
            expandPlaylistIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.FILES_RES_ID", R.array.Audio3679_track_files);
            expandPlaylistIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.TITLES_RES_ID", R.array.Audio3679_track_titles);
            expandPlaylistIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.DESCRIPTIONS_RES_ID", R.array.Audio3679_track_descriptions);
            expandPlaylistIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.TRACK_TYPES_RES_ID", R.array.Audio3679_track_types);
            // Set before the service starts, so a fast reply from the receiver always finds the
            // flag set and clears it.
            playlistExpanderExecuted = true;
            this.startService(expandPlaylistIntent);
            showDialog(LOADING_DIALOG);
        } else {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }

    /*
     * Hands the playlist to the audio service, keeping the current track
     * when the service is already playing a matching playlist.
     */
    void applyPlaylistToService(Playlist thisPlaylist) {
        // When the service already holds a playlist, the new one takes over that state before
        // replacing it. The playing position carries over only when the service's playlist differs
        // from the activity's but matches the new one. The play order is copied unless the method
        // returns early, which happens when the service's playlist matches neither. Example: the
        // service's index is 3, but the track playing is a different one. That track is found at 5
        // in thisPlaylist, by item or else by uri, so 5 becomes the current index.
        if (audioService != null && thisPlaylist != null)
        {
            Playlist otherPlaylist = audioService.getPlaylist();
            if ( otherPlaylist != null )
            {
                Playlist.ensureLoaded();
                // Compares against the playlist field rather than the argument. The receivers pass
                // that same field as the argument.
                if (!otherPlaylist.sameAs(playlist))
                {
                    if (!otherPlaylist.matches(thisPlaylist))
                    {
                        return;
                    }
                    // The service's own index is trusted only when the item at it is the track the
                    // service is actually playing.
                    int thisIndex = otherPlaylist.getCurrentIndex();
                    if (thisIndex == -1 || !AudioItem.isSameTrack(otherPlaylist.getItem(thisIndex), audioService.getCurrentItem()))
                    {
                        // Derive the index from the currently playing track.
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            thisIndex = thisPlaylist.indexOf(currentItem);
                            if (thisIndex == -1) {
                                thisIndex = thisPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            thisIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves thisPlaylist's current index
                    // unchanged.
                    if (thisPlaylist.isValidIndex(thisIndex))
                    {
                        thisPlaylist.setCurrentIndex(thisIndex);
                    }
                }
                // The play order carries over whenever the service had a playlist.
                thisPlaylist.setPlayOrder(audioService.getPlayOrder());
            }
            audioService.setPlaylist(thisPlaylist);
            audioService.updatePlaylist();
        }
    }

    /*
     * Adds the footer view below the list, if the list is headed by a view.
     */
    void addFooter() {
        // Uses the same inflater helper as the header, and applies only when headers are shown.
        if (showListHeader) {
            footerView = HeaderViews.inflate(this.getLayoutInflater());
            if (footerView != null) {
                getListView().addFooterView(footerView);
            }
        }
    }

    /*
     * Asks the playlist saver to store the current playlist.
     */
    void savePlaylistNow() {
        // Passes the saver the same FILENAME that the loader is given in onCreate and in the
        // expanded-playlist receiver. The receiver for PLAYLIST_SAVED or ERROR clears the flag
        // again.
        Intent savePlaylistIntent = new Intent(this, PlaylistSaver.class);
        savePlaylistIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistSaver.PLAYLIST", playlist);
        savePlaylistIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistSaver.FILENAME", "Audio3679_playlist.json");
        playlistSaverExecuted = true;
        this.startService(savePlaylistIntent);
    }

    final void stopPlaylistLoader() {
        // Clears the flag and id first, then sends the loader its CANCEL action through
        // startService before asking the system to stop the service.
        Intent loadIntent = new Intent(this, PlaylistLoader.class);
        playlistLoaderExecuted = false;
        playlistId = "";
        startService(new Intent("com.mivorio.dev1663.app30255.PlaylistLoader.action.CANCEL", null, this, PlaylistLoader.class));
        this.stopService(loadIntent);

    }
    
    final void stopPlaylistExpander() {
        // Mirrors stopPlaylistLoader: clears the flag and id, sends CANCEL, then stops the
        // expander.
        Intent expandIntent = new Intent(this, PlaylistExpander.class);
        playlistExpanderExecuted = false;
        expanderId = "";
        startService(new Intent("com.mivorio.dev1663.app30255.PlaylistExpander.action.CANCEL", null, this, PlaylistExpander.class));
        this.stopService(expandIntent);
    }

    /*
    * Remembers that the activity is only being recreated, so that
    * onDestroy leaves the audio service running.
    * @see android.app.Activity#onRetainNonConfigurationInstance()
    */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
         retainingInstance = true;
         return(super.onRetainNonConfigurationInstance());
    }
    
    /*
    * If the activity is destroyed, for example, due to an orientation change,
    * store state here.
    * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
    */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
         // Besides the list state, this saves the worker flags and ids, so a recreated activity
         // neither repeats nor loses a running load, expand or save. It also saves the track info
         // fields so the dialog can be rebuilt. Null strings are stored as null and come back as
         // null.
         super.onSaveInstanceState(savedInstanceState);
         
        /*
        * Save the list view index, if any
        */
        ListView listView = this.getListView();
        // Also kept in savedListState, so if the activity resumes without being recreated,
        // onResume applies it again.
        savedListState = listView.onSaveInstanceState();
        savedInstanceState.putParcelable(LIST_STATE, savedListState);

        if (trackInfoItem != null) {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }

        savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

        // The scroll is read only while the dialog is up. Otherwise trackInfoScrollY is not
        // written to the bundle, and a restore reads back 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
            }
        }

        savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(PLAYLIST_LOADER, playlistLoaderExecuted);
        savedInstanceState.putBoolean(PLAYLIST_EXPANDER, playlistExpanderExecuted);
        savedInstanceState.putBoolean(PLAYLIST_SAVER, playlistSaverExecuted);
        savedInstanceState.putString(PLAYLIST_ID, playlistId);
        savedInstanceState.putString(EXPANDER_ID, expanderId);
        savedInstanceState.putString(SAVER_ID, saverId);
    }
    
    private static final String LIST_STATE = "listState"; 
    @Override 
    protected void onRestoreInstanceState( Bundle savedInstanceState)
    {
        // Runs after onStart and reloads the same values onCreate already read. The list state is
        // left for onResume to apply.
        super.onRestoreInstanceState( savedInstanceState );
        savedListState = savedInstanceState.getParcelable(LIST_STATE);
        trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
        showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
        trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
        trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
        trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
        trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
        trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
        trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
        trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);
        playlistLoaderExecuted = savedInstanceState.getBoolean(PLAYLIST_LOADER);
        playlistExpanderExecuted = savedInstanceState.getBoolean(PLAYLIST_EXPANDER);
        playlistSaverExecuted = savedInstanceState.getBoolean(PLAYLIST_SAVER);
        playlistId = savedInstanceState.getString(PLAYLIST_ID);
        expanderId = savedInstanceState.getString(EXPANDER_ID);
        saverId = savedInstanceState.getString(SAVER_ID);
    }

   /**
    * Called whenever a playlist becomes available. On the first call only, while no adapter is
    * set, it adds the header and lowers headerOffset from 0 to -1. It then drops any footer,
    * creates the PlaylistAdapter or hands the existing one the new playlist, and scrolls back to
    * the saved position. Example: with the header, list row 0 is the header and maps to playlist
    * index -1, and row 4 maps to index 3.
    */
   void populateList(ListView listView) {

     if (listView != null)
     {
        // On older Android releases, ListView rejects addHeaderView once an adapter is set, so the
        // header is added only before the first setListAdapter.
        if (listView.getAdapter() == null)
        {
            /*
             * Only add the header when showListHeader is true and the list has no adapter yet.
             */
            if (showListHeader) {
                View headerView = HeaderViews.inflate(this.getLayoutInflater());
                if (headerView != null) {
                    getListView().addHeaderView(headerView);
                    this.headerOffset--;
                }
            }
        }

        if (footerView != null) {
            listView.removeFooterView(footerView);
            footerView = null;
        }
        
        if (showListHeader) {
            // A new listener is added on every call that shows a header. isAlive skips an observer
            // the view has already discarded.
            ViewTreeObserver v = listView.getViewTreeObserver();
            if (v.isAlive()) {
                v.addOnGlobalLayoutListener(new Audio3679ListLayoutListener(this));
            }
        }

        if (this.getListAdapter() == null)
        {
            this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio3679));
        }
        else
        {
            PlaylistAdapter albumAdapter = (PlaylistAdapter) this.getListAdapter();
            if (albumAdapter != null) 
            {
                albumAdapter.setPlaylist(playlist);
            }
        }
        
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            // Written by saveListPosition. The defaults of 0 and 0 show the top of the list when
            // nothing has been saved.
            int listIndex = prefs.getInt("listIndex", 0);
            int listTop = prefs.getInt("listTop", 0);
            /*
             * Now restore the list to its former position.
             */
            getListView().setSelectionFromTop(listIndex, listTop);
        }
    }
 }
 
 /**
  * Takes a playlist index that has already been corrected for the header. The service gets the
  * whole playlist and an update before the play intent, so TRACK_INDEX refers to the same list the
  * activity shows.
  */
 private void playTrack( int selectedTrackItemIndex) 
 {
     
    if (playlist != null) {
        playlist.setCurrentIndex(selectedTrackItemIndex);
    }

    // getListAdapter returns the adapter set in populateList, not the ListView's header-wrapping
    // one, so the playlist index needs no further offset here.
    AudioItem selectedItem = (AudioItem) this.getListAdapter().getItem(selectedTrackItemIndex);
    if (selectedItem != null && audioService != null)
    {
        
        audioService.setPlaylist(playlist);
        
        audioService.updatePlaylist();
        
        // The picked track starts afresh rather than resuming a paused one.
        audioService.setPaused(false);

        Intent startIntent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
        
        /*
         * And the track selected.
         */
        startIntent.putExtra("com.mivorio.dev1663.app30255.extra.TRACK_INDEX", selectedTrackItemIndex);

        startService(startIntent);
        trackTitleText = null;
        
        // If the bind from onStart has since been undone, bind again with the play intent.
        // serviceBinding then stops onStart from binding a second time.
        if (!serviceBound)
        {
            serviceBinding = true;
            this.bindService(startIntent, serviceConnection, + BIND_AUTO_CREATE);
        }
    }
 }
 
 @Override
 protected void onListItemClick(ListView listView, View view, int position, long id) 
 {
     /*
      * Convert the list position to a playlist position.
      */
     int playlistPosition = position + headerOffset;
     if (playlistPosition >= 0)
     {
        playTrack(playlistPosition);
     }
     super.onListItemClick(listView, view, position, id);
  }

    private void setRepeatMode( RepeatMode aMode, String messageText )
    {
        // Applies the mode to the service, then the playlist, then shared preferences, so later
        // calls to getRepeatMode and any playlist built afterwards use it. commit writes
        // synchronously. A null or empty message skips the toast.
        if (audioService != null) {
            audioService.setRepeatMode(aMode);
        }
        
        if (playlist != null) {
            playlist.setRepeatMode(aMode);
        }
        
        SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME,  Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                String rmName = aMode.name();
                ed.putString(REPEAT_MODE,  rmName );
                ed.commit();
            }
        }
        
        if (messageText != null && messageText.length() > 0 ) {
            if (messageText != null && messageText.length() > 0 ) {
                if (trackToast == null) {
                    trackToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (trackToast != null ) {
                    trackToast.setText( messageText);
                    trackToast.show();
                }
            }
        }
        
    }
    final RepeatMode getRepeatMode()
    {
         // Reads the name stored by setRepeatMode, defaulting to OFF's name, and converts it with
         // valueOf. The playlist and the service are consulted only when the preferences object is
         // null.
         RepeatMode rm = null;
         SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
         if (prefs != null)
         {
            String rmName = prefs.getString(REPEAT_MODE, RepeatMode.OFF.name());
            rm = RepeatMode.valueOf(rmName); 
         }
         
         if (rm == null) 
         {
            if (playlist != null)
            {
                rm = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                rm = audioService.getRepeatMode();
            }
            else
            {
                rm = RepeatMode.OFF;
            }
         }
         
         return(rm);
    }

    final ShuffleMode getShuffleMode()
    {
        // Yields ShuffleMode.SEQUENTIAL, the value the playlist builders and receivers apply to
        // each playlist.
        ShuffleMode rm = ShuffleMode.SEQUENTIAL;
        
        if (rm == null) 
        {
           if (playlist != null)
           {
               rm = playlist.getShuffleMode();
           }
           else if (audioService != null)
           {
               rm = audioService.getShuffleMode();
           }
           else
           {
               rm = ShuffleMode.SEQUENTIAL;
           }
        }
        
        return(rm);
   }
   
   /**
    * Stores the first visible row and its top edge in pixels. Example: if row 12 is first and has
    * scrolled 30 pixels up, (12, -30) is stored, and populateList's setSelectionFromTop(12, -30)
    * brings back the same view. An empty list has no child 0, so top becomes 0.
    */
   final void saveListPosition()
   {
       /*
        * Save the list view position.
        */
       int index = getListView().getFirstVisiblePosition();
       View v = getListView().getChildAt(0);
       int top = (v == null) ? 0 : v.getTop();
       SharedPreferences listPrefs = this.getPreferences(Context.MODE_PRIVATE);
       if (listPrefs != null)
       {
           SharedPreferences.Editor listPrefsEditor = listPrefs.edit();
           if (listPrefsEditor != null)
           {
               listPrefsEditor.putInt("listIndex", index);
               listPrefsEditor.putInt("listTop", top);
               listPrefsEditor.commit();
           }
       }
   }
 
  @Override 
  public boolean onPrepareOptionsMenu(Menu aMenu)
  {
      // The repeat entry's title names the mode a tap will switch to. OFF shows the single-song
      // label and any other mode shows the off label, matching the toggle in
      // onOptionsItemSelected.
      MenuItem mi = aMenu.findItem(R.id.repeat_mode); 
      if (mi != null)
      {
          if (getRepeatMode() == RepeatMode.OFF)
          {
              mi.setTitle(getString(R.string.audio_options_menu_soundboard_repeat_mode_single));
          }
          else
          {
              mi.setTitle(getString(R.string.audio_options_menu_soundboard_repeat_mode_off));
          }
      }
      return(super.onPrepareOptionsMenu(aMenu));
  }
 
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
       MenuInflater inflater = getMenuInflater();
       inflater.inflate(R.menu.soundboard_list_options_menu, menu);
       // Items removed here stay absent, because onCreateOptionsMenu runs only when the menu is
       // first built.
       if (!showShareMenu) {
           menu.removeItem(R.id.share);
       }
       return(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
       // Returns true for handled items. Unknown items, and the explicit repeat items when no
       // playlist exists, go to the superclass.
       boolean rc = false;
       switch (item.getItemId())
       {
            case R.id.shuffle_mode:
            {
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode newMode = ShuffleMode.SHUFFLE;
                } else {
                    ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
                }
                rc = true;
                break;
            }
            case R.id.repeat_mode: 
            {
                /*
                 * Toggle between repeating the current song and no repeat.
                 */
                if (getRepeatMode() == RepeatMode.OFF ) 
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                }
                else
                {
                    setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                }
                rc = true;
                break;
            }
            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    setRepeatMode( RepeatMode.OFF, "Repeat is off.");
                    rc = true;
                }
                break;
            }
            
            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode( RepeatMode.ONE_TRACK, "Repeating current song.");
                    rc = true;
                }
                break;
            }
            
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode( RepeatMode.ALL_TRACKS, "Repeating all songs.");
                    rc = true;
                }
                break;
            }
            
            case R.id.share:
            {
                /*
                 * Send intent to share currently playing track if useful. Otherwise,
                 * if there's a selected item share that one.
                 */
                String messageString = "";
                // While playing, the message is the listening_to phrase plus the service's
                // now-playing text, unless that text is empty or equals the no_track placeholder,
                // followed by the track uri when the item allows sharing it. When nothing is
                // playing, the playlist's current item is described by describeTrack. If both give
                // nothing, the section title is used.
                if (audioService != null && audioService.isPlaying()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                    {
                        messageString = getString(R.string.listening_to) + " " + nowPlaying;
                    }
                    AudioItem currentTrackItem = audioService.getCurrentItem();
                    if (currentTrackItem != null && currentTrackItem.isUrlShareable()) {
                        if (messageString.length() > 0) {
                            messageString += " ";
                        }
                        messageString += currentTrackItem.getUri();
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1 ) {
                    messageString = this.describeTrack(playlist.getCurrentItem());
                }
                if (messageString.length() == 0) {
                    String appName = AppIdentity.getActivityTitle(this, sectionId);
                    messageString = getString(R.string.listening_to) + " " + appName;
                }
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);

                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, messageString);
                startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
                rc = true;
                break;
            }
            
            case R.id.about:
            {
                showDialog(ABOUT_DIALOG);
                rc = true;
                break;
            }
            
            case R.id.settings:
            {
                startActivity(new Intent(this, PodcastPreferences.class));
                rc = true;
                break;
            }
           default: break;
       }
       return(rc ? rc : super.onOptionsItemSelected(item));
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
       // Each entry carries the raw list position, header row included, as its item id, and
       // onContextItemSelected adds headerOffset to it again. No entries are added when the
       // position does not map to a valid playlist index, which includes the header row.
       super.onCreateContextMenu(menu, view, menuInfo);

       /*
        * Get the adapter current context menu info, and populate the context menu.
        */
       AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
       
       int playlistPosition = adapterMenuInfo.position + headerOffset;
       if (playlist != null && playlist.isValidIndex(playlistPosition))
       {
           AudioItem currentItem = playlist.getItem(playlistPosition);
           if (currentItem != null) {
               menu.setHeaderTitle(currentItem.getTitle());
           } else {
               menu.setHeaderTitle(R.string.audio_context_menu_title);
           }
       
           if (showRingtoneOption) {
               // The group id picks the action in onContextItemSelected: 1 ringtone, 2
               // notification, 3 alarm, 4 share, 5 stop, 6 track info.
               menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
           }
           if (showNotificationOption) {
               menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
           }
           if (showAlarmOption) {
               menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
           }
           if (showShareOption) {
               menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
           }
           menu.add(5, adapterMenuInfo.position, 0, R.string.audio_context_menu_stop);
           menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
       }
   }
   
  @Override
  public boolean onContextItemSelected(MenuItem item) {
       // Turns the item id back into a playlist index and dispatches on the group id. The option
       // flags are checked again here. Handled groups return true, and unknown groups go to the
       // superclass.
       boolean rc = false;
       
       int listIndex = item.getItemId();
       if (listIndex == -1) {
           return(super.onContextItemSelected(item));
       }
       int playlistPosition = listIndex + headerOffset;
       
       switch (item.getGroupId())
       {
        case 1:
        {
            if (showRingtoneOption) {
                setAsRingtone(playlistPosition, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        }
        case 2:
        {
            if (showNotificationOption) {
                setAsRingtone(playlistPosition, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        }
        case 3:
        {
            if (showAlarmOption) {
                setAsRingtone(playlistPosition, RingtoneManager.TYPE_ALARM);
            }
            break;
        }
        case 4:
        {
            // Share
            if (showShareOption)
            {
                // The chooser is started only after a message has been built, so a missing item or
                // playlist shows just its toast.
                Intent sendIntent = null;
                if (playlist != null) {
                    AudioItem thisItem = playlist.getItem(playlistPosition);
                    if (thisItem != null) {
                        String messageString = describeTrack(thisItem);
                        if (messageString.length() == 0) {
                            String appName = AppIdentity.getActivityTitle(this, sectionId);
                            messageString = getString(R.string.listening_to) + " " + appName;
                        }
                        Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, messageString);
                        sendIntent = Intent.createChooser(intent, getString(R.string.share_using));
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
        }
        case 5: {
            if (audioService != null) {
                // Stop applies to whatever the service is playing, not only the chosen row.
                Intent playerIntent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                startService(playerIntent);
            }
            break;
        }
        case 6: 
        {
            if (playlist != null) {
                AudioItem infoItem = playlist.getItem(playlistPosition);
                if (infoItem != null) {
                    infoItem.getTrackType().isLiveStream();
                    trackInfoItem = infoItem;
                    // Showing this dialog is what starts the lookup, because onPrepareDialog for
                    // TRACK_INFO_LOADING_DIALOG reads trackInfoItem.
                    showDialog(TRACK_INFO_LOADING_DIALOG);
                }
            }
            break;
        }

       case 11:
       {
           if (playlist != null) {
               AudioItem audioItem = playlist.getItem(playlistPosition);
               if (audioItem != null && audioItem.isRemoteFile() && !audioItem.getTrackType().isLiveStream())
               {
                   if (audioCacheService != null) {
                       // The third argument follows the same pattern as the AUTOPLAY extra in the
                       // fallback intent below: true here, false for the plain download.
                       audioCacheService.download(audioItem.getUri(), false, true);
                   }
                   else {
                       // With no cache service connected, the request is sent as an intent action
                       // instead of a direct call.
                       Intent intent = new Intent("com.mivorio.dev1663.app30255.AudioCache.action.DOWNLOAD");
                       intent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI",  audioItem.getUri());
                       intent.putExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY",  true);
                       startService(intent);
                   }
               }
           }
           break;
       }
       case 12: // Download
       {
           if (playlist != null) {
               AudioItem audioItem = playlist.getItem(playlistPosition);
               if (audioItem != null && audioItem.isRemoteFile() && !audioItem.getTrackType().isLiveStream())
               {
                   if (audioCacheService != null) {
                       audioCacheService.download(audioItem.getUri(), false, false);
                   }
                   else {
                       Intent intent = new Intent("com.mivorio.dev1663.app30255.AudioCache.action.DOWNLOAD");
                       intent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI",  audioItem.getUri());
                       intent.putExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY",  false);
                       startService(intent);
                   }
               }
           }
           break;
       }
        case 13: // Stop caching
        {
            if (playlist != null && audioCacheService != null) {
                AudioItem audioItem = playlist.getItem(playlistPosition);
                if (audioItem != null ) {
                    audioCacheService.cancelDownload(audioItem.getUri());
                }
            }
            break;
           
        }
        case 14: // Play
        {
            this.playTrack(playlistPosition);
            break;
        }
           
       case 15:
       {
           this.playTrack(playlistPosition);
           break;
       }
        
       case 16:
       {
           if (audioService != null && playlist != null) {
               // Pause acts only when the service plays this playlist and the chosen row is its
               // current track.
               boolean playerActive = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPosition);
                   
               if (playerActive)
               {
                   audioService.updatePlaylist();
                   audioService.setPaused(false);
                   Intent intent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
                   startService(intent);
               }
           }
           break;
        }
       case 17:
       {
           if (audioService != null && playlist != null) {
               boolean playerActive = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPosition);
                   
               if (playerActive)
               {
                   audioService.updatePlaylist();
                   audioService.setPaused(false);
                   Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                   startService(intent);
               }
           }
           break;
        }
       case 18:
       {
           // Rewinds the playing track and resets its stored cache progress to 0. A track that is
           // not playing only has its progress reset. In either case the adapter is told to redraw
           // so rows show the new progress.
           boolean rescan = false;
           if (audioService != null && playlist != null) {
               boolean playerActive = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPosition);
                   
               if (playerActive)
               {
                   audioService.updatePlaylist();
                   audioService.setPaused(false);
                   audioService.rewind();
                   if (audioCacheService != null) {
                       audioCacheService.setProgress(playlist.getTrackUri(playlistPosition), 0);
                   }
                   rescan = true;
               }
               else if (audioCacheService != null) {
                   audioCacheService.setProgress(playlist.getTrackUri(playlistPosition), 0);
                   rescan = true;
               }
               if (rescan) {
                   BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                   if (adapter != null) {
                       adapter.notifyDataSetChanged();
                   }
               }
           }
           break;
        }
       case 19: // Delete from cache
       {
           if (playlist != null) {
               AudioItem audioItem = playlist.getItem(playlistPosition);
               if (audioItem != null ) {
                   if (audioCacheService != null) {
                       // Deletes through the cache service when it is connected, otherwise through
                       // a DELETE intent carrying the uri.
                       audioCacheService.deleteCached(audioItem.getUri());
                   } else {
                       Intent intent = new Intent("com.mivorio.dev1663.app30255.AudioCache.action.DELETE");
                       intent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI",  audioItem.getUri());
                       this.startService(intent);
                   }
               }
           }
           break;
           
       }
       default: return(super.onContextItemSelected(item));
       }
       rc = true;
       return(rc);
   }
  
  @Override
  protected Dialog onCreateDialog(int id)
  {
       // showDialog builds each id's dialog once and reuses it until removeDialog is called.
       // Content that changes per show is filled in onPrepareDialog. ABOUT_DIALOG returns null
       // when the package name cannot be found.
       Dialog dialog;
       ProgressDialog progress;
       switch (id)
       {
            case ABOUT_DIALOG:
            {
               dialog = null;
               try {
                   dialog = AboutDialogFactory.createAboutDialog(this);
               } catch (PackageManager.NameNotFoundException ne) {
                   break;
               }
               break;
            }
            
            case LOADING_DIALOG:
            {
               progress = new ProgressDialog(this);
               dialog = progress;
               progress.setMessage(getString(com.mivorio.dev1663.app30255.R.string.loading));
               progress.setIndeterminate(true);
               progress.setOnCancelListener(new CancelFinishListener(this));
               break;
            }
            
            case TRACK_INFO_DIALOG:
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated with no parent because the AlertDialog provides the container through
                // setView.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle( R.string.track_info_dialog_title )
                    .setView(trackInfoView)
                    .setPositiveButton(R.string.ok, new ClickDismissListener(this))
                    .setOnCancelListener(new CancelDismissListener(this))
                    .create();
                break;
            }
            
            case TRACK_INFO_LOADING_DIALOG:
            {
                progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Audio3679CancelLoadingListener(this));
                break;
            }
            
            default: dialog = super.onCreateDialog(id);
       }
       return(dialog);
  }

  @Override
  protected void onPrepareDialog( int id, Dialog dialog)
  {
       // Runs on every showDialog call. For TRACK_INFO_DIALOG it fills the view from the track
       // info fields and hides the heading, separator and text of each empty field. For
       // TRACK_INFO_LOADING_DIALOG it starts a background lookup for trackInfoItem: a stream query
       // for live streams, an asset descriptor task for assets, and a remote query otherwise.
       TextView tv = null;
       switch (id)
       {
            case TRACK_INFO_DIALOG:
            {
                // Nothing is filled while showingTrackInfo is false, so the view keeps whatever it
                // showed before.
                if (this.showingTrackInfo && trackInfoView != null) {
                    tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if( tv != null ) {
                        if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                            tv.setText(this.trackInfoTitle);
                        } else {
                            tv.setText(getString(R.string.no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistSeparator = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistSeparator != null) {
                            artistSeparator.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(this.trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistSeparator != null) {
                            artistSeparator.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                        tv.setVisibility(View.GONE);
                        }
                    }   
                    
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumSeparator = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumSeparator != null) {
                            albumSeparator.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(this.trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumSeparator != null) {
                            albumSeparator.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }   
                    
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearSeparator = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearSeparator != null) {
                            yearSeparator.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(this.trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearSeparator != null) {
                            yearSeparator.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }   
                    
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastSeparator != null) {
                            shoutcastSeparator.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(this.trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastSeparator != null) {
                            shoutcastSeparator.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }   
                    
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionSeparator = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionSeparator != null) {
                            descriptionSeparator.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(this.trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Set the scroll position when the dialog draws.
                                Audio3679ScrollToPositionRunnable scrollerRunnable = new Audio3679ScrollToPositionRunnable(this, scrollView);
                                scrollView.post(scrollerRunnable);
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionSeparator != null) {
                            descriptionSeparator.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }   
                }
                
                break;
            }
            
            case TRACK_INFO_LOADING_DIALOG:
            {
                // With no trackInfoItem set, an error toast is posted instead of starting any
                // lookup.
                if (trackInfoItem != null) {
                    AudioItem item = trackInfoItem;
                    if (item.getTrackType().isLiveStream()) {
                        trackInfoItem = item;
                        StreamInfoListener infoListener = new StreamInfoListener(this, item);
                        RemoteTrackInfoTask streamInfoTask = new RemoteTrackInfoTask(infoListener);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{item.getUri()});
                    }
                    else{
                        trackInfoItem = item;
                        TrackInfoListener infoListener = new TrackInfoListener(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(infoListener);
                            trackInfoTask = assetInfoTask;
                            AssetFileDescriptor afd = null;
                            try {
                                String playTrackUri = item.getUri();
                                // The playlist may be in a folder
                                String playlistFolder = playlist.getAudioFolder();
                                if (playlistFolder != null && !"".equals(playlistFolder)) {
                                    playTrackUri = playlistFolder + "/" + playTrackUri;
                                }
                                afd = getAssets().openFd(playTrackUri);
                                assetInfoTask.execute(afd);
                                
                            } catch (IOException ioErr) {
                                // A missing asset clears the lookup state and posts
                                // EmptyInfoRunnable, which runs only after onPrepareDialog has
                                // returned.
                                ioErr.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new EmptyInfoRunnable(this, item));
                                }
                            }
                        }
                        else {
                            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(infoListener);
                            trackInfoTask = remoteInfoTask;
                            remoteInfoTask.execute(new String[]{item.getUri()});
                        }
                    }
                } else {
                    if (mainHandler != null) {
                        mainHandler.post(new TrackInfoErrorToast(this));
                    }
                }
                
                break;
            }
            
            default:super.onPrepareDialog(id,dialog);
       }
  }
  
  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data)
  {
       super.onActivityResult( requestCode, resultCode, data);
  }
  
  /**
   * Asks SetRingtoneService to set the playlist item at the given position
   * as a sound of the given RingtoneManager type.
   */
  private void setAsRingtone( int playlistPosition, int ringtoneType)
  {
       /*
        * Check to see if this can even be done.
        */
       String storageState = Environment.getExternalStorageState();
       // Nothing is sent unless external storage is mounted, a playlist exists, the index is valid
       // and the item is not a live stream. Each failed check shows its own toast. The playlist's
       // audio folder goes along with the item and type, and the answer returns through
       // Audio3679SetRingtoneReceiver.
       if (Environment.MEDIA_MOUNTED.equals(storageState))
       {
           if (playlist != null) {
               AudioItem playItem = null;
               if (playlist.isValidIndex(playlistPosition))
               {
                   playItem = playlist.getItem(playlistPosition);
               }
               if (playItem != null) {
                   if (playItem.getTrackType().isLiveStream()) {
                       Toast.makeText(this,
                           getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                           Toast.LENGTH_LONG).show();
                   } else {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.AUDIO_ITEM", playItem);
                        setRingtoneIntent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.AUDIO_FOLDER",  playlist.getAudioFolder());
                        setRingtoneIntent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                   }
               } else {
                   Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
               }
           } else {
               Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
           }
       } 
       else
       {
           Toast.makeText(this,
               getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
               Toast.LENGTH_LONG).show();
      }
  }
  
  private String getRingtoneTypeName( int ringtoneType)
  {
       // Maps the three RingtoneManager types that the context menu uses to display strings. Any
       // other value throws IllegalArgumentException.
       String ringtoneTypeName = null;
       switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
            {
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION:
            {
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM:
            {
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            }
            default:
            {
                 throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
       }
       return(ringtoneTypeName);
  }
  
  private String describeTrack(AudioItem anItem) {
      // Builds share text: the listening_to phrase and the title, then whichever of album, artist
      // and year are non-empty in parentheses, separated by commas, then the uri when the item
      // allows sharing it. Example: title Rain, album Storms, no artist and year 1999 gives the
      // phrase, then Rain (Storms, 1999). With no title, only the uri follows the phrase. A null
      // item, or one with neither title nor uri, gives the empty string, which callers replace
      // with the section title.
      String messageString = "";
      if (anItem != null) {
          String phrase = getString(R.string.listening_to);
          String name = anItem.getTitle();
          if (name != null && name.length() > 0) {
              messageString = phrase + " " + name;
              String album = anItem.getAlbum();
              String artist = anItem.getArtist();
              String year = anItem.getYear();
              boolean hasAlbum = (album != null && album.length() > 0);
              boolean hasArtist = (artist != null && artist.length() > 0);
              boolean hasYear = (year != null && year.length() > 0);
              if (hasAlbum || hasArtist || hasYear) {
                  messageString += " (";
                  if (hasAlbum) {
                      messageString += album;
                      if (hasArtist) {
                          messageString += ", " + artist;
                      }
                      if (hasYear) {
                          messageString += ", " + year;
                      }
                  } else if (hasArtist) {
                      messageString += artist;
                      if (hasYear) {
                          messageString += ", " + year;
                      }
                  } else if (hasYear ){
                      messageString += year;
                  }
                  messageString += ")";
              }
              
              if (anItem.isUrlShareable()) {
                  if (messageString.length() > 0) {
                      messageString += " ";
                  }
                  messageString += anItem.getUri();
              }
              
          }
          else {
              name = anItem.getUri();
              if (name != null && name.length() > 0) {
                  messageString = phrase + " " + anItem.getUri();
              }
          }
      }
      return (messageString);
  }

    /**
     * Handles the player control buttons; they do nothing until the service is connected.
     */
    @Override
    public void onClick(View aView)
    {
        // Play first hands the activity's playlist to a service that has none, so the play action
        // has tracks to play. Pause, previous and next just send the service's actions. The repeat
        // box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, persisting each mode.
        int id = aView.getId();
        if( id == R.id.play && audioService != null)
        {
            if (audioService.getPlaylist() == null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
            }
            Intent playerIntent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
            startService(playerIntent);
        }
        else if( id == R.id.pause && audioService != null)
        {
            Intent pauseIntent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
            startService(pauseIntent);
        }
        else if( id == R.id.prev && audioService != null)
        {
            Intent prevIntent = new Intent(audioService.getPreviousAction()).setPackage(getPackageName());
            startService(prevIntent);
        }
        else if( id == R.id.next && audioService != null)
        {
            Intent nextIntent = new Intent(audioService.getNextAction()).setPackage(getPackageName());
            startService(nextIntent);
        }
        else if( id == R.id.indicator_shuffle_box)
        {
            if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                ShuffleMode newMode = ShuffleMode.SHUFFLE;
            } else {
                ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
            }
        }
        else if( id == R.id.indicator_repeat_box)
        {
            RepeatMode rm = this.getRepeatMode();
            switch (rm)
            {
                case OFF:
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                    break;
                }
                case ONE_TRACK:
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                    break;
                }
                case ALL_TRACKS:
                {
                    setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                    break;
                }
                default:
                    break;
            }

        }
    }
}
