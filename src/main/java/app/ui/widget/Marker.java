/*
 * Declares an empty interface that types can implement as a tag.
 */
package app.ui.widget;

public interface Marker {
}
