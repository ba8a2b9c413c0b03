/*
 * Plain holder pairing a label's text with whether it is selected.
 */
package app.album;

public class AlbumLabel {
    public boolean selected;
    public String text;
}
