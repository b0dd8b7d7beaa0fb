/*
 * Holds four lookup tables, one each for PlayOrder, PlaylistStatus, PlaybackState and RepeatMode,
 * indexed by a constant's ordinal and giving a case number starting at 1. A switch over one of
 * these enums can read table[value.ordinal()] and branch on that number, so the branches do not
 * depend on the order of the constants. The static initializer builds all the tables once, when
 * the class loads.
 */
package net.mivorio.dev446828.app530265;

final class SwitchMaps3 {
  /**
   * Sized from values().length, so every constant has a slot, and constants not assigned below
   * keep 0.
   */
  static final int[] $SwitchMap$net$mivorio$dev446828$app530265$PlayOrder = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus;
  static final int[] $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState;
  static final int[] $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode;

  static {
    // Each assignment is wrapped so that a NoSuchFieldError from a missing constant leaves its
    // slot at 0 while the rest of the table still fills.
    try {
      $SwitchMap$net$mivorio$dev446828$app530265$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$net$mivorio$dev446828$app530265$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState = new int[PlaybackState.values().length];
    try {
      // For example, Paused is given 4 below whatever its ordinal, so a lookup for Paused yields 4
      // even if the constants are reordered.
      $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e) {}
    $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
  }
}
