package com.mivorio.dev1663.app30255;

import android.content.Context;

public class Market997 {
    /**
     * The sublink resource forms a market URI, with a web store URL as the fallback target.
     */
    public void runIntent(Context activity) {
        final String packageNameOrSublink = activity.getApplicationContext().getResources().getString(R.string.Market997_sublink);
        final String uri = "market://" + packageNameOrSublink;
        String externalUri;
        // A "details?id=..." sublink needs the extra "apps/" path segment on the web store.
        if (packageNameOrSublink.startsWith("details?")) {
            externalUri = "http://play.google.com/store/apps/" + packageNameOrSublink;
        } else {
            externalUri = "http://play.google.com/store/" + packageNameOrSublink;
        }
        UrlLauncher.open(activity, uri, externalUri);
    }

}
