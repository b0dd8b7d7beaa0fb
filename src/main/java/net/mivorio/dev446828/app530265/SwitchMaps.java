/*
 * Holds one int table for each of PlayOrder, PlaylistStatus, PlaybackState and RepeatMode, each
 * sized to its enum's value count and indexed by ordinal. Each listed constant maps to a case
 * number starting at 1 in the order written, and ordinals of unlisted constants stay 0. All tables
 * are filled once in the static initializer when the class is first used.
 */
package net.mivorio.dev446828.app530265;

/**
 * Ordinal lookup tables used by switch statements over enums.
 */
final class SwitchMaps {
    /**
     * For example PlayOrder.SHUFFLE maps to 2 whatever its ordinal is, so reordering the enum
     * moves only the index, not the case number.
     */
    static final int[] $SwitchMap$net$mivorio$dev446828$app530265$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus;
    static final int[] $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState;
    static final int[] $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode;

    static {
        // Each store has its own try, so a NoSuchFieldError for one missing constant leaves that
        // slot at 0 and the other slots are still filled.
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Later tables are created inside the initializer, after the earlier ones are filled; only
        // the PlayOrder table is allocated in its declaration.
        $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
