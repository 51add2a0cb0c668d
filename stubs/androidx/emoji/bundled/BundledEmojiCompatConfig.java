// Stand-in for androidx.emoji.bundled.BundledEmojiCompatConfig (androidx.emoji:emoji-bundled, not served by
// Maven Central): the configuration passed to EmojiCompat.init; the stand-in bundles no font.
package androidx.emoji.bundled;

import android.content.Context;
import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    public BundledEmojiCompatConfig(Context context) {
    }
}
