package app.encrypt.index;

/**
 * Declares no methods, so implementers define their own entry points.
 */
public interface IndexReader {
}
