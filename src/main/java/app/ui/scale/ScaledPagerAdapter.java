package app.ui.scale;

import b.a0.a.a_2;

public abstract class ScaledPagerAdapter extends a_2 {

    @Override
    public float c(int i) {
        return super.c(i);
    }
    
     //提供每个页面的缩放值
      
    public float scaleValue(int pos) {
        // Returns c(pos), which here defers unchanged to the superclass.
        return c(pos);
    }
}
