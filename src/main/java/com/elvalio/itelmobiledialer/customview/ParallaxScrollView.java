/*
 * Moves the header image down by half of each vertical scroll offset, so it rises at half the
 * content's speed.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

/** ScrollView whose header image moves at half the speed of the scrolled content (parallax). */
public class ParallaxScrollView extends ScrollView {
    private ImageView parallaxImageView;

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxImageView(ImageView imageView) {
        parallaxImageView = imageView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallaxImageView != null) {
            // t is the scroll y; at t = 200 the image is pushed down 100 px, so on screen it has
            // risen only 100.
            parallaxImageView.setTranslationY(t / 2f);
        }
    }
}
