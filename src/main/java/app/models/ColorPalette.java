/*
 * Holds an ordered list of ARGB colour ints plus selection and status flags, and supplies the
 * palettes the app offers. getPalettes returns the palettes read through Persistence followed by a
 * fresh set of built-in ones. addCustom stores a new palette through Persistence when it has at
 * least two colours. Instances can travel between Android components as a Parcelable, through
 * writeToParcel and the Parcel constructor, which must keep the same field order, or as a
 * Serializable. Equality looks only at the colour sequence, so a stored palette and a built-in one
 * with the same colours compare equal.
 */
package app.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.core.Persistence;

public class ColorPalette implements Parcelable, Serializable
{
    /**
     * Colours as packed ARGB ints, in display order. equals compares this list element by element,
     * and the parcel carries it as one serialized object.
     */
    public ArrayList<Integer> colors = new ArrayList<>();
    /**
     * Not read by any method here; it only travels through the parcel, where it is written first.
     */
    public int index = 0;
    /**
     * Set true by addCustom once the palette has been handed to Persistence; built-in palettes
     * leave it false.
     */
    public boolean saved = false;
    /**
     * Null means no colour is chosen. The parcel keeps this apart from a real colour with an extra
     * presence byte.
     */
    public Integer selectedColor = null;
    /**
     * Marks a palette added through addCustom; every palette from defaultPalettes keeps false.
     */
    public boolean custom = false;
    
    /**
     * Only palettes with a non-null list of at least two colours are saved. For example, a
     * one-colour palette is rejected with a console message and its flags stay false. The saved
     * and custom flags are set only after the Persistence call returns.
     */
    public static void addCustom(AppCompatActivity context, ColorPalette colorPallete)
    {
        if(colorPallete.colors != null)
        {
            if(colorPallete.colors.size() >= 2)
            {
                // Salva localmente
                Persistence.saveColorPalette(context, colorPallete);
                colorPallete.saved = true;
                colorPallete.custom = true;
                return;
            }
        }
        
        // Reached for a null colour list or fewer than two colours; nothing is stored and the
        // flags are untouched.
        System.out.println("ColorPallete.addCustomPallete NAO ADICIONOU ITEM INVALIDO");
    }
    
    /**
     * Builds a new list on each call, with custom palettes first and built-ins after, so indexes
     * into the result shift whenever a custom palette is added. With three stored palettes, the
     * first built-in sits at index 3.
     */
    public static List<ColorPalette> getPalettes(AppCompatActivity context)
    {
        List<ColorPalette> palletes = new ArrayList<>();
        
        // Adiciona custom
        List<ColorPalette> custom = Persistence.getColorPalettes(context);
        palletes.addAll(custom);
        
        // Adiciona palletes padroes
        palletes.addAll(defaultPalettes());
        
        return palletes;
    }
    
    /**
     * Creates new instances on every call, so callers can change the selection or flags on the
     * returned objects without affecting later calls. These palettes hold two to five colours
     * each, and none is marked saved or custom.
     */
    private static List<ColorPalette> defaultPalettes()
    {
        List<ColorPalette> palletes = new ArrayList<>();
        
        ColorPalette palette1 = new ColorPalette();
        palette1.addColor(0xff12222C); // #12222C
        palette1.addColor(0xff1D5959); // #1D5959
        palette1.addColor(0xffF3911F); // #F3911F
        palette1.addColor(0xff52B1B1); // #52B1B1
        palette1.addColor(0xffDAB128); // #DAB128
        palletes.add(palette1);
        
        ColorPalette palette2 = new ColorPalette();
        palette2.addColor(0xff0A0F16); // #0A0F16
        palette2.addColor(0xff052238); // #052238
        palette2.addColor(0xff052238); // #052238
        palette2.addColor(0xffE3D5D2); // #E3D5D2
        palette2.addColor(0xffC27340); // #C27340
        palletes.add(palette2);
        
        ColorPalette palette3 = new ColorPalette();
        palette3.addColor(0xff909894); // #909894
        palette3.addColor(0xffD6BDA2); // #D6BDA2
        palette3.addColor(0xff8EB0A3); // #8EB0A3
        palette3.addColor(0xff7B8B86); // #7B8B86
        palette3.addColor(0xffCE9F91); // #CE9F91
        palletes.add(palette3);
        
        ColorPalette palette4 = new ColorPalette();
        palette4.addColor(0xff56B8B4); // #56B8B4
        palette4.addColor(0xffD4E4E1); // #D4E4E1
        palette4.addColor(0xffFBC6BC); // #FBC6BC
        palette4.addColor(0xffE4A9A5); // #E4A9A5
        palette4.addColor(0xffEA918B); // #EA918B
        palletes.add(palette4);
        
        ColorPalette palette5 = new ColorPalette();
        palette5.addColor(0xff16214B); // #16214B
        palette5.addColor(0xff223C78); // #223C78
        palette5.addColor(0xff6E457D); // #6E457D
        palette5.addColor(0xff6E457D); // #6E457D
        palette5.addColor(0xff9098BC); // #9098BC
        palletes.add(palette5);
        
        ColorPalette palette6 = new ColorPalette();
        palette6.addColor(0xff02312F); // #02312F
        palette6.addColor(0xff01A09B); // #01A09B
        palette6.addColor(0xff01A09B); // #01A09B
        palette6.addColor(0xffE190AD); // #E190AD
        palette6.addColor(0xffEBC7CB); // #EBC7CB
        palletes.add(palette6);
        
        ColorPalette palette7 = new ColorPalette();
        palette7.addColor(0xff33377B); // #33377B
        palette7.addColor(0xff9A2065); // #9A2065
        palette7.addColor(0xffF16146); // #F16146
        palette7.addColor(0xffFAA64A); // #FAA64A
        palette7.addColor(0xff2F9A9C); // #2F9A9C
        palletes.add(palette7);
        
        ColorPalette palette8 = new ColorPalette();
        palette8.addColor(0xffDEEAD5); // #DEEAD5
        palette8.addColor(0xff689D8D); // #689D8D
        palette8.addColor(0xffF4D27C); // #F4D27C
        palette8.addColor(0xffEE9470); // #EE9470
        palette8.addColor(0xffD65E4B); // #D65E4B
        palletes.add(palette8);
        
        ColorPalette palette9 = new ColorPalette();
        palette9.addColor(0xffF27685); // #F27685
        palette9.addColor(0xff85507D); // #85507D
        palette9.addColor(0xff6C5E8B); // #6C5E8B
        palette9.addColor(0xff7289AF); // #7289AF
        palette9.addColor(0xffA0C2C9); // #A0C2C9
        palletes.add(palette9);
        
        ColorPalette palette10 = new ColorPalette();
        palette10.addColor(0xffE0D7CA); // #E0D7CA
        palette10.addColor(0xff8C9B93); // #8C9B93
        palette10.addColor(0xff325C57); // #325C57
        palette10.addColor(0xff0A0809); // #0A0809
        palette10.addColor(0xff64442E); // #64442E
        palletes.add(palette10);
        
        ColorPalette palette11 = new ColorPalette();
        palette11.addColor(0xffF1C2B8); // #F1C2B8
        palette11.addColor(0xffD17864); // #D17864
        palette11.addColor(0xffE1B168); // #E1B168
        palette11.addColor(0xff645055); // #645055
        palette11.addColor(0xff255D61); // #255D61
        palletes.add(palette11);
        
        ColorPalette palette12 = new ColorPalette();
        palette12.addColor(0xff9D2C2C); // #9D2C2C
        palette12.addColor(0xff1D1012); // #1D1012
        palette12.addColor(0xff373D2E); // #373D2E
        palette12.addColor(0xff767C54); // #767C54
        palette12.addColor(0xffB7A172); // #B7A172
        palletes.add(palette12);
        
        ColorPalette palette13 = new ColorPalette();
        palette13.addColor(0xffD9F3CB); // #D9F3CB
        palette13.addColor(0xff8AC2B0); // #8AC2B0
        palletes.add(palette13);
        
        ColorPalette palette14 = new ColorPalette();
        palette14.addColor(0xffD89845); // #D89845
        palette14.addColor(0xffF5DFAB); // #F5DFAB
        palletes.add(palette14);
        
        ColorPalette palette15 = new ColorPalette();
        palette15.addColor(0xff2F395C); // #2F395C
        palette15.addColor(0xff4B6691); // #4B6691
        palette15.addColor(0xff85A7CD); // #85A7CD
        palletes.add(palette15);
        
        ColorPalette palette16 = new ColorPalette();
        palette16.addColor(0xffE8C9B4); // #E8C9B4
        palette16.addColor(0xffB68682); // #B68682
        palette16.addColor(0xff87657D); // #87657D
        palletes.add(palette16);
        
        ColorPalette palette17 = new ColorPalette();
        palette17.addColor(0xffF13A58); // #F13A58
        palette17.addColor(0xffF5A604); // #F5A604
        palette17.addColor(0xff57D9CD); // #57D9CD
        palletes.add(palette17);
        
        ColorPalette palette18 = new ColorPalette();
        palette18.addColor(0xffDF2650); // #DF2650
        palette18.addColor(0xffEF788C); // #EF788C
        palette18.addColor(0xffF6B1C4); // #F6B1C4
        palletes.add(palette18);
        
        ColorPalette palette19 = new ColorPalette();
        palette19.addColor(0xff34205B); // #34205B
        palette19.addColor(0xff553684); // #553684
        palette19.addColor(0xff7B56A4); // #7B56A4
        palletes.add(palette19);
        
        ColorPalette palette20 = new ColorPalette();
        palette20.addColor(0xff02151A); // #02151A
        palette20.addColor(0xff043A47); // #043A47
        palette20.addColor(0xff087891); // #087891
        palletes.add(palette20);
        
        ColorPalette palette21 = new ColorPalette();
        palette21.addColor(0xff1B3E59); // #1B3E59
        palette21.addColor(0xffF2F0F0); // #F2F0F0
        palette21.addColor(0xffFFAC00); // #FFAC00
        palletes.add(palette21);
        
        ColorPalette palette22 = new ColorPalette();
        palette22.addColor(0xffD84A3C); // #D84A3C
        palette22.addColor(0xffA7382D); // #A7382D
        palette22.addColor(0xffD84A3C); // #D84A3C
        palette22.addColor(0xffFF3F34); // #FF3F34
        palletes.add(palette22);
        
        ColorPalette palette23 = new ColorPalette();
        palette23.addColor(0xffFFF8E3); // #FFF8E3
        palette23.addColor(0xffCCCC9F); // #CCCC9F
        palette23.addColor(0xff33332D); // #33332D
        palette23.addColor(0xff9FB4CC); // #9FB4CC
        palette23.addColor(0xffDB4105); // #DB4105
        palletes.add(palette23);
        
        ColorPalette palette24 = new ColorPalette();
        palette24.addColor(0xffFF6138); // #FF6138
        palette24.addColor(0xffFFFF9D); // #FFFF9D
        palette24.addColor(0xffBEEB9F); // #BEEB9F
        palette24.addColor(0xff79BD8F); // #79BD8F
        palette24.addColor(0xff00A388); // #00A388
        palletes.add(palette24);
        
        ColorPalette palette25 = new ColorPalette();
        palette25.addColor(0xff595241); // #595241
        palette25.addColor(0xffB8AE9C); // #B8AE9C
        palette25.addColor(0xffffffff); // #ffffff
        palette25.addColor(0xffACCFCC); // #ACCFCC
        palette25.addColor(0xff8A0917); // #8A0917
        palletes.add(palette25);
        
        ColorPalette palette26 = new ColorPalette();
        palette26.addColor(0xffB4AF91); // #B4AF91
        palette26.addColor(0xff787746); // #787746
        palette26.addColor(0xff40411E); // #40411E
        palette26.addColor(0xff32331D); // #32331D
        palette26.addColor(0xffC03000); // #C03000
        palletes.add(palette26);
    
        ColorPalette palette27 = new ColorPalette();
        palette27.addColor(0xff292929); // #292929
        palette27.addColor(0xff5B7876); // #5B7876
        palette27.addColor(0xff8F9E8B); // #8F9E8B
        palette27.addColor(0xffF2E6B6); // #F2E6B6
        palette27.addColor(0xff412A22); // #412A22
        palletes.add(palette27);
    
        ColorPalette palette28 = new ColorPalette();
        palette28.addColor(0xff04BFBF); // #04BFBF
        palette28.addColor(0xffCAFCD8); // #CAFCD8
        palette28.addColor(0xffF7E967); // #F7E967
        palette28.addColor(0xffA9CF54); // #A9CF54
        palette28.addColor(0xff588F27); // #588F27
        palletes.add(palette28);
        
        return palletes;
    }
    
    /**
     * Starts with an empty colour list and every flag at its default; colours are then appended
     * with addColor.
     */
    public ColorPalette()
    {
        
    }
    
    /**
     * Appends without checks, so repeated colours are kept and the order of calls is the display
     * order.
     */
    public void addColor(Integer color)
    {
        colors.add(color);
    }
    
    /**
     * Two palettes are equal only when both colour lists are non-null, have the same length and
     * hold the same int values at each position; index, the flags and selectedColor are ignored.
     * For example, [A, B] equals [A, B] but not [B, A] or [A, B, C]. A palette whose list is null
     * never equals anything, itself included.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof ColorPalette)
        {
            ColorPalette other = (ColorPalette) obj;
            if(other.colors != null)
            {
                if(colors != null)
                {
                    if(other.colors.size() == colors.size())
                    {
                        boolean equals = true;
                        for (int colorIndex = 0; colorIndex < other.colors.size(); colorIndex++)
                        {
                            // Compares unboxed values, since comparing the Integer objects with !=
                            // would test identity rather than value. The loop keeps going after a
                            // mismatch, but the result is already false.
                            if(other.colors.get(colorIndex).intValue() != colors.get(colorIndex).intValue())
                            {
                                equals = false;
                            }
                        }
    
                        return equals;
                    }
                }
            }
        }
    
        return false;
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later read. The unchecked cast expects the serialized object to be the ArrayList
     * written last.
     */
    protected ColorPalette(Parcel in)
    {
        index = in.readInt();
        saved = in.readByte() != 0;
        // A zero presence byte means the writer stored no int after it, so none is read here.
        if (in.readByte() == 0)
        {
            selectedColor = null;
        }
        else
        {
            selectedColor = in.readInt();
        }
        custom = in.readByte() != 0;
        colors = (ArrayList<Integer>) in.readSerializable();
    }
    
    /**
     * Android uses this static instance to rebuild palettes from a Parcel and to size arrays of
     * them.
     */
    public static final Creator<ColorPalette> CREATOR = new Creator<ColorPalette>()
    {
        @Override
        public ColorPalette createFromParcel(Parcel in)
        {
            return new ColorPalette(in);
        }
        
        @Override
        public ColorPalette[] newArray(int size) {
            return new ColorPalette[size];
        }
    };
    
    @Override
    public int describeContents()
    {
        // Zero because the parcel holds no file descriptors.
        return 0;
    }
    
    /**
     * Writes index, saved, a presence byte, then selectedColor only when it is non-null, then
     * custom, and last the colour list. A null selectedColor therefore costs one byte, and a set
     * one costs a byte plus an int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(index);
        dest.writeByte((byte) (saved ? 1 : 0));
        if (selectedColor == null)
        {
            dest.writeByte((byte) 0);
        }
        else
        {
            dest.writeByte((byte) 1);
            dest.writeInt(selectedColor);
        }
        dest.writeByte((byte) (custom ? 1 : 0));
        dest.writeSerializable(colors);
    }
}
