/*
 * Declares a class whose only member is the int-returning getSize method.
 */
package app.task;

public class ItemSource {
    public int getSize() {
        throw null;
    }
}
