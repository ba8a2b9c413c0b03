/*
 * An empty interface: implementing it adds no methods, only the type.
 */
package app.musthave;

public interface SelectableMarker {
}
