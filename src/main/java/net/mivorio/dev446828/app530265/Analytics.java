/*
 * One static switch whose check returns false on every call.
 */
package net.mivorio.dev446828.app530265;

/**
 * Analytics is a stand-in and stays off.
 */
final class Analytics {

    static boolean isEnabled() {
        return false;
    }
}
