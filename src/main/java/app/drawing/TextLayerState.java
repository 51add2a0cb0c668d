/*
 * Holds the style, content and placement of one text layer and carries it between components as a
 * Parcel, with equality limited to its look. Setters store values as given except two: setTextSize
 * clamps to MIN_TEXT_SIZE, and setTextColor also drops any palette. The Parcel constructor and
 * writeToParcel must read and write the same fields in the same order. Every field except locked
 * and typeface travels that way, so a restored layer has no Typeface until setTypeface runs again
 * with its font. compareTo orders layers by creationDate, newest first.
 */
package app.drawing;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;

import java.io.Serializable;
import java.util.Objects;

import app.models.ColorPalette;

/**
 * Style and placement settings of a single text layer.
 */
public class TextLayerState implements Serializable, Parcelable, Comparable<TextLayerState> {
    /**
     * Transient and left out of the Parcel, so a copy made by either route comes back unlocked.
     */
    private transient boolean locked;
    /**
     * Transient and not parcelled; only fontSourceName survives a round trip, so the Typeface has
     * to be set again after restoring.
     */
    private transient Typeface typeface;
    /**
     * Set together with typeface in setTypeface; equals and hashCode compare this name, not the
     * Typeface object.
     */
    private String fontSourceName;
    private String text;
    /**
     * Holds a Gravity value; ALIGN_LEFT, ALIGN_CENTER and ALIGN_RIGHT below are the matching
     * constants.
     */
    private int textAlignment = Gravity.LEFT;
    /** The strike-through flag; templates store it under this name. */
    private boolean uppercase;
    /**
     * When non-null it takes part in equality; setTextColor resets it to null.
     */
    private ColorPalette colorPalette;
    private int textColor;
    private int fontRotate;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private int strokeColor;
    /**
     * shadowColor, shadowRadius and backgroundColor are nullable; null is parcelled as a single 0
     * byte with no int after it.
     */
    private Integer shadowColor;
    private Integer shadowRadius;
    private Integer backgroundColor = null;
    private int backgroundAlpha;
    private float strokeWidth;
    private boolean selected;
    private float textSize;
    private float opacity;
    private Position position;

    private boolean committed = false;
    private int arrowPosition;
    private int balloonMargin = 0;
    /**
     * compareTo sorts on this, larger values first.
     */
    private long creationDate;
    /**
     * Defaults of 0.5 and 0.4, replaced by the parcelled values on restore.
     */
    private double canvasWidthPercentage = 0.5;
    private double canvasHeightPercentage = 0.4;
    private boolean ballonTypeThinking = false;
    private boolean isEmoji = false;

    /**
     * Most of these repeat the field initializers; opacity is the one that differs, starting at 1
     * rather than the float default 0.
     */
    public TextLayerState() {
        arrowPosition = 0;
        uppercase = false;
        fontRotate = 0;
        balloonMargin = 0;
        colorPalette = null;
        position = null;
        locked = false;
        opacity = 1;
        this.isEmoji = false;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isEmoji() {
        return isEmoji;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isStrikeThrough() {
        return uppercase;
    }

    public boolean isUnderline() {
        return underline;
    }
    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setColorPalette(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    public void setEmoji(boolean isEmoji) {
        this.isEmoji = isEmoji;
    }

    public void setFontRotate(int fontRotate) {
        this.fontRotate = fontRotate;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShadowColor(Integer shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowRadius(Integer shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    @Override
    public int compareTo(TextLayerState that) {
        // The arguments are swapped so a larger creationDate sorts first: with this at 200 and
        // that at 100, Long.compare(100, 200) is negative, so this comes before that. Equal dates
        // give 0 whether or not equals holds.
        return Long.compare(that.creationDate, this.creationDate);
    }

    public void setStrikeThrough(boolean strikeThrough) {
        this.uppercase = strikeThrough;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }
    public int getArrowPosition() {
        return arrowPosition;
    }

    public int getBalloonMargin() {
        return balloonMargin;
    }

    public boolean isBallonTypeThinking() {
        return ballonTypeThinking;
    }

    public double getCanvasWidthPercentage() {
        return canvasWidthPercentage;
    }

    public double getCanvasHeightPercentage() {
        return canvasHeightPercentage;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to a plain TextLayerState.
        if (o == null || getClass() != o.getClass()) return false;
        TextLayerState that = (TextLayerState) o;
        // Only style fields count: text, position, size, shadow, background, alignment and opacity
        // are ignored, so two layers with different text but the same look are equal. A null font
        // name or palette matches only another null.
        return
                getTextColor() == that.getTextColor() &&
                        getStrokeColor() == that.getStrokeColor() &&
                        isBold() == that.isBold() &&
                        isItalic() == that.isItalic() &&
                        isUnderline() == that.isUnderline() &&
                        isStrikeThrough() == that.isStrikeThrough() &&
                        Float.compare(that.getStrokeWidth(), getStrokeWidth()) == 0 &&
                        ((this.getFontSourceName() == null && that.getFontSourceName() == null) || (this.getFontSourceName() != null && that.getFontSourceName() != null && this.getFontSourceName().equals(that.getFontSourceName()))) &&
                        ((this.getColorPalette() == null && that.getColorPalette() == null) || (this.getColorPalette() != null && that.getColorPalette() != null && this.getColorPalette().equals(that.getColorPalette())));
    }

    @Override
    public int hashCode() {
        // Hashes the same style fields as equals, with the palette contributing its colors field
        // and a null palette hashing as null.
        return Objects.hash(getTextColor(), getStrokeColor(), isBold(), isItalic(), isUnderline(), isStrikeThrough(),
                getStrokeWidth(), getFontSourceName(), getColorPalette() == null ? null : getColorPalette().colors);
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public ColorPalette getColorPalette() {
        return colorPalette;
    }

    public int getFontRotate() {
        return fontRotate;
    }

    public void setTextColor(int color) {
        // Choosing a single color drops the palette, so equals and hashCode then see a null
        // palette.
        this.setColorPalette(null);
        this.textColor = color;
    }

    /**
     * Public and non-final, so setTextSize clamps against whatever value this holds at call time.
     */
    public static float MIN_TEXT_SIZE = 3F;

    public void setTextSize(float textSize) {
        // The message is printed only when clamping. A NaN size fails this test, and Math.max then
        // returns NaN, so NaN is stored.
        if (textSize < MIN_TEXT_SIZE) {
            System.out.println("TextLayerState.setTextSize ----- seria " + textSize + "  , mas tamanho minimo esta limitado a 5");
        }
        // For example, 2.5 becomes 3 and 12 stays 12.
        this.textSize = Math.max(textSize, MIN_TEXT_SIZE);

    }

    /**
     * Only the name is compared and parcelled, so it is what identifies the font after a round
     * trip.
     */
    public void setTypeface(Typeface newTypeface, String fontName) {
        this.typeface = newTypeface;
        fontSourceName = fontName;
    }

    public String getFontSourceName() {
        return fontSourceName;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public float getOpacity() {
        return this.opacity;
    }

    public Position getPosition() {
        return position;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // Lists almost every field for logging, including the transient typeface; locked,
        // underline, the strike-through flag and opacity are left out.
        return "TextLayerState{" +
                ", position=" + position +
                ", backGroundColor=" + backgroundColor +
                ", backgroundAlpha=" + backgroundAlpha +
                ", textColor=" + textColor +
                ", strokeColor=" + strokeColor +
                ", bold=" + bold +
                ", italic=" + italic +
                ", text='" + text + '\'' +
                ", typeface=" + typeface +
                ", fontSourceName='" + fontSourceName + '\'' +
                ", strokeWidth=" + strokeWidth +
                ", shadowColor=" + shadowColor +
                ", selected=" + selected +
                ", shadowRadius=" + shadowRadius +
                ", textAlignment=" + textAlignment +
                ", commited=" + committed +
                ", arrowPosition=" + arrowPosition +
                ", balllonMargin=" + balloonMargin +
                ", canvasWidthPercentage=" + canvasWidthPercentage +
                ", canvasHeightPercentage=" + canvasHeightPercentage +
                ", ballonTypeThinking=" + ballonTypeThinking +
                ", colorPallete=" + colorPalette +
                ", creationDate=" + creationDate +
                ", fontRotate=" + fontRotate +
                ", textSize=" + textSize +
                ", isEmoji=" + isEmoji +
                '}';
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored on the other, or every later field is misread. Field initializers run first, so
     * locked stays false and typeface null.
     */
    protected TextLayerState(Parcel in) {
        // A presence byte precedes each nullable Integer: 0 means null and no int follows.
        if (in.readByte() == 0) {
            backgroundColor = null;
        } else {
            backgroundColor = in.readInt();
        }
        backgroundAlpha = in.readInt();
        textColor = in.readInt();
        strokeColor = in.readInt();
        bold = in.readByte() != 0;
        italic = in.readByte() != 0;
        underline = in.readByte() != 0;
        // The strike-through flag, kept in the uppercase field.
        uppercase = in.readByte() != 0;
        text = in.readString();
        strokeWidth = in.readFloat();
        if (in.readByte() == 0) {
            shadowColor = null;
        } else {
            shadowColor = in.readInt();
        }
        selected = in.readByte() != 0;
        if (in.readByte() == 0) {
            shadowRadius = null;
        } else {
            shadowRadius = in.readInt();
        }
        textAlignment = in.readInt();
        committed = in.readByte() != 0;
        arrowPosition = in.readInt();
        balloonMargin = in.readInt();
        canvasWidthPercentage = in.readDouble();
        canvasHeightPercentage = in.readDouble();
        ballonTypeThinking = in.readByte() != 0;
        // Nested parcelables are read with their own class loaders, and a null written for either
        // comes back as null.
        colorPalette = in.readParcelable(ColorPalette.class.getClassLoader());
        fontRotate = in.readInt();
        textSize = in.readFloat();
        fontSourceName = in.readString();
        position = in.readParcelable(Position.class.getClassLoader());
        creationDate = in.readLong();
        isEmoji = in.readByte() != 0;
        opacity = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the Parcel constructor field for field; locked and typeface are not written.
        if (backgroundColor == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(backgroundColor);
        }
        dest.writeInt(backgroundAlpha);
        dest.writeInt(textColor);
        dest.writeInt(strokeColor);
        dest.writeByte((byte) (bold ? 1 : 0));
        dest.writeByte((byte) (italic ? 1 : 0));
        dest.writeByte((byte) (underline ? 1 : 0));
        dest.writeByte((byte) (uppercase ? 1 : 0));
        dest.writeString(text);
        dest.writeFloat(strokeWidth);
        if (shadowColor == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(shadowColor);
        }
        dest.writeByte((byte) (selected ? 1 : 0));
        if (shadowRadius == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(shadowRadius);
        }
        dest.writeInt(textAlignment);
        dest.writeByte((byte) (committed ? 1 : 0));
        dest.writeInt(arrowPosition);
        dest.writeInt(balloonMargin);
        dest.writeDouble(canvasWidthPercentage);
        dest.writeDouble(canvasHeightPercentage);
        dest.writeByte((byte) (ballonTypeThinking ? 1 : 0));
        // A null palette or position is written as null and restored as null.
        dest.writeParcelable(colorPalette, flags);
        dest.writeInt(fontRotate);
        dest.writeFloat(textSize);
        dest.writeString(fontSourceName);
        dest.writeParcelable(position, flags);
        dest.writeLong(creationDate);
        dest.writeByte((byte) (isEmoji ? 1 : 0));
        dest.writeFloat(opacity);
    }

    /**
     * Required by Parcelable; it rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<TextLayerState> CREATOR = new Creator<TextLayerState>() {
        @Override
        public TextLayerState createFromParcel(Parcel in) {
            return new TextLayerState(in);
        }

        @Override
        public TextLayerState[] newArray(int size) {
            return new TextLayerState[size];
        }
    };

    /**
     * Text alignments, stored as the Gravity the text view gets.
     */
    public static final int ALIGN_LEFT = Gravity.LEFT;
    /**
     * CENTER_HORIZONTAL centers across the width only.
     */
    public static final int ALIGN_CENTER = Gravity.CENTER_HORIZONTAL;
    public static final int ALIGN_RIGHT = Gravity.RIGHT;

    public static int SMALL_STEP = 1;
    public static int MEDIUM_STEP = 3;
    public static int LARGE_STEP = 5;
}
