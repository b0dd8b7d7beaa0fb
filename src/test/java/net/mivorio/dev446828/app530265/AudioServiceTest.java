package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    static final AudioItem TONE = new AudioItem("stand-in_tone.mp3", "Tone", "", TrackType.ASSET);
    static final AudioItem EPISODE = new AudioItem("http://localhost:8765/audio/stand-in_episode.mp3", "Episode", "", TrackType.AUDIO);
    static final AudioItem STATION = new AudioItem("http://localhost:8765/stream", "Station", "", TrackType.STREAM);
    static final AudioItem INTERVIEW = new AudioItem("http://localhost:8765/audio/interview.mp3", "Interview", "", TrackType.AUDIO);
    static final AudioItem MISSING = new AudioItem("missing.mp3", "Missing", "", TrackType.ASSET);

    Application app;
    AudioService service;
    final List<String> events = new ArrayList<String>();

    @BeforeClass
    public static void startStation() throws Exception {
        StubServer.start();
    }

    /** Binds as a page does, and records the service's broadcasts: a state by its name, others by action and extra. */
    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        // Every track lasts 5 s and is prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        AudioService created = Robolectric.buildService(AudioService.class).create().get();
        Intent start = new Intent("net.mivorio.dev446828.app530265.audio.action.START", null, app, AudioService.class)
                .putExtra(AudioService.EXTRA_PLAYER_TYPE, 0);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), created.onBind(start));
        app.bindService(start, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = (AudioService) ((ServiceBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(app).clearStartedServices();
        IntentFilter filter = new IntentFilter(AudioService.STATE_CHANGED);
        filter.addAction(AudioService.NOW_PLAYING_TEXT_CHANGED);
        filter.addAction(AudioService.ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = intent.getStringExtra(AudioService.EXTRA_STATE);
                String text = intent.getStringExtra(AudioService.NOW_PLAYING_TEXT_CHANGED.equals(intent.getAction())
                        ? AudioService.EXTRA_NOW_PLAYING_TEXT : AudioService.EXTRA_ERROR_MESSAGE);
                events.add(state != null ? PlaybackState.valueOf(state).name() : "text:" + text);
            }
        }, filter);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Playlist hand(AudioItem... items) {
        Playlist playlist = new Playlist("id", "audio/playlist", Arrays.asList(items));
        service.setPlaylist(playlist);
        service.refreshPlaylist();
        return playlist;
    }

    /** Starts the service with the action as a page does, and lets the player and the broadcasts run. */
    void send(String action, int index) {
        Intent intent = new Intent(action, null, app, service.getClass());
        if (index >= 0) {
            intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
        }
        app.startService(intent);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        idle();
    }

    @Test
    public void playsTheTrackOfItsPlaylistItIsSent() {
        hand(EPISODE, TONE);
        send(service.getPlayAction(), 1);
        assertEquals(Arrays.asList("text:Tone", "Preparing", "Playing"), events);
        assertEquals(TONE, service.getCurrentItem());
        assertEquals("Tone", service.getNowPlayingText());
        assertEquals(5000, service.getDuration());
        assertEquals(0, service.getPosition());
    }

    @Test
    public void pauseThenPlayResumesUnlessToldToStartOverAndStopStops() {
        hand(EPISODE, TONE);
        send(service.getPlayAction(), 0);
        send(service.getPauseAction(), -1);
        service.refreshPlaylist();
        send(service.getPlayAction(), 0);
        send(service.getPauseAction(), -1);
        service.setAutoResume(false);
        send(service.getPlayAction(), 0);
        send(service.getStopAction(), -1);
        assertEquals(Arrays.asList("text:Episode", "Preparing", "Playing", "Paused", "Playing", "Paused",
                "text:Episode", "Preparing", "Playing", "Stopped"), events);
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatModeAndThePlayOrder() {
        Playlist playlist = hand(TONE, EPISODE, INTERVIEW);
        send(service.getPlayAction(), 2);
        send(service.getNextAction(), -1);
        assertEquals(INTERVIEW, service.getCurrentItem());
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getNextAction(), -1);
        assertEquals(TONE, service.getCurrentItem());
        send(service.getPrevAction(), -1);
        assertEquals(INTERVIEW, service.getCurrentItem());
        // A track that ends is played again under ONE_TRACK, and the next one follows otherwise.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(INTERVIEW, service.getCurrentItem());
        playlist.setPlayOrder(PlayOrder.SHUFFLE);
        playlist.shuffle();
        service.setRepeatMode(RepeatMode.OFF);
        for (int i = playlist.getCurrentIndex() + 1; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals(playlist.getItem(i), service.getCurrentItem());
        }
        events.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("Stopped"), events);
    }

    @Test
    public void aTrackThatCannotBePlayedStopsThePlayerWithAnError() {
        hand(MISSING);
        send(service.getPlayAction(), 0);
        assertEquals(Arrays.asList("text:Missing", "Preparing", "Stopped", "text:Could not play Missing."), events);
    }

    @Test
    public void theNowPlayingTextOfALiveStreamIsTheTitleItSends() throws Exception {
        hand(STATION);
        send(service.getPlayAction(), 0);
        AudioPageTesting.finishTasks();
        assertTrue(Arrays.asList("Stand-in Opening", "Stand-in Top Hour").contains(service.getNowPlayingText()));
        assertEquals("text:" + service.getNowPlayingText(), events.get(events.size() - 1));

        // A title that fills its metadata block to the last byte, with no padding after it.
        File station = File.createTempFile("station", ".mp3");
        Files.write(station.toPath(), ("ICY 200 OK\r\nicy-metaint: 4\r\n\r\nmp3!\u0002"
                + "StreamTitle='Stand-in Top Hour';").getBytes(StandardCharsets.ISO_8859_1));
        hand(new AudioItem(station.toURI().toString(), "Station", "", TrackType.STREAM));
        send(service.getPlayAction(), 0);
        AudioPageTesting.finishTasks();
        assertEquals("Stand-in Top Hour", service.getNowPlayingText());
    }
}
