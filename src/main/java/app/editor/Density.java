package app.editor;

import android.content.res.Resources;

/**
 * The display density (pixels per dp) the eraser's brush circle is scaled by.
 */
public class Density {

    public static final float scale = Resources.getSystem().getDisplayMetrics().density;
}
