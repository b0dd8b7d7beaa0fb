package net.mivorio.dev446828.app530265;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialog {

    /**
     * Returns the dialog without showing it, so the caller decides when to display it; the title
     * resource is formatted with the app name as its one argument.
     */
    static AlertDialog create(Context context) {
        // Title
        final String title = context.getString(R.string.about_dialog_title,
                context.getString(R.string.app_name));

        // Get the layout
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.AboutDialog);
        // Inflated through the themed wrapper so the view takes the AboutDialog style; no parent
        // is passed because the builder attaches the view through setView.
        final View aboutView = View.inflate(ctw, R.layout.about_dialog, null);

        // Get the app version
        TextView textView = (TextView) aboutView.findViewById(R.id.app_version);
        if (textView != null) {
            // The version line is parsed as HTML, so the string resource may carry markup around
            // the versionName returned by getAppVersion.
            textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version,
                    getAppVersion(context))));
        }

        // Set the developer
        textView = (TextView) aboutView.findViewById(R.id.app_developer);
        // LinkMovementMethod is what makes the anchor from Html.fromHtml respond to taps; without
        // it the link is drawn but does nothing.
        if (textView != null) {
            // Make it clickable
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            // Set the text
            textView.setText(Html.fromHtml(context.getString(
                    R.string.about_dialog_developed_by, "<b><a href=\"http://developer.example/profiles/sampledev\">sampledev</a></b>")));
            // Made visible whatever visibility the layout gives this view.
            textView.setVisibility(View.VISIBLE);
        }

        // Build number
        textView = (TextView) aboutView.findViewById(R.id.build_version);
        if (textView != null) {
            textView.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }

		// Copyright
        textView = (TextView) aboutView.findViewById(R.id.copyright);
        if (textView != null) {
            textView.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        // One listener instance serves both the logo and the banner below, each only if the layout
        // contains it.
        AboutClickListener listener = new AboutClickListener(context);

		// Hide the separator
        View view = aboutView.findViewById(R.id.about_separator);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

		// Set the blurb
        textView = (TextView) aboutView.findViewById(R.id.about_mivorio);
        if (textView != null) {
            // Make it clickable
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            // Set the text
            textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb,
                    "<b><a href=\"http://developer.example/profiles/sampledev\">Mivorio</a></b>")));
        }

        // Set click listener
        view = aboutView.findViewById(R.id.mivorio_logo);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        view = aboutView.findViewById(R.id.mivorio_banner);
        if (view != null) {
            view.setOnClickListener(listener);
        }

		// Hide the custom text
        textView = (TextView) aboutView.findViewById(R.id.custom_text);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }

		// Hide the analytics notice
        Analytics.isEnabled();
        view = aboutView.findViewById(R.id.analytics_notice);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        // Then create the dialog
        // The dialog is built on the themed context so it matches the inflated view. OK has a null
        // listener, so it only dismisses.
        return new AlertDialog.Builder(ctw)
                .setTitle(title)
                .setView(aboutView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Reads versionName of this app's own package and returns an empty string when the package
     * manager reports it not found; other exceptions are not caught.
     */
    private static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
