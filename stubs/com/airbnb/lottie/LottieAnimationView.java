// Stand-in for com.airbnb.lottie.LottieAnimationView (Lottie is an AAR needing AndroidX, not served by Maven
// Central): an ImageView that plays no Lottie animation, so there is none for cancelAnimation to stop.
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void cancelAnimation() {
    }
}
