/*
 * Handles each request on the IntentService worker thread, one at a time. onHandleIntent reads the
 * item, folder and type extras, calls setAsSound, and always ends with exactly one broadcast.
 * setAsSound picks the public folder from the type and copies the track there under its URI's last
 * path segment. It then replaces any media-store row for that path, inserts a new row flagged for
 * the type and makes that row the default. A false return and a caught exception both end in
 * ERROR.
 */
package net.mivorio.dev446828.app530265;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets a track as the ringtone, notification sound or alarm sound: copies it, from the APK's
 * assets under the playlist's folder or from its URL, to the matching public folder of the
 * external storage, registers the copy with the media store and makes it the default sound of
 * that type. Then broadcasts RINGTONE_SET, or ERROR when the track is a live stream or could not
 * be copied or set.
 */
public class SetRingtoneService extends IntentService {

    private static final String PREFIX = "net.mivorio.dev446828.app530265.SetRingtoneService.";

    static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";

    static final String RINGTONE_SET = PREFIX + "RINGTONE_SET";
    static final String ERROR = PREFIX + "ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        // Stays false for a missing item, a live stream, a caught exception or a failed insert;
        // each of these broadcasts ERROR.
        boolean set = false;
        if (item != null && !item.getTrackType().isLiveStream()) {
            try {
                set = setAsSound(item, intent.getStringExtra(EXTRA_AUDIO_FOLDER),
                        intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE));
            } catch (IOException | SecurityException e) {
                // Only IOException and SecurityException are caught here; they are printed and
                // lead to ERROR.
                e.printStackTrace();
            }
        }
        sendBroadcast(new Intent(set ? RINGTONE_SET : ERROR).addCategory(Intent.CATEGORY_DEFAULT));
    }

    private boolean setAsSound(AudioItem item, String folder, int type) throws IOException {
        // Any type that is neither alarm nor notification goes to the ringtones folder.
        File dir = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
        // The copy keeps the URI's last segment as its name, so a URI ending in bell.mp3 becomes
        // bell.mp3 in the chosen folder, overwriting a file of that name.
        File file = new File(dir, Uri.parse(item.getUri()).getLastPathSegment());
        // An asset is opened under the folder when one is given: folder rock and URI bell.mp3 open
        // rock/bell.mp3, while a null or empty folder uses the URI alone.
        InputStream in = item.isAsset()
                ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri())
                : new URL(item.getUri()).openStream();
        try {
            // The input is already open here, so the outer finally closes it even when mkdirs or
            // the copy fails.
            dir.mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // The MIME type is guessed from the file extension and can be null for an unknown
        // extension.
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A track set before is registered once: its earlier entry goes.
        getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()});
        // insert returns null when no row was created; the method then reports failure without
        // changing the default sound.
        Uri sound = getContentResolver().insert(table, values);
        if (sound == null) {
            return false;
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        return true;
    }
}
