package app.player.wrapper.web;

/**
 * The parameters of the embedded player page, filled into its template. The app drives playback
 * itself, so the page starts nothing on its own and shows none of its own controls, related
 * videos, info bar, annotations, keyboard or full-screen button.
 */
public class PlayerVars {

    public int autoPlay() {
        return 0;
    }

    public int autoHide() {
        return 1;
    }

    public int rel() {
        return 0;
    }

    public int showInfo() {
        return 0;
    }

    public int enableJsApi() {
        return 1;
    }

    public int disableKb() {
        return 1;
    }

    public int ivLoadPolicy() {
        return 3;
    }

    /**
     * The page is loaded with this base URL, so its own origin is this one.
     */
    public String origin() {
        return "http://www.youtube.com";
    }

    public int fs() {
        return 0;
    }

    public int controls() {
        return 0;
    }
}
