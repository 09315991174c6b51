package com.mivorio.dev1663.app30255;

import android.view.LayoutInflater;
import android.view.View;

final class HeaderViews {
    /**
     * A new header or footer row for a section's list; each call gives a view of its own.
     */
    static View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.list_header, null);
    }
}
