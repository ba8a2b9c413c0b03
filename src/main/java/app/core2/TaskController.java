/*
 * Interface with methods to pause and resume loading and to ask whether it is active.
 */
package app.core2;

public interface TaskController {
  void resumeLoading();
  void pauseLoading();
  boolean isActive();
}
