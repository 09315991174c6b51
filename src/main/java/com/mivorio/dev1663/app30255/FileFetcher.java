package com.mivorio.dev1663.app30255;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

final class FileFetcher {
    /**
     * Fetches uri into file with an HTTP GET. A failed request or an answer of an unacceptable MIME
     * type (an error page instead of the audio) throws, and nothing is stored. A cancel through the
     * listener stops the fetch and removes the partial file.
     */
    static void fetch(String uri, File file, String accept, Collection unacceptableMimeTypes, DownloadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            String type = connection.getContentType();
            String mimeType = type == null ? "" : type.split(";")[0].trim().toLowerCase(Locale.US);
            if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType)) {
                throw new IOException("Unacceptable content type " + mimeType + " for " + uri);
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; !listener.isCancelled() && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    listener.onProgress(done, total);
                }
            }
            if (listener.isCancelled()) {
                file.delete();
            }
        } finally {
            connection.disconnect();
        }
    }
}
