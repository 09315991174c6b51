// A stand-in for the Shoutcast-style stream server that the Radio section (Audio2391) points at:
// http://localhost:8000/stream is the live stream, which plays the .mp3 files of stubs/media one after
// another; /files/<name> serves those files whole; /7.html is the status page, made from the
// server's real state (listeners counted from the open stream connections, the song playing).
// Start it with: java stubs/ShoutcastServer.java [port] [media folder]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

public final class ShoutcastServer {
    /** The stream's bitrate in kbit/s, the pace it is sent at, and how many may listen at once. */
    static final int BITRATE = 32;
    static final int MAX_LISTENERS = 32;

    private final HttpServer server;
    private final File[] songs;
    private final long started = System.currentTimeMillis();
    private final Set<String> uniqueListeners = new HashSet<>();
    private int listeners;
    private int peakListeners;

    private ShoutcastServer(int port, File media) throws IOException {
        songs = media.listFiles((dir, name) -> name.endsWith(".mp3"));
        Arrays.sort(songs);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/7.html", this::status);
        server.createContext("/stream", this::stream);
        server.createContext("/files/", this::file);
        server.start();
    }

    public static ShoutcastServer start(int port, File media) throws IOException {
        return new ShoutcastServer(port, media);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        start(port, new File(args.length > 1 ? args[1] : "stubs/media"));
        System.out.println("Stream server on http://localhost:" + port + "/stream");
    }

    private static long bytesPerSecond() {
        return BITRATE * 1000 / 8;
    }

    /** The song the stream is at now: the songs take turns, each for as long as it lasts at the bitrate. */
    private synchronized File playing() {
        long total = 0;
        for (File song : songs) {
            total += song.length();
        }
        long at = (System.currentTimeMillis() - started) * bytesPerSecond() / 1000 % total;
        for (File song : songs) {
            if (at < song.length()) {
                return song;
            }
            at -= song.length();
        }
        return songs[0];
    }

    private static String title(File song) {
        return song.getName().substring(0, song.getName().length() - 4).replace('_', ' ');
    }

    private void status(HttpExchange exchange) throws IOException {
        String body;
        synchronized (this) {
            // The second field, the stream status, is always 1 in this stub; a real Shoutcast
            // server gives 0 while no source is connected.
            body = "<html><body>" + listeners + ",1," + peakListeners + "," + MAX_LISTENERS + "," + uniqueListeners.size()
                    + "," + BITRATE + "," + title(playing()) + "</body></html>";
        }
        send(exchange, "text/html", body.getBytes(StandardCharsets.UTF_8));
    }

    private void stream(HttpExchange exchange) throws IOException {
        synchronized (this) {
            listeners++;
            peakListeners = Math.max(peakListeners, listeners);
            uniqueListeners.add(exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.sendResponseHeaders(200, 0);
            while (true) {
                byte[] song = Files.readAllBytes(playing().toPath());
                for (int at = 0; at < song.length; at += bytesPerSecond() / 4) {
                    out.write(song, at, (int) Math.min(bytesPerSecond() / 4, song.length - at));
                    out.flush();
                    Thread.sleep(250);
                }
            }
        } catch (IOException | InterruptedException e) {
            // The listener went away.
        } finally {
            synchronized (this) {
                listeners--;
            }
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(songs[0].getParentFile(), exchange.getRequestURI().getPath().substring("/files/".length()));
        if (file.isFile() && file.getName().endsWith(".mp3")) {
            send(exchange, "audio/mpeg", Files.readAllBytes(file.toPath()));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
