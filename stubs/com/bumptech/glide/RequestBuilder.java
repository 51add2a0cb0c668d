// Stand-in for com.bumptech.glide.RequestBuilder (Glide, whose artifact needs AndroidX libraries that Maven
// Central does not serve): into() decodes the model synchronously with BitmapFactory / the ContentResolver /
// the resources and sets it on the ImageView, which is cleared when the model is null or cannot be decoded.
// centerCrop/fitCenter set the ImageView's matching scale type.
package com.bumptech.glide;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class RequestBuilder {
    private final Context context;
    private final Object model;
    private ImageView.ScaleType scaleType;

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder centerCrop() {
        scaleType = ImageView.ScaleType.CENTER_CROP;
        return this;
    }

    public RequestBuilder fitCenter() {
        scaleType = ImageView.ScaleType.FIT_CENTER;
        return this;
    }

    public void into(ImageView view) {
        if (scaleType != null) view.setScaleType(scaleType);
        try {
            if (model instanceof Integer) {
                view.setImageResource((Integer) model);
            } else if (model instanceof Drawable) {
                view.setImageDrawable((Drawable) model);
            } else {
                view.setImageBitmap(decode());
            }
        } catch (Exception e) {
            Log.w("Glide", "Load failed for " + model, e);
            view.setImageDrawable(null);
        }
    }

    private Bitmap decode() throws Exception {
        if (model == null || model instanceof Bitmap) return (Bitmap) model;
        if (model instanceof File) return decodeFile(((File) model).getPath());
        Uri uri = model instanceof Uri ? (Uri) model : null;
        if (uri == null) {
            String s = model.toString();
            if (!s.contains("://")) return decodeFile(s);
            uri = Uri.parse(s);
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return decodeFile(uri.getPath());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static Bitmap decodeFile(String path) throws FileNotFoundException {
        if (!new File(path).isFile()) throw new FileNotFoundException(path);
        return BitmapFactory.decodeFile(path);
    }
}
