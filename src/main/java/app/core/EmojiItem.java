package app.core;

/**
 * Mutable holder with public fields; nothing here checks that emoji and unicode agree.
 */
public class EmojiItem {

    public String emoji;
    public int unicode;
}
