/*
 * Handler subclass that ignores its name argument and binds to either the given looper or the
 * current thread's looper.
 */
package app.core2;

import android.os.Handler;
import android.os.Looper;

public class NamedHandler extends Handler {
  public NamedHandler(String name) {
    super();
  }

  public NamedHandler(String name, Looper looper) {
    super(looper);
  }
}
