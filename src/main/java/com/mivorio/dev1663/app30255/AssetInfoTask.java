package com.mivorio.dev1663.app30255;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads an asset's artist, album and year tags and hands them to its callback.
 */
final class AssetInfoTask extends BackgroundTask<AssetFileDescriptor, Void, TrackInfo> {
    private final OnTrackInfoListener callback;

    AssetInfoTask(OnTrackInfoListener callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... assets) {
        try (InputStream in = assets[0].createInputStream()) {
            return readTags(readAll(in));
        } catch (IOException e) {
            return null;
        } finally {
            try {
                assets[0].close();
            } catch (IOException e) {
                // Already closed with its stream.
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        callback.onTrackInfo(trackInfo);
    }

    /**
     * The artist, album and year of an MP3 file's bytes: from its ID3v2 text frames, and where one
     * is missing from its ID3v1 tag. A file without tags gives empty fields.
     */
    static TrackInfo readTags(byte[] data) {
        String[] tags = {"", "", ""};
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            int version = data[3];
            int header = version == 2 ? 6 : 10;
            int end = Math.min(10 + syncsafe(data, 6), data.length);
            int at = 10;
            if (version > 2 && (data[5] & 0x40) != 0) {
                // An extended header comes first.
                at += version == 4 ? syncsafe(data, 10) : int32(data, 10) + 4;
            }
            while (at + header <= end && data[at] != 0) {
                String id = new String(data, at, version == 2 ? 3 : 4, StandardCharsets.ISO_8859_1);
                int size = version == 2 ? (int32(data, at + 2) & 0xFFFFFF) : version == 4 ? syncsafe(data, at + 4) : int32(data, at + 4);
                if (size <= 0 || at + header + size > end) {
                    break;
                }
                int slot = "TPE1 TP1 TALB TAL TYER TYE TDRC".indexOf(id);
                if (slot >= 0) {
                    tags[slot < 9 ? 0 : slot < 18 ? 1 : 2] = text(data, at + header, size);
                }
                at += header + size;
            }
        }
        int v1 = data.length - 128;
        if (v1 >= 0 && data[v1] == 'T' && data[v1 + 1] == 'A' && data[v1 + 2] == 'G') {
            String[] old = {latin1(data, v1 + 33, 30), latin1(data, v1 + 63, 30), latin1(data, v1 + 93, 4)};
            for (int i = 0; i < 3; i++) {
                if (tags[i].length() == 0) {
                    tags[i] = old[i];
                }
            }
        }
        return new TrackInfo(tags[0], tags[1], tags[2]);
    }

    /** A text frame's value: an encoding byte, then the text, perhaps ended by zero bytes. */
    private static String text(byte[] data, int offset, int length) {
        Charset[] encodings = {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE, StandardCharsets.UTF_8};
        int encoding = data[offset];
        return new String(data, offset + 1, length - 1, encodings[encoding >= 0 && encoding < 4 ? encoding : 0]).replace("\u0000", "").trim();
    }

    private static String latin1(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.ISO_8859_1).replace("\u0000", "").trim();
    }

    private static int syncsafe(byte[] data, int offset) {
        return (data[offset] & 0x7F) << 21 | (data[offset + 1] & 0x7F) << 14 | (data[offset + 2] & 0x7F) << 7 | (data[offset + 3] & 0x7F);
    }

    private static int int32(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
    }
}
