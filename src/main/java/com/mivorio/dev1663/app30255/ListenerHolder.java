package com.mivorio.dev1663.app30255;

/**
 * Holds a section's blink runnable, which flips its time label on and off each time it runs.
 */
final class ListenerHolder {
    final Runnable listener;

    ListenerHolder(Runnable listener) {
        this.listener = listener;
    }
}
