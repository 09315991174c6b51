/*
 * Lists one soundboard's tracks and drives playback through a bound audio service, with context
 * and options menus for playing, sharing, setting ringtones, repeat mode and track info. The
 * playlist is built straight from array resources, or, when remote tracks exist, read by a loader
 * service from a saved JSON file, with an expander service as the fallback. A playlist this class
 * owns is then attached to the audio service, shown in the list and written back through a saver
 * service. Results of these services and of playback arrive as broadcasts handled by inner
 * receivers that onStart registers and onStop removes. The started flags and owner ids survive
 * recreation through the bundle, so a running job is not started twice. Track info is fetched by a
 * background task that starts when its progress dialog is prepared, and is shown in a second
 * dialog.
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
import android.content.res.AssetManager;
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
 * Implements View.OnClickListener so the play, pause, previous, next and mode indicator views can
 * send their clicks to onClick.
 */
public class Audio9735 extends ListActivity implements View.OnClickListener {
    /**
     * Dialog ids for showDialog, matched in onCreateDialog and onPrepareDialog; DIALOG_PLAYLIST
     * and DIALOG_GET_TRACK_INFO are progress dialogs, DIALOG_TRACK_INFO shows the fetched fields.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_PLAYLIST = 1;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * Context menu group ids: onCreateContextMenu stores the row's list position as the item id
     * and one of these as the group id, and onContextItemSelected switches on the group to choose
     * the action for that row.
     */
    private static final int RINGTONE_MENU_GROUP = 1;
    private static final int NOTIFICATION_MENU_GROUP = 2;
    private static final int ALARM_MENU_GROUP = 3;
    private static final int SHARE_MENU_GROUP = 4;
    private static final int STOP_MENU_GROUP = 5;
    private static final int TRACK_INFO_MENU_GROUP = 6;
    private static final int DOWNLOAD_AND_PLAY_MENU_GROUP = 11;
    private static final int DOWNLOAD_MENU_GROUP = 12;
    private static final int CANCEL_MENU_GROUP = 13;
    private static final int PLAY_MENU_GROUP = 14;
    private static final int STREAM_TO_CACHE_MENU_GROUP = 15;
    private static final int PAUSE_MENU_GROUP = 16;
    private static final int STOP_TRACK_MENU_GROUP = 17;
    private static final int REWIND_MENU_GROUP = 18;
    private static final int DELETE_MENU_GROUP = 19;

    /**
     * -1 means not yet set; onCreate then asks AppIdentity for this activity's index, which
     * onStart also uses to select the action bar navigation item.
     */
    int soundboardId = -1;
    /**
     * When true, populateList adds a header view and a global layout listener, and addFooter adds
     * a footer.
     */
    boolean useHeaderFooter = true;
    /**
     * Reloaded from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Starts at 0 and drops by one for each header view added, so adding it to a list row position
     * gives a playlist index; with one header, row 1 maps to track 0.
     */
    private int headerCount;
    private ImageView backgroundImage;
    View footerView;
    /**
     * One toast reused for repeat mode messages, so quick changes replace its text instead of
     * queuing new toasts.
     */
    private Toast statusToast = null;

    Playlist playlist;
    /**
     * True while the track info dialog is up; saved in the bundle, and on recreation it makes
     * onCreate request a playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Track whose info is being fetched; set before DIALOG_GET_TRACK_INFO is shown, read when that
     * dialog is prepared, and saved in the bundle so recreation knows a fetch was pending.
     */
    AudioItem pendingTrackItem;

    /**
     * The inflated track info layout, kept so onPrepareDialog can fill it and onSaveInstanceState
     * can read its scroll offset.
     */
    private View trackInfoView;
    /**
     * Track info fields and scroll offset live in fields rather than only in views, so they pass
     * through onSaveInstanceState and onRestoreInstanceState.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Can be null before binding completes and after onDestroy, so code here checks it before use.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * serviceBinding is true between bindService and the end of that binding's lifetime here, so
     * onStart never binds twice; onStop unbinds when either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private LoadedPlaylistReceiver loadedPlaylistReceiver;
    private ExpandedPlaylistReceiver expandedPlaylistReceiver;
    private SavedPlaylistReceiver savedPlaylistReceiver;

    private boolean loadingAudio = false;

    /**
     * Switches for the context menu entries and the options share item; each option flag is
     * checked both when the menu is built and when an entry is chosen.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareMenu = true;

    boolean suppressRefresh = false;
    boolean wasPlaying;

    /**
     * POSITION_CHANGED and NOW_PLAYING_TEXT_CHANGED only update views while seekBar is non-null;
     * onStop sets it to null.
     */
    SeekBar seekBar;
    TextView timeCurrentView;

    TextView trackTitleView;

    /**
     * Handler on the thread that creates the activity; onPrepareDialog posts its error runnables
     * here so they run after the current call returns.
     */
    private final Handler handler = new Handler();
    private TrackInfoTask trackInfoTask;
    /**
     * The latest track info task from onPrepareDialog, kept so onDestroy can cancel it.
     */
    BackgroundTask loaderTask;
    CacheStore playlistTask;
    /**
     * Connections passed to bindService in onStart and playTrackAt; the same audioConnection
     * object is the one onStop passes to unbindService.
     */
    private ServiceConnection audioConnection = new Audio9735AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Audio9735CacheServiceConnection(this);

    /**
     * Set by onRetainNonConfigurationInstance and cleared in onPause; onDestroy leaves playback
     * running only while it is true.
     */
    private boolean retainingInstance;
    /**
     * List scroll state taken in onSaveInstanceState or onRestoreInstanceState and applied once in
     * the next onResume.
     */
    private Parcelable savedListState;

    /**
     * True while the matching service job runs and its result broadcast is awaited; onCreate and
     * onStart start no new load while the loader or expander flag is set.
     */
    boolean playlistLoaderStarted;
    boolean playlistExpanderStarted;
    boolean playlistSaverStarted;

    /**
     * Owner ids of running jobs, carried in the bundle; onCreate cancels a loader or expander
     * whose id is not this class name, and cancelling sets the id to an empty string.
     */
    private String playlistLoaderId;
    private String playlistExpanderId;
    private String playlistSaverId;
    private com.markupartist.android.widget.ActionItem refreshAction;

    private ListenerHolder playlistWatcher = new ListenerHolder(new WatcherListener(this));
    Runnable positionUpdater = new PositionUpdater(this);

    static boolean isCacheEnabled() {
        return false;
    }

    /**
     * A uri counts as cached only when the cache service is bound, the uri is non-empty and a file
     * exists at the path the service maps it to; any of these absent gives false.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Expand the playlist from our embedded resources and store the results
    void expandPlaylist() {
        // Builds an empty playlist shell with this activity's name, modes and owner, and hands it
        // to PlaylistExpander with the four array resource ids so the service fills in the tracks.
        Intent expanderIntent = new Intent(this, PlaylistExpander.class);
        Playlist newPlaylist = new PlaylistBuilder(this).
                setName("Audio9735/playlist_30255_1663_9735").
                setOrigin(PlaylistOrigin.MANUAL).
                setShuffleMode(getShuffleMode()).
                setRepeatMode(getRepeatMode()).
                setOwner(getClass().getName()).
                build();
        // When the build gives null, no expander runs and the list is populated with whatever
        // playlist is current, which may still be null.
        if (newPlaylist != null) {
            expanderIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST", newPlaylist);
            expanderIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.FILES_RES_ID", R.array.Audio9735_track_files);
            expanderIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.TITLES_RES_ID", R.array.Audio9735_track_titles);
            expanderIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.DESCRIPTIONS_RES_ID", R.array.Audio9735_track_descriptions);
            expanderIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.TRACK_TYPES_RES_ID", R.array.Audio9735_track_types);
            // Cleared again by ExpandedPlaylistReceiver on success or error, or by onStop when
            // that receiver is removed.
            playlistExpanderStarted = true;
            startService(expanderIntent);
            // This progress dialog stays until ExpandedPlaylistReceiver calls removeDialog;
            // cancelling it runs CancelListener.
            showDialog(DIALOG_PLAYLIST);
        }
        else {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }

    // Keep the current song playing, if any
    private void attachPlaylist(Playlist newPlaylist) {
        // Does nothing until the service is bound. A service with no playlist gets the new one
        // directly; if its playlist is not the same as this activity's, the new one is attached
        // only when it matches the service's, so an unrelated playlist keeps playing.
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.ensureLoaded();
                if (!audioServicePlaylist.sameAs(playlist)) {
                    if (!audioServicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // The service playlist's own index is reused only if it still points at the
                    // item the service is playing; otherwise that item is looked up in the new
                    // playlist, first as an item and then by uri. Example: service at index 3 but
                    // playing a track found at index 5 of the new list gives 5.
                    int currentTrackIndex = audioServicePlaylist.getCurrentIndex();
                    if (currentTrackIndex == -1
                            || !AudioItem.isSameTrack(audioServicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        // Find this track in the new playlist
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentTrackIndex = newPlaylist.indexOf(audioItem);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        }
                        else {
                            // No playing item leaves -1, which isValidIndex rejects, so the new
                            // playlist keeps its own current index.
                            currentTrackIndex = -1;
                        }
                    }

                    // Make sure this index is still part of the playlist
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // The service's play order is copied onto the new playlist whenever the service
                // already had a playlist.
                newPlaylist.setPlayOrder(audioService.getPlayOrder());
            }

            // setPlaylist is followed by updatePlaylist here, as at every place in this class that
            // hands the service a playlist.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * The time view is looked up once and then reused; if the layout has none, the call does
     * nothing.
     */
    void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * A footer is added only with header and footer enabled and a view returned by inflate;
     * populateList removes it again.
     */
    void addFooter() {
        if (useHeaderFooter) {
            footerView = HeaderViews.inflate(getLayoutInflater());
            if (footerView != null) {
                getListView().addFooterView(footerView);
            }
        }
    }

    // Save this as the default playlist
    private void savePlaylist() {
        // The whole playlist goes to PlaylistSaver under the same file name PlaylistLoader reads,
        // so the next start can load it instead of rebuilding; SavedPlaylistReceiver clears the
        // flag.
        Intent saverIntent = new Intent(this, PlaylistSaver.class);
        saverIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistSaver.PLAYLIST", playlist);
        saverIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistSaver.FILENAME", "Audio9735_playlist.json");
        playlistSaverStarted = true;
        startService(saverIntent);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Hide the music control box with prev and next buttons
        LinearLayout musicControlBox = (LinearLayout)findViewById(R.id.music_controls);
        if(musicControlBox != null) {
            musicControlBox.setVisibility(View.GONE);
        }


        // Only the -1 default is replaced, so a value set before onCreate is kept.
        if (soundboardId == -1) {
            soundboardId = AppIdentity.getActivityIndex(this);
        }

        AppIdentity.setupActionBar(this, soundboardId, MivorioDashboardActivity.getDashboardInfo(this));

        PlaybackStarter.applyTitle(this, AppIdentity.getActivityTitle(this, soundboardId));

        ListView lv = getListView();

        // Set the activity to listen for context menu events
        registerForContextMenu(lv);

        // The background image and frosting are optional in the layout and styled only if found;
        // 0x7F333333 is ARGB, dark grey at alpha 0x7F, about half opacity.
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.audio9735_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        // True when the saved state had track info pending or showing; below it only changes the
        // loader's max age.
        boolean musicAutoPlay = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                musicAutoPlay = true;
            }
            else {
                musicAutoPlay = showingTrackInfo;
            }

            // Recover status flags for background tasks
            playlistLoaderStarted = savedInstanceState.getBoolean("PlaylistLoaderStarted");
            playlistExpanderStarted = savedInstanceState.getBoolean("PlaylistExpanderStarted");
            playlistSaverStarted = savedInstanceState.getBoolean("PlaylistSaverStarted");

            playlistLoaderId = savedInstanceState.getString("PlaylistLoaderId");
            playlistExpanderId = savedInstanceState.getString("PlaylistExpanderId");
            playlistSaverId = savedInstanceState.getString("PlaylistSaverId");

            // Kill any playlist task(s) that don't belong to us
            if (playlistLoaderId != null && !playlistLoaderId.equals(getClass().getName())) {
                cancelPlaylistLoader();
            }
            if (playlistExpanderId != null && !playlistExpanderId.equals(getClass().getName())) {
                cancelPlaylistExpander();
            }
        }

        // No load starts if a restored flag says one is still running; its result broadcast, if
        // any, reaches the receivers registered in onStart.
        if (!playlistLoaderStarted && !playlistExpanderStarted) {
            // Remote tracks need a loader pass: a refresh action is added to the action bar and
            // PlaylistLoader reads the saved JSON file. Without them the playlist is built at once
            // from the array resources.
            if (Playlist.hasRemoteTracks(this, R.array.Audio9735_track_types, R.array.Audio9735_track_files)) {
                // If the playlist needs to be fetched each time, the playlist loading thread
                // will take care of creating the playlist and populating the list adapter.
                ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
                if (actionBar != null) {
                    refreshAction = actionBar.newAction().setIcon(R.drawable.ic_title_refresh_default);
                    if (refreshAction != null) {
                        refreshAction.setOnMenuItemClickListener(new PlaylistMenuClickListener(this));
                        actionBar.addAction(refreshAction);
                    }
                }

                Intent intent = new Intent(this, PlaylistLoader.class);
                intent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.FILENAME", "Audio9735_playlist.json");
                // Max age is 0 when track info was pending or showing, else 24 * 60 * 60 * 1000 =
                // 86,400,000 ms, one day.
                intent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.MAX_AGE_MILLISECS",
                        showingTrackInfo || musicAutoPlay ? 0L : 24 * 60 * 60 * 1000L);
                playlistLoaderStarted = true;
                startService(intent);
            }
            else {
                // Built with setResources, unlike in expandPlaylist, so the list fills immediately
                // without a service round trip.
                playlist = new PlaylistBuilder(this).
                        setName("Audio9735/playlist_30255_1663_9735").
                        setResources(this,
                                R.array.Audio9735_track_files,
                                R.array.Audio9735_track_titles,
                                R.array.Audio9735_track_descriptions,
                                R.array.Audio9735_track_types).
                        setOrigin(PlaylistOrigin.MANUAL).
                        setShuffleMode(getShuffleMode()).
                        setRepeatMode(getRepeatMode()).
                        setOwner(getClass().getName()).
                        build();

                populateList(lv);
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            // Points the navigation list at this soundboard each time the activity starts.
            actionBar.setSelectedNavigationItem(soundboardId);
        }

        // Read on every start so a change made in PodcastPreferences applies on return from
        // settings.
        playerType = PodcastPreferences.loadPlayMode(this);

        // serviceBinding blocks a second bindService while one is pending; the intent targets this
        // package's START action with player type 1.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev1663.app30255.soundboard.action.START").setPackage(getPackageName());
            serviceIntent.putExtra("com.mivorio.dev1663.app30255.extra.PLAYER_TYPE", 1);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when none is held; onStop unregisters and
        // nulls all five, so every registration has one matching unregistration.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev1663.app30255.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev1663.app30255.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev1663.app30255.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev1663.app30255.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev1663.app30255.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev1663.app30255.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (loadedPlaylistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev1663.app30255.PlaylistLoader.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loadedPlaylistReceiver = new LoadedPlaylistReceiver();
            if (loadedPlaylistReceiver != null) {
                registerReceiver(loadedPlaylistReceiver, intentFilter);
            }
        }

        if (expandedPlaylistReceiver == null) {

            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev1663.app30255.PlaylistExpander.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            expandedPlaylistReceiver = new ExpandedPlaylistReceiver();
            if (expandedPlaylistReceiver != null) {
                registerReceiver(expandedPlaylistReceiver, intentFilter);
            }
        }

        if (savedPlaylistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            savedPlaylistReceiver = new SavedPlaylistReceiver();
            if (savedPlaylistReceiver != null) {
                registerReceiver(savedPlaylistReceiver, intentFilter);
            }
        }

        // A load that onStop cut short is started again.
        if (playlist == null && !playlistLoaderStarted && !playlistExpanderStarted) {
            expandPlaylist();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state is applied once and then dropped, so a later resume does not jump back to this
        // old position.
        if (savedListState != null) {
            // Restore the list's scroll position
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scroll position goes to preferences on every pause for populateList to read back;
        // retainingInstance is reset so only a retain that follows this pause counts.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinding when only serviceBinding is set also covers a bind still pending; both flags
        // are cleared so the next onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        // Removing a playlist receiver also clears its started flag, because its result can no
        // longer arrive; onStart then starts expansion if there is still no playlist.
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

        // With seekBar null, the playback receiver stops writing to these views until they are set
        // again.
        trackTitleView = null;
        seekBar = null;

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.dismissList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Playback stops only when the activity really finishes: during a configuration change
        // onRetainNonConfigurationInstance runs after onPause and before onDestroy, so the flag is
        // true here.
        if (audioService != null) {
            if (!retainingInstance) {
                if (audioService.isPlaying()) {
                    startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
                }
            }
        }

        // Cancels the latest track info task with interruption allowed.
        if (loaderTask != null) {
            loaderTask.cancel(true);
            loaderTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        // Clearing the image and background lets go of the drawables the view holds.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Clears the flag and id so this activity stops waiting, sends PlaylistLoader its CANCEL
     * action, then stops the service.
     */
    final void cancelPlaylistLoader() {
        Intent intent = new Intent(this, PlaylistLoader.class);
        playlistLoaderStarted = false;
        playlistLoaderId = "";
        startService(new Intent("com.mivorio.dev1663.app30255.PlaylistLoader.action.CANCEL", null, this, PlaylistLoader.class));
        stopService(intent);
    }

    /**
     * Same steps as cancelPlaylistLoader, for PlaylistExpander.
     */
    final void cancelPlaylistExpander() {
        Intent intent = new Intent(this, PlaylistExpander.class);
        playlistExpanderStarted = false;
        playlistExpanderId = "";
        startService(new Intent("com.mivorio.dev1663.app30255.PlaylistExpander.action.CANCEL", null, this, PlaylistExpander.class));
        stopService(intent);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only the flag matters here; the superclass result is returned unchanged.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save scroll position
        savedListState = getListView().onSaveInstanceState();
        // Also kept in the field, so onResume can restore it when the activity is not recreated.
        savedInstanceState.putParcelable("listState", savedListState);

        // Save state of obtaining track info
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is stored only while the info dialog is showing; otherwise the key is
        // absent and restore uses 0.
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

        // Save what's running
        savedInstanceState.putBoolean("PlaylistLoaderStarted", playlistLoaderStarted);
        savedInstanceState.putBoolean("PlaylistExpanderStarted", playlistExpanderStarted);
        savedInstanceState.putBoolean("PlaylistSaverStarted", playlistSaverStarted);

        // Ids travel with the flags so onCreate can tell whether a running job belongs to this
        // class.
        savedInstanceState.putString("PlaylistLoaderId", playlistLoaderId);
        savedInstanceState.putString("PlaylistExpanderId", playlistExpanderId);
        savedInstanceState.putString("PlaylistSaverId", playlistSaverId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart, so values read here replace what onCreate and onStart derived from
        // the same bundle.
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is applied in onResume, not here.
        savedListState = savedInstanceState.getParcelable("listState");

        pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

        trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

        // Restore what's running
        playlistLoaderStarted = savedInstanceState.getBoolean("PlaylistLoaderStarted");
        playlistExpanderStarted = savedInstanceState.getBoolean("PlaylistExpanderStarted");
        playlistSaverStarted = savedInstanceState.getBoolean("PlaylistSaverStarted");

        playlistLoaderId = savedInstanceState.getString("PlaylistLoaderId");
        playlistExpanderId = savedInstanceState.getString("PlaylistExpanderId");
        playlistSaverId = savedInstanceState.getString("PlaylistSaverId");
    }

    /**
     * Fills or refreshes the list for the current playlist. The header is added only before the
     * first adapter is set, since ListView on older platform versions rejects headers added after
     * setAdapter; later calls reuse the adapter and hand it the new playlist.
     */
    private void populateList(ListView view) {
        if (view != null) {
            if (view.getAdapter() == null) {
                if (useHeaderFooter) {
                    View albumArt = HeaderViews.inflate(getLayoutInflater());
                    if (albumArt != null) {
                        getListView().addHeaderView(albumArt);
                        // Each header lowers headerCount by one; see onListItemClick.
                        headerCount--;
                    }
                }
            }

            // A footer added earlier by addFooter is removed once the list is populated.
            if (footerView != null) {
                view.removeFooterView(footerView);
                footerView = null;
            }

            // A global layout listener is added on every call while the observer is alive.
            if (useHeaderFooter) {
                ViewTreeObserver vto = view.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnGlobalLayoutListener(new LayoutListener(this));
                }
            }

            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio9735));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the first visible row and its pixel offset saved by saveListPosition; with
            // nothing saved the list starts at row 0, offset 0.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int restoreIndex = prefs.getInt("listIndex", 0);
                int restoreTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(restoreIndex, restoreTop);
            }
        }
    }

    /**
     * position is a playlist index, not a list row; callers add headerCount first. The whole
     * playlist goes to the service, and its play action carries the index as TRACK_INDEX.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // Without a bound service nothing plays, though the playlist's current index has already
        // moved.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setPaused(false);
            Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
            intent.putExtra("com.mivorio.dev1663.app30255.extra.TRACK_INDEX", position);

            startService(intent);

            // trackTitleView is cleared so it is looked up again; binding after startService
            // covers the case where no binding exists yet.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Example: one header makes headerCount -1; tapping row 0, the header, gives -1 and is
        // ignored, while tapping row 2 plays track 1.
        int trackIndex = headerCount + position;

        if (trackIndex >= 0) {
            playTrackAt(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Applies the mode to the service and playlist when present, stores its enum name under
     * REPEAT_MODE in the shared SoundBoardActivity preferences that getRepeatMode reads, then
     * shows message in the reused toast; a null or empty message skips the toast.
     */
    private void applyRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }


        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev1663.app30255.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (statusToast == null) {
                    statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (statusToast != null) {
                    statusToast.setText(message);
                    statusToast.show();
                }
            }
        }
    }

    /**
     * The stored name is read first, defaulting to OFF; RepeatMode.valueOf throws
     * IllegalArgumentException for a stored string that is not a constant name. The playlist and
     * service fallbacks are reached only when the preferences object is null.
     */
    final RepeatMode getRepeatMode()  {
        RepeatMode mode = null;

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev1663.app30255.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    final ShuffleMode getShuffleMode() {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Saves the first visible row and the top pixel of its view; an empty list gives offset 0.
     * getPreferences is private to this activity, unlike the shared repeat mode file.
     */
    final void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View top = getListView().getChildAt(0);
        int listTop = top == null ? 0 : top.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                editor.commit();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The title names the mode a tap would switch to: OFF shows the single-track label and any
        // other mode the off label, matching the toggle in onOptionsItemSelected.
        MenuItem item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            RepeatMode mode = getRepeatMode();
            if (mode == RepeatMode.OFF) {
                item.setTitle(getString(R.string.audio_options_menu_soundboard_repeat_mode_single));
            }
            else {
                item.setTitle(getString(R.string.audio_options_menu_soundboard_repeat_mode_off));
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.soundboard_list_options_menu, menu);

        // Share is removed when showShareMenu is false; returning true shows the menu.
        if (!showShareMenu) {
            menu.removeItem(R.id.share);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;

        // processed records whether this class handled the id; other ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.shuffle_mode:
                ShuffleMode shuffleMode = getShuffleMode() == ShuffleMode.SEQUENTIAL ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
                processed = true;
                break;
            case R.id.repeat_mode:
                // This item toggles only between OFF and ONE_TRACK, so ALL_TRACKS goes to OFF. The
                // three explicit items below set one mode directly but need a playlist.
                RepeatMode repeatMode = getRepeatMode();
                if (repeatMode == RepeatMode.OFF) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                }
                else {
                    applyRepeatMode(RepeatMode.OFF, "Repeat is off.");
                }
                processed = true;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, "Repeat is off.");
                    processed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                    processed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                    processed = true;
                }
                break;
            case R.id.share:
                // Share text: while the service plays, its now-playing text unless empty or the
                // no-track string, plus the item uri when shareable; otherwise the playlist's
                // current item via getNowPlayingText; if both give nothing, the listening-to
                // string and the activity title.
                String message = "";
                if (audioService != null && audioService.isPlaying()) {
                    String track = audioService.getNowPlayingText();
                    if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to) + " " + track;
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isUrlShareable()) {
                        if (message.length() > 0) {
                            message = message + " ";
                        }
                        message = message + audioItem.getUri();
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    message = getNowPlayingText(playlist.getCurrentItem());
                }

                if (message.length() == 0) {
                    String title = AppIdentity.getActivityTitle(this, soundboardId);

                    message = getString(R.string.listening_to) + " " + title;
                }

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                // createChooser wraps the send intent, so the user picks the target app each time.
                sharingIntent = Intent.createChooser(sharingIntent, getString(R.string.share_using));
                startActivity(sharingIntent);
                processed = true;
                break;
            case R.id.about:
                showDialog(DIALOG_ABOUT);
                processed = true;
                break;
            case R.id.settings:
                Intent settingsIntent = new Intent(this, PodcastPreferences.class);
                startActivity(settingsIntent);
                processed = true;
                break;
            default:
                break;
        }

        if (!processed) {
            processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position counts header rows; adding headerCount gives the playlist index used to
        // check and title the menu. A row outside the playlist, such as a header, gets no entries.
        int currentItem = info.position + headerCount;

        if (playlist != null && playlist.isValidIndex(currentItem)) {
            AudioItem audioItem = playlist.getItem(currentItem);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (showRingtoneOption) {
                // The item id is the raw row position, not the playlist index;
                // onContextItemSelected adds headerCount again.
                menu.add(RINGTONE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (showNotificationOption) {
                menu.add(NOTIFICATION_MENU_GROUP, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (showAlarmOption) {
                menu.add(ALARM_MENU_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (showShareOption) {
                menu.add(SHARE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_share);
            }
            menu.add(STOP_MENU_GROUP, info.position, 0, R.string.audio_context_menu_stop);
            menu.add(TRACK_INFO_MENU_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean processed;

        int itemId = item.getItemId();
        // -1 is no position, so such items go straight to the superclass.
        if (itemId != -1) {
            // Context menu item ids hold the list position of the selected row
            int position = headerCount + itemId;

            switch (item.getGroupId()) {
                // The three sound groups share setAsRingtone and differ only in the
                // RingtoneManager type.
                case RINGTONE_MENU_GROUP:
                    if (showRingtoneOption) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case NOTIFICATION_MENU_GROUP:
                    if (showNotificationOption) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case ALARM_MENU_GROUP:
                    if (showAlarmOption) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                // The text is built from the item at that position; an empty text falls back to
                // the listening-to string and activity title, the same fallback as the options
                // menu share.
                case SHARE_MENU_GROUP:
                    if (showShareOption) {
                        Intent sharingIntent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String message = getNowPlayingText(audioItem);
                                if (message.length() == 0) {
                                    String title = AppIdentity.getActivityTitle(this, soundboardId);

                                    message = getString(R.string.listening_to) + " " + title;
                                }

                                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                                sharingIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                sharingIntent = null;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                            sharingIntent = null;
                        }

                        if (sharingIntent != null) {
                            startActivity(sharingIntent);
                        }
                    }
                    break;

                // Stop sends the service's stop action whatever it is playing, not only this row.
                case STOP_MENU_GROUP:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
                    }
                    break;

                // The item is stored in pendingTrackItem before the dialog is shown, because
                // onPrepareDialog reads it to choose and start the fetch task.
                case TRACK_INFO_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;

                // Only remote files that are not live streams are downloaded. A bound cache
                // service is called directly and the break leaves the switch; otherwise the
                // DOWNLOAD action intent carries the uri and autoplay true.
                case DOWNLOAD_AND_PLAY_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isRemoteFile() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                                break;
                            }
                            Intent cacheService = new Intent("com.mivorio.dev1663.app30255.AudioCache.action.DOWNLOAD");
                            cacheService.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", audioItem.getUri());
                            cacheService.putExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY", true);
                            startService(cacheService);
                        }
                    }
                    break;

                // Same as the download-and-play group, with autoplay false.
                case DOWNLOAD_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isRemoteFile() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                                break;
                            }
                            Intent cacheService = new Intent("com.mivorio.dev1663.app30255.AudioCache.action.DOWNLOAD");
                            cacheService.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", audioItem.getUri());
                            cacheService.putExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY", false);
                            startService(cacheService);
                        }
                    }
                    break;

                // Cancel needs a bound cache service; without one nothing happens.
                case CANCEL_MENU_GROUP:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                // Both groups start the track through playTrackAt, the same path as a list tap.
                case PLAY_MENU_GROUP:
                    playTrackAt(position);
                    break;

                case STREAM_TO_CACHE_MENU_GROUP:
                    playTrackAt(position);
                    break;

                // Pause and stop act only when this activity's playlist matches the service's and
                // the row is its current track; any other row is ignored.
                case PAUSE_MENU_GROUP:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.updatePlaylist();
                        audioService.setPaused(false);
                        startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
                    }
                    break;

                case STOP_TRACK_MENU_GROUP:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.updatePlaylist();
                        audioService.setPaused(false);
                        startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
                    }
                    break;

                // For the current track, the service rewinds and saved cache progress resets to 0;
                // for another row only the cache progress resets, which needs the cache service.
                // Either way the adapter is refreshed so rows redraw.
                case REWIND_MENU_GROUP:
                    if (audioService != null && playlist != null) {
                        boolean needsRefresh = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.updatePlaylist();
                            audioService.setPaused(false);
                            audioService.rewind();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getTrackUri(position), 0);
                            }
                            needsRefresh = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getTrackUri(position), 0);
                            needsRefresh = true;
                        }

                        if (needsRefresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Delete goes to the bound cache service directly, or else as a DELETE action
                // intent carrying the uri.
                case DELETE_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(audioItem.getUri());
                                break;
                            }
                            Intent cacheService = new Intent("com.mivorio.dev1663.app30255.AudioCache.action.DELETE");
                            cacheService.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", audioItem.getUri());
                            startService(cacheService);
                        }
                    }
                    break;

                // Unknown groups return the superclass result at once, skipping processed = true.
                default:
                    return super.onContextItemSelected(item);
            }
            processed = true;
        }
        else {
            processed = super.onContextItemSelected(item);
        }

        return processed;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Each id's dialog is built once here until removeDialog; contents that change are filled
        // in onPrepareDialog.
        Dialog dialog = null;

        switch (id) {
            case DIALOG_ABOUT:
                try {
                    dialog = AboutDialogFactory.createAboutDialog(this);
                }
                catch (PackageManager.NameNotFoundException e) {
                    // If there's an exception at this point then make it null so the caller can check it
                    dialog = null;
                }
                break;
            case DIALOG_PLAYLIST:
                // Indeterminate progress while PlaylistExpander runs; ExpandedPlaylistReceiver
                // removes it, so the next expansion builds a new one.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.loading));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new CancelListener(this));
                break;
            case DIALOG_GET_TRACK_INFO:
                // Progress shown while track info is fetched; the fetch itself starts in
                // onPrepareDialog.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new PlaylistTaskCancelListener(this));
                break;
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView for onPrepareDialog and
                // onSaveInstanceState, and is replaced whenever this dialog is built again.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).
                        setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(R.string.ok, new OkClickListener(this)).
                        setOnCancelListener(new InfoCancelListener(this)).
                        create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Filled only while showingTrackInfo is set and the view exists. Artist, album, year,
        // shoutcast and description each show their heading, line and text when the string is
        // non-empty and hide all three otherwise; the title falls back to the no-title string.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        titleText.setText(getString(R.string.no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted, so it runs later on the UI thread rather than
                        // while the dialog is being prepared.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToEndRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GET_TRACK_INFO) {
            // Each showing of the progress dialog starts a fetch chosen by track type: live
            // streams use RemoteTrackInfoTask, assets use AssetInfoTask over an opened asset
            // descriptor, other items RemoteInfoTask. The task goes into loaderTask so onDestroy
            // can cancel it.
            AudioItem audioItem = pendingTrackItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    pendingTrackItem = audioItem;

                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(new StreamInfoLoaderCallback(this, audioItem));
                    loaderTask = remoteTask;
                    remoteTask.execute(new String[]{audioItem.getUri()});
                }
                else {
                    pendingTrackItem = audioItem;
                    TrackInfoResultHandler resultHandler = new TrackInfoResultHandler(this, audioItem);

                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(resultHandler);
                        loaderTask = assetTask;
                        try {
                            // An asset uri is taken relative to the playlist's audio folder when
                            // one is set; folder sounds and uri a.mp3 open sounds/a.mp3.
                            String uri = audioItem.getUri();
                            String audioFolder = playlist.getAudioFolder();
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                uri = audioFolder + "/" + uri;
                            }

                            AssetManager assetManager = getAssets();
                            AssetFileDescriptor assetFileDescriptor = assetManager.openFd(uri);

                            assetTask.execute(new AssetFileDescriptor[]{assetFileDescriptor});
                        }
                        catch (IOException e) {
                            // An asset that cannot be opened clears the pending state and posts
                            // FileErrorRunnable instead of running the task.
                            e.printStackTrace();
                            loaderTask = null;
                            pendingTrackItem = null;

                            if (handler != null) {
                                handler.post(new FileErrorRunnable(this, audioItem));
                            }
                        }
                    }
                    else {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(resultHandler);
                        loaderTask = remoteInfoTask;
                        remoteInfoTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            }
            else {
                // With no pending item, NoItemRunnable is posted instead of starting a task.
                if (handler != null) {
                    handler.post(new NoItemRunnable(this));
                }
            }
        }
        else {
            super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * itemId is a playlist index. External storage must be mounted, and live streams are refused
     * with a toast naming the sound type; otherwise SetRingtoneService gets the item, audio folder
     * and type, and answers through SetRingtoneReceiver.
     */
    private void setAsRingtone(int itemId, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem audioItem = null;

            if (playlist != null) {
                if (playlist.isValidIndex(itemId)) {
                    audioItem = playlist.getItem(itemId);
                }

                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                        intent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_TYPE", type);

                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types the context menu uses have labels; any other value
     * throws IllegalArgumentException, so callers must pass one of them.
     */
    private String getRingtoneTypeLabel(int type) {
        String label = "";

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return label;
    }

    /**
     * Gives an empty string for a null item or one with neither title nor uri. With a title, the
     * non-empty artist, album and year follow in parentheses, comma separated and in that order;
     * title T with only album B gives the listening-to string, then T (B). A shareable item's uri
     * is appended after a space; without a title the uri alone follows the preamble.
     */
    private String getNowPlayingText(AudioItem audioItem) {
        String message = "";

        if (audioItem != null) {
            String preamble = getString(R.string.listening_to);

            String trackTitle = audioItem.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                message = preamble  + " " + trackTitle;

                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();

                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                if (haveArtist || haveAlbum || haveYear) {
                    message = message + " (";
                    if (haveArtist) {
                        message = message + artist;
                        if (haveAlbum) {
                            message = message + ", " + album;
                        }
                        if (haveYear) {
                            message = message + ", " + year;
                        }
                    }
                    else if (haveAlbum) {
                        message = message + album;
                        if (haveYear) {
                            message = message + ", " + year;
                        }
                    }
                    else if (haveYear) {
                        message = message + year;
                    }
                    message = message + ")";
                }

                if (audioItem.isUrlShareable()) {
                    if (message.length() > 0) {
                        message = message + " ";
                    }
                    message = message + audioItem.getUri();
                }
            }
            else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    message = preamble + " " + audioItem.getUri();
                }
            }
        }

        return message;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Play hands the service this playlist only when it holds none, so it never replaces a
        // playlist the service already has; play, pause, previous and next all need a bound
        // service.
        if (id == R.id.play && audioService != null) {
            if (audioService.getPlaylist() == null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
            }
            startService(new Intent(audioService.getPlayAction()).setPackage(getPackageName()));
        }
        else if (id == R.id.pause && audioService != null) {
            startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
        }
        else if (id == R.id.prev && audioService != null) {
            startService(new Intent(audioService.getPreviousAction()).setPackage(getPackageName()));
        }
        else if (id == R.id.next && audioService != null) {
            startService(new Intent(audioService.getNextAction()).setPackage(getPackageName()));
        }
        else if (id == R.id.indicator_shuffle_box) {
            ShuffleMode shuffleMode = getShuffleMode() == ShuffleMode.SEQUENTIAL ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
        }
        else if (id == R.id.indicator_repeat_box) {
            // The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
            RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    applyRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                    break;
                case ONE_TRACK:
                    applyRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                    break;
                case ALL_TRACKS:
                    applyRepeatMode(RepeatMode.OFF, "Repeat is off.");
                    break;
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheEnabled();
        }
    }

    /**
     * Handles playback broadcasts; registered in onStart and removed in onStop, so it runs only
     * while the activity is started.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A state change redraws every row so they reflect the service's new state.
            if ("com.mivorio.dev1663.app30255.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev1663.app30255.extra.STATE");
                intent.getIntExtra("com.mivorio.dev1663.app30255.extra.PLAYER_TYPE", 0);

                final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev1663.app30255.broadcast.POSITION_CHANGED".equals(action)) {
                // The same value sets the seek bar progress and, formatted by
                // TimeFormatter.formatMillis, the time text; 0 is used when the extra is absent.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev1663.app30255.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);

                    String displayTime = TimeFormatter.formatMillis(seekPosition);

                    if (timeCurrentView == null) {
                        timeCurrentView = (TextView) findViewById(R.id.time_current);
                    }

                    if (timeCurrentView != null) {
                        timeCurrentView.setText(displayTime);
                    }
                }
            }
            else if ("com.mivorio.dev1663.app30255.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty now-playing text falls back to the service's own text, or to the
                // no-track string when the service is not bound.
                if (seekBar != null) {
                    String nowPlayingText = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.NOW_PLAYING_TEXT");
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        if (audioService != null) {
                            nowPlayingText = audioService.getNowPlayingText();
                        }
                        else {
                            nowPlayingText = getString(R.string.no_track);
                        }
                    }

                    trackTitleView = (TextView) findViewById(R.id.track_title);
                    if (trackTitleView != null) {
                        trackTitleView.setText(nowPlayingText);
                    }
                }
            }
            else if ("com.mivorio.dev1663.app30255.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev1663.app30255.broadcast.ERROR".equals(action)) {
                // On error the title shows whatever now-playing text the service reports.
                if (audioService != null) {
                    trackTitleView = (TextView) findViewById(R.id.track_title);
                    if (trackTitleView != null) {
                        trackTitleView.setText(audioService.getNowPlayingText());
                    }
                }
            }
        }
    }

    /**
     * Handles PlaylistExpander results; a returned playlist owned by another class is not shown,
     * and a PlaylistLoader run is started instead.
     */
    public class ExpandedPlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST_EXPANDED".equals(action)) {
                // Worked out before playlist is replaced, so it compares the service playlist with
                // the old one; repeat and shuffle are also read first and then applied to the new
                // playlist.
                boolean updateRunningPlaylist = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();

                Playlist expandedPlaylist = intent.getParcelableExtra("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST");
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    // Ownership is checked by class name, the value setOwner gave when the
                    // playlist was built.
                    if (!Audio9735.this.getClass().getName().equals(playlist.getOwner())) {
                        Intent loaderIntent = new Intent(Audio9735.this, PlaylistLoader.class);
                        loaderIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.FILENAME", "Audio9735_playlist.json");
                        loaderIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.MAX_AGE_MILLISECS",
                                showingTrackInfo ? 0L : 24 * 60 * 60 * 1000L);
                        playlistLoaderStarted = true;
                        startService(loaderIntent);
                        removeDialog(DIALOG_PLAYLIST);
                        playlistExpanderStarted = false;
                        return;
                    }

                    playlist.setRepeatMode(repeatMode);
                    playlist.setShuffleMode(shuffleMode);

                    // Order: attach to the service, fill the list, then save the playlist file for
                    // the next PlaylistLoader run.
                    attachPlaylist(playlist);

                    populateList(getListView());

                    savePlaylist();

                    if (updateRunningPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.updatePlaylist();
                    }
                }
                // The loading dialog is removed, and the flag cleared, even when the broadcast
                // carried no playlist.
                removeDialog(DIALOG_PLAYLIST);
                playlistExpanderStarted = false;
            } else if ("com.mivorio.dev1663.app30255.PlaylistExpander.ERROR".equals(action)) {
                removeDialog(DIALOG_PLAYLIST);
                playlistExpanderStarted = false;
            }
        }
    }

    /**
     * Handles PlaylistLoader results: a loaded playlist owned by this class is attached, shown and
     * saved; one owned by another class, or a not-loaded result, starts expandPlaylist instead.
     */
    public class LoadedPlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_LOADED".equals(action)) {
                boolean updateRunningPlaylist = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST");
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // The loader flag is cleared before expandPlaylist sets the expander flag.
                    if (!Audio9735.this.getClass().getName().equals(playlist.getOwner())) {
                        playlistLoaderStarted = false;
                        expandPlaylist();
                        return;
                    }

                    playlist.setRepeatMode(repeatMode);
                    playlist.setShuffleMode(shuffleMode);

                    attachPlaylist(playlist);

                    populateList(getListView());

                    savePlaylist();

                    if (updateRunningPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.updatePlaylist();
                    }
                }
                playlistLoaderStarted = false;
            } else if ("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_NOT_LOADED".equals(action)) {
                playlistLoaderStarted = false;
                expandPlaylist();
            } else if ("com.mivorio.dev1663.app30255.PlaylistLoader.ERROR".equals(action)) {
                // A loader error only clears the flag; the list keeps whatever it showed.
                playlistLoaderStarted = false;
            }
        }
    }

    /**
     * Either saver outcome clears playlistSaverStarted.
     */
    public class SavedPlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.PLAYLIST_SAVED".equals(action)) {
                playlistSaverStarted = false;
            } else if ("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.ERROR".equals(action)) {
                playlistSaverStarted = false;
            }
        }
    }

    /**
     * Receives SetRingtoneService outcomes for requests sent by setAsRingtone.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_SET".equals(action)) {
                AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev1663.app30255.SetRingtoneService.AUDIO_ITEM");
                int type = intent.getIntExtra("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
                String ringtoneFile = intent.getStringExtra("RINGTONE_FILE");
            }
            else if ("com.mivorio.dev1663.app30255.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
