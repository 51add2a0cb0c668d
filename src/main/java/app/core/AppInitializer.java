package app.core;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;

/**
 * Lays a screen out edge to edge: content draws behind the status and navigation bars, which get the
 * given colours (null: transparent). The screens then pad their root view with the bar insets
 * (util.EdgeToEdgeUtils).
 */
public class AppInitializer {

    public static void initialize(Activity activity, Integer statusBarColor, Integer navigationBarColor) {
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(statusBarColor != null ? statusBarColor : Color.TRANSPARENT);
        window.setNavigationBarColor(navigationBarColor != null ? navigationBarColor : Color.TRANSPARENT);
    }
}
