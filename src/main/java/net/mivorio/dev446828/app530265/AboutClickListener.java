/*
 * Click handler holding one context; every click asks that context to start an ACTION_VIEW intent
 * for a fixed web page, and the system picks the app that opens it.
 */
package net.mivorio.dev446828.app530265;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's page that the about dialog's blurb links to.
 */
final class AboutClickListener implements View.OnClickListener {
    private final Context context;

    AboutClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://developer.example/profiles/sampledev")));
    }
}
