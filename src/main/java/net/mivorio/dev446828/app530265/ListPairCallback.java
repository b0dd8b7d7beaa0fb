package net.mivorio.dev446828.app530265;

import java.util.List;

/**
 * Callback that receives two lists.
 */
public interface ListPairCallback {

  /**
   * @param list1 First list.
   * @param list2 Second list.
   */
  void onListsChanged(List list1, List list2);
}
