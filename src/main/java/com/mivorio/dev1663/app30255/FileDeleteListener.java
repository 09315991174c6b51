package com.mivorio.dev1663.app30255;

/**
 * Told on the main thread whether FileDeleteTask deleted its file.
 */
interface FileDeleteListener {
    void onDeleteResult(boolean success);
}
