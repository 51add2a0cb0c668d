/*
 * Builds styled MagicText views from a TextLayerState and supplies the color and font helpers they
 * use. createTextView copies size, colors, stroke, background, alignment and style flags from the
 * state, colors each character with a ForegroundColorSpan from cycleColorsText or alternatingText,
 * then measures and lays out the view. The argb and channel helpers pack and unpack 32-bit ARGB
 * ints, and loadTypeface resolves a font name to a custom file or an asset.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ViewGroup;

import java.util.List;

import com.dalneren.photo.sticker.creator.wastickerapps.util.ActivityHelper;

import app.drawing.MagicText;
import app.drawing.TextLayerState;
import app.models.ColorPalette;

public class StyledTextUtil {


    /**
     * Masks each channel to 8 bits before shifting, so argb(255, 0x10, 0x20, 0x30) = 0xFF102030.
     */
    static int argb(int alpha, int red, int green, int blue) {
        return (alpha & 0xff) << 24 | (red & 0xff) << 16 | (green & 0xff) << 8 | blue & 0xff;
    }

    public static MagicText createTextView(Context context, TextLayerState textLayerState) {

        MagicText textView = new MagicText(context);

        int newlineIndex = textLayerState.getText().indexOf('\n');
        System.out.println("TextUtil.createFromState CONTEM LINHAS ? " + newlineIndex);
        // A state whose text contains a newline is marked locked; single-line text clears the
        // flag.
        textLayerState.setLocked(newlineIndex != -1);
        textView.setFontRotate(textLayerState.getFontRotate());

        textView.setArrowPosition(textLayerState.getArrowPosition());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textLayerState.getTextSize());

        // A palette takes precedence over the single text color.
        if (textLayerState.getColorPalette() != null) {
            textView.setText(cycleColorsText(textLayerState.getText(), textLayerState.getColorPalette()));
        } else {
            textView.setText(alternatingText(textLayerState.getText(), textLayerState.getTextColor()));
        }

        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The base color shows only where no span applies, and both span builders cover every
        // character.
        textView.setTextColor(textLayerState.getTextColor());
        textView.setStrokeColor(textLayerState.getStrokeColor());
        textView.setStrokeWidth(textLayerState.getStrokeWidth());
        textView.setTypeface(textLayerState.getTypeface());
        textView.setBackgroundRGB(textLayerState.getBackgroundColor());
        textView.setBackgroundAlpha(textLayerState.getBackgroundAlpha());
        textView.setGravity(textLayerState.getTextAlignment());

        // Without a typeface the platform defaults are used; with one, the chosen style is
        // reapplied on top of it. When neither bold nor italic is set, nothing more changes.
        if (textLayerState.getTypeface() == null) {
            if (textLayerState.isBold() && textLayerState.isItalic()) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
            } else if (textLayerState.isBold()) {
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            } else if (textLayerState.isItalic()) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
            }
        } else {
            if (textLayerState.isBold() && textLayerState.isItalic()) {
                textView.setTypeface(textLayerState.getTypeface(), Typeface.BOLD_ITALIC);
            } else if (textLayerState.isBold()) {
                textView.setTypeface(textLayerState.getTypeface(), Typeface.BOLD);
            } else if (textLayerState.isItalic()) {
                textView.setTypeface(textLayerState.getTypeface(), Typeface.ITALIC);
            }
        }

        int flags = textView.getPaintFlags();
        if (textLayerState.isUnderline()) {
            flags |= Paint.UNDERLINE_TEXT_FLAG;
        }
        if (textLayerState.isStrikeThrough()) {
            flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        }
        textView.setPaintFlags(flags);

        textView.setState(textLayerState);
        // On a view not yet measured both values are 0, which as measure specs means UNSPECIFIED,
        // so the view sizes itself to its content.
        textView.measure(textView.getMeasuredWidth(), textView.getMeasuredHeight());

        int left = ActivityHelper.getDpInt(context.getResources(), 5);
        int top = 0;

        int right = textView.getMeasuredWidth();
        int bottom =
                top + textView.getMeasuredHeight();
        // Places the view from x = 5 dp to x = measured width, and from y = 0 to the measured
        // height.
        textView.layout(left, top, right, bottom);
        return textView;
    }


    static int alpha(int color) {
        return (color & -16777216) >> 24;
    }

    static int blue(int color) {
        return color & 255;
    }

    static int green(int color) {
        return (color & 65280) >> 8;
    }

    static int red(int color) {
        return (color & 16711680) >> 16;
    }

    /**
     * Custom fonts win over bundled ones, and the external font directory is checked before the
     * app's own; any other name except the default label is loaded from assets under fonts/.
     * Returns null for a null name, for the default label, for a custom name whose file is not
     * found at either check, or on any RuntimeException while loading.
     */
    public static Typeface loadTypeface(Context context, String fontName) {
        try {
            if (fontName != null) {
                if (isCustomFont(fontName, context)) {
                    if (Persistence.sdFontExists(fontName)) {
                        return Typeface.createFromFile(Persistence.getSdCustomFontsDir() + fontName);
                    } else if (Persistence.appFontExists(fontName, context)) {
                        return Typeface.createFromFile(Persistence.getAppFontsDir(context) + fontName);
                    }
                } else {
                    if (!fontName.equals("Roboto (Default)")) {
                        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A name counts as custom if a file of that name exists in either font directory.
     */
    public static boolean isCustomFont(String font, Context context) {
        return Persistence.appFontExists(font, context) || Persistence.sdFontExists(font);
    }

    public static Spannable coloredText(String text, int color) {
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    // Every second character (a whole code point) gets a color that differs by one, so each character keeps its own span
    public static Spannable alternatingText(String text, int color) {
        int blue = blue(color);
        int green = green(color);
        int red = red(color);
        int alpha = alpha(color);

        Spannable spannable = new SpannableString(text);

        // The source alpha is dropped, so every span is fully opaque.
        int color1 = argb(255, red, green, blue);
        boolean isEven = true;
        for (int i = 0, n; i < text.length(); i += n) {
            // Steps by code point, so a surrogate pair gets one span that covers both of its
            // chars.
            n = Character.charCount(text.codePointAt(i));
            if (isEven) {
                spannable.setSpan(new ForegroundColorSpan(color1), i, i + n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Adding or subtracting 1 changes only the blue byte; at 255 it subtracts, so the
                // value cannot carry into green. For example, 0xFF102030 alternates with
                // 0xFF102031, and 0xFF1020FF with 0xFF1020FE.
                if (Color.blue(color1) == 255) {
                    spannable.setSpan(new ForegroundColorSpan(color1 - 1), i, i + n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannable.setSpan(new ForegroundColorSpan(color1 + 1), i, i + n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            isEven = !isEven;
        }
        return spannable;
    }

    public static Spannable cycleColorsText(String text, ColorPalette colorPalette) {
        Spannable spannableString = new SpannableString(text);
        List<Integer> palette = colorPalette.colors;

        int paletteSize = palette.size();
        // j counts colored non-space code points; with palette [A, B], the text "a b" colors a
        // with A, the space with B, and b with B again.
        int j = 0;
        for (int i = 0, n; i < text.length(); i += n) {
            n = Character.charCount(text.codePointAt(i));
            // Wraps around the palette, which must be non-empty whenever the text is, or j % 0
            // throws ArithmeticException.
            int originalColor = palette.get(j % paletteSize);
            int modifiedColor = argb(255, red(originalColor), green(originalColor), blue(originalColor));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(modifiedColor);
            spannableString.setSpan(colorSpan, i, i + n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Spaces do not advance to the next palette color
            if (text.charAt(i) != ' ') {
                j++;
            }
        }
        return spannableString;

    }

}
