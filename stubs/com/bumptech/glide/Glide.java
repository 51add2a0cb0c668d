// Stand-in for com.bumptech.glide.Glide (Glide's artifact needs AndroidX libraries that Maven Central does
// not serve): with(context).load(model).into(imageView) decodes the image at once on the calling thread.
package com.bumptech.glide;

import android.content.Context;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
