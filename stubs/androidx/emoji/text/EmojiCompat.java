// Stand-in for androidx.emoji.text.EmojiCompat (androidx.emoji, not served by Maven Central). It downloads and
// bundles no emoji font: text keeps the system font's emoji, so the instance is ready at once and each
// registered callback's onInitialized runs on the main thread.
package androidx.emoji.text;

import android.os.Handler;
import android.os.Looper;

public class EmojiCompat {
    private static final EmojiCompat INSTANCE = new EmojiCompat();

    private EmojiCompat() {
    }

    public static EmojiCompat get() {
        return INSTANCE;
    }

    public void registerInitCallback(InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onInitialized);
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }
    }
}
