/*
 * Runs SetRingtoneService on the Robolectric host and checks the result it broadcasts, the file it
 * writes to public storage and the row it adds to the media store. A stub HTTP server, started
 * once for the class, serves the hosted tracks. A ContentProvider registered under the "media"
 * authority records every inserted row. setAsSound builds the intent a page sends, runs
 * onHandleIntent synchronously and returns the action of the last broadcast with the service's
 * prefix stripped, such as RINGTONE_SET or ERROR.
 */
package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /** Stands in for the media store: keeps what is inserted and takes every entry for audio. */
    public static final class MediaStoreProvider extends ContentProvider {
        /**
         * Rows in the order they were inserted. Each new URI ends in the row's 1-based position,
         * so the first insert gives .../1 and the second .../2, which is what the default-sound
         * settings are compared against.
         */
        final List<ContentValues> inserted = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    Application app;
    MediaStoreProvider mediaStore;

    @BeforeClass
    public static void startHost() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new provider is made for each test, so inserted starts empty and the numbering starts
        // again at 1.
        mediaStore = Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
    }

    /** Sends the intent a page sends, and gives back the result the service broadcasts. */
    String setAsSound(AudioItem item, String folder, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_ITEM", item)
                .putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_FOLDER", folder)
                .putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_TYPE", type);
        // onHandleIntent is called directly, so the service's work is done before the broadcast
        // list is read.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is read, so results from earlier calls in the same test are
        // ignored. Stripping the prefix turns the full action into a short name such as
        // "RINGTONE_SET".
        return sent.get(sent.size() - 1).getAction().replace("net.mivorio.dev446828.app530265.SetRingtoneService.", "");
    }

    @Test
    public void aHostedTrackBecomesTheRingtoneAndAnAssetTheAlarm() {
        assertEquals("RINGTONE_SET", setAsSound(AudioServiceTest.EPISODE, "Audio99186", RingtoneManager.TYPE_RINGTONE));
        // The file keeps the track's file name and goes into the public ringtones directory. Its
        // length must equal the served file's length, so the whole download has to be written.
        File ringtone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "stand-in_episode.mp3");
        assertEquals(new File("stubs/www/audio/stand-in_episode.mp3").length(), ringtone.length());
        assertEquals(ringtone.getAbsolutePath(), mediaStore.inserted.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(mediaStore.inserted.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // The default ringtone must point at the row the service inserted, numbered 1 because it
        // was the first insert.
        assertEquals(Uri.parse("content://media/external/audio/media/1"), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // This is the second insert, so the alarm's default URI ends in 2, and the file goes into
        // the public alarms directory.
        assertEquals("RINGTONE_SET", setAsSound(AudioServiceTest.TONE, "audio", RingtoneManager.TYPE_ALARM));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "stand-in_tone.mp3").isFile());
        assertEquals(Uri.parse("content://media/external/audio/media/2"), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void aLiveStreamOrAMissingFileIsAnError() {
        AudioItem gone = new AudioItem("http://localhost:8765/audio/gone.mp3", "Gone", "", TrackType.AUDIO);
        List<String> results = new ArrayList<String>();
        // A live stream, the MISSING item and a hosted URI with no file behind it must each end in
        // ERROR.
        for (AudioItem item : new AudioItem[] {AudioServiceTest.STATION, AudioServiceTest.MISSING, gone}) {
            results.add(setAsSound(item, "audio", RingtoneManager.TYPE_NOTIFICATION));
        }
        assertEquals(Arrays.asList("ERROR", "ERROR", "ERROR"), results);
        // None of the failures may reach the media store.
        assertTrue(mediaStore.inserted.isEmpty());
    }
}
