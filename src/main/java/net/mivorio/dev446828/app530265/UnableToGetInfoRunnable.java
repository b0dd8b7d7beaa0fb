package net.mivorio.dev446828.app530265;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Audio99200 audio;

    UnableToGetInfoRunnable(Audio99200 audio2) {
        audio = audio2;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
