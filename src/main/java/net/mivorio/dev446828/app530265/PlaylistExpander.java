/*
 * Fluent setters gather the arrays and the playlist settings. build() then walks the arrays by
 * index, keeping plain entries as tracks and reading the feed in addEpisodes for expandable ones,
 * before making the Playlist and copying the settings onto it. The state and the open feed
 * connection are volatile because cancel() may run on another thread. cancel() sets CANCELLED and
 * disconnects the feed, which the loops notice or which surfaces as a read error. finish never
 * overwrites CANCELLED, so a cancelled build stays cancelled.
 */
package net.mivorio.dev446828.app530265;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a playlist from a page's four track arrays (files, titles, descriptions, types). A page
 * builds its fixed playlist with it, or an empty template for its manager; the manager builds the
 * expanded playlist with the template's settings, where each podcast entry is replaced by the
 * episodes its feed lists (fetched from the entry's URL). build() runs on the manager's worker
 * thread while cancel() may come from the main thread.
 */
final class PlaylistExpander {
    /**
     * Matches the first run of exactly four digits standing alone; in a pubDate the two-digit day
     * and time fields don't match, so the year does.
     */
    private static final Pattern YEAR = Pattern.compile("\\b(\\d{4})\\b");

    /**
     * Goes from PENDING to RUNNING, then to FINISHED or FAILED; CANCELLED may replace any of these
     * and is never left.
     */
    private volatile TaskState state = TaskState.PENDING;
    /**
     * The feed being read, null between feeds, so cancel has something to disconnect only during a
     * fetch.
     */
    private volatile HttpURLConnection connection;
    private final String id;
    private String name;
    private String owner = "";
    private PlaylistSource source = PlaylistSource.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private int currentIndex = -1;
    private int playbackPosition;
    /**
     * Empty until addTracks, so a build without tracks gives an empty playlist.
     */
    private String[] files = {};
    private String[] titles = {};
    private String[] descriptions = {};
    private String[] types = {};

    /** A new playlist, with a new id. */
    PlaylistExpander(Context context) {
        this(UUID.randomUUID().toString(), "");
    }

    /** A playlist that keeps the id and name of the one it replaces. */
    PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    PlaylistExpander setName(String name) {
        this.name = name;
        return this;
    }

    PlaylistExpander setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                res.getStringArray(descriptionsResId), res.getStringArray(trackTypesResId));
    }

    /**
     * The arrays are kept as given and read at the same index as files, so types needs at least as
     * many entries, and so do titles and descriptions for each plain entry.
     */
    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = trackTypes;
        return this;
    }

    PlaylistExpander setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /** The class name of the page the playlist belongs to. */
    PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    PlaylistExpander setCurrentTrackIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        return this;
    }

    PlaylistExpander setPlaybackPosition(int playbackPosition) {
        this.playbackPosition = playbackPosition;
        return this;
    }

    /**
     * Null when cancelled or when a feed can't be read. A shuffled play order is shuffled afresh;
     * the current index is kept when the new list has it.
     */
    Playlist build() {
        // A build cancelled before it starts returns null without fetching anything.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.RUNNING;
        ArrayList<AudioItem> tracks = new ArrayList<AudioItem>();
        try {
            for (int i = 0; i < files.length && state != TaskState.CANCELLED; i++) {
                TrackType type = TrackType.parse(types[i]);
                if (type.isExpandable()) {
                    addEpisodes(files[i], tracks);
                } else {
                    tracks.add(new AudioItem(files[i], titles[i], descriptions[i], type));
                }
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            finish(TaskState.FAILED);
            return null;
        }
        // A cancel that cuts a fetch short either ends the loops quietly or throws into the catch
        // above, where finish keeps CANCELLED; either way the result is null.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        Playlist playlist = new Playlist(id, name, tracks);
        playlist.owner = owner;
        playlist.source = source;
        playlist.playOrder = playOrder;
        playlist.repeatMode = repeatMode;
        playlist.playbackPosition = playbackPosition;
        // Example: index 5 on a 3-track list is not a position there, so currentIndex stays -1.
        if (playlist.isValidIndex(currentIndex)) {
            playlist.currentIndex = currentIndex;
        }
        // The list is shuffled after the index is set, so reorder carries the current track to its
        // new position.
        if (playOrder == PlayOrder.SHUFFLE) {
            playlist.shuffle();
        }
        finish(TaskState.FINISHED);
        return playlist;
    }

    /**
     * Reads an RSS podcast feed: each item with an enclosure becomes an audio track, with the
     * podcast's title as album, its itunes:author as artist and the year of the item's pubDate.
     * Relative enclosure URLs are resolved against the feed's.
     */
    private void addEpisodes(String feedUrl, ArrayList<AudioItem> tracks) throws IOException, XmlPullParserException {
        HttpURLConnection feedConnection = (HttpURLConnection) new URL(feedUrl).openConnection();
        connection = feedConnection;
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, a prefixed tag such as itunes:author comes through under its
            // full name, which the tests below compare against.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(feedConnection.getInputStream(), null);
            // podcast stays null until the first title outside an item, so later non-item titles
            // are skipped; author keeps the last value seen outside an item.
            String podcast = null, author = "";
            String title = "", description = "", enclosure = "", year = "";
            boolean inItem = false;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && state != TaskState.CANCELLED; event = parser.next()) {
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("item".equals(tag)) {
                        inItem = true;
                        // Fields are reset at each item so a tag missing from one item never
                        // carries over from the item before.
                        title = description = enclosure = year = "";
                    } else if ("title".equals(tag) && (inItem || podcast == null)) {
                        String text = parser.nextText();
                        if (inItem) {
                            title = text;
                        } else {
                            podcast = text;
                        }
                    } else if ("description".equals(tag) && inItem) {
                        description = parser.nextText();
                    } else if ("itunes:author".equals(tag) && !inItem) {
                        author = parser.nextText();
                    } else if ("pubDate".equals(tag) && inItem) {
                        Matcher m = YEAR.matcher(parser.nextText());
                        year = m.find() ? m.group(1) : "";
                    } else if ("enclosure".equals(tag) && inItem) {
                        enclosure = NetworkUtils2.resolveUrl(parser.getAttributeValue(null, "url"), feedUrl);
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(tag)) {
                    inItem = false;
                    if (enclosure.length() > 0) {
                        tracks.add(new AudioItem(enclosure, title, description, TrackType.AUDIO, author,
                                podcast == null ? "" : podcast, year));
                    }
                }
            }
        } finally {
            // Runs also on error or cancel, and clears the field so cancel never disconnects a
            // finished feed.
            feedConnection.disconnect();
            connection = null;
        }
    }

    /** Safe from any thread; a fetch in progress is cut off. */
    void cancel() {
        state = TaskState.CANCELLED;
        // The field is read once into a local, since the worker may set it to null between the
        // check and the call.
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    private void finish(TaskState end) {
        if (state != TaskState.CANCELLED) {
            state = end;
        }
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
