/*
 * Turns one loaded result into the list of displayed items.
 */
package app.list;

import java.util.List;

public interface  ResultConverter<A, B> {
    List<B> convert(A result);
}
