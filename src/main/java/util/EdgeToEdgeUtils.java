package util;

import android.view.View;

/**
 * For screens laid out edge to edge (app.core.AppInitializer): pads the view with the system bar
 * insets so its content stays clear of the bars.
 */
public class EdgeToEdgeUtils {

    public static void applyInsets(View view) {
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            return insets;
        });
    }
}
