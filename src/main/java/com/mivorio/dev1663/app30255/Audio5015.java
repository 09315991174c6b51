/*
 * The screen gets its playlist in a chain. onCreate either builds it from resource arrays or, when
 * remote tracks exist, asks the PlaylistLoader service for a saved copy. A missing or foreign
 * result falls back to PlaylistExpander. An accepted one passes through takePlaylist, which hands
 * it to the playback service, fills the list and saves it through PlaylistSaver. Results come back
 * as broadcasts to receivers that exist only between onStart and onStop, alongside the bound
 * playback service; the three started flags record which service is still expected to answer and
 * survive recreation in the saved state. Row taps and menu entries turn list positions into
 * playlist indexes through headerCount, then drive the service with intents or start ringtone,
 * share and track info work.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import java.io.File;
import java.io.IOException;

/**
 * List screen of one audio section: plays its tracks through the playback service, shares them,
 * sets them as ringtone, notification or alarm sound and shows their track info.
 */
public class Audio5015 extends ListActivity implements View.OnClickListener {
    /**
     * Ids passed to showDialog; onCreateDialog builds and onPrepareDialog fills each dialog by
     * switching on them.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_PLAYLIST = 1;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    private static final String PLAYLIST_NAME = "Audio5015/playlist_30255_1663_5015";
    /**
     * The same file name goes to the loader and the saver, so a playlist saved after one start is
     * what the next start loads.
     */
    private static final String PLAYLIST_FILE = "Audio5015_playlist.json";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long PLAYLIST_MAX_AGE = 24 * 60 * 60 * 1000L;

    /**
     * -1 means the section is not yet known; onCreate then asks AppIdentity for this activity's
     * index.
     */
    int sectionId = -1;
    /**
     * Drops by one when populateList adds the list header, so it is 0 without a header and -1 with
     * one; added to a list position, it gives the playlist index.
     */
    private int headerCount;
    /**
     * Footer row made by addFooterRow; populateList removes it before each refill.
     */
    View footerView;
    private ImageView backgroundImage;
    private Toast statusToast;

    Playlist playlist;
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean serviceBound;
    /**
     * True from bindService in onStart until onStop unbinds, so a second onStart does not bind
     * again while the connection is still pending.
     */
    private boolean serviceBinding;
    boolean ready;

    /**
     * The track info fields below are written to and read from the saved state, so a recreated
     * screen shows the same dialog text.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched; null when no lookup is pending.
     */
    AudioItem trackInfoItem;
    BackgroundTask trackInfoTask;
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog, saved in onSaveInstanceState and applied by the scroll
     * runnable when the dialog is prepared.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Each flag is set when its service is started and cleared when that service's broadcast
     * arrives or its receiver is removed in onStop; onCreate reads them back after recreation.
     */
    boolean playlistLoaderStarted;
    boolean playlistExpanderStarted;
    boolean playlistSaverStarted;
    /**
     * Set in onRetainNonConfigurationInstance, which the platform calls before onDestroy only on a
     * configuration change, and cleared in onPause; onDestroy uses it to tell a rotation from a
     * real exit.
     */
    private boolean retainingInstance;
    /**
     * List scroll state from the saved bundle, applied once in onResume.
     */
    private Parcelable savedListState;

    SeekBar progressBar;
    TextView currentTimeView;
    TextView trackTitleView;
    boolean pendingRefresh;

    /**
     * Created while the activity is built, so runnables posted to it run on the UI thread.
     */
    private final Handler handler = new Handler();
    private ActivityCacheRefreshTask cacheRefreshTask;
    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Audio5015CacheServiceConnection(this);
    private ListenerHolder blinker = new ListenerHolder(new BlinkRunnable(this));
    Runnable refreshRunnable = new Audio5015ProgressUpdateRunnable(this);

    /**
     * Each receiver is registered in onStart only while its field is null, and unregistered and
     * nulled in onStop, so none is registered twice in one start.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private LoadedPlaylistReceiver loadedPlaylistReceiver;
    private ExpandedPlaylistReceiver expandedPlaylistReceiver;
    private SavedPlaylistReceiver savedPlaylistReceiver;

    // Caching is off in this section.
    static boolean getServiceFlags() {
        return false;
    }

    /**
     * After this, isItemProtected returns false until a cache service is stored again.
     */
    static void onCacheDisconnected(Audio5015 activity) {
        activity.audioCacheService = null;
    }

    /**
     * True only with a cache service, a non-empty uri and an existing file at the path the service
     * gives for that uri; false in every other case.
     */
    static boolean isItemProtected(Audio5015 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    // The info lookup has ended.
    static void resetTrackInfoState(Audio5015 activity) {
        activity.trackInfoTask = null;
    }

    // The pending item has been dealt with.
    static void updateTrackInfoLayout(Audio5015 activity) {
        activity.trackInfoItem = null;
    }

    // New info opens at its top.
    static void refreshTrackInfoView(Audio5015 activity) {
        activity.trackInfoScrollY = 0;
    }

    static void refreshPlaylistView(Audio5015 activity) {
        activity.expandPlaylist();
    }

    /**
     * The footer comes from the same HeaderViews inflater as the header. When inflation gives
     * null, nothing is added and footerView stays null, so populateList has nothing to remove.
     */
    static void addFooterRow(Audio5015 activity) {
        activity.footerView = HeaderViews.inflate(activity.getLayoutInflater());
        if (activity.footerView != null) {
            activity.getListView().addFooterView(activity.footerView);
        }
    }

    /**
     * The time view is looked up once and then kept; if the layout has no such view, the text is
     * dropped without error.
     */
    static void setCurrentTimeText(Audio5015 activity, String text) {
        if (activity.currentTimeView == null) {
            activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
        }
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setText(text);
        }
    }

    static String formatTime(int millis) {
        return TimeFormatter.formatMillis(millis);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The player controls are not used on this screen.
        View musicControls = findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setVisibility(View.GONE);
        }

        // The section is looked up only once; a value already set is kept.
        if (sectionId == -1) {
            sectionId = AppIdentity.getActivityIndex(this);
        }
        AppIdentity.setupActionBar(this, sectionId, MivorioDashboardActivity.getDashboardInfo(this));
        PlaybackStarter.applyTitle(this, AppIdentity.getActivityTitle(this, sectionId));

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.audio5015_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB: alpha 0x7F, about half opacity, over the grey 0x333333.
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean trackInfoPending = false;
        // Only a recreated activity has a saved bundle; on a first start, all flags stay false and
        // the loader or list building below is free to start.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = trackInfoItem != null || showingTrackInfo;
            playlistLoaderStarted = savedInstanceState.getBoolean("PlaylistLoaderStarted");
            playlistExpanderStarted = savedInstanceState.getBoolean("PlaylistExpanderStarted");
            playlistSaverStarted = savedInstanceState.getBoolean("PlaylistSaverStarted");
        }

        // A load or expansion still running from before a recreation delivers its result to the
        // receivers, so none is started again.
        if (!playlistLoaderStarted && !playlistExpanderStarted) {
            // With remote tracks, the list comes from the loader and a refresh button is added to
            // the action bar. A list of local tracks is built right here from the resource arrays.
            if (Playlist.hasRemoteTracks(this, R.array.Audio5015_track_types, R.array.Audio5015_track_files)) {
                ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
                if (actionBar != null) {
                    com.markupartist.android.widget.ActionItem refreshAction = actionBar.newAction().setIcon(R.drawable.ic_title_refresh_default);
                    if (refreshAction != null) {
                        refreshAction.setOnMenuItemClickListener(new MenuItemClickListener(this));
                        actionBar.addAction(refreshAction);
                    }
                }
                // A fresh copy is loaded while track info is shown or pending; otherwise a saved
                // playlist up to a day old is taken.
                loadPlaylist(trackInfoPending ? 0L : PLAYLIST_MAX_AGE);
            } else {
                // Built synchronously, so the list fills at once without the loading dialog or any
                // helper service.
                playlist = newPlaylistBuilder().setResources(this, R.array.Audio5015_track_files, R.array.Audio5015_track_titles,
                        R.array.Audio5015_track_descriptions, R.array.Audio5015_track_types).build();
                populateList(listView);
            }
        }

        // The hardware volume keys then change the music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Every playlist this screen builds carries its name, MANUAL origin, the current shuffle and
     * repeat modes, and this class's name as owner, which takePlaylist checks later.
     */
    private PlaylistBuilder newPlaylistBuilder() {
        return new PlaylistBuilder(this).setName(PLAYLIST_NAME).setOrigin(PlaylistOrigin.MANUAL)
                .setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName());
    }

    /**
     * The age limit goes as an extra in milliseconds. The answer comes as a broadcast to
     * LoadedPlaylistReceiver, so it is only received between onStart and onStop.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(this, PlaylistLoader.class);
        intent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.MAX_AGE_MILLISECS", maxAge);
        // Set before the service starts, so onStart does not also start an expansion while this
        // load runs.
        playlistLoaderStarted = true;
        startService(intent);
    }

    // Expands the playlist from the resource arrays; the loading dialog stays up until the result.
    void expandPlaylist() {
        // The shell carries only the settings from newPlaylistBuilder; it is sent together with
        // the ids of the four track resource arrays.
        Playlist shell = newPlaylistBuilder().build();
        if (shell != null) {
            Intent intent = new Intent(this, PlaylistExpander.class);
            intent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST", shell);
            intent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.FILES_RES_ID", R.array.Audio5015_track_files);
            intent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.TITLES_RES_ID", R.array.Audio5015_track_titles);
            intent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.DESCRIPTIONS_RES_ID", R.array.Audio5015_track_descriptions);
            intent.putExtra("com.mivorio.dev1663.app30255.PlaylistExpander.TRACK_TYPES_RES_ID", R.array.Audio5015_track_types);
            playlistExpanderStarted = true;
            startService(intent);
            showDialog(DIALOG_PLAYLIST);
        } else {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }

    // The new playlist takes over the track the service plays from this section's list.
    private void attachPlaylist(Playlist newPlaylist) {
        // Nothing happens without a bound service or a new playlist.
        if (audioService == null || newPlaylist == null) {
            return;
        }
        Playlist servicePlaylist = audioService.getPlaylist();
        // A service with no playlist simply receives the new one, with its own current index and
        // play order.
        if (servicePlaylist != null) {
            Playlist.ensureLoaded();
            // When the service already holds this activity's playlist, only the play order is
            // copied over and the new playlist keeps its own current index.
            if (!servicePlaylist.sameAs(playlist)) {
                // Another section's playlist is left with the service.
                if (!servicePlaylist.matches(newPlaylist)) {
                    return;
                }
                // The service's index is used only while it still points at the track being
                // played. Otherwise, the track is searched in the new playlist by item, then by
                // uri. For example, if index 3 holds another track than the current one,
                // indexOf(current) is tried, and if that gives -1, indexOfUri.
                int index = servicePlaylist.getCurrentIndex();
                AudioItem current = audioService.getCurrentItem();
                if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), current)) {
                    index = current == null ? -1 : newPlaylist.indexOf(current);
                    if (index == -1 && current != null) {
                        index = newPlaylist.indexOfUri(current.getUri());
                    }
                }
                // An index of -1 or out of range leaves the new playlist's current index
                // unchanged.
                if (newPlaylist.isValidIndex(index)) {
                    newPlaylist.setCurrentIndex(index);
                }
            }
            newPlaylist.setPlayOrder(audioService.getPlayOrder());
        }
        audioService.setPlaylist(newPlaylist);
        audioService.updatePlaylist();
    }

    // Saved so the next start loads it rather than expanding again.
    private void savePlaylist() {
        Intent intent = new Intent(this, PlaylistSaver.class);
        intent.putExtra("com.mivorio.dev1663.app30255.PlaylistSaver.PLAYLIST", playlist);
        intent.putExtra("com.mivorio.dev1663.app30255.PlaylistSaver.FILENAME", PLAYLIST_FILE);
        playlistSaverStarted = true;
        startService(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.setSelectedNavigationItem(sectionId);
        }

        // Binds only once per start; both flags are cleared in onStop, so the next onStart binds
        // again.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // setPackage keeps the intent inside this app.
            Intent intent = new Intent("com.mivorio.dev1663.app30255.soundboard.action.START").setPackage(getPackageName());
            intent.putExtra("com.mivorio.dev1663.app30255.extra.PLAYER_TYPE", 1);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            audioServiceReceiver = new AudioServiceReceiver();
            registerReceiver(audioServiceReceiver, filter("com.mivorio.dev1663.app30255.broadcast.STATE_CHANGED",
                    "com.mivorio.dev1663.app30255.broadcast.NOW_PLAYING_TEXT_CHANGED", "com.mivorio.dev1663.app30255.broadcast.POSITION_CHANGED",
                    "com.mivorio.dev1663.app30255.broadcast.TRACK_CHANGED", "com.mivorio.dev1663.app30255.broadcast.ERROR"));
        }
        if (loadedPlaylistReceiver == null) {
            loadedPlaylistReceiver = new LoadedPlaylistReceiver();
            registerReceiver(loadedPlaylistReceiver, filter("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_LOADED",
                    "com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_NOT_LOADED", "com.mivorio.dev1663.app30255.PlaylistLoader.ERROR"));
        }
        if (expandedPlaylistReceiver == null) {
            expandedPlaylistReceiver = new ExpandedPlaylistReceiver();
            registerReceiver(expandedPlaylistReceiver, filter("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST_EXPANDED",
                    "com.mivorio.dev1663.app30255.PlaylistExpander.ERROR"));
        }
        if (savedPlaylistReceiver == null) {
            savedPlaylistReceiver = new SavedPlaylistReceiver();
            registerReceiver(savedPlaylistReceiver, filter("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.PLAYLIST_SAVED",
                    "com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.ERROR"));
        }
        // A load that onStop cut short is started again.
        if (playlist == null && !playlistLoaderStarted && !playlistExpanderStarted) {
            expandPlaylist();
        }
    }

    /**
     * Every filter also takes CATEGORY_DEFAULT, so a broadcast that carries that category, or
     * none, still matches.
     */
    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scroll state is applied once, so a later resume does not jump back to it.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
    }

    @Override
    protected void onPause() {
        // The scroll position goes to preferences on each pause, so populateList can restore it
        // later. retainingInstance is cleared here, and onRetainNonConfigurationInstance sets it
        // again after this pause when a configuration change follows.
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running cache refresh is interrupted so it cannot touch the list after the screen
        // stops.
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        if (serviceBound || serviceBinding) {
            // Unbinds even while the connection is still pending, then clears both flags so the
            // next onStart binds again.
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        // No result can arrive once a receiver is gone, so its running flag is cleared with it.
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
        // Cleared so these views are looked up again after the next start.
        trackTitleView = null;
        progressBar = null;
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.dismissList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback stops only when the screen really goes, not on a configuration change.
        if (audioService != null && !retainingInstance && audioService.isPlaying()) {
            startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
        }
        // A running info lookup is interrupted and forgotten, along with its item.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        // The background drawable is detached from its view before the reference is dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage = null;
        }
    }

    final void cancelPlaylistLoader() {
        playlistLoaderStarted = false;
        // The running loader gets the CANCEL action before the service is stopped.
        startService(new Intent("com.mivorio.dev1663.app30255.PlaylistLoader.action.CANCEL", null, this, PlaylistLoader.class));
        stopService(new Intent(this, PlaylistLoader.class));
    }

    /**
     * Same steps as cancelPlaylistLoader, for the expander: the flag is cleared, CANCEL is sent,
     * then the service is stopped.
     */
    final void cancelPlaylistExpander() {
        playlistExpanderStarted = false;
        startService(new Intent("com.mivorio.dev1663.app30255.PlaylistExpander.action.CANCEL", null, this, PlaylistExpander.class));
        stopService(new Intent(this, PlaylistExpander.class));
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change, so onDestroy leaves playback running.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The list state is also kept in the field, so onResume restores it when this same
        // instance resumes without being recreated.
        savedListState = getListView().onSaveInstanceState();
        state.putParcelable("listState", savedListState);
        if (trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the info dialog is shown; otherwise,
        // onRestoreInstanceState falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
            state.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        // Without these flags, a recreated screen would start a second load or expansion while one
        // is still running.
        state.putBoolean("PlaylistLoaderStarted", playlistLoaderStarted);
        state.putBoolean("PlaylistExpanderStarted", playlistExpanderStarted);
        state.putBoolean("PlaylistSaverStarted", playlistSaverStarted);
    }

    /**
     * The started flags are read in onCreate instead, since they decide what onCreate starts; this
     * runs after onStart and only restores the list and track info values.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        savedListState = state.getParcelable("listState");
        trackInfoItem = state.getParcelable("GettingTrackInfo");
        showingTrackInfo = state.getBoolean("ShowingTrackInfo");
        trackInfoTitle = state.getString("TrackInfoTitle");
        trackInfoAlbum = state.getString("TrackInfoAlbum");
        trackInfoArtist = state.getString("TrackInfoArtist");
        trackInfoYear = state.getString("TrackInfoYear");
        trackInfoShoutcast = state.getString("TrackInfoShoutcast");
        trackInfoDescription = state.getString("TrackInfoDescription");
        trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
    }

    private void populateList(ListView view) {
        // A header must be added before an adapter is set, so it goes in only on the first fill.
        if (view.getAdapter() == null) {
            View header = HeaderViews.inflate(getLayoutInflater());
            if (header != null) {
                view.addHeaderView(header);
                // headerCount goes from 0 to -1, which turns list positions into playlist indexes.
                headerCount--;
            }
        }
        // A footer is added again by the layout listener when the list overflows.
        if (footerView != null) {
            view.removeFooterView(footerView);
            footerView = null;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        // A dead observer cannot take listeners, so the footer check is skipped then.
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new Audio5015ListLayoutListener(this));
        }
        // The first fill creates the adapter; later fills only swap its playlist.
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio5015));
        } else {
            ((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // listIndex and listTop are written by saveListPosition; with nothing stored yet, 0 and 0
        // put the list at its top.
        view.setSelectionFromTop(prefs.getInt("listIndex", 0), prefs.getInt("listTop", 0));
    }

    /**
     * index is a playlist index, the same as the adapter's item index, because getListAdapter
     * returns the adapter without the header.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        // The service is handed this screen's playlist every time, replacing what it held, and is
        // then asked to play the chosen index.
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setPaused(false);
            Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
            intent.putExtra("com.mivorio.dev1663.app30255.extra.TRACK_INDEX", index);
            startService(intent);
            trackTitleView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // headerCount is -1 with a header, so the header gives -1 and the first track 0.
        int index = headerCount + position;
        // The header row gives -1, so its click plays nothing.
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    private void applyRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        // The same file and key as getRepeatMode, so the choice is kept for the next start.
        getSharedPreferences("com.mivorio.dev1663.app30255.SoundBoardActivity", Context.MODE_PRIVATE).edit()
                .putString("REPEAT_MODE", mode.name()).commit();
        // One toast is reused, so quick taps change its text instead of queuing several toasts.
        if (statusToast == null) {
            statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        statusToast.setText(message);
        statusToast.show();
    }

    /**
     * Reads back the enum name that applyRepeatMode stores with mode.name(); with nothing stored,
     * the mode is OFF.
     */
    final RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev1663.app30255.SoundBoardActivity", Context.MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * This screen always plays in list order.
     */
    final ShuffleMode getShuffleMode() {
        return ShuffleMode.SEQUENTIAL;
    }

    /**
     * Stores the first visible row and its top offset in pixels; with no rows shown, the offset
     * stored is 0.
     */
    final void saveListPosition() {
        View top = getListView().getChildAt(0);
        getPreferences(Context.MODE_PRIVATE).edit().putInt("listIndex", getListView().getFirstVisiblePosition())
                .putInt("listTop", top == null ? 0 : top.getTop()).commit();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            // The title offers what a tap does.
            item.setTitle(getRepeatMode() == RepeatMode.OFF ? R.string.audio_options_menu_soundboard_repeat_mode_single
                    : R.string.audio_options_menu_soundboard_repeat_mode_off);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.soundboard_list_options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Consumed without effect, since the shuffle mode stays SEQUENTIAL.
            case R.id.shuffle_mode:
                return true;
            // Toggles between OFF and ONE_TRACK; ALL_TRACKS, set from the repeat box, also turns
            // to OFF.
            case R.id.repeat_mode:
                if (getRepeatMode() == RepeatMode.OFF) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                } else {
                    applyRepeatMode(RepeatMode.OFF, "Repeat is off.");
                }
                return true;
            case R.id.repeat_mode_off:
                applyRepeatMode(RepeatMode.OFF, "Repeat is off.");
                return true;
            case R.id.repeat_mode_single:
                applyRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                return true;
            case R.id.repeat_mode_all:
                applyRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                return true;
            // Prefers the track the service is playing, then the playlist's current item; with
            // neither, an empty message goes to share.
            case R.id.share:
                String message = "";
                if (audioService != null && audioService.isPlaying()) {
                    message = getNowPlayingText(audioService.getCurrentItem());
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    message = getNowPlayingText(playlist.getCurrentItem());
                }
                share(message);
                return true;
            case R.id.about:
                showDialog(DIALOG_ABOUT);
                return true;
            case R.id.settings:
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // An empty message shares "listening to" and the section's title.
    private void share(String message) {
        if (message.length() == 0) {
            message = getString(R.string.listening_to) + " " + AppIdentity.getActivityTitle(this, sectionId);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser is shown even when a default app for plain text exists.
        startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position counts the header, so adding headerCount gives the playlist index; the
        // header itself gives -1, which is not valid, and gets no menu.
        int index = info.position + headerCount;
        if (playlist != null && playlist.isValidIndex(index)) {
            menu.setHeaderTitle(playlist.getItem(index).getTitle());
            // The group picks the action; the item id carries the list position.
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            menu.add(5, info.position, 0, R.string.audio_context_menu_stop);
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the list position stored by onCreateContextMenu, turned into a playlist
        // index the same way.
        int index = headerCount + item.getItemId();
        AudioItem audioItem = playlist == null ? null : playlist.getItem(index);
        switch (item.getGroupId()) {
            case 1:
                setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                return true;
            case 2:
                setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                return true;
            case 3:
                setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                return true;
            case 4:
                if (audioItem != null) {
                    share(getNowPlayingText(audioItem));
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
                return true;
            case 5:
                // Stop goes to the service, whatever row the menu was opened on.
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
                }
                return true;
            case 6:
                // The lookup itself starts in onPrepareDialog when the progress dialog opens.
                if (audioItem != null) {
                    trackInfoItem = audioItem;
                    showDialog(DIALOG_GET_TRACK_INFO);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Each id is built once, until removeDialog; later showDialog calls reuse that dialog and
        // only run onPrepareDialog.
        switch (id) {
            case DIALOG_ABOUT:
                try {
                    return AboutDialogFactory.createAboutDialog(this);
                } catch (PackageManager.NameNotFoundException e) {
                    // A null dialog means nothing is shown for this id.
                    return null;
                }
            case DIALOG_PLAYLIST:
                ProgressDialog loading = new ProgressDialog(this);
                loading.setMessage(getString(R.string.loading));
                loading.setIndeterminate(true);
                loading.setOnCancelListener(new ActivityCancelFinishListener(this));
                return loading;
            case DIALOG_GET_TRACK_INFO:
                ProgressDialog getting = new ProgressDialog(this);
                getting.setMessage(getString(R.string.getting_track_info));
                getting.setIndeterminate(true);
                getting.setOnCancelListener(new TaskCancelListener(this));
                return getting;
            case DIALOG_TRACK_INFO:
                // Kept in trackInfoView, so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(R.string.ok, new ActivityClickDismissListener(this))
                        .setOnCancelListener(new ActivityCancelDismissListener(this)).create();
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == DIALOG_TRACK_INFO) {
            // The fields are filled from the stored strings only while showingTrackInfo is set; an
            // empty title shows the no-title text instead.
            if (showingTrackInfo && trackInfoView != null) {
                ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(
                        trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.no_title));
                showInfo(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
                showInfo(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
                showInfo(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
                showInfo(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
                showInfo(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
                // Posted so the scroll runs once the new text is laid out.
                ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                scrollView.post(new Audio5015ScrollToPositionRunnable(this, scrollView));
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // The lookup is chosen by the kind of item: a live stream, a packaged asset or
            // anything else. Each task is stored in trackInfoTask so cancel and onDestroy can stop
            // it.
            AudioItem item = trackInfoItem;
            if (item == null) {
                // The error toast is posted, so it runs after this call returns.
                handler.post(new ActivityTrackInfoErrorToast(this));
            } else if (item.getTrackType().isLiveStream()) {
                RemoteTrackInfoTask task = new RemoteTrackInfoTask(new ActivityStreamInfoListener(this, item));
                trackInfoTask = task;
                task.execute(item.getUri());
            } else if (item.isAsset()) {
                AssetInfoTask task = new AssetInfoTask(new ActivityTrackInfoListener(this, item));
                trackInfoTask = task;
                try {
                    // The asset path is the playlist's audio folder and the item's uri joined by a
                    // slash, for example sounds and a.mp3 give sounds/a.mp3.
                    AssetFileDescriptor asset = getAssets().openFd(playlist.getAudioFolder() + "/" + item.getUri());
                    task.execute(asset);
                } catch (IOException e) {
                    // When the asset cannot be opened, the lookup state is cleared and a runnable
                    // for the empty info is posted for this item.
                    trackInfoTask = null;
                    trackInfoItem = null;
                    handler.post(new ActivityEmptyInfoRunnable(this, item));
                }
            } else {
                RemoteInfoTask task = new RemoteInfoTask(new ActivityTrackInfoListener(this, item));
                trackInfoTask = task;
                task.execute(item.getUri());
            }
        } else {
            super.onPrepareDialog(id, dialog);
        }
    }

    // A heading, its line and its text are shown together, and only for a value.
    private void showInfo(int heading, int line, int text, String value) {
        int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
        trackInfoView.findViewById(heading).setVisibility(visibility);
        trackInfoView.findViewById(line).setVisibility(visibility);
        TextView textView = (TextView) trackInfoView.findViewById(text);
        textView.setText(value);
        textView.setVisibility(visibility);
    }

    private void setAsRingtone(int index, int type) {
        // The label names the target sound in every message; any type other than notification or
        // alarm reads as ringtone.
        String label = getString(type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound
                : type == RingtoneManager.TYPE_ALARM ? R.string.alarm_sound : R.string.ringtone);
        AudioItem item = playlist == null ? null : playlist.getItem(index);
        // Checks run in order: mounted external storage, an attached playlist, a found item, and
        // not a live stream. The first that fails shows its toast and nothing is started.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, label), Toast.LENGTH_LONG).show();
        } else if (playlist == null) {
            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
        } else if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        } else if (item.getTrackType().isLiveStream()) {
            // A live stream has no file to set.
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, label), Toast.LENGTH_LONG).show();
        } else {
            // The item, its audio folder and the sound type go to SetRingtoneService, which does
            // the work outside this screen.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
            intent.putExtra("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
        }
    }

    // "Listening to" the title, with artist and album where known, and a shareable uri.
    private String getNowPlayingText(AudioItem item) {
        if (item == null) {
            return "";
        }
        // The uri stands in for an empty title. For example, title T, artist A and album B give
        // the listening_to text followed by T (A, B); with only album B, the suffix is (B).
        String message = getString(R.string.listening_to) + " " + (item.getTitle().length() > 0 ? item.getTitle() : item.getUri());
        String details = item.getArtist();
        if (item.getAlbum().length() > 0) {
            details = details.length() > 0 ? details + ", " + item.getAlbum() : item.getAlbum();
        }
        if (details.length() > 0) {
            message = message + " (" + details + ")";
        }
        // The uri is appended only when the item says it can be shared.
        if (item.isUrlShareable()) {
            message = message + " " + item.getUri();
        }
        return message;
    }

    @Override
    public void onClick(View view) {
        // Every button needs the service; taps before it connects do nothing.
        if (audioService == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            // A playlist already playing is not replaced.
            if (audioService.getPlaylist() == null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
            }
            startService(new Intent(audioService.getPlayAction()).setPackage(getPackageName()));
        } else if (id == R.id.pause) {
            startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
        } else if (id == R.id.prev) {
            startService(new Intent(audioService.getPreviousAction()).setPackage(getPackageName()));
        } else if (id == R.id.next) {
            startService(new Intent(audioService.getNextAction()).setPackage(getPackageName()));
        } else if (id == R.id.indicator_repeat_box) {
            // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, while the menu's
            // repeat item only toggles OFF and ONE_TRACK.
            RepeatMode mode = getRepeatMode();
            if (mode == RepeatMode.OFF) {
                applyRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
            } else if (mode == RepeatMode.ONE_TRACK) {
                applyRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
            } else {
                applyRepeatMode(RepeatMode.OFF, "Repeat is off.");
            }
        }
    }

    /**
     * Updates the rows, the seek bar and the title text from playback broadcasts, and only while
     * registered between onStart and onStop.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev1663.app30255.broadcast.STATE_CHANGED".equals(action)) {
                // Rows show which track is current.
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            } else if ("com.mivorio.dev1663.app30255.broadcast.POSITION_CHANGED".equals(action)) {
                if (progressBar != null) {
                    // A missing position extra gives 0, so the bar goes to its start.
                    int position = intent.getIntExtra("com.mivorio.dev1663.app30255.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(position);
                    setCurrentTimeText(Audio5015.this, formatTime(position));
                }
            } else if ("com.mivorio.dev1663.app30255.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)
                    || "com.mivorio.dev1663.app30255.broadcast.ERROR".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.NOW_PLAYING_TEXT");
                // Without text in the broadcast, the service's own now-playing text is used, or
                // the no-track string when no service is bound.
                if (text == null || text.length() == 0) {
                    text = audioService != null ? audioService.getNowPlayingText() : getString(R.string.no_track);
                }
                // The title view is looked up again on each broadcast, so clearing it in onStop or
                // playTrackAt does no harm.
                trackTitleView = (TextView) findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    trackTitleView.setText(text);
                }
            }
        }
    }

    // Takes a playlist from the loader or expander: one of another section's is not used.
    private boolean takePlaylist(Playlist newPlaylist) {
        // Decided before playlist is replaced: the service follows when it has no playlist or one
        // matching the old playlist, and is left alone when it plays something else.
        boolean serviceFollows = audioService != null
                && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
        // A null playlist, or one owned by another class, is refused; the caller then falls back
        // to another source.
        if (newPlaylist == null || !getClass().getName().equals(newPlaylist.getOwner())) {
            return false;
        }
        playlist = newPlaylist;
        // The stored repeat mode and the fixed shuffle mode override whatever the delivered copy
        // carried.
        playlist.setRepeatMode(getRepeatMode());
        playlist.setShuffleMode(getShuffleMode());
        attachPlaylist(playlist);
        populateList(getListView());
        // Every accepted playlist is saved again, even one just loaded from the file.
        savePlaylist();
        if (serviceFollows) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
        }
        return true;
    }

    public class LoadedPlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Cleared for every action, including ERROR, which starts nothing further.
            playlistLoaderStarted = false;
            if ("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_LOADED".equals(action)) {
                // A refused playlist falls back to expansion, just as a missing one does.
                if (!takePlaylist((Playlist) intent.getParcelableExtra("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST"))) {
                    expandPlaylist();
                }
            } else if ("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            }
        }
    }

    public class ExpandedPlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST_EXPANDED".equals(intent.getAction())
                    && !takePlaylist((Playlist) intent.getParcelableExtra("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST"))) {
                // Not this section's: the saved file is loaded again.
                loadPlaylist(showingTrackInfo ? 0L : PLAYLIST_MAX_AGE);
            }
            // The dialog goes and the flag clears whatever the result, so the spinner never hangs.
            removeDialog(DIALOG_PLAYLIST);
            playlistExpanderStarted = false;
        }
    }

    public class SavedPlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Success and error both only end the saver's pending state.
            playlistSaverStarted = false;
        }
    }
}
