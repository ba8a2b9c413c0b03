/*
 * Lets a caller push one item of type T into a row holder through bind.
 */
package app.album.holder;

public interface Bindable<T> {

    void bind(T data);
}
