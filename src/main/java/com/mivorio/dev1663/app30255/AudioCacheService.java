/*
 * Runs an Android service that holds a per-URI audio cache map and hands work to other services:
 * FileDownloader for downloads, and AudioCacheSaver and AudioCacheLoader for writing the map to a
 * named file and reading it back. Commands arrive as intents in onStartCommand. Results come back
 * as broadcasts to the three nested receivers registered in onCreate, which update item state in
 * the shared cache and re-announce the outcome under AudioCache actions. Fields shared with those
 * receivers (lastFile, pendingFile, currentSaveFile, currentLoadFile) order a switch of cache
 * file: the current file is saved first, then the pending one is loaded once that save ends in any
 * way. The service also implements CacheStore by delegating to whatever map it holds, with
 * fallbacks once that map is gone.
 */
package com.mivorio.dev1663.app30255;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements CacheStore by forwarding to the cache field, so callers reaching the service through
 * ServiceBinder see the replacement map after each LOADED broadcast without re-binding.
 */
public class AudioCacheService extends Service implements CacheStore {
    /**
     * Each receiver field is non-null exactly while that receiver is registered: onCreate
     * registers only when the field is null, and onDestroy unregisters it and nulls the field.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * The store that every operation works through; it is replaced wholesale by the map parceled
     * in a LOADED broadcast and set to null in onDestroy, which is why each delegating method
     * checks for null.
     */
    CacheStore cache;
    /**
     * Written only by setListener; the map's own listener is set separately to a
     * ServiceCacheListener or a LoadedCacheListener.
     */
    CacheListener listener;
    /**
     * Name of the file the current map was loaded from, assigned only when a matching LOADED
     * broadcast arrives; it stays empty until then, and it is the file saved before a switch and
     * in onDestroy.
     */
    String lastFile = "";
    /**
     * File waiting to be loaded once the save of lastFile ends; an empty value means no switch is
     * waiting.
     */
    String pendingFile = "";
    /**
     * Name of the save in flight, or empty; saveCache ignores a request for this same name, and
     * the saver receiver drops outcomes for any other name.
     */
    String currentSaveFile;
    /**
     * Same role as currentSaveFile, for the load in flight, used by loadCache and the loader
     * receiver.
     */
    String currentLoadFile;
    /**
     * Set true when a save or load starts and false when its outcome arrives or the service is
     * destroyed.
     */
    boolean saving;
    boolean loading;
    private final Handler handler = new Handler();

    /**
     * Creates a map at construction so the CacheStore methods have something to delegate to even
     * before onCreate runs.
     */
    public AudioCacheService() {
        this.cache = new AudioCacheMap();
    }

    @Override
    public void onCreate() {
        // Replaces a null map or the shared EMPTY instance with a fresh one, so the cast and
        // setCacheDirectory below act on a map owned by this service.
        if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap();
        }
        // Initialises connection tracking before download and deleteCached can call
        // ConnectionState.isConnected.
        ConnectionState.init(this);
        ((AudioCacheMap) this.cache).setCacheDirectory(AudioCacheMap.cacheFolder(this));
        // Change events from the map go to a ServiceCacheListener that wraps this service.
        this.cache.setListener(new ServiceCacheListener(this));
        // Register download receiver
        if (this.downloaderReceiver == null)
        {
            // Covers the four FileDownloader outcomes that FileDownloaderReceiver handles; the
            // saver and loader filters below each cover three outcomes.
            IntentFilter filter = new IntentFilter("com.mivorio.dev1663.app30255.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev1663.app30255.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev1663.app30255.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev1663.app30255.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.downloaderReceiver = new FileDownloaderReceiver(this);
            if (this.downloaderReceiver != null) {
                registerAppReceiver(this.downloaderReceiver, filter);
            }
        }
        if (this.saverReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev1663.app30255.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev1663.app30255.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev1663.app30255.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.saverReceiver = new AudioCacheSaverReceiver(this);
            if (this.saverReceiver != null) {
                registerAppReceiver(this.saverReceiver, filter);
                // Save tracking is reset together with registration, so the service starts with no
                // save in flight and the first saveCache call passes the same-name check.
                this.saving = false;
                this.currentSaveFile = "";
            }
        }
        if (this.loaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev1663.app30255.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev1663.app30255.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev1663.app30255.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (this.loaderReceiver != null) {
                registerAppReceiver(this.loaderReceiver, filter);
                this.loading = false;
                this.currentLoadFile = "";
            }
        }
    }

    /**
     * From API 33 (TIRAMISU), a context-registered receiver must state whether it is exported;
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Older versions use the
     * two-argument overload, which takes no such flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the intent action. START and SET_ITEM only make sure the service is
        // running, and an unknown action does nothing. START_NOT_STICKY means the system does not
        // recreate the service after killing it unless further intents are pending.
        final String action = intent.getAction();
        if (action.equals("com.mivorio.dev1663.app30255.AudioCache.action.START"))
        {
            // NOOP
        }
        else if (action.equals("com.mivorio.dev1663.app30255.AudioCache.action.SAVE_CACHE"))
        {
            String filename = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FILENAME");
            // A missing or empty FILENAME extra falls back to one fixed default name, so
            // SAVE_CACHE and LOAD_CACHE without extras both target the same file.
            if (filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev1663.app30255_cache.dat";
            }
            saveCache(filename);
        }
        else if (action.equals("com.mivorio.dev1663.app30255.AudioCache.action.LOAD_CACHE"))
        {
            String filename = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev1663.app30255_cache.dat";
            }
            loadCache(filename);
        }
        else if (action.equals("com.mivorio.dev1663.app30255.AudioCache.action.SET_ITEM"))
        {
            // NOOP
        }
        else if (action.equals("com.mivorio.dev1663.app30255.AudioCache.action.DOWNLOAD"))
        {
            final String fromFile = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FROM_URI");
            // Both flags default to false when absent: an existing cached file is reused instead
            // of downloaded again, and autoplay is not requested.
            final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev1663.app30255.extra.OVERWRITE", false);
            final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY", false);
            download(fromFile, overwrite, autoPlay);
        }
        else if (action.equals("com.mivorio.dev1663.app30255.AudioCache.action.DELETE"))
        {
            final String fromFile = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FROM_URI");
            // The boolean result of deleteCached is not reported to whoever sent the intent.
            deleteCached(fromFile);
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Starts AudioCacheSaver with the whole map parceled into the intent along with the target
     * name. A second request for the name already being saved is ignored. The outcome returns as a
     * SAVED, CANCELLED or ERROR broadcast, which AudioCacheSaverReceiver matches against
     * currentSaveFile.
     */
    private void saveCache(String filename) {
        if (filename == null || filename.length() <= 0) return;

        if (this.cache != null && !filename.equals(this.currentSaveFile))
        {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The cast holds because every value assigned to cache in this class is an
            // AudioCacheMap, or null, which the check above excludes.
            intent.putExtra("com.mivorio.dev1663.app30255.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
            intent.putExtra("com.mivorio.dev1663.app30255.extra.FILENAME", filename);
            this.saving = true;
            // The name is recorded before the saver starts, so its outcome broadcast can be
            // matched however quickly it arrives.
            this.currentSaveFile = filename;
            startService(intent);
        }
    }

    /**
     * Asks AudioCacheLoader to read the named file. The map does not come back from this call; it
     * arrives later in a LOADED broadcast, and AudioCacheLoaderReceiver then swaps it in. Like
     * saveCache, this ignores a request for the name already being loaded.
     */
    final void loadCache(String filename) {
        if (filename == null || filename.length() <= 0) return;

        if (this.cache != null && !filename.equals(this.currentLoadFile))
        {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev1663.app30255.extra.FILENAME", filename);
            this.loading = true;
            this.currentLoadFile = filename;
            startService(intent);

            // Clears pendingFile when this load is the pending one, so the saver receiver does not
            // start the same load a second time.
            if (filename.equals(this.pendingFile))
                this.pendingFile = "";
        }
    }

    /**
     * Switches the active cache file. With no lastFile yet, the file is loaded at once. With a
     * different lastFile, the new name waits in pendingFile while lastFile is saved. Example:
     * lastFile "a.dat" and a call with "b.dat" give pendingFile "b.dat" and a save of "a.dat"; the
     * saver outcome for "a.dat" then calls loadCache("b.dat") and empties pendingFile. The same
     * name as lastFile cancels any waiting switch.
     */
    public final void setPendingFile(String filename) {
        if (filename == null || filename.length() <= 0)
            return;

        if (this.lastFile == null || this.lastFile.length() == 0)
        {
            loadCache(filename);
        }
        else if (!filename.equals(lastFile))
        {
            this.pendingFile = filename;
            saveCache(this.lastFile);
        }
        else
        {
            this.pendingFile = "";
        }
    }

    /**
     * Returns true when the file is already on disk (after broadcasting ALREADY_IN_CACHE) or when
     * a download was started. Returns false for a null map, an empty URI, or no connection, and
     * nothing is broadcast in those cases.
     */
    public final boolean download(String fromUri, boolean overwrite, boolean autoPlay) {
        if (this.cache == null || fromUri == null || fromUri.length() <= 0) return false;

        if (!overwrite) {
            // With overwrite off, an entry that is marked cached and whose file still exists ends
            // the call: its status becomes READY and its stored path is reported. If the file has
            // vanished, the method goes on to download it again.
            if (this.cache.isCached(fromUri)) {
                String path = this.cache.getFilePath(fromUri);
                if (new File(path).exists()) {
                    this.cache.setStatus(fromUri, CacheState.READY);
                    final Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev1663.app30255.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", fromUri);
                    intent.putExtra("com.mivorio.dev1663.app30255.extra.TO_PATH", path);
                    intent.putExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY", autoPlay);
                    sendBroadcast(intent);
                    return true;
                }
            }
        }

        if (ConnectionState.isConnected())
        {
            // The item becomes QUEUED here and becomes DOWNLOADING only when the downloader
            // broadcasts that it has begun; cancelDownload depends on that difference.
            this.cache.setStatus(fromUri, CacheState.QUEUED);

            // Ensure that the download directory exists
            final File downloadDir = new File(this.cache.getCacheDirectory());
            // Creates any missing directories; a directory that already exists is left as it is.
            downloadDir.mkdirs();

            final String downloadPath = this.cache.getDownloadPath(fromUri);
            // The target path is stored on the item first and then read back for TO_PATH, so the
            // item and the downloader use the same path.
            this.cache.setFilePath(fromUri, downloadPath);

            final Intent downloadIntent = new Intent(this, FileDownloader.class);
            downloadIntent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", fromUri);
            downloadIntent.putExtra("com.mivorio.dev1663.app30255.extra.TO_PATH", this.cache.getFilePath(fromUri));
            downloadIntent.putExtra("com.mivorio.dev1663.app30255.extra.ACCEPT_HEADER", "audio/*");
            downloadIntent.putExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY", autoPlay);
            final ArrayList<String> invalidMime = new ArrayList<>();
            invalidMime.add("text/html");
            downloadIntent.putStringArrayListExtra("com.mivorio.dev1663.app30255.extra.UNACCEPTABLE_MIME_TYPES", invalidMime);
            startService(downloadIntent);
            return true;
        }

        return false;
    }

    /**
     * Only an item in DOWNLOADING gets a CANCEL intent sent to FileDownloader. A QUEUED item and
     * any other state are left untouched. The item's status becomes CANCELLED only when the
     * downloader's CANCELLED broadcast reaches FileDownloaderReceiver.
     */
    public final void cancelDownload(String fromUri) {
        if (this.cache == null || fromUri == null || fromUri.length() <= 0) return;

        CacheState status = this.cache.getStatus(fromUri);
        if (status == CacheState.QUEUED)
        {
            // NOOP
        }
        else if (status == CacheState.DOWNLOADING)
        {
            final Intent cancelIntent = new Intent("com.mivorio.dev1663.app30255.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
            cancelIntent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", fromUri);
            startService(cancelIntent);
        }
    }

    /**
     * Returns false with no connection or when the item is not marked cached. If the file exists,
     * deletion runs in a FileDeleteTask whose DeleteCallback holds the URI and path. If the file
     * is already gone, the entry is unmarked and set to READY at once. True is also returned when
     * the stored path is empty and nothing changes.
     */
    public final boolean deleteCached(String fromUri) {
        if (this.cache == null || fromUri == null || fromUri.length() <= 0 || !ConnectionState.isConnected() || !this.cache.isCached(fromUri)) return false;
        final String filePath = this.cache.getFilePath(fromUri);
        if (filePath != null && filePath.length() > 0) {
            if (new File(filePath).exists()) {
                new FileDeleteTask(new DeleteCallback(this, fromUri, filePath)).execute(new String[]{filePath});
            } else {
                this.cache.markCached(fromUri, false);
                this.cache.setStatus(fromUri, CacheState.READY);
            }
        }
        return true;
    }

    // region CacheStore implementation

    @Override
    public final String getCacheDirectory() {
        // Each read accessor here falls back to an empty string, false, CacheState.NONE or
        // CacheItem.empty() once onDestroy has set cache to null.
        return this.cache != null ? this.cache.getCacheDirectory() : "";
    }

    @Override
    public final CacheItem getItem(String fromUri)
    {
        return this.cache != null ? this.cache.getItem(fromUri) : CacheItem.empty();
    }

    @Override
    public final boolean hasItem(String fromUri) {
        return this.cache != null ? this.cache.hasItem(fromUri) : false;
    }

    @Override
    public final boolean isCached(String fromUri) {
        return this.cache != null ? this.cache.isCached(fromUri) : false;
    }

    @Override
    public final void markCached(String fromUri, boolean cached) {
        // Each setter here drops its update without any error while cache is null.
        if (this.cache != null)
        {
            this.cache.markCached(fromUri, cached);
        }
    }

    @Override
    public final void setProgress(String fromUri, int progress) {
        if (this.cache != null)
        {
            this.cache.setProgress(fromUri, progress);
        }
    }

    @Override
    public final CacheState getStatus(String fromUri) {
        return this.cache != null ? this.cache.getStatus(fromUri) : CacheState.NONE;
    }

    @Override
    public final void setStatus(String fromUri, CacheState status) {
        if (this.cache != null)
        {
            this.cache.setStatus(fromUri, status);
        }
    }

    @Override
    public final void setProgressStatus(String fromUri, int progress, CacheState status) {
        if (this.cache != null)
        {
            this.cache.setProgressStatus(fromUri, progress, status);
        }
    }

    @Override
    public final void setFilePath(String fromUri, String filePath) {
        if (this.cache != null)
        {
            this.cache.setFilePath(fromUri, filePath);
        }
    }

    @Override
    public final String getFilePath(String fromUri) {
        return this.cache != null ? this.cache.getFilePath(fromUri) : "";
    }

    @Override
    public final String getTempPath(String fromUri) {
        return this.cache != null ? this.cache.getTempPath(fromUri) : "";
    }

    @Override
    public final String getDownloadPath(String fromUri) {
        return this.cache != null ? this.cache.getDownloadPath(fromUri) : "";
    }

    @Override
    public final void setListener(CacheListener listener) {
        // Unlike the other CacheStore methods, this one keeps the listener on the service and does
        // not pass it to the map.
        this.listener = listener;
    }

    // endregion CacheStore implementation

    @Override
    public void onDestroy() {
        // Unregisters each receiver and clears its in-flight tracking. Because currentSaveFile is
        // emptied first, the saveCache call below cannot be skipped as a duplicate.
        if (this.downloaderReceiver != null)
        {
            unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null)
        {
            unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            this.currentSaveFile = "";
        }
        if (this.loaderReceiver != null)
        {
            unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.currentLoadFile = "";
        }
        // This final save runs after the saver receiver is unregistered, so its outcome is not
        // handled here; when lastFile is still empty, saveCache returns without starting anything.
        saveCache(this.lastFile);
        if (this.cache != null)
        {
            // The listener is detached before the reference is dropped; after this, every
            // CacheStore method takes its null fallback.
            this.cache.setListener(null);
        }
        this.cache = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind, rather than onBind, when clients bind again.
        return true;
    }

    /**
     * These helpers are the service's outward events: each sends an implicit broadcast in
     * CATEGORY_DEFAULT under an AudioCache action. The receivers below call them after updating
     * the map.
     */
    final void broadcastDownloading(String from, String to)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev1663.app30255.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", from);
        intent.putExtra("com.mivorio.dev1663.app30255.extra.TO_PATH", to);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String from, String to, boolean autoPlay)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev1663.app30255.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", from);
        intent.putExtra("com.mivorio.dev1663.app30255.extra.TO_PATH", to);
        intent.putExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY", autoPlay);
        sendBroadcast(intent);
    }

    final void broadcastStatusChange(String file, CacheState status)
    {
        final Intent statusIntent = new Intent();
        statusIntent.setAction("com.mivorio.dev1663.app30255.AudioCache.broadcast.STATUS_CHANGE");
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as its enum name, a string, not as the enum value.
        statusIntent.putExtra("com.mivorio.dev1663.app30255.extra.STATUS", status.name());
        statusIntent.putExtra("com.mivorio.dev1663.app30255.extra.FILE", file);
        sendBroadcast(statusIntent);
    }

    final void broadcastSaved(String filename)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev1663.app30255.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev1663.app30255.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev1663.app30255.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev1663.app30255.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev1663.app30255.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev1663.app30255.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String url, String path)
    {
        final Intent deletedIntent = new Intent();
        deletedIntent.setAction("com.mivorio.dev1663.app30255.AudioCache.broadcast.DELETED");
        deletedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        deletedIntent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", url);
        deletedIntent.putExtra("com.mivorio.dev1663.app30255.extra.TO_PATH", path);
        sendBroadcast(deletedIntent);
    }

    /**
     * All three error helpers share the ERROR action and differ only in the FILE extra, which is
     * empty here, and the optional ERROR_MESSAGE extra.
     */
    final void broadcastEmptyError() {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev1663.app30255.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev1663.app30255.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastFileError(String file) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev1663.app30255.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev1663.app30255.extra.FILE", file);
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String fromUri, String message) {
        final Intent errorMessageIntent = new Intent();
        errorMessageIntent.setAction("com.mivorio.dev1663.app30255.AudioCache.broadcast.ERROR");
        errorMessageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorMessageIntent.putExtra("com.mivorio.dev1663.app30255.extra.ERROR_MESSAGE", message);
        errorMessageIntent.putExtra("com.mivorio.dev1663.app30255.extra.FILE", fromUri);
        sendBroadcast(errorMessageIntent);
    }

    /**
     * Maps FileDownloader outcomes onto item status in the service's current map. Each branch
     * ignores an empty URI and a URI with no item in the map.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // DOWNLOADING is tested in a separate if, with the other three actions in one chain
            // after it; an action matches only one of them, so each broadcast takes at most one
            // branch.
            if ("com.mivorio.dev1663.app30255.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                    if (this.service.cache.hasItem(fromUri)) {
                        final String downloadPath = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.TO_PATH");
                        this.service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
                        this.service.broadcastDownloading(fromUri, downloadPath);
                    }
                }
            }

            if ("com.mivorio.dev1663.app30255.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {
                final String fromUri = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                    if (this.service.cache.hasItem(fromUri)) {
                        final String downloadPath = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.TO_PATH");
                        // The item is marked cached before its status becomes DOWNLOADED, and the
                        // outcome is then rebroadcast with the downloader's path and autoplay
                        // flag.
                        this.service.cache.markCached(fromUri, true);
                        this.service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
                        final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY", false);
                        this.service.broadcastDownloaded(fromUri, downloadPath, autoPlay);
                    }
                }
            }
            else if ("com.mivorio.dev1663.app30255.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                final String fromUri = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                    if (this.service.cache.hasItem(fromUri)) {
                        this.service.cache.setStatus(fromUri, CacheState.CANCELLED);
                    }
                }
            }
            else if ("com.mivorio.dev1663.app30255.FileDownloader.broadcast.ERROR".equals(action))
            {
                final String fromUri = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                    if (this.service.cache.hasItem(fromUri)) {
                        this.service.cache.setStatus(fromUri, CacheState.ERROR);
                        final String errorMsg = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.ERROR_MESSAGE");
                        // A non-empty message from the downloader goes out as the FILE extra of
                        // broadcastFileError; without one, the error is sent with an empty FILE.
                        if (errorMsg != null && errorMsg.length() > 0)
                            this.service.broadcastFileError(errorMsg);
                        else
                            this.service.broadcastEmptyError();
                    }
                }
            }
        }
    }

    /**
     * Ends the save in flight on SAVED, CANCELLED or ERROR, but only when the broadcast's name
     * equals currentSaveFile; outcomes for other names are ignored. Each of the three outcomes
     * then starts the load waiting in pendingFile, so a switch begun by setPendingFile goes ahead
     * even when the save fails.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev1663.app30255.AudioCacheSaver.broadcast.SAVED".equals(action))
            {
                final String filename = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FILENAME");
                if (filename != null && filename.equals(this.service.currentSaveFile)) {
                    this.service.broadcastSaved(filename);
                    this.service.saving = false;
                    // currentSaveFile is emptied before the pending load starts, so a later save
                    // of any name is accepted again.
                    this.service.currentSaveFile = "";
                    if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                        // pendingFile is read before being cleared; loadCache also clears it, and
                        // the extra clear here changes nothing in that case.
                        this.service.loadCache(this.service.pendingFile);
                        this.service.pendingFile = "";
                    }
                }
            }
            else if ("com.mivorio.dev1663.app30255.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                final String filename = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FILENAME");
                if (filename != null && filename.equals(this.service.currentSaveFile)) {
                    this.service.broadcastCancelled(filename);
                    this.service.saving = false;
                    this.service.currentSaveFile = "";
                    if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                        this.service.loadCache(this.service.pendingFile);
                        this.service.pendingFile = "";
                    }
                }
            }
            else if ("com.mivorio.dev1663.app30255.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                final String filename = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FILENAME");
                if (filename != null && filename.equals(this.service.currentSaveFile)) {
                    // A failed save carries no detail outward, only an ERROR broadcast with an
                    // empty FILE.
                    this.service.broadcastEmptyError();
                    this.service.saving = false;
                    this.service.currentSaveFile = "";
                    if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                        this.service.loadCache(this.service.pendingFile);
                        this.service.pendingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader outcomes for the load named in currentLoadFile. Only LOADED changes
     * the map and lastFile; CANCELLED and ERROR end the load and leave the current map and
     * lastFile as they were.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev1663.app30255.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                final String filename = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FILENAME");
                if (filename != null && filename.equals(this.service.currentLoadFile)) {
                    // The loaded name becomes lastFile, so the next switch or onDestroy saves the
                    // map back to this file.
                    this.service.lastFile = filename;
                    // The previous map is discarded entirely and replaced by the one parceled in
                    // the broadcast.
                    this.service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev1663.app30255.extra.AUDIO_CACHE");
                    // Drops a pending switch to the file that has just been loaded, so it is not
                    // loaded again.
                    if (filename.equals(this.service.pendingFile))
                        this.service.pendingFile = "";
                    // The new map's events go to a LoadedCacheListener that wraps this receiver,
                    // not to the ServiceCacheListener that onCreate attached.
                    this.service.cache.setListener(new LoadedCacheListener(this));
                    this.service.broadcastLoaded(filename);
                    this.service.loading = false;
                    this.service.currentLoadFile = "";
                }
            }
            else if ("com.mivorio.dev1663.app30255.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
                final String filename = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FILENAME");
                if (filename != null && filename.equals(this.service.currentLoadFile)) {
                    this.service.broadcastCancelled(filename);
                    this.service.loading = false;
                    this.service.currentLoadFile = "";
                }
            }
            else if ("com.mivorio.dev1663.app30255.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
                final String filename = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FILENAME");
                if (filename != null && filename.equals(this.service.currentLoadFile)) {
                    // As with the saver, a load error goes out as an ERROR broadcast with an empty
                    // FILE.
                    this.service.broadcastEmptyError();
                    this.service.loading = false;
                    this.service.currentLoadFile = "";
                }
            }
        }
    }
}
