package app.image.transform;

/**
 * An icon by its URL (loaded through Glide's URL loader, see IconUrlLoader).
 */
public class IconUrlModel {
    public final String url;

    public IconUrlModel(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IconUrlModel && String.valueOf(url).equals(String.valueOf(((IconUrlModel) o).url));
    }

    @Override
    public int hashCode() {
        return String.valueOf(url).hashCode();
    }
}
