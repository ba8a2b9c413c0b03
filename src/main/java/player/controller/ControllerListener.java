/*
 * Declares no methods; ControllerManager implements it and hands itself to controllers.
 */
package player.controller;

public interface ControllerListener {
}
