/*
 * Layer subtype for emoji stickers that marks its state with type 3 and leaves parcelling to
 * Layer, adding only its own creator and a label. Its writeToParcel only calls the Layer version,
 * and the Parcel constructor reads through Layer.
 */
package app.drawing;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;

public class EmojiSticker extends Layer implements Parcelable
{

  protected EmojiSticker(Parcel in) {
    super(in);
  }


  public EmojiSticker(EditionActivity editionActivity)
  {
    super(editionActivity);
    // Set after the Layer constructor finishes, so this value replaces any type stored there.
    getState().type = 3;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }
  public static final Creator<EmojiSticker> CREATOR = new Creator<EmojiSticker>() {
    @Override
    public EmojiSticker createFromParcel(Parcel in) {
      return new EmojiSticker(in);
    }

    @Override
    public EmojiSticker[] newArray(int size) {
      return new EmojiSticker[size];
    }
  };
  @Override
  public String getLabel(Context context)
  {
    // If the string resource lookup throws, the stack trace is printed and the fixed text Emoji is
    // returned instead.
    try {
      return context.getString(R.string.pure_emoji);
    } catch (Throwable ignored) {
      ignored.printStackTrace();
    }
    return "Emoji";
  }
}
