/*
 * Drives the audio cache service only through action intents and reads its results from
 * broadcasts. Host delivers each intent and waits for the answer. A local HTTP server on a free
 * port serves three paths: quick audio, an HTML error page and slowly sent audio. The tests cover
 * download, a cache hit on repeat, refusal of HTML, cancelling a running download while a queued
 * one goes on, deletion, and saving and reloading the cache index.
 */
package com.mivorio.dev1663.app30255;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private static final String ACTION = "com.mivorio.dev1663.app30255.AudioCache.action.";
    private static final String BROADCAST = "com.mivorio.dev1663.app30255.AudioCache.broadcast.";
    private static final String EXTRA = "com.mivorio.dev1663.app30255.extra.";
    /**
     * 5000 zero bytes; only the length is checked, never the content.
     */
    private static final byte[] AUDIO = new byte[5000];

    private final Host host = new Host();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread, so the slow response cannot hold up the
        // others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/track.mp3", exchange -> answer(exchange, "audio/mpeg", AUDIO, 0));
        server.createContext("/error.mp3", exchange -> answer(exchange, "text/html; charset=utf-8", "<html>gone</html>".getBytes(), 0));
        // 5000 bytes sent in 50 pieces with 100 ms between them take about five seconds, long
        // enough to cancel the download part way through.
        server.createContext("/slow.mp3", exchange -> answer(exchange, "audio/mpeg", AUDIO, 100));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Sends the body in 100-byte pieces, pausing between them. */
    private static void answer(HttpExchange exchange, String type, byte[] body, int pauseMillis) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // Announcing the full length up front sets a fixed Content-Length for the client.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = 0; at < body.length; at += 100) {
                out.write(body, at, Math.min(100, body.length - at));
                out.flush();
                // With a pause of 0, the sleep returns at once.
                Thread.sleep(pauseMillis);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the caught exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    private void send(String action, String extra, String value) {
        // setPackage keeps the intent inside this app so it resolves to the cache service. Each
        // action and extra name is the shared prefix plus a short suffix.
        host.app.startService(new Intent(ACTION + action).setPackage(host.app.getPackageName()).putExtra(EXTRA + extra, value));
        host.run();
    }

    private File download(String uri) {
        send("DOWNLOAD", "FROM_URI", uri);
        // Returns the first DOWNLOADED broadcast of the whole test, so this helper fits a test
        // that downloads only once before calling it.
        Intent downloaded = host.answer(BROADCAST + "DOWNLOADED");
        assertEquals(uri, downloaded.getStringExtra(EXTRA + "FROM_URI"));
        return new File(downloaded.getStringExtra(EXTRA + "TO_PATH"));
    }

    @Test
    public void downloadStoresTheFileAndASecondOneFindsItInTheCache() {
        File file = download(base + "/track.mp3");
        assertEquals(AUDIO.length, file.length());
        AudioCacheService cache = host.service(AudioCacheService.class);
        assertTrue(cache.isCached(base + "/track.mp3"));
        assertEquals(file.getPath(), cache.getFilePath(base + "/track.mp3"));

        send("DOWNLOAD", "FROM_URI", base + "/track.mp3");
        // The repeat request for the same URI is answered from the cache with the same path, and
        // no second download is made.
        assertEquals(file.getPath(), host.answer(BROADCAST + "ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));
    }

    @Test
    public void anHtmlAnswerIsRefused() {
        send("DOWNLOAD", "FROM_URI", base + "/error.mp3");
        assertTrue(host.answer(BROADCAST + "ERROR").getStringExtra(EXTRA + "FILE").contains("text/html"));
        // The error broadcast names the refused content type, here "text/html; charset=utf-8".
        AudioCacheService cache = host.service(AudioCacheService.class);
        assertEquals(CacheState.ERROR, cache.getStatus(base + "/error.mp3"));
        // The refused body leaves no file at the path the cache would have used.
        assertFalse(new File(cache.getFilePath(base + "/error.mp3")).exists());
    }

    @Test
    public void cancelStopsARunningDownloadAndKeepsTheQueuedOnes() {
        send("DOWNLOAD", "FROM_URI", base + "/slow.mp3");
        // Waits until the slow download is really running, so the cancel hits a live transfer and
        // not a queued one.
        host.answer(BROADCAST + "DOWNLOADING");
        send("DOWNLOAD", "FROM_URI", base + "/track.mp3");
        AudioCacheService cache = host.service(AudioCacheService.class);
        cache.cancelDownload(base + "/slow.mp3");
        host.answer("com.mivorio.dev1663.app30255.FileDownloader.broadcast.CANCELLED");
        assertEquals(base + "/track.mp3", host.answer(BROADCAST + "DOWNLOADED").getStringExtra(EXTRA + "FROM_URI"));
        // Lets any remaining work finish, so a stray DOWNLOADED broadcast for the cancelled file
        // would push the count above 1.
        host.run();
        assertEquals(1, host.sent(BROADCAST + "DOWNLOADED").size());
        assertFalse(cache.isCached(base + "/slow.mp3"));
        assertEquals(CacheState.CANCELLED, cache.getStatus(base + "/slow.mp3"));
    }

    @Test
    public void deleteRemovesTheCachedFile() {
        File file = download(base + "/track.mp3");
        send("DELETE", "FROM_URI", base + "/track.mp3");
        assertEquals(file.getPath(), host.answer(BROADCAST + "DELETED").getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(file.exists());
        assertFalse(host.service(AudioCacheService.class).isCached(base + "/track.mp3"));
    }

    @Test
    public void savedCacheLoadsBackWithTheSameItems() {
        File file = download(base + "/track.mp3");
        send("SAVE_CACHE", "FILENAME", "test_cache.dat");
        host.answer(BROADCAST + "SAVED");
        AudioCacheService cache = host.service(AudioCacheService.class);
        // Clears the cached flag so the load below has to restore it from the saved file.
        cache.markCached(base + "/track.mp3", false);

        send("LOAD_CACHE", "FILENAME", "test_cache.dat");
        host.answer(BROADCAST + "LOADED");
        assertTrue(cache.isCached(base + "/track.mp3"));
        assertEquals(file.getPath(), cache.getFilePath(base + "/track.mp3"));
        assertEquals(CacheState.DOWNLOADED, cache.getStatus(base + "/track.mp3"));
    }
}
