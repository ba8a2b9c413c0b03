package app.ui.scale;

import androidx.viewpager.widget.PagerAdapter;

public abstract class ScaledPagerAdapter extends PagerAdapter {

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }
    
     //提供每个页面的缩放值
      
    public float scaleValue(int pos) {
        // Returns getPageWidth(pos), which here defers unchanged to the superclass.
        return getPageWidth(pos);
    }
}
