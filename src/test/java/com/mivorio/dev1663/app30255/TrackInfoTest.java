/*
 * Tests the three info tasks: AssetInfoTask reads tags from an asset, RemoteInfoTask from a file
 * served over HTTP by the stub server, and RemoteTrackInfoTask reads a live stream's status from
 * it. Each task is given a callback that stores its result in an AtomicReference, and the test
 * waits until that reference is set. Tests that need the server start it on a port found free just
 * before, and stop() shuts it down after each test.
 */
package com.mivorio.dev1663.app30255;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ShoutcastServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Host host = new Host();
    /**
     * A callback's target; null means no answer yet, so it must be reset between two calls.
     */
    private final AtomicReference<TrackInfo> tags = new AtomicReference<>();
    private final AtomicReference<StreamInfo> status = new AtomicReference<>();
    private ShoutcastServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private int startServer(File media) throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed at once so the server can
        // bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = ShoutcastServer.start(port, media);
        return port;
    }

    private TrackInfo remoteTags(String uri) {
        new RemoteInfoTask(tags::set).execute(uri);
        // Relies on tags being null beforehand; otherwise the old result would end the wait at
        // once.
        host.waitFor(() -> tags.get() != null);
        return tags.get();
    }

    @Test
    public void tagsAreReadFromAnAsset() throws Exception {
        new AssetInfoTask(tags::set).execute(host.app.getAssets().openFd("Audio2389/chime_low.mp3"));
        host.waitFor(() -> tags.get() != null);
        assertEquals("Mivorio", tags.get().getArtist());
        assertEquals("Chimes", tags.get().getAlbum());
        assertEquals("2010", tags.get().getYear());
    }

    /** A media folder for the server with the news alone in it. */
    private File news() throws Exception {
        File media = folder.newFolder("media");
        // The news file is copied from stubs/media, relative to the working directory, into a
        // fresh temporary folder, so the server serves only the files a test puts there.
        Files.copy(new File("stubs/media/news.mp3").toPath(), new File(media, "news.mp3").toPath());
        return media;
    }

    @Test
    public void tagsAreReadFromARemoteFileAndAnUntaggedOneGivesEmptyFields() throws Exception {
        File media = news();
        // 3000 zero bytes make a file with no tags; the empty concatenation below shows each field
        // is an empty string, since a null would add the text "null".
        Files.write(new File(media, "plain.mp3").toPath(), new byte[3000]);
        int port = startServer(media);

        TrackInfo news = remoteTags("http://127.0.0.1:" + port + "/files/news.mp3");
        assertEquals("Radio Mivorio", news.getArtist());
        assertEquals("Broadcasts", news.getAlbum());
        assertEquals("2015", news.getYear());

        // Reset so the second remoteTags waits for its own answer.
        tags.set(null);
        TrackInfo plain = remoteTags("http://127.0.0.1:" + port + "/files/plain.mp3");
        assertEquals("", plain.getArtist() + plain.getAlbum() + plain.getYear());
    }

    @Test
    public void streamStatusComesFromTheServer() throws Exception {
        int port = startServer(news());
        try (InputStream listener = new URL("http://127.0.0.1:" + port + "/stream").openStream()) {
            // One listener stays connected and reads some bytes, so the server counts it while the
            // status is fetched, giving 1 listener.
            listener.read(new byte[100]);
            new RemoteTrackInfoTask(status::set).execute("http://127.0.0.1:" + port + "/stream");
            host.waitFor(() -> status.get() != null);
        }
        assertEquals(1, status.get().getCurrentListeners());
        assertEquals(1, status.get().getStatusCode());
        assertEquals(1, status.get().getUniqueListeners());
        assertEquals(32, status.get().getBitrate());
        assertEquals("news", status.get().getStreamTitle());
    }

    @Test
    public void anUnreachableStreamGivesTheEmptyStatus() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            // The port is freed and left unused, so nothing listens at the stream address.
            port = free.getLocalPort();
        }
        new RemoteTrackInfoTask(status::set).execute("http://127.0.0.1:" + port + "/stream");
        host.waitFor(() -> status.get() != null);
        // assertSame: the failure gives the shared instance returned by StreamInfo.empty(), not
        // just an equal object.
        assertSame(StreamInfo.empty(), status.get());
    }
}
