// Stand-in for androidx.emoji.text.EmojiCompat (androidx.emoji, not served by Maven Central). It loads no emoji
// font (nothing is downloaded or bundled): init() makes the instance ready at once, each registered callback's
// onInitialized runs on the main thread, and hasEmojiGlyph answers from the Unicode data (a sequence of
// defined symbol characters, with joiners and variation selectors) instead of a font's emoji table.
package androidx.emoji.text;

import android.os.Handler;
import android.os.Looper;

public class EmojiCompat {
    private static volatile EmojiCompat instance;

    private EmojiCompat() {
    }

    public static EmojiCompat init(Config config) {
        synchronized (EmojiCompat.class) {
            if (instance == null) instance = new EmojiCompat();
            return instance;
        }
    }

    public static EmojiCompat get() {
        EmojiCompat compat = instance;
        if (compat == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return compat;
    }

    public void registerInitCallback(InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onInitialized);
    }

    public boolean hasEmojiGlyph(CharSequence sequence) {
        if (sequence == null || sequence.length() == 0) return false;
        return sequence.codePoints().allMatch(cp -> cp == 0x200D || cp == 0xFE0F
                || (Character.isDefined(cp) && Character.getType(cp) == Character.OTHER_SYMBOL));
    }

    public abstract static class Config {
        protected Config() {
        }
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }
    }
}
