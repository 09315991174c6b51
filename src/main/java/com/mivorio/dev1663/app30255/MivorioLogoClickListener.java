package com.mivorio.dev1663.app30255;

import android.content.Context;
import android.view.View;

/**
 * A tap on the Mivorio logo or banner opens the maker's page in the store.
 */
final class MivorioLogoClickListener implements View.OnClickListener {
    final Context context;

    MivorioLogoClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        new Market997().runIntent(context);
    }
}
