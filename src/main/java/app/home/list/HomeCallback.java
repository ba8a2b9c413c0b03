package app.home.list;

import callback.IntCallback;

/**
 * Count, selection by position, and an int observer.
 */
public interface HomeCallback {
  int getCount();

  void setSelected(int position);

  void setObserver(IntCallback callback);
}
