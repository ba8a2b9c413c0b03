/*
 * Declares a contract for reading and writing a single float percent value.
 */
package app.ui.widget;

public interface Percentable {
    float getPercent();
    void setPercent(float percent);
}
