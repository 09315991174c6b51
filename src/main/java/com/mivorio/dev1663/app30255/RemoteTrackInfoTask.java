package com.mivorio.dev1663.app30255;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * Asks a live stream's Shoutcast server for its status page, 7.html at the stream's host and port,
 * and hands what it reports to its callback: StreamInfo.empty() when the server cannot be reached
 * or answers something else.
 */
final class RemoteTrackInfoTask extends BackgroundTask<String, Void, StreamInfo> {
    private final OnStreamInfoListener callback;

    RemoteTrackInfoTask(OnStreamInfoListener callback) {
        this.callback = callback;
    }

    @Override
    protected StreamInfo doInBackground(String... uris) {
        try {
            URL stream = new URL(uris[0]);
            URLConnection connection = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
            // The server sends the page, not the audio, to a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            String page;
            try (InputStream in = connection.getInputStream()) {
                page = new String(readAll(in), "UTF-8");
            }
            // current listeners, status, peak, max, unique, bitrate, song title (which may hold commas)
            StreamInfoHolder holder = new StreamInfoHolder(this);
            holder.items.addAll(Arrays.asList(page.replaceAll("<[^>]*>", "").trim().split(",", 7)));
            holder.title = (String) holder.items.get(6);
            int[] numbers = new int[6];
            for (int i = 0; i < 6; i++) {
                numbers[i] = Integer.parseInt(((String) holder.items.get(i)).trim());
            }
            return new StreamInfo(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5], holder.title);
        } catch (IOException | RuntimeException e) {
            return StreamInfo.empty();
        }
    }

    @Override
    protected void onPostExecute(StreamInfo streamInfo) {
        callback.onStreamInfo(streamInfo);
    }
}
