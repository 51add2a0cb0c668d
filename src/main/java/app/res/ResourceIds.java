/*
 * Holds a fixed table of integer arrays, IDS_1 through IDS_71, and int constants that give
 * positions inside many of those arrays, so other code can read an entry as IDS_n[IDS_n_INDEX_k]
 * instead of writing a bare position. The index constants are compile-time constants, fixed where
 * they are declared, while the arrays are built once, in the static block at the end, when the
 * class is initialized. No code here reads or changes either group after that. The two groups stay
 * correct only while each constant's value still matches where its entry sits in the array its
 * name points to.
 */
package app.res;

/**
 * Every member is public static final, so callers reach everything through the class name. Marking
 * the class final only stops subclassing; it says nothing about the contents of the arrays.
 */
public final class ResourceIds {
    // IDS_<n>_INDEX_<k> is the position of an attribute within the array IDS_<n>.
    public static final int IDS_3_INDEX_0 = 0;
    /**
     * These are compile-time constants, so the Java compiler copies their values into any class
     * that reads them. Changing a value here therefore takes effect elsewhere only after those
     * classes are recompiled. Example: IDS_3 is {2130969416, 2130969417, 2130969418}, so
     * IDS_3[IDS_3_INDEX_1] yields 2130969417. The three constants for IDS_3 cover all three of its
     * entries.
     */
    public static final int IDS_3_INDEX_1 = 1;
    public static final int IDS_3_INDEX_2 = 2;
    /**
     * IDS_4 holds 28 entries, laid out as 8 + 8 + 8 + 4 across its four source lines in the static
     * block. The constants 0 through 27 name each of those positions once, so
     * IDS_4[IDS_4_INDEX_27] is the last entry, 2130970175.
     */
    public static final int IDS_4_INDEX_0 = 0;
    public static final int IDS_4_INDEX_1 = 1;
    public static final int IDS_4_INDEX_2 = 2;
    public static final int IDS_4_INDEX_3 = 3;
    public static final int IDS_4_INDEX_4 = 4;
    public static final int IDS_4_INDEX_5 = 5;
    public static final int IDS_4_INDEX_6 = 6;
    public static final int IDS_4_INDEX_7 = 7;
    public static final int IDS_4_INDEX_8 = 8;
    public static final int IDS_4_INDEX_9 = 9;
    public static final int IDS_4_INDEX_10 = 10;
    public static final int IDS_4_INDEX_11 = 11;
    public static final int IDS_4_INDEX_12 = 12;
    public static final int IDS_4_INDEX_13 = 13;
    public static final int IDS_4_INDEX_14 = 14;
    public static final int IDS_4_INDEX_15 = 15;
    public static final int IDS_4_INDEX_16 = 16;
    public static final int IDS_4_INDEX_17 = 17;
    public static final int IDS_4_INDEX_18 = 18;
    public static final int IDS_4_INDEX_19 = 19;
    public static final int IDS_4_INDEX_20 = 20;
    public static final int IDS_4_INDEX_21 = 21;
    public static final int IDS_4_INDEX_22 = 22;
    public static final int IDS_4_INDEX_23 = 23;
    public static final int IDS_4_INDEX_24 = 24;
    public static final int IDS_4_INDEX_25 = 25;
    public static final int IDS_4_INDEX_26 = 26;
    public static final int IDS_4_INDEX_27 = 27;
    /**
     * IDS_7 has five entries, and only positions 0 and 2 get constants here. IDS_7[IDS_7_INDEX_2]
     * reads the third value, 2130969306. If a value were inserted ahead of it in the array, the
     * entry would move to position 3, and this constant would then read a different value unless
     * it were changed to match.
     */
    public static final int IDS_7_INDEX_0 = 0;
    public static final int IDS_7_INDEX_2 = 2;
    /**
     * IDS_8 has 25 entries (8 + 8 + 8 + 1). The constants run from 0 to 22, and then 24, which is
     * the last position: IDS_8[IDS_8_INDEX_24] is 2130969843. No constant names position 23.
     */
    public static final int IDS_8_INDEX_0 = 0;
    public static final int IDS_8_INDEX_1 = 1;
    public static final int IDS_8_INDEX_2 = 2;
    public static final int IDS_8_INDEX_3 = 3;
    public static final int IDS_8_INDEX_4 = 4;
    public static final int IDS_8_INDEX_5 = 5;
    public static final int IDS_8_INDEX_6 = 6;
    public static final int IDS_8_INDEX_7 = 7;
    public static final int IDS_8_INDEX_8 = 8;
    public static final int IDS_8_INDEX_9 = 9;
    public static final int IDS_8_INDEX_10 = 10;
    public static final int IDS_8_INDEX_11 = 11;
    public static final int IDS_8_INDEX_12 = 12;
    public static final int IDS_8_INDEX_13 = 13;
    public static final int IDS_8_INDEX_14 = 14;
    public static final int IDS_8_INDEX_15 = 15;
    public static final int IDS_8_INDEX_16 = 16;
    public static final int IDS_8_INDEX_17 = 17;
    public static final int IDS_8_INDEX_18 = 18;
    public static final int IDS_8_INDEX_19 = 19;
    public static final int IDS_8_INDEX_20 = 20;
    public static final int IDS_8_INDEX_21 = 21;
    public static final int IDS_8_INDEX_22 = 22;
    public static final int IDS_8_INDEX_24 = 24;
    /**
     * IDS_9 has eleven entries, but only its first position gets a constant here:
     * IDS_9[IDS_9_INDEX_0] is 2130968757.
     */
    public static final int IDS_9_INDEX_0 = 0;
    /**
     * IDS_10 has 42 entries. The constants here skip positions 2 and 38. IDS_10[IDS_10_INDEX_37]
     * is 2130969795, and that same value is IDS_41[IDS_41_INDEX_0]. The same number can therefore
     * sit at different positions in different arrays, so an index constant is only valid with the
     * array named in its prefix.
     */
    public static final int IDS_10_INDEX_0 = 0;
    public static final int IDS_10_INDEX_1 = 1;
    public static final int IDS_10_INDEX_3 = 3;
    public static final int IDS_10_INDEX_4 = 4;
    public static final int IDS_10_INDEX_5 = 5;
    public static final int IDS_10_INDEX_6 = 6;
    public static final int IDS_10_INDEX_7 = 7;
    public static final int IDS_10_INDEX_8 = 8;
    public static final int IDS_10_INDEX_9 = 9;
    public static final int IDS_10_INDEX_10 = 10;
    public static final int IDS_10_INDEX_11 = 11;
    public static final int IDS_10_INDEX_12 = 12;
    public static final int IDS_10_INDEX_13 = 13;
    public static final int IDS_10_INDEX_14 = 14;
    public static final int IDS_10_INDEX_15 = 15;
    public static final int IDS_10_INDEX_16 = 16;
    public static final int IDS_10_INDEX_17 = 17;
    public static final int IDS_10_INDEX_18 = 18;
    public static final int IDS_10_INDEX_19 = 19;
    public static final int IDS_10_INDEX_20 = 20;
    public static final int IDS_10_INDEX_21 = 21;
    public static final int IDS_10_INDEX_22 = 22;
    public static final int IDS_10_INDEX_23 = 23;
    public static final int IDS_10_INDEX_24 = 24;
    public static final int IDS_10_INDEX_25 = 25;
    public static final int IDS_10_INDEX_26 = 26;
    public static final int IDS_10_INDEX_27 = 27;
    public static final int IDS_10_INDEX_28 = 28;
    public static final int IDS_10_INDEX_29 = 29;
    public static final int IDS_10_INDEX_30 = 30;
    public static final int IDS_10_INDEX_31 = 31;
    public static final int IDS_10_INDEX_32 = 32;
    public static final int IDS_10_INDEX_33 = 33;
    public static final int IDS_10_INDEX_34 = 34;
    public static final int IDS_10_INDEX_35 = 35;
    public static final int IDS_10_INDEX_36 = 36;
    public static final int IDS_10_INDEX_37 = 37;
    public static final int IDS_10_INDEX_39 = 39;
    public static final int IDS_10_INDEX_40 = 40;
    public static final int IDS_10_INDEX_41 = 41;
    /**
     * IDS_13 has two entries, so its constants can only be 0 and 1. IDS_13[IDS_13_INDEX_1] is
     * 2130968821.
     */
    public static final int IDS_13_INDEX_0 = 0;
    public static final int IDS_13_INDEX_1 = 1;
    /**
     * IDS_14[IDS_14_INDEX_1] is 2130969511, which is also the only entry of IDS_52. These are two
     * separate arrays that happen to hold equal values.
     */
    public static final int IDS_14_INDEX_0 = 0;
    public static final int IDS_14_INDEX_1 = 1;
    public static final int IDS_14_INDEX_2 = 2;
    /**
     * IDS_19 is {2130968695, 2130968696}. Its first entry equals the only entry of IDS_21, so
     * IDS_19[IDS_19_INDEX_0] and IDS_21[IDS_21_INDEX_0] yield the same number.
     */
    public static final int IDS_19_INDEX_0 = 0;
    public static final int IDS_19_INDEX_1 = 1;
    /**
     * IDS_20 has 17 entries. The constants here cover 0 to 12 and then 15 and 16.
     * IDS_20[IDS_20_INDEX_15] is 2130969849, and IDS_20[IDS_20_INDEX_16] is the last entry,
     * 2130970169.
     */
    public static final int IDS_20_INDEX_0 = 0;
    public static final int IDS_20_INDEX_1 = 1;
    public static final int IDS_20_INDEX_2 = 2;
    public static final int IDS_20_INDEX_3 = 3;
    public static final int IDS_20_INDEX_4 = 4;
    public static final int IDS_20_INDEX_5 = 5;
    public static final int IDS_20_INDEX_6 = 6;
    public static final int IDS_20_INDEX_7 = 7;
    public static final int IDS_20_INDEX_8 = 8;
    public static final int IDS_20_INDEX_9 = 9;
    public static final int IDS_20_INDEX_10 = 10;
    public static final int IDS_20_INDEX_11 = 11;
    public static final int IDS_20_INDEX_12 = 12;
    public static final int IDS_20_INDEX_15 = 15;
    public static final int IDS_20_INDEX_16 = 16;
    public static final int IDS_21_INDEX_0 = 0;
    /**
     * IDS_24 has three entries, and all three are named. IDS_24[IDS_24_INDEX_2] is 2130969210, the
     * only value of that size in the array; the other two are the smaller 168xxxxx-range numbers.
     */
    public static final int IDS_24_INDEX_0 = 0;
    public static final int IDS_24_INDEX_1 = 1;
    public static final int IDS_24_INDEX_2 = 2;
    /**
     * IDS_30 has seven entries, and the constants 0 to 6 cover each of them.
     * IDS_30[IDS_30_INDEX_6] is 2130969860.
     */
    public static final int IDS_30_INDEX_0 = 0;
    public static final int IDS_30_INDEX_1 = 1;
    public static final int IDS_30_INDEX_2 = 2;
    public static final int IDS_30_INDEX_3 = 3;
    public static final int IDS_30_INDEX_4 = 4;
    public static final int IDS_30_INDEX_5 = 5;
    public static final int IDS_30_INDEX_6 = 6;
    /**
     * IDS_31 has 24 entries (9 + 8 + 7 on its source lines). The constants cover 0 to 23 except
     * 20. IDS_31[IDS_31_INDEX_23] is the last entry, 2130970118.
     */
    public static final int IDS_31_INDEX_0 = 0;
    public static final int IDS_31_INDEX_1 = 1;
    public static final int IDS_31_INDEX_2 = 2;
    public static final int IDS_31_INDEX_3 = 3;
    public static final int IDS_31_INDEX_4 = 4;
    public static final int IDS_31_INDEX_5 = 5;
    public static final int IDS_31_INDEX_6 = 6;
    public static final int IDS_31_INDEX_7 = 7;
    public static final int IDS_31_INDEX_8 = 8;
    public static final int IDS_31_INDEX_9 = 9;
    public static final int IDS_31_INDEX_10 = 10;
    public static final int IDS_31_INDEX_11 = 11;
    public static final int IDS_31_INDEX_12 = 12;
    public static final int IDS_31_INDEX_13 = 13;
    public static final int IDS_31_INDEX_14 = 14;
    public static final int IDS_31_INDEX_15 = 15;
    public static final int IDS_31_INDEX_16 = 16;
    public static final int IDS_31_INDEX_17 = 17;
    public static final int IDS_31_INDEX_18 = 18;
    public static final int IDS_31_INDEX_19 = 19;
    public static final int IDS_31_INDEX_21 = 21;
    public static final int IDS_31_INDEX_22 = 22;
    public static final int IDS_31_INDEX_23 = 23;
    /**
     * IDS_32 has six entries, all of them named. IDS_32[IDS_32_INDEX_5] is 2130969806.
     */
    public static final int IDS_32_INDEX_0 = 0;
    public static final int IDS_32_INDEX_1 = 1;
    public static final int IDS_32_INDEX_2 = 2;
    public static final int IDS_32_INDEX_3 = 3;
    public static final int IDS_32_INDEX_4 = 4;
    public static final int IDS_32_INDEX_5 = 5;
    /**
     * IDS_33 has eight entries, and only positions 0, 2, 4 and 7 get constants.
     * IDS_33[IDS_33_INDEX_4] is 2130969784, and IDS_33[IDS_33_INDEX_7] is 2130969864.
     */
    public static final int IDS_33_INDEX_0 = 0;
    public static final int IDS_33_INDEX_2 = 2;
    public static final int IDS_33_INDEX_4 = 4;
    public static final int IDS_33_INDEX_7 = 7;
    /**
     * IDS_34 has eleven entries. The constants here start at 1 and skip 6, so position 0
     * (16843277) has no name. IDS_34[IDS_34_INDEX_1] is 2130968669.
     */
    public static final int IDS_34_INDEX_1 = 1;
    public static final int IDS_34_INDEX_2 = 2;
    public static final int IDS_34_INDEX_3 = 3;
    public static final int IDS_34_INDEX_4 = 4;
    public static final int IDS_34_INDEX_5 = 5;
    public static final int IDS_34_INDEX_7 = 7;
    public static final int IDS_34_INDEX_8 = 8;
    public static final int IDS_34_INDEX_9 = 9;
    public static final int IDS_34_INDEX_10 = 10;
    /**
     * IDS_35 has ten entries, all named. Positions 0 to 3 hold the four smaller values, and
     * positions 4 to 9 hold the larger ones.
     */
    public static final int IDS_35_INDEX_0 = 0;
    public static final int IDS_35_INDEX_1 = 1;
    public static final int IDS_35_INDEX_2 = 2;
    public static final int IDS_35_INDEX_3 = 3;
    public static final int IDS_35_INDEX_4 = 4;
    public static final int IDS_35_INDEX_5 = 5;
    public static final int IDS_35_INDEX_6 = 6;
    public static final int IDS_35_INDEX_7 = 7;
    public static final int IDS_35_INDEX_8 = 8;
    public static final int IDS_35_INDEX_9 = 9;
    /**
     * IDS_37 has eleven entries, and the constants skip position 5. IDS_37[IDS_37_INDEX_10] is
     * 2130970171. That same value is IDS_40[IDS_40_INDEX_1] and the only entry of IDS_65.
     */
    public static final int IDS_37_INDEX_0 = 0;
    public static final int IDS_37_INDEX_1 = 1;
    public static final int IDS_37_INDEX_2 = 2;
    public static final int IDS_37_INDEX_3 = 3;
    public static final int IDS_37_INDEX_4 = 4;
    public static final int IDS_37_INDEX_6 = 6;
    public static final int IDS_37_INDEX_7 = 7;
    public static final int IDS_37_INDEX_8 = 8;
    public static final int IDS_37_INDEX_9 = 9;
    public static final int IDS_37_INDEX_10 = 10;
    /**
     * IDS_39 has five entries, and only positions 0 to 3 are named. IDS_39[IDS_39_INDEX_3] is
     * 2130969035.
     */
    public static final int IDS_39_INDEX_0 = 0;
    public static final int IDS_39_INDEX_1 = 1;
    public static final int IDS_39_INDEX_2 = 2;
    public static final int IDS_39_INDEX_3 = 3;
    /**
     * IDS_40, IDS_41 and IDS_42 each hold exactly two entries, so each gets the constants 0 and 1.
     */
    public static final int IDS_40_INDEX_0 = 0;
    public static final int IDS_40_INDEX_1 = 1;
    public static final int IDS_41_INDEX_0 = 0;
    public static final int IDS_41_INDEX_1 = 1;
    public static final int IDS_42_INDEX_0 = 0;
    public static final int IDS_42_INDEX_1 = 1;
    /**
     * IDS_44 ends with 2130969424, at IDS_44_INDEX_4. IDS_45 ends with the same value at
     * IDS_45_INDEX_2, so the same entry needs a different constant in each array.
     */
    public static final int IDS_44_INDEX_0 = 0;
    public static final int IDS_44_INDEX_1 = 1;
    public static final int IDS_44_INDEX_2 = 2;
    public static final int IDS_44_INDEX_3 = 3;
    public static final int IDS_44_INDEX_4 = 4;
    public static final int IDS_45_INDEX_0 = 0;
    public static final int IDS_45_INDEX_1 = 1;
    public static final int IDS_45_INDEX_2 = 2;
    /**
     * IDS_47 has five entries, all named. IDS_47[IDS_47_INDEX_4] is 2130970102.
     */
    public static final int IDS_47_INDEX_0 = 0;
    public static final int IDS_47_INDEX_1 = 1;
    public static final int IDS_47_INDEX_2 = 2;
    public static final int IDS_47_INDEX_3 = 3;
    public static final int IDS_47_INDEX_4 = 4;
    /**
     * IDS_48 has twelve entries (8 + 4), and the constants 0 to 11 cover each one.
     * IDS_48[IDS_48_INDEX_11] is 2130969795.
     */
    public static final int IDS_48_INDEX_0 = 0;
    public static final int IDS_48_INDEX_1 = 1;
    public static final int IDS_48_INDEX_2 = 2;
    public static final int IDS_48_INDEX_3 = 3;
    public static final int IDS_48_INDEX_4 = 4;
    public static final int IDS_48_INDEX_5 = 5;
    public static final int IDS_48_INDEX_6 = 6;
    public static final int IDS_48_INDEX_7 = 7;
    public static final int IDS_48_INDEX_8 = 8;
    public static final int IDS_48_INDEX_9 = 9;
    public static final int IDS_48_INDEX_10 = 10;
    public static final int IDS_48_INDEX_11 = 11;
    public static final int IDS_49_INDEX_0 = 0;
    public static final int IDS_49_INDEX_1 = 1;
    public static final int IDS_49_INDEX_2 = 2;
    public static final int IDS_49_INDEX_3 = 3;
    public static final int IDS_49_INDEX_4 = 4;
    public static final int IDS_49_INDEX_5 = 5;
    public static final int IDS_49_INDEX_6 = 6;
    public static final int IDS_49_INDEX_7 = 7;
    public static final int IDS_49_INDEX_8 = 8;
    public static final int IDS_49_INDEX_9 = 9;
    public static final int IDS_49_INDEX_10 = 10;
    public static final int IDS_49_INDEX_11 = 11;
    public static final int IDS_49_INDEX_12 = 12;
    public static final int IDS_49_INDEX_13 = 13;
    public static final int IDS_49_INDEX_14 = 14;
    public static final int IDS_49_INDEX_15 = 15;
    public static final int IDS_49_INDEX_16 = 16;
    public static final int IDS_49_INDEX_17 = 17;
    public static final int IDS_49_INDEX_18 = 18;
    public static final int IDS_49_INDEX_19 = 19;
    public static final int IDS_49_INDEX_20 = 20;
    public static final int IDS_49_INDEX_21 = 21;
    public static final int IDS_49_INDEX_22 = 22;
    public static final int IDS_49_INDEX_23 = 23;
    /**
     * IDS_51 has 38 entries. The constants here start at 1 and skip 30 and 31.
     * IDS_51[IDS_51_INDEX_37] is the last entry, 2130970128.
     */
    public static final int IDS_51_INDEX_1 = 1;
    public static final int IDS_51_INDEX_2 = 2;
    public static final int IDS_51_INDEX_3 = 3;
    public static final int IDS_51_INDEX_4 = 4;
    public static final int IDS_51_INDEX_5 = 5;
    public static final int IDS_51_INDEX_6 = 6;
    public static final int IDS_51_INDEX_7 = 7;
    public static final int IDS_51_INDEX_8 = 8;
    public static final int IDS_51_INDEX_9 = 9;
    public static final int IDS_51_INDEX_10 = 10;
    public static final int IDS_51_INDEX_11 = 11;
    public static final int IDS_51_INDEX_12 = 12;
    public static final int IDS_51_INDEX_13 = 13;
    public static final int IDS_51_INDEX_14 = 14;
    public static final int IDS_51_INDEX_15 = 15;
    public static final int IDS_51_INDEX_16 = 16;
    public static final int IDS_51_INDEX_17 = 17;
    public static final int IDS_51_INDEX_18 = 18;
    public static final int IDS_51_INDEX_19 = 19;
    public static final int IDS_51_INDEX_20 = 20;
    public static final int IDS_51_INDEX_21 = 21;
    public static final int IDS_51_INDEX_22 = 22;
    public static final int IDS_51_INDEX_23 = 23;
    public static final int IDS_51_INDEX_24 = 24;
    public static final int IDS_51_INDEX_25 = 25;
    public static final int IDS_51_INDEX_26 = 26;
    public static final int IDS_51_INDEX_27 = 27;
    public static final int IDS_51_INDEX_28 = 28;
    public static final int IDS_51_INDEX_29 = 29;
    public static final int IDS_51_INDEX_32 = 32;
    public static final int IDS_51_INDEX_33 = 33;
    public static final int IDS_51_INDEX_34 = 34;
    public static final int IDS_51_INDEX_35 = 35;
    public static final int IDS_51_INDEX_36 = 36;
    public static final int IDS_51_INDEX_37 = 37;
    /**
     * IDS_52, IDS_54 and IDS_55 each hold one entry, so index 0 is their only valid position. Any
     * other index would throw ArrayIndexOutOfBoundsException.
     */
    public static final int IDS_52_INDEX_0 = 0;
    public static final int IDS_54_INDEX_0 = 0;
    public static final int IDS_55_INDEX_0 = 0;
    /**
     * IDS_58 has ten entries, all named. Its values jump from 2130968962 to 2130968964 between
     * positions 4 and 5, so position and value do not move in step.
     */
    public static final int IDS_58_INDEX_0 = 0;
    public static final int IDS_58_INDEX_1 = 1;
    public static final int IDS_58_INDEX_2 = 2;
    public static final int IDS_58_INDEX_3 = 3;
    public static final int IDS_58_INDEX_4 = 4;
    public static final int IDS_58_INDEX_5 = 5;
    public static final int IDS_58_INDEX_6 = 6;
    public static final int IDS_58_INDEX_7 = 7;
    public static final int IDS_58_INDEX_8 = 8;
    public static final int IDS_58_INDEX_9 = 9;
    /**
     * IDS_59 has eleven entries, and the constants skip positions 7 and 8. IDS_59[IDS_59_INDEX_10]
     * is 2130969917.
     */
    public static final int IDS_59_INDEX_0 = 0;
    public static final int IDS_59_INDEX_1 = 1;
    public static final int IDS_59_INDEX_2 = 2;
    public static final int IDS_59_INDEX_3 = 3;
    public static final int IDS_59_INDEX_4 = 4;
    public static final int IDS_59_INDEX_5 = 5;
    public static final int IDS_59_INDEX_6 = 6;
    public static final int IDS_59_INDEX_9 = 9;
    public static final int IDS_59_INDEX_10 = 10;
    /**
     * IDS_60 has eight entries, but only positions 2 to 6 are named. IDS_60[IDS_60_INDEX_6] is
     * 2130969795, which appears at other positions in several other arrays.
     */
    public static final int IDS_60_INDEX_2 = 2;
    public static final int IDS_60_INDEX_3 = 3;
    public static final int IDS_60_INDEX_4 = 4;
    public static final int IDS_60_INDEX_5 = 5;
    public static final int IDS_60_INDEX_6 = 6;
    /**
     * IDS_63 has ten entries (8 + 2), all named. IDS_63[IDS_63_INDEX_9] is 2130969806.
     */
    public static final int IDS_63_INDEX_0 = 0;
    public static final int IDS_63_INDEX_1 = 1;
    public static final int IDS_63_INDEX_2 = 2;
    public static final int IDS_63_INDEX_3 = 3;
    public static final int IDS_63_INDEX_4 = 4;
    public static final int IDS_63_INDEX_5 = 5;
    public static final int IDS_63_INDEX_6 = 6;
    public static final int IDS_63_INDEX_7 = 7;
    public static final int IDS_63_INDEX_8 = 8;
    public static final int IDS_63_INDEX_9 = 9;
    public static final int IDS_64_INDEX_0 = 0;
    /**
     * IDS_67 has 27 entries (8 + 8 + 8 + 3), and the constants 0 to 26 cover each one.
     * IDS_67[IDS_67_INDEX_26] is 2130969984.
     */
    public static final int IDS_67_INDEX_0 = 0;
    public static final int IDS_67_INDEX_1 = 1;
    public static final int IDS_67_INDEX_2 = 2;
    public static final int IDS_67_INDEX_3 = 3;
    public static final int IDS_67_INDEX_4 = 4;
    public static final int IDS_67_INDEX_5 = 5;
    public static final int IDS_67_INDEX_6 = 6;
    public static final int IDS_67_INDEX_7 = 7;
    public static final int IDS_67_INDEX_8 = 8;
    public static final int IDS_67_INDEX_9 = 9;
    public static final int IDS_67_INDEX_10 = 10;
    public static final int IDS_67_INDEX_11 = 11;
    public static final int IDS_67_INDEX_12 = 12;
    public static final int IDS_67_INDEX_13 = 13;
    public static final int IDS_67_INDEX_14 = 14;
    public static final int IDS_67_INDEX_15 = 15;
    public static final int IDS_67_INDEX_16 = 16;
    public static final int IDS_67_INDEX_17 = 17;
    public static final int IDS_67_INDEX_18 = 18;
    public static final int IDS_67_INDEX_19 = 19;
    public static final int IDS_67_INDEX_20 = 20;
    public static final int IDS_67_INDEX_21 = 21;
    public static final int IDS_67_INDEX_22 = 22;
    public static final int IDS_67_INDEX_23 = 23;
    public static final int IDS_67_INDEX_24 = 24;
    public static final int IDS_67_INDEX_25 = 25;
    public static final int IDS_67_INDEX_26 = 26;
    public static final int IDS_68_INDEX_0 = 0;
    /**
     * IDS_69 is the longest array, with 75 entries: 9 on its first source line, 8 on each of the
     * next eight lines, and 2 on the last. The constants cover 0 to 62 and 65 to 74.
     * IDS_69[IDS_69_INDEX_74] is the final value, 2130969933.
     */
    public static final int IDS_69_INDEX_0 = 0;
    public static final int IDS_69_INDEX_1 = 1;
    public static final int IDS_69_INDEX_2 = 2;
    public static final int IDS_69_INDEX_3 = 3;
    public static final int IDS_69_INDEX_4 = 4;
    public static final int IDS_69_INDEX_5 = 5;
    public static final int IDS_69_INDEX_6 = 6;
    public static final int IDS_69_INDEX_7 = 7;
    public static final int IDS_69_INDEX_8 = 8;
    public static final int IDS_69_INDEX_9 = 9;
    public static final int IDS_69_INDEX_10 = 10;
    public static final int IDS_69_INDEX_11 = 11;
    public static final int IDS_69_INDEX_12 = 12;
    public static final int IDS_69_INDEX_13 = 13;
    public static final int IDS_69_INDEX_14 = 14;
    public static final int IDS_69_INDEX_15 = 15;
    public static final int IDS_69_INDEX_16 = 16;
    public static final int IDS_69_INDEX_17 = 17;
    public static final int IDS_69_INDEX_18 = 18;
    public static final int IDS_69_INDEX_19 = 19;
    public static final int IDS_69_INDEX_20 = 20;
    public static final int IDS_69_INDEX_21 = 21;
    public static final int IDS_69_INDEX_22 = 22;
    public static final int IDS_69_INDEX_23 = 23;
    public static final int IDS_69_INDEX_24 = 24;
    public static final int IDS_69_INDEX_25 = 25;
    public static final int IDS_69_INDEX_26 = 26;
    public static final int IDS_69_INDEX_27 = 27;
    public static final int IDS_69_INDEX_28 = 28;
    public static final int IDS_69_INDEX_29 = 29;
    public static final int IDS_69_INDEX_30 = 30;
    public static final int IDS_69_INDEX_31 = 31;
    public static final int IDS_69_INDEX_32 = 32;
    public static final int IDS_69_INDEX_33 = 33;
    public static final int IDS_69_INDEX_34 = 34;
    public static final int IDS_69_INDEX_35 = 35;
    public static final int IDS_69_INDEX_36 = 36;
    public static final int IDS_69_INDEX_37 = 37;
    public static final int IDS_69_INDEX_38 = 38;
    public static final int IDS_69_INDEX_39 = 39;
    public static final int IDS_69_INDEX_40 = 40;
    public static final int IDS_69_INDEX_41 = 41;
    public static final int IDS_69_INDEX_42 = 42;
    public static final int IDS_69_INDEX_43 = 43;
    public static final int IDS_69_INDEX_44 = 44;
    public static final int IDS_69_INDEX_45 = 45;
    public static final int IDS_69_INDEX_46 = 46;
    public static final int IDS_69_INDEX_47 = 47;
    public static final int IDS_69_INDEX_48 = 48;
    public static final int IDS_69_INDEX_49 = 49;
    public static final int IDS_69_INDEX_50 = 50;
    public static final int IDS_69_INDEX_51 = 51;
    public static final int IDS_69_INDEX_52 = 52;
    public static final int IDS_69_INDEX_53 = 53;
    public static final int IDS_69_INDEX_54 = 54;
    public static final int IDS_69_INDEX_55 = 55;
    public static final int IDS_69_INDEX_56 = 56;
    public static final int IDS_69_INDEX_57 = 57;
    public static final int IDS_69_INDEX_58 = 58;
    public static final int IDS_69_INDEX_59 = 59;
    public static final int IDS_69_INDEX_60 = 60;
    public static final int IDS_69_INDEX_61 = 61;
    public static final int IDS_69_INDEX_62 = 62;
    public static final int IDS_69_INDEX_65 = 65;
    public static final int IDS_69_INDEX_66 = 66;
    public static final int IDS_69_INDEX_67 = 67;
    public static final int IDS_69_INDEX_68 = 68;
    public static final int IDS_69_INDEX_69 = 69;
    public static final int IDS_69_INDEX_70 = 70;
    public static final int IDS_69_INDEX_71 = 71;
    public static final int IDS_69_INDEX_72 = 72;
    public static final int IDS_69_INDEX_73 = 73;
    public static final int IDS_69_INDEX_74 = 74;
    /**
     * IDS_70 has three entries, all named. IDS_70[IDS_70_INDEX_0] is 16842804, the same number
     * that opens IDS_10, IDS_56, IDS_57 and IDS_71.
     */
    public static final int IDS_70_INDEX_0 = 0;
    public static final int IDS_70_INDEX_1 = 1;
    public static final int IDS_70_INDEX_2 = 2;

    // Attribute resource id arrays
    public static final int[] IDS_1;
    /**
     * These are blank finals, so each must be assigned exactly once in the static block; otherwise
     * the class does not compile. They are not compile-time constants, so reading one forces this
     * class to be initialized first. The final modifier fixes only the array reference: every
     * reader shares the single array instance, and an element written by any code is seen by all
     * readers.
     */
    public static final int[] IDS_2;
    public static final int[] IDS_3;
    public static final int[] IDS_4;
    public static final int[] IDS_5;
    public static final int[] IDS_6;
    public static final int[] IDS_7;
    public static final int[] IDS_8;
    public static final int[] IDS_9;
    public static final int[] IDS_10;
    public static final int[] IDS_11;
    public static final int[] IDS_12;
    public static final int[] IDS_13;
    public static final int[] IDS_14;
    public static final int[] IDS_15;
    public static final int[] IDS_16;
    public static final int[] IDS_17;
    public static final int[] IDS_18;
    public static final int[] IDS_19;
    public static final int[] IDS_20;
    public static final int[] IDS_21;
    public static final int[] IDS_22;
    public static final int[] IDS_23;
    public static final int[] IDS_24;
    public static final int[] IDS_25;
    public static final int[] IDS_26;
    public static final int[] IDS_27;
    public static final int[] IDS_28;
    public static final int[] IDS_29;
    public static final int[] IDS_30;
    public static final int[] IDS_31;
    public static final int[] IDS_32;
    public static final int[] IDS_33;
    public static final int[] IDS_34;
    public static final int[] IDS_35;
    public static final int[] IDS_36;
    public static final int[] IDS_37;
    public static final int[] IDS_38;
    public static final int[] IDS_39;
    public static final int[] IDS_40;
    public static final int[] IDS_41;
    public static final int[] IDS_42;
    public static final int[] IDS_43;
    public static final int[] IDS_44;
    public static final int[] IDS_45;
    public static final int[] IDS_46;
    public static final int[] IDS_47;
    public static final int[] IDS_48;
    public static final int[] IDS_49;
    public static final int[] IDS_50;
    public static final int[] IDS_51;
    public static final int[] IDS_52;
    public static final int[] IDS_53;
    public static final int[] IDS_54;
    public static final int[] IDS_55;
    public static final int[] IDS_56;
    public static final int[] IDS_57;
    public static final int[] IDS_58;
    public static final int[] IDS_59;
    public static final int[] IDS_60;
    public static final int[] IDS_61;
    public static final int[] IDS_62;
    public static final int[] IDS_63;
    public static final int[] IDS_64;
    public static final int[] IDS_65;
    public static final int[] IDS_66;
    public static final int[] IDS_67;
    public static final int[] IDS_68;
    public static final int[] IDS_69;
    public static final int[] IDS_70;
    public static final int[] IDS_71;

    static {
        // The static block runs once, when the class is first initialized. No assignment here
        // reads another array, so the order of these statements does not change any result. Each
        // array's length is fixed by how many values are listed, and any index constant for that
        // array must stay below that length.
        IDS_1 = new int[]{16842964, 16843919, 16844096, 2130969067, 2130969106, 2130969420, 2130969421, 2130969422,
                2130969910};
        // In every array assigned in this block, the values are listed in ascending order, with
        // any 168xxxxx-range numbers first and the 2130xxxxxx-range numbers after them. For
        // example, IDS_1 runs from 16842964 up to 2130969910.
        IDS_2 = new int[]{2130969901, 2130969902, 2130969906, 2130969907};
        IDS_3 = new int[]{2130969416, 2130969417, 2130969418};
        // A long array is split across several source lines, but its positions count straight
        // through the lines. Here the fourth line begins at position 24 (2130969644), which
        // IDS_4_INDEX_24 reads.
        IDS_4 = new int[]{2130968648, 2130968660, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676,
                2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685,
                2130968686, 2130968687, 2130968688, 2130969254, 2130969255, 2130969344, 2130969539, 2130969544,
                2130969644, 2130969646, 2130970174, 2130970175};
        IDS_5 = new int[]{16843065, 2130969239, 2130969279, 2130969282, 2130969287, 2130969555, 2130969844, 2130969846,
                2130970133, 2130970136, 2130970153, 2130970185, 2130970191, 2130970193, 2130970194, 2130970195};
        IDS_6 = new int[]{2130968622, 2130968669, 2130969067, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144,
                2130969145, 2130969146, 2130969243, 2130969550, 2130969636, 2130969664, 2130969666, 2130969667,
                2130969759};
        IDS_7 = new int[]{16843072, 2130968912, 2130969306, 2130969795, 2130969806};
        IDS_8 = new int[]{16843039, 16843040, 16843840, 2130968669, 2130968697, 2130968698, 2130968699, 2130968700,
                2130968701, 2130968702, 2130968704, 2130968705, 2130968706, 2130968707, 2130969216, 2130969477,
                2130969478, 2130969479, 2130969664, 2130969666, 2130969667, 2130969671, 2130969795, 2130969806,
                2130969843};
        IDS_9 = new int[]{2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763, 2130968764,
                2130968765, 2130968766, 2130968767};
        // The first line of IDS_10 holds nine values, not eight, so counting positions by line
        // length gives the wrong answer from the second line on. Position 9 is 2130968783, not the
        // first value of the next line.
        IDS_10 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968778, 2130968779,
                2130968783, 2130968784, 2130968787, 2130968788, 2130968789, 2130968791, 2130968792, 2130968793,
                2130968794, 2130968795, 2130968796, 2130968797, 2130968802, 2130968803, 2130968804, 2130968806,
                2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130969092,
                2130969240, 2130969258, 2130969264, 2130969761, 2130969795, 2130969806, 2130969849, 2130970051,
                2130970066};
        IDS_11 = new int[]{2130968777, 2130968798, 2130968799, 2130968800, 2130969784, 2130969862, 2130969864};
        IDS_12 = new int[]{2130969278, 2130969281, 2130969283, 2130969285, 2130969286};
        IDS_13 = new int[]{2130968818, 2130968821};
        IDS_14 = new int[]{2130968819, 2130969511, 2130969785};
        IDS_15 = new int[]{2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968839, 2130968953, 2130969117,
                2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125,
                2130969126, 2130969127, 2130969139, 2130969208, 2130969543, 2130969768, 2130969770, 2130969911,
                2130969925, 2130969927, 2130970101, 2130970103, 2130970104, 2130970111, 2130970112, 2130970115,
                2130970119};
        IDS_16 = new int[]{2130969354, 2130969355};
        IDS_17 = new int[]{2130968669, 2130969664, 2130969671};
        IDS_18 = new int[]{2130968833, 2130969067, 2130969129, 2130969130, 2130969240, 2130969849, 2130969854};
        IDS_19 = new int[]{2130968695, 2130968696};
        IDS_20 = new int[]{16842766, 2130968669, 2130968670, 2130968711, 2130969067, 2130969092, 2130969147, 2130969148,
                2130969240, 2130969256, 2130969542, 2130969733, 2130969761, 2130969795, 2130969806, 2130969849,
                2130970169};
        // IDS_21 holds one value, so IDS_21_INDEX_0 is its only valid position.
        IDS_21 = new int[]{2130968695};
        IDS_22 = new int[]{2130968669, 2130969475, 2130969477, 2130969478, 2130969479};
        IDS_23 = new int[]{2130969251, 2130969425};
        IDS_24 = new int[]{16843017, 16843264, 2130969210};
        IDS_25 = new int[]{2130969475, 2130969477, 2130969478, 2130969479, 2130969664, 2130969666, 2130969667, 2130969669,
                2130969671};
        IDS_26 = new int[]{2130969277, 2130969284, 2130970149, 2130970151, 2130970152};
        IDS_27 = new int[]{2130968920, 2130968921, 2130968936, 2130969282, 2130969286};
        IDS_28 = new int[]{2130968661, 2130968662, 2130968663, 2130968664, 2130968669};
        IDS_29 = new int[]{2130969480, 2130969481, 2130969482, 2130969483, 2130969484, 2130969485};
        IDS_30 = new int[]{16843296, 16843916, 2130969057, 2130969857, 2130969858, 2130969859, 2130969860};
        IDS_31 = new int[]{16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968669, 2130968670,
                2130968963, 2130969067, 2130969257, 2130969259, 2130969261, 2130969262, 2130969265, 2130969266,
                2130969654, 2130969761, 2130969795, 2130969806, 2130969914, 2130969917, 2130970118};
        IDS_32 = new int[]{16842766, 16843027, 2130968744, 2130969290, 2130969795, 2130969806};
        IDS_33 = new int[]{16842766, 16843027, 2130968776, 2130969290, 2130969784, 2130969795, 2130969806, 2130969864};
        IDS_34 = new int[]{16843277, 2130968669, 2130968992, 2130968993, 2130968994, 2130968995, 2130969643, 2130969744,
                2130970212, 2130970213, 2130970214};
        IDS_35 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969303, 2130969317, 2130969318, 2130969325,
                2130969326, 2130969331};
        IDS_36 = new int[]{16843237, 2130968752, 2130968778, 2130968780, 2130968781, 2130968782, 2130968783, 2130969761,
                2130969795, 2130969806, 2130969903, 2130969914, 2130969917};
        IDS_37 = new int[]{16843015, 2130968736, 2130968738, 2130968740, 2130968741, 2130968747, 2130968768, 2130968785,
                2130969095, 2130969102, 2130970171};
        IDS_38 = new int[]{2130969904, 2130969905};
        IDS_39 = new int[]{2130969030, 2130969032, 2130969033, 2130969035, 2130969346};
        IDS_40 = new int[]{2130968747, 2130970171};
        IDS_41 = new int[]{2130969795, 2130969806};
        IDS_42 = new int[]{2130968991, 2130969913};
        IDS_43 = new int[]{2130970076, 2130970077, 2130970078, 2130970079, 2130970138, 2130970139, 2130970140};
        IDS_44 = new int[]{16843958, 16844144, 16844159, 2130969206, 2130969424};
        IDS_45 = new int[]{16842804, 16844159, 2130969424};
        IDS_46 = new int[]{2130968669, 2130968820, 2130969335};
        IDS_47 = new int[]{2130969448, 2130969450, 2130969636, 2130969926, 2130970102};
        IDS_48 = new int[]{16843093, 16843097, 16843173, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111,
                2130969114, 2130969128, 2130969476, 2130969795};
        IDS_49 = new int[]{2130968614, 2130968669, 2130969067, 2130969252, 2130969253, 2130969260, 2130969301, 2130969302,
                2130969304, 2130969307, 2130969309, 2130969310, 2130969314, 2130969315, 2130969316, 2130969328,
                2130969329, 2130969330, 2130969331, 2130969339, 2130969340, 2130969343, 2130969547, 2130969549};
        IDS_50 = new int[]{2130968832, 2130968945, 2130969106, 2130969113, 2130969115, 2130969116, 2130969232, 2130969233,
                2130969312, 2130969324, 2130969551, 2130969664, 2130969669, 2130969671, 2130969771, 2130969795,
                2130969806, 2130969923};
        // IDS_51 holds 38 values (8 + 8 + 8 + 8 + 6). Its first four entries are the smaller
        // numbers, so position 4 is the first 2130xxxxxx value, 2130968714, which IDS_51_INDEX_4
        // reads.
        IDS_51 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968714, 2130969032, 2130969033, 2130969055,
                2130969067, 2130969089, 2130969232, 2130969302, 2130969305, 2130969308, 2130969309, 2130969310,
                2130969311, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322,
                2130969323, 2130969327, 2130969329, 2130969331, 2130969332, 2130969549, 2130969795, 2130969806,
                2130969898, 2130969919, 2130969920, 2130969921, 2130969922, 2130970128};
        // IDS_52 holds one value, 2130969511, which also sits at position 1 of IDS_14.
        IDS_52 = new int[]{2130969511};
        IDS_53 = new int[]{2130969556, 2130970173};
        IDS_54 = new int[]{2130969295};
        IDS_55 = new int[]{2130968703};
        IDS_56 = new int[]{16842804, 16843039, 16843087, 16843088, 2130968669, 2130969005, 2130969007, 2130969067,
                2130969209, 2130969241, 2130969420, 2130969421, 2130969636, 2130969914, 2130969917, 2130970048,
                2130970100};
        IDS_57 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968637, 2130968638,
                2130968651, 2130968658, 2130968669, 2130968822, 2130968911, 2130969006, 2130969217, 2130969232,
                2130969241, 2130969267, 2130969347, 2130969740, 2130969741, 2130969772, 2130969773, 2130969774,
                2130969924, 2130969934, 2130970170, 2130970183};
        IDS_58 = new int[]{2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968964, 2130968965, 2130968966,
                2130968967, 2130968968};
        IDS_59 = new int[]{2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130969795,
                2130969806, 2130969914, 2130969917};
        IDS_60 = new int[]{16843039, 16843040, 16843840, 2130968669, 2130968697, 2130968957, 2130969795, 2130969806};
        IDS_61 = new int[]{16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968769, 2130969230, 2130969231,
                2130969338, 2130969341, 2130969557, 2130970073, 2130970074, 2130970075, 2130970080, 2130970081,
                2130970082, 2130970086, 2130970087, 2130970088, 2130970089, 2130970090, 2130970094, 2130970095,
                2130970096, 2130970097, 2130970133, 2130970134, 2130970135, 2130970137, 2130970141, 2130970142,
                2130970143, 2130970144, 2130970145, 2130970146, 2130970147, 2130970148, 2130970150, 2130970152};
        IDS_62 = new int[]{2130969867, 2130969868, 2130969869};
        IDS_63 = new int[]{16843039, 2130968612, 2130968641, 2130968665, 2130968669, 2130968670, 2130969067, 2130969537,
                2130969795, 2130969806};
        IDS_64 = new int[]{2130970197};
        // IDS_65 holds one value, 2130970171, the same number that ends IDS_37 and IDS_40.
        IDS_65 = new int[]{2130970171};
        IDS_66 = new int[]{16842754, 16842994, 16843087};
        IDS_67 = new int[]{2130969949, 2130969951, 2130969953, 2130969954, 2130969955, 2130969956, 2130969957, 2130969958,
                2130969959, 2130969960, 2130969961, 2130969962, 2130969965, 2130969966, 2130969967, 2130969968,
                2130969969, 2130969970, 2130969971, 2130969972, 2130969973, 2130969974, 2130969978, 2130969979,
                2130969981, 2130969983, 2130969984};
        IDS_68 = new int[]{2130970056};
        // This list sets the 75 positions that the 73 IDS_69 constants above refer to. Adding or
        // removing a value anywhere before position 74 shifts every later entry, so the constants
        // for later positions would then read different values.
        IDS_69 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968719, 2130968720,
                2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728,
                2130968729, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968978,
                2130968979, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087,
                2130969088, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969103,
                2130969104, 2130969112, 2130969235, 2130969236, 2130969237, 2130969238, 2130969244, 2130969245,
                2130969246, 2130969247, 2130969248, 2130969675, 2130969676, 2130969677, 2130969678, 2130969679,
                2130969694, 2130969695, 2130969696, 2130969715, 2130969716, 2130969717, 2130969795, 2130969806,
                2130969891, 2130969892, 2130969893, 2130969894, 2130969895, 2130969896, 2130969897, 2130969931,
                2130969932, 2130969933};
        IDS_70 = new int[]{16842804, 2130969090, 2130969091};
        // IDS_71 is the last array assigned in this block and has nine entries; no index constants
        // above name its positions.
        IDS_71 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968669, 2130969848};
    }
}
