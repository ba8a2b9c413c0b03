/*
 * Empty generic marker interface; UrlFileCache implements it with String.
 */
package app.util2;

public interface KeyedSource<T> {

}
