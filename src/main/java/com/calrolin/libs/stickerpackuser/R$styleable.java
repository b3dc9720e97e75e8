/*
 * Holds a fixed catalogue of int arrays, attrSet1 through attrSet183, as public static final
 * fields of a class that can be neither instantiated nor subclassed. No methods act on the data.
 * Every array is built once, when the class is first initialized, and from then on code reads it
 * by field name and index. Many arrays are empty. The rest hold between one and 115 values, and
 * within each nonempty array the values run in strictly ascending order with no repeats. Callers
 * share the same array objects, so the contents must be treated as read-only by agreement, because
 * final fixes only the field reference and not the elements.
 */
package com.calrolin.libs.stickerpackuser;

/**
 * Declared final so no subclass can add members. Together with the private constructor below, the
 * class exists only to hold its static fields.
 */
public final class R$styleable {

    /**
     * The constructor is private and empty, so no instance can be created from outside the class.
     * Each field is read directly as R$styleable.attrSetN, with no object involved.
     */
    private R$styleable() {
    }

    /**
     * These array fields are not constant variables in the Java sense, so readers load them at run
     * time instead of copying the values into their own class files. The six values here are all
     * in the band above two billion, and 2130969720 is also the only value of attrSet55.
     */
    public static final int[] attrSet1 = new int[]{
            2130969415,
            2130969419,
            2130969720,
            2130969728,
            2130969744,
            2130969750
    };
    /**
     * An empty array has length zero, so reading any index throws ArrayIndexOutOfBoundsException
     * and a loop over it runs zero times. Each empty initializer creates its own array, so
     * attrSet2 == attrSet5 is false even though both are empty.
     */
    public static final int[] attrSet2 = new int[]{

    };
    /**
     * Holds one value, 16842931, which also sits at index 0 of attrSet53 and attrSet88. Those are
     * separate arrays, so changing this element does not change them.
     */
    public static final int[] attrSet3 = new int[]{
            16842931
    };
    /**
     * Its only value, 16843071, also occurs at index 16 of attrSet47, after that array's first
     * sixteen lower-band values.
     */
    public static final int[] attrSet4 = new int[]{
            16843071
    };
    public static final int[] attrSet5 = new int[]{

    };
    public static final int[] attrSet6 = new int[]{
            2130968707,
            2130968716,
            2130968931,
            2130969334,
            2130970099,
            2130970268
    };
    public static final int[] attrSet7 = new int[]{
            2130969186,
            2130969422
    };
    /**
     * Where an array mixes both bands, the values near sixteen million come before those above two
     * billion, as the ascending order requires. The first value here, 16842755, is also the only
     * value of attrSet56 and attrSet70 and the first value of attrSet68, attrSet69 and attrSet120.
     */
    public static final int[] attrSet8 = new int[]{
            16842755,
            2130968580,
            2130969095,
            2130969096,
            2130970156
    };
    public static final int[] attrSet9 = new int[]{

    };
    /**
     * Holds the same six values in the same order as attrSet154. Arrays.equals on the two returns
     * true, while == returns false, so an edit to one array does not reach the other.
     */
    public static final int[] attrSet10 = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };
    /**
     * The value 16843161 is at index 1 here, at index 0 of attrSet12, and is the only value of
     * attrSet155. A shared value can therefore sit at different indexes in different arrays.
     */
    public static final int[] attrSet11 = new int[]{
            16842960,
            16843161
    };
    public static final int[] attrSet12 = new int[]{
            16843161,
            16843849,
            16843850,
            16843851
    };
    public static final int[] attrSet13 = new int[]{

    };
    /**
     * Holds two pairs of consecutive values, 2130970068 and 2130970069, then 2130970075 and
     * 2130970076. Index arithmetic from the first value is therefore only valid within each pair.
     */
    public static final int[] attrSet14 = new int[]{
            2130970068,
            2130970069,
            2130970075,
            2130970076
    };
    public static final int[] attrSet15 = new int[]{
            2130969605,
            2130969606,
            2130969607
    };
    public static final int[] attrSet16 = new int[]{

    };
    public static final int[] attrSet17 = new int[]{
            16843033,
            2130970056,
            2130970251,
            2130970252
    };
    public static final int[] attrSet18 = new int[]{
            16843074,
            2130970245,
            2130970246,
            2130970247
    };
    /**
     * All seven values are in the lower band, from 16842804 at index 0 to 16843667 at index 6.
     */
    public static final int[] attrSet19 = new int[]{
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };
    public static final int[] attrSet20 = new int[]{

    };
    public static final int[] attrSet21 = new int[]{

    };
    public static final int[] attrSet22 = new int[]{

    };
    public static final int[] attrSet23 = new int[]{

    };
    public static final int[] attrSet24 = new int[]{

    };
    /**
     * The value 16843087 is at index 0 here and in attrSet27, at index 3 of attrSet26, and at
     * index 2 of attrSet161. This means the index alone does not identify a value across arrays.
     */
    public static final int[] attrSet25 = new int[]{
            16843087,
            2130968772,
            2130968773,
            2130968774
    };
    public static final int[] attrSet26 = new int[]{
            16842766,
            16842901,
            16842927,
            16843087,
            16843088,
            2130968775,
            2130968776
    };
    public static final int[] attrSet27 = new int[]{
            16843087,
            2130968815,
            2130968816,
            2130968817,
            2130968818,
            2130968819
    };
    public static final int[] attrSet28 = new int[]{

    };
    /**
     * Its last two values, at indexes 3 and 4, equal attrSet103's values at indexes 0 and 1, which
     * are 2130969997 and 2130970005.
     */
    public static final int[] attrSet29 = new int[]{
            16843072,
            2130969025,
            2130969436,
            2130969997,
            2130970005
    };
    public static final int[] attrSet30 = new int[]{

    };
    public static final int[] attrSet31 = new int[]{
            2130968674
    };
    public static final int[] attrSet32 = new int[]{
            2130969918,
            2130970008
    };
    public static final int[] attrSet33 = new int[]{

    };
    /**
     * The eleven values run consecutively from 2130968845 to 2130968855, so index i holds
     * 2130968845 + i. For example, index 10 gives 2130968855.
     */
    public static final int[] attrSet34 = new int[]{
            2130968845,
            2130968846,
            2130968847,
            2130968848,
            2130968849,
            2130968850,
            2130968851,
            2130968852,
            2130968853,
            2130968854,
            2130968855
    };
    public static final int[] attrSet35 = new int[]{
            16843016,
            2130968864,
            2130968865,
            2130968866
    };
    public static final int[] attrSet36 = new int[]{

    };
    /**
     * 2130969991 is at index 4 and 2130970030 is at index 6 here, while attrSet97 holds the same
     * two values at indexes 2 and 3.
     */
    public static final int[] attrSet37 = new int[]{
            2130968869,
            2130968890,
            2130968891,
            2130968892,
            2130969991,
            2130970029,
            2130970030
    };
    /**
     * Eight consecutive values, so index 7 holds 2130969072 + 7 = 2130969079.
     */
    public static final int[] attrSet38 = new int[]{
            2130969072,
            2130969073,
            2130969074,
            2130969075,
            2130969076,
            2130969077,
            2130969078,
            2130969079
    };
    public static final int[] attrSet39 = new int[]{
            2130969416,
            2130969418,
            2130969420
    };
    public static final int[] attrSet40 = new int[]{
            2130968920,
            2130968923
    };
    /**
     * Its middle value, 2130969697, is also the only value of attrSet137.
     */
    public static final int[] attrSet41 = new int[]{
            2130968921,
            2130969697,
            2130969992
    };
    public static final int[] attrSet42 = new int[]{

    };
    public static final int[] attrSet43 = new int[]{
            2130969543,
            2130969544
    };
    public static final int[] attrSet44 = new int[]{
            16843173,
            16843551,
            16844359,
            2130968675,
            2130969520
    };
    public static final int[] attrSet45 = new int[]{
            16843015,
            2130968825,
            2130968835,
            2130968836
    };
    public static final int[] attrSet46 = new int[]{

    };
    /**
     * The largest array, with 115 values and valid indexes 0 to 114. The first 25 values run from
     * 16842948 to 16844092. The remaining 90 start at index 25 with 2130968762. Index 34 holds
     * 2130969027, which is the only value of attrSet183, and index 0 matches attrSet177. The upper
     * values have gaps, such as 2130969590 followed by 2130969592, so counting forward from the
     * start of a run gives wrong values once a gap is crossed.
     */
    public static final int[] attrSet47 = new int[]{
            16842948,
            16842965,
            16842966,
            16842967,
            16842968,
            16842969,
            16842972,
            16842996,
            16842997,
            16842998,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843699,
            16843700,
            16843701,
            16843702,
            16843840,
            16844091,
            16844092,
            2130968762,
            2130968763,
            2130968764,
            2130968863,
            2130968911,
            2130968912,
            2130968913,
            2130968914,
            2130968915,
            2130969027,
            2130969030,
            2130969031,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969329,
            2130969537,
            2130969545,
            2130969546,
            2130969547,
            2130969548,
            2130969549,
            2130969550,
            2130969551,
            2130969552,
            2130969553,
            2130969554,
            2130969555,
            2130969556,
            2130969557,
            2130969558,
            2130969559,
            2130969560,
            2130969561,
            2130969562,
            2130969563,
            2130969564,
            2130969565,
            2130969566,
            2130969567,
            2130969568,
            2130969569,
            2130969570,
            2130969571,
            2130969572,
            2130969573,
            2130969574,
            2130969575,
            2130969576,
            2130969577,
            2130969578,
            2130969579,
            2130969580,
            2130969581,
            2130969582,
            2130969583,
            2130969584,
            2130969585,
            2130969586,
            2130969587,
            2130969588,
            2130969589,
            2130969590,
            2130969592,
            2130969593,
            2130969594,
            2130969595,
            2130969596,
            2130969597,
            2130969598,
            2130969599,
            2130969600,
            2130969603,
            2130969604,
            2130969608
    };
    /**
     * Four consecutive values, 2130969926 through 2130969929.
     */
    public static final int[] attrSet48 = new int[]{
            2130969926,
            2130969927,
            2130969928,
            2130969929
    };
    public static final int[] attrSet49 = new int[]{
            2130969033,
            2130969890
    };
    public static final int[] attrSet50 = new int[]{

    };
    public static final int[] attrSet51 = new int[]{

    };
    public static final int[] attrSet52 = new int[]{
            2130969519,
            2130970079
    };
    /**
     * Begins with 16842931, the same value attrSet3 holds alone, followed by six upper-band
     * values.
     */
    public static final int[] attrSet53 = new int[]{
            16842931,
            2130969540,
            2130969541,
            2130969542,
            2130969591,
            2130969601,
            2130969602
    };
    public static final int[] attrSet54 = new int[]{

    };
    public static final int[] attrSet55 = new int[]{
            2130969720
    };
    /**
     * Holds the same single value as attrSet70, but the two arrays are distinct objects.
     */
    public static final int[] attrSet56 = new int[]{
            16842755
    };
    public static final int[] attrSet57 = new int[]{

    };
    /**
     * Its only value, 2130969152, is also at index 1 of attrSet59.
     */
    public static final int[] attrSet58 = new int[]{
            2130969152
    };
    public static final int[] attrSet59 = new int[]{
            2130968935,
            2130969152,
            2130969197,
            2130969198,
            2130969340,
            2130970015,
            2130970021
    };
    /**
     * The value at index 0, 2130968777, is also the only value of attrSet62.
     */
    public static final int[] attrSet60 = new int[]{
            2130968777,
            2130968778
    };
    public static final int[] attrSet61 = new int[]{

    };
    public static final int[] attrSet62 = new int[]{
            2130968777
    };
    public static final int[] attrSet63 = new int[]{

    };
    public static final int[] attrSet64 = new int[]{
            2130969205
    };
    /**
     * Seven consecutive values, so index 6 holds 2130969278 + 6 = 2130969284.
     */
    public static final int[] attrSet65 = new int[]{
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284
    };
    public static final int[] attrSet66 = new int[]{

    };
    public static final int[] attrSet67 = new int[]{
            16843017,
            16843264,
            2130969290
    };
    /**
     * attrSet69 holds the same values as this array except the middle 16842960. As a result,
     * 16842961 is at index 2 here but at index 1 there.
     */
    public static final int[] attrSet68 = new int[]{
            16842755,
            16842960,
            16842961
    };
    public static final int[] attrSet69 = new int[]{
            16842755,
            16842961
    };
    public static final int[] attrSet70 = new int[]{
            16842755
    };
    public static final int[] attrSet71 = new int[]{

    };
    public static final int[] attrSet72 = new int[]{

    };
    public static final int[] attrSet73 = new int[]{
            16843173,
            16844052
    };
    public static final int[] attrSet74 = new int[]{
            2130970160
    };
    /**
     * attrSet75 through attrSet85 form a run of eleven empty arrays. Each one is a separate
     * zero-length object.
     */
    public static final int[] attrSet75 = new int[]{

    };
    public static final int[] attrSet76 = new int[]{

    };
    public static final int[] attrSet77 = new int[]{

    };
    public static final int[] attrSet78 = new int[]{

    };
    public static final int[] attrSet79 = new int[]{

    };
    public static final int[] attrSet80 = new int[]{

    };
    public static final int[] attrSet81 = new int[]{

    };
    public static final int[] attrSet82 = new int[]{

    };
    public static final int[] attrSet83 = new int[]{

    };
    public static final int[] attrSet84 = new int[]{

    };
    public static final int[] attrSet85 = new int[]{

    };
    public static final int[] attrSet86 = new int[]{
            2130969618,
            2130969621
    };
    public static final int[] attrSet87 = new int[]{

    };
    public static final int[] attrSet88 = new int[]{
            16842931,
            16842996,
            16842997,
            16843137
    };
    public static final int[] attrSet89 = new int[]{
            2130969413,
            2130969417
    };
    public static final int[] attrSet90 = new int[]{
            16843436,
            16843437
    };
    public static final int[] attrSet91 = new int[]{
            2130968908,
            2130969405,
            2130969406
    };
    /**
     * Nineteen consecutive values, so index i holds 2130969645 + i, and index 18 gives 2130969663.
     */
    public static final int[] attrSet92 = new int[]{
            2130969645,
            2130969646,
            2130969647,
            2130969648,
            2130969649,
            2130969650,
            2130969651,
            2130969652,
            2130969653,
            2130969654,
            2130969655,
            2130969656,
            2130969657,
            2130969658,
            2130969659,
            2130969660,
            2130969661,
            2130969662,
            2130969663
    };
    /**
     * Four consecutive values followed by a jump to 2130968718. That last value is also the first
     * value of attrSet106 and sits at index 1 of attrSet176.
     */
    public static final int[] attrSet93 = new int[]{
            2130968711,
            2130968712,
            2130968713,
            2130968714,
            2130968718
    };
    public static final int[] attrSet94 = new int[]{
            2130969669,
            2130969670,
            2130969671,
            2130969672,
            2130969673,
            2130969674
    };
    public static final int[] attrSet95 = new int[]{
            16843296,
            16843916,
            2130969142,
            2130970024,
            2130970025,
            2130970026,
            2130970027
    };
    public static final int[] attrSet96 = new int[]{

    };
    public static final int[] attrSet97 = new int[]{
            16842766,
            2130968868,
            2130969991,
            2130970030
    };
    public static final int[] attrSet98 = new int[]{

    };
    public static final int[] attrSet99 = new int[]{

    };
    public static final int[] attrSet100 = new int[]{

    };
    public static final int[] attrSet101 = new int[]{

    };
    /**
     * The value at index 1, 2130970319, is also the only value of attrSet160.
     */
    public static final int[] attrSet102 = new int[]{
            2130968835,
            2130970319
    };
    public static final int[] attrSet103 = new int[]{
            2130969997,
            2130970005
    };
    /**
     * attrSet105 differs from this array only at index 0. Both hold 16844159 and 2130969619 at
     * indexes 1 and 2.
     */
    public static final int[] attrSet104 = new int[]{
            16843958,
            16844159,
            2130969619
    };
    public static final int[] attrSet105 = new int[]{
            16842804,
            16844159,
            2130969619
    };
    public static final int[] attrSet106 = new int[]{
            2130968718,
            2130968922,
            2130969508
    };
    public static final int[] attrSet107 = new int[]{
            2130969640,
            2130969642,
            2130969827,
            2130970096,
            2130970255
    };
    public static final int[] attrSet108 = new int[]{
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };
    public static final int[] attrSet109 = new int[]{

    };
    public static final int[] attrSet110 = new int[]{

    };
    /**
     * Six consecutive values, 2130969751 through 2130969756.
     */
    public static final int[] attrSet111 = new int[]{
            2130969751,
            2130969752,
            2130969753,
            2130969754,
            2130969755,
            2130969756
    };
    public static final int[] attrSet112 = new int[]{

    };
    /**
     * Eight consecutive values, so index 7 holds 2130969801.
     */
    public static final int[] attrSet113 = new int[]{
            2130969794,
            2130969795,
            2130969796,
            2130969797,
            2130969798,
            2130969799,
            2130969800,
            2130969801
    };
    public static final int[] attrSet114 = new int[]{
            2130969841,
            2130969844
    };
    public static final int[] attrSet115 = new int[]{

    };
    public static final int[] attrSet116 = new int[]{
            2130968689,
            2130969081,
            2130969537,
            2130969765,
            2130969805,
            2130970016
    };
    public static final int[] attrSet117 = new int[]{
            2130969101,
            2130969538
    };
    public static final int[] attrSet118 = new int[]{
            2130970157,
            2130970158,
            2130970159
    };
    public static final int[] attrSet119 = new int[]{

    };
    public static final int[] attrSet120 = new int[]{
            16842755,
            16843245,
            2130968691,
            2130969835
    };
    public static final int[] attrSet121 = new int[]{
            16844014,
            2130968580,
            2130969742,
            2130970316
    };
    public static final int[] attrSet122 = new int[]{
            2130970059
    };
    public static final int[] attrSet123 = new int[]{
            2130969822
    };
    public static final int[] attrSet124 = new int[]{
            2130969103
    };
    public static final int[] attrSet125 = new int[]{
            2130969328
    };
    public static final int[] attrSet126 = new int[]{

    };
    public static final int[] attrSet127 = new int[]{

    };
    public static final int[] attrSet128 = new int[]{

    };
    public static final int[] attrSet129 = new int[]{
            16842753,
            16842960,
            2130969966
    };
    public static final int[] attrSet130 = new int[]{
            2130968918,
            2130970155
    };
    public static final int[] attrSet131 = new int[]{

    };
    /**
     * Twenty-two values in five groups: indexes 0 to 3 run from 2130969860, indexes 4 to 11 from
     * 2130969983, index 12 holds 2130969996, indexes 13 to 20 run from 2130970307, and index 21
     * holds 2130970332.
     */
    public static final int[] attrSet132 = new int[]{
            2130969860,
            2130969861,
            2130969862,
            2130969863,
            2130969983,
            2130969984,
            2130969985,
            2130969986,
            2130969987,
            2130969988,
            2130969989,
            2130969990,
            2130969996,
            2130970307,
            2130970308,
            2130970309,
            2130970310,
            2130970311,
            2130970312,
            2130970313,
            2130970314,
            2130970332
    };
    public static final int[] attrSet133 = new int[]{
            16843126,
            16843465,
            2130969848
    };
    public static final int[] attrSet134 = new int[]{
            2130970067
    };
    public static final int[] attrSet135 = new int[]{

    };
    /**
     * Its value 2130969805, at index 3, is also at index 4 of attrSet116.
     */
    public static final int[] attrSet136 = new int[]{
            16842972,
            16843551,
            2130969579,
            2130969805,
            2130970333
    };
    public static final int[] attrSet137 = new int[]{
            2130969697
    };
    public static final int[] attrSet138 = new int[]{
            2130969747,
            2130970320
    };
    public static final int[] attrSet139 = new int[]{
            2130969851,
            2130969858
    };
    public static final int[] attrSet140 = new int[]{

    };
    public static final int[] attrSet141 = new int[]{
            2130969424
    };
    public static final int[] attrSet142 = new int[]{
            2130968784
    };
    public static final int[] attrSet143 = new int[]{

    };
    /**
     * Ten values from 2130969054 to 2130969064, with 2130969059 skipped. Index 5 therefore holds
     * 2130969060, not 2130969059.
     */
    public static final int[] attrSet144 = new int[]{
            2130969054,
            2130969055,
            2130969056,
            2130969057,
            2130969058,
            2130969060,
            2130969061,
            2130969062,
            2130969063,
            2130969064
    };
    public static final int[] attrSet145 = new int[]{

    };
    public static final int[] attrSet146 = new int[]{
            2130968832,
            2130968986,
            2130969970
    };
    public static final int[] attrSet147 = new int[]{

    };
    public static final int[] attrSet148 = new int[]{

    };
    public static final int[] attrSet149 = new int[]{
            2130968705,
            2130969421,
            2130969864,
            2130969865
    };
    public static final int[] attrSet150 = new int[]{
            2130970037,
            2130970038,
            2130970039
    };
    public static final int[] attrSet151 = new int[]{

    };
    public static final int[] attrSet152 = new int[]{
            16842930,
            16843126,
            16843131,
            16843362,
            2130969899
    };
    public static final int[] attrSet153 = new int[]{
            16842960,
            2130969032
    };
    public static final int[] attrSet154 = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };
    public static final int[] attrSet155 = new int[]{
            16843161
    };
    public static final int[] attrSet156 = new int[]{
            2130969106
    };
    public static final int[] attrSet157 = new int[]{
            2130970111
    };
    public static final int[] attrSet158 = new int[]{
            2130969125,
            2130969241,
            2130969743,
            2130969757
    };
    public static final int[] attrSet159 = new int[]{

    };
    public static final int[] attrSet160 = new int[]{
            2130970319
    };
    public static final int[] attrSet161 = new int[]{
            16842754,
            16842994,
            16843087
    };
    /**
     * Twenty-seven values from 2130970116 to 2130970144, with 2130970138 and 2130970141 skipped.
     * Index 21 holds 2130970137, index 22 holds 2130970139, and index 24 holds 2130970142.
     */
    public static final int[] attrSet162 = new int[]{
            2130970116,
            2130970117,
            2130970118,
            2130970119,
            2130970120,
            2130970121,
            2130970122,
            2130970123,
            2130970124,
            2130970125,
            2130970126,
            2130970127,
            2130970128,
            2130970129,
            2130970130,
            2130970131,
            2130970132,
            2130970133,
            2130970134,
            2130970135,
            2130970136,
            2130970137,
            2130970139,
            2130970140,
            2130970142,
            2130970143,
            2130970144
    };
    /**
     * One lower upper-band value at index 0, then ten consecutive values from 2130970145. That run
     * picks up exactly where attrSet162's last value, 2130970144, stops.
     */
    public static final int[] attrSet163 = new int[]{
            2130968673,
            2130970145,
            2130970146,
            2130970147,
            2130970148,
            2130970149,
            2130970150,
            2130970151,
            2130970152,
            2130970153,
            2130970154
    };
    public static final int[] attrSet164 = new int[]{

    };
    public static final int[] attrSet165 = new int[]{

    };
    public static final int[] attrSet166 = new int[]{
            2130970211
    };
    public static final int[] attrSet167 = new int[]{

    };
    public static final int[] attrSet168 = new int[]{
            16842804,
            2130969171,
            2130969172
    };
    public static final int[] attrSet169 = new int[]{
            2130968576,
            2130968579
    };
    public static final int[] attrSet170 = new int[]{

    };
    public static final int[] attrSet171 = new int[]{

    };
    public static final int[] attrSet172 = new int[]{

    };
    public static final int[] attrSet173 = new int[]{

    };
    /**
     * The first value, 2130969032, is also at index 1 of attrSet153.
     */
    public static final int[] attrSet174 = new int[]{
            2130969032,
            2130969933,
            2130969934,
            2130969935,
            2130969936
    };
    public static final int[] attrSet175 = new int[]{
            16842752,
            16842970,
            2130969853,
            2130969856,
            2130970227
    };
    public static final int[] attrSet176 = new int[]{
            16842964,
            2130968718,
            2130968719
    };
    public static final int[] attrSet177 = new int[]{
            16842948
    };
    public static final int[] attrSet178 = new int[]{
            16842960,
            16842994,
            16842995
    };
    public static final int[] attrSet179 = new int[]{

    };
    /**
     * attrSet180, attrSet181 and attrSet182 together cover every value from 2130969010 to
     * 2130969023 exactly once. They hold 6 + 6 + 2 = 14 values, and no value is repeated between
     * them.
     */
    public static final int[] attrSet180 = new int[]{
            2130969010,
            2130969012,
            2130969013,
            2130969019,
            2130969020,
            2130969022
    };
    public static final int[] attrSet181 = new int[]{
            2130969011,
            2130969015,
            2130969016,
            2130969017,
            2130969018,
            2130969023
    };
    public static final int[] attrSet182 = new int[]{
            2130969014,
            2130969021
    };
    /**
     * Its only value, 2130969027, also appears at index 34 of attrSet47.
     */
    public static final int[] attrSet183 = new int[]{
            2130969027
    };
}
