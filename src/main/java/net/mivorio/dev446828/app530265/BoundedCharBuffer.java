/*
 * Sliding window over the most recent characters, used to spot a suffix in a char stream without
 * keeping the whole stream.
 */
package net.mivorio.dev446828.app530265;

/**
 * Keeps the last capacity chars appended.
 */
final class BoundedCharBuffer {

    private final int capacity;
    private final StringBuilder chars;

    BoundedCharBuffer(int capacity) {
        this.capacity = capacity;
        this.chars = new StringBuilder(capacity);
    }

    void append(char c) {
        if (chars.length() == capacity) {
            // Dropping from the front keeps the length at capacity; example: capacity 3 and input
            // abcd leave bcd.
            chars.deleteCharAt(0);
        }
        chars.append(c);
    }

    boolean endsWith(String suffix) {
        int start = chars.length() - suffix.length();
        // The search starts only at start, so a match must end at the last char; a suffix longer
        // than the buffer gives false.
        return start >= 0 && chars.indexOf(suffix, start) == start;
    }

    @Override
    public String toString() {
        return chars.toString();
    }
}
