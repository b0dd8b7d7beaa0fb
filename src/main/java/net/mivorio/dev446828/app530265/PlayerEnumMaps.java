/*
 * Builds one int table per enum. Each table is indexed by a constant's ordinal and gives each
 * listed constant a fixed case number starting at 1, which switches elsewhere can dispatch on.
 * Constants that are not listed keep the default 0, which no case uses. The tables are filled
 * once, when the class first loads.
 */
package net.mivorio.dev446828.app530265;

// Ordinal lookup tables for switch statements over the player's enums
final class PlayerEnumMaps
{
  /**
   * This table is created at its declaration, before the static block runs; the other three are
   * created inside the block just before they are filled.
   */
  static final int[] $SwitchMap$net$mivorio$dev446828$app530265$PlayOrder = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus;
  static final int[] $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState;
  static final int[] $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode;

  static
  {
    try
    {
      // Each store has its own catch, so a constant missing at run time throws NoSuchFieldError,
      // leaves its slot at 0, and stops neither the remaining stores nor class loading.
      $SwitchMap$net$mivorio$dev446828$app530265$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$net$mivorio$dev446828$app530265$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    // Sized from values(), so every ordinal is in range; for example, if ERROR_EXPANDING has
    // ordinal 2, slot 2 holds 3.
    $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$net$mivorio$dev446828$app530265$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    // The four listed PlaybackState constants get the numbers 1 to 4; any other constant of that
    // enum stays 0.
    $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState = new int[PlaybackState.values().length];
    try
    {
      $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$net$mivorio$dev446828$app530265$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$net$mivorio$dev446828$app530265$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
  }
}
