/*
 * Holds references to one row's title, subtitle and icon views.
 */
package com.mivorio.dev1663.app30255;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
    TextView title;
    TextView subtitle;
    ImageView icon;
}
