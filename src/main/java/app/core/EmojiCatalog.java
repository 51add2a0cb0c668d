package app.core;

import androidx.emoji.text.EmojiCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The emoji offered in the pickers, one group per category, taken from Unicode emoji blocks. Only
 * emoji that emoji support can draw are kept, so initialize throws while EmojiCompat is not yet
 * initialized; the caller runs it again once it is. Until then the groups are empty.
 */
public class EmojiCatalog {

    /**
     * Code point ranges, two numbers (first, last) per range, one array per group.
     */
    private static final int[][] GROUPS = {
            {0x1F600, 0x1F64F, 0x1F910, 0x1F92F},          // smileys
            {0x1F440, 0x1F450, 0x1F466, 0x1F487},          // people and hands
            {0x1F400, 0x1F43F, 0x1F330, 0x1F344},          // animals and plants
            {0x1F345, 0x1F37F},                            // food and drink
            {0x1F380, 0x1F393, 0x1F3A0, 0x1F3CF},          // celebration and activities
            {0x1F680, 0x1F6C5},                            // travel and places
            {0x1F4A0, 0x1F4FF},                            // objects
            {0x1F300, 0x1F320},                            // sky and weather
    };

    private static volatile List<List<EmojiItem>> groups = Collections.emptyList();

    public static void initialize() {
        EmojiCompat emojiCompat = EmojiCompat.get();
        List<List<EmojiItem>> result = new ArrayList<>();
        for (int[] ranges : GROUPS) {
            List<EmojiItem> group = new ArrayList<>();
            for (int r = 0; r < ranges.length; r += 2) {
                for (int codePoint = ranges[r]; codePoint <= ranges[r + 1]; codePoint++) {
                    String emoji = new String(Character.toChars(codePoint));
                    if (emojiCompat.hasEmojiGlyph(emoji)) {
                        EmojiItem item = new EmojiItem();
                        item.emoji = emoji;
                        item.unicode = codePoint;
                        group.add(item);
                    }
                }
            }
            // A group needs at least one emoji, which labels its tab.
            if (!group.isEmpty()) {
                result.add(group);
            }
        }
        groups = result;
    }

    public static List<List<EmojiItem>> getGroups() {
        return groups;
    }
}
