package com.mivorio.dev1663.app30255;

final class TimeFormatter {
    /**
     * A position in milliseconds as minutes and seconds, for example 65000 as "1:05" and 0 as
     * "0:00".
     */
    static String formatMillis(int millis) {
        // Integer division drops the remainder, so 65999 also shows as "1:05".
        int seconds = millis / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
