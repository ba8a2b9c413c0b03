/*
 * Holds an int index paired with a value of any type.
 */
package app.update.tasks;

public class TypedPair {
    
    public int index;
    public Object value;
    
    public TypedPair(int i, Object v) {
        index = i;
        value = v;
    }
}
