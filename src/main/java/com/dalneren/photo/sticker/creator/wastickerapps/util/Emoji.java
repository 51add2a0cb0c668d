package com.dalneren.photo.sticker.creator.wastickerapps.util;

/**
 * Mutable holder with public fields; nothing here checks that str and unicode agree.
 */
public class Emoji {

    public String str;
    public int unicode;
}
