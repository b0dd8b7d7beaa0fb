/*
 * A fixed-size list; contains matches only exact lowercase types such as image/png without
 * parameters.
 */
package net.mivorio.dev446828.app530265;

import java.util.Arrays;
import java.util.List;

/**
 * Content types that are never a stream: images.
 */
final class SkipTypesSecond {
    static final List<String> types = Arrays.asList("image/jpeg", "image/png", "image/gif", "image/webp");
}
