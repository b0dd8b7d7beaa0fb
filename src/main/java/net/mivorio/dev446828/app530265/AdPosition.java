/*
 * Enum with one constant, passed through ActivityLifecycleHelper.onCreate to the ad handler.
 */
package net.mivorio.dev446828.app530265;

/**
 * Where an ad goes in a page's ad container. Every page asks for none.
 */
enum AdPosition {
    NONE
}
