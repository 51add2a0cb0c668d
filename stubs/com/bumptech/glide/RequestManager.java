// Stand-in for com.bumptech.glide.RequestManager (Glide, whose artifact needs AndroidX libraries that Maven
// Central does not serve).
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /** model: a file path or uri string, a File, a Uri, a drawable resource id, a Bitmap or a Drawable. */
    public RequestBuilder load(Object model) {
        return new RequestBuilder(context, model);
    }
}
