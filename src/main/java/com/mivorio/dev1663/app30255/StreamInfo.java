package com.mivorio.dev1663.app30255;

/**
 * A live stream's status as its server reports it. The shared empty() instance stands for no
 * status at all.
 */
public final class StreamInfo {
    /**
     * Callers compare against this by identity, so it must stay a single shared object.
     */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int statusCode;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String streamTitle;

    /**
     * Values are stored as given, with no null check; streamTitle must not be null, because
     * callers read its length.
     */
    StreamInfo(int currentListeners, int statusCode, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String streamTitle) {
        this.currentListeners = currentListeners;
        this.statusCode = statusCode;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.streamTitle = streamTitle;
    }

    public static StreamInfo empty() {
        return EMPTY;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    /** 0 when the stream is offline, otherwise online. */
    public int getStatusCode() {
        return statusCode;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    /** In kbit/s. */
    public int getBitrate() {
        return bitrate;
    }

    /** The song playing, never null. */
    public String getStreamTitle() {
        return streamTitle;
    }
}
