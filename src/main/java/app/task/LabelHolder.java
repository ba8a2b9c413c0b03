/*
 * Wraps a single public label string, set by the constructor and returned by getLabel.
 */
package app.task;

public class LabelHolder {
    public String label;

    public LabelHolder(String label){
        this.label = label;
    }

    public String getLabel(){
        return label;
    }
}
