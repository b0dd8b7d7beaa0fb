/*
 * Holds one fixed list of MIME types; Arrays.asList gives a fixed-size list, so add or remove
 * throws.
 */
package net.mivorio.dev446828.app530265;

import java.util.Arrays;
import java.util.List;

/**
 * Content types that are never a stream: text pages, such as a server's error or index page.
 */
final class SkipTypesFirst {
    static final List<String> types = Arrays.asList("text/html", "text/plain", "text/xml", "text/css");
}
