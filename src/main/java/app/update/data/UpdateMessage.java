/*
 * Pairs an integer type code with an untyped payload object.
 */
package app.update.data;

public class UpdateMessage {
    public int type;
    public Object payload;

    public UpdateMessage(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }
}
