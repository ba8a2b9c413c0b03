/*
 * Contract for an animation that can be started.
 */
package app.refresh;

public interface AnimationController {
    void start();
}
