package app.core2;

/**
 * Contract for something that can be started, stopped and queried for activity.
 */
public interface TaskController {
  void start3();
  void stop2();
  boolean isActive();
}
