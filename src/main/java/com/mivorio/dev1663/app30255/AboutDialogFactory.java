/*
 * Builds the About dialog without showing it, so the caller decides when it appears. It reads the
 * app's installed version from the package manager and fills the About layout with HTML text for
 * the version, developer and blurb. One click listener is shared by the logo and the banner views.
 * A NameNotFoundException from the version lookup is passed on to the caller.
 */
package com.mivorio.dev1663.app30255;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
    static AlertDialog createAboutDialog(Context context) throws PackageManager.NameNotFoundException {
        // Only versionName is read from the returned package info, and it fills the version string
        // below.
        PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 128);
        MivorioLogoClickListener logoClickListener = new MivorioLogoClickListener(context);
        String title = String.format("About %s", new Object[]{context.getString(R.string.app_name)});
        // The same themed context inflates the content and backs the builder, so the dialog and
        // its views share the AboutDialog style.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View aboutContent = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView versionText = (TextView) aboutContent.findViewById(R.id.app_version);
        // Every view lookup is null-checked, so a layout without one of these ids skips that part
        // instead of failing.
        if (versionText != null) {
            versionText.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, packageinfo.versionName)));
        }
        TextView developerText = (TextView) aboutContent.findViewById(R.id.app_developer);
        if (developerText != null) {
            // The movement method makes links in the HTML text clickable when tapped.
            developerText.setMovementMethod(LinkMovementMethod.getInstance());
            developerText.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
            developerText.setVisibility(View.VISIBLE);
        }
        View separator = aboutContent.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.GONE);
        }
        TextView mivorioText = (TextView) aboutContent.findViewById(R.id.about_mivorio);
        if (mivorioText != null) {
            mivorioText.setMovementMethod(LinkMovementMethod.getInstance());
            mivorioText.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb)));
        }
        View mivorioLogo = aboutContent.findViewById(R.id.mivorio_logo);
        if (mivorioLogo != null) {
            mivorioLogo.setOnClickListener(logoClickListener);
        }
        View mivorioBanner = aboutContent.findViewById(R.id.mivorio_banner);
        if (mivorioBanner != null) {
            mivorioBanner.setOnClickListener(logoClickListener);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder
            .setTitle(title)
            .setView(aboutContent)
            .setPositiveButton(android.R.string.ok, null)
            .setIcon(R.drawable.ic_launcher_icon);


        return builder.create();
    }
}
