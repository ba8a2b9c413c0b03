/*
 * Stand-in for PhotoView 1.x (uk.co.senab.photoview, not served by the registry): only the tap
 * listener type the app implements.
 */
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

    /**
     * Told of a single tap on the photo, with x and y as fractions (0..1) of the shown image.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
