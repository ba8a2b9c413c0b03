/*
 * A Glide bitmap target that keeps its ImageView's layout height and sets the view's width from
 * each loaded bitmap's aspect ratio.
 */
package app.image.transform;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {

  public float baseHeight;

  public AspectRatioTarget(ImageView view) {
    super(view);
    ViewGroup.LayoutParams lp = view.getLayoutParams();
    // The height is read once here. A zero height, or a negative one such as MATCH_PARENT or
    // WRAP_CONTENT, turns off resizing in setResource.
    this.baseHeight = lp.height;
  }

  @Override
  public void setResource(Bitmap resource) {
    // keep the view's height and fit its width to the bitmap's aspect ratio
    if (resource != null && baseHeight > 0) {
      // A 400x200 bitmap in a view 100 high gives a ratio of 2 and a width of 200.
      float ratio = resource.getHeight() / baseHeight;
      int width = (int) (resource.getWidth() / ratio);
      view.getLayoutParams().width = width;
    }
    super.setResource(resource);
  }
}
