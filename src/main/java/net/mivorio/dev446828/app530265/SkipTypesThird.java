/*
 * Lists the playlist MIME types, including both the x-prefixed and the unprefixed mpegurl form, as
 * a fixed-size list.
 */
package net.mivorio.dev446828.app530265;

import java.util.Arrays;
import java.util.List;

/**
 * Content types that are never a stream with titles: playlists, which only name streams.
 */
final class SkipTypesThird {
    static final List<String> types = Arrays.asList("audio/x-mpegurl", "audio/mpegurl", "audio/x-scpls", "application/pls+xml");
}
