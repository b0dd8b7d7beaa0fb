/*
 * Entries are exact lowercase strings with no parameters, so List.contains matches only a type
 * written the same way.
 */
package net.mivorio.dev446828.app530265;

import java.util.Arrays;
import java.util.List;

/**
 * Content types that are never a stream: documents and data.
 */
final class SkipTypesFourth {
    static final List<String> types = Arrays.asList("application/json", "application/xml", "application/rss+xml",
            "application/javascript", "application/pdf");
}
