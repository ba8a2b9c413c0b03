/*
 * Runnable that builds an AppInitTask from the Application and hands each run call to it.
 */
package app.core2;

import android.app.Application;

public class AppInitLauncher implements Runnable {
  public AppInitTask task;

  public AppInitLauncher(Application application) {
    task = new AppInitTask(application);
  }

  public void run() {
    task.run();
  }
}
