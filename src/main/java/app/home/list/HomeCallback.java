/*
 * Declares a count query, a position selector and an IntCallback observer setter.
 */
package app.home.list;

import callback.IntCallback;

public interface HomeCallback {
  int getRealCount();

  void setSelected(int position);

  void setObserver(IntCallback callback);
}
