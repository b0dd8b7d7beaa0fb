/*
 * Holds four lookup tables, one each for PlayOrder, PlaylistStatus, PlaybackState and RepeatMode.
 * Each table is indexed by a constant's ordinal and gives a fixed case number from 1 upward, in
 * the order listed. Slots for constants that are not listed stay 0.
 */
package net.mivorio.dev446828.app530265;

final class EnumSwitchMappings {
    /**
     * Sized by values().length when the class loads, so a constant that exists at run time but is
     * not listed maps to 0. This array is created at its declaration, before the static block
     * runs; the other three are created inside the block.
     */
    static final int[] $SwitchMap$net$mivorio$dev446828$app530265$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus;
    static final int[] $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState;
    static final int[] $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode;

    static {
        // Each assignment has its own catch. A constant missing from the enum at run time leaves
        // only its slot at 0 instead of failing class initialization.
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Example: whatever SHUFFLE's ordinal is, that slot holds 2, while SEQUENTIAL's slot
            // holds 1.
            $SwitchMap$net$mivorio$dev446828$app530265$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
