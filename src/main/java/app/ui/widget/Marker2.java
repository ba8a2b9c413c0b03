/*
 * Declares an empty marker interface with no methods to implement.
 */
package app.ui.widget;

public interface Marker2 {
}
