/*
 * Declares an empty class that carries no fields and no methods.
 */
package app.task;

public class NetworkState {
}
