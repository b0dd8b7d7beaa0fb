/*
 * Reduces an HTTP connection's Content-Type header to a bare lower-case MIME type and tests it
 * against a list.
 */
package net.mivorio.dev446828.app530265;

import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

final class ContentTypeMatcher {

    /**
     * True when the connection's content type, without its parameters and in any case, is one of
     * contentTypes. A connection without a content type matches none.
     */
    static boolean matches(URLConnection connection, List<String> contentTypes) {
        return contentTypes.contains(mimeType(connection));
    }

    /**
     * The connection's content type without its parameters (such as "; charset=..."), in lower
     * case; "" when it has none.
     */
    static String mimeType(URLConnection connection) {
        String type = connection.getContentType();
        // "Text/HTML; charset=UTF-8" becomes "text/html". Locale.US keeps the case folding
        // independent of the device language, and list entries must be lower case to match.
        return type != null ? type.split(";")[0].trim().toLowerCase(Locale.US) : "";
    }
}
