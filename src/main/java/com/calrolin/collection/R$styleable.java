/*
 * Holds named, fixed-length int tables as public static final array fields on a class that cannot
 * be instantiated, so every reader shares one copy of each table. Nothing in the class computes
 * anything: all arrays are built once, together, when the class is first initialized, and any
 * access to one field triggers that. The non-empty tables list their values in ascending order,
 * which lets a caller test membership with Arrays.binarySearch instead of a linear scan. Many
 * tables have length zero. Some tables repeat values from others, or match another table exactly,
 * while still being separate array objects.
 */
package com.calrolin.collection;

/**
 * Declared final and given only a private constructor, so it can be neither subclassed nor
 * instantiated; the arrays are reached only through the static fields.
 */
public final class R$styleable {
  /**
   * The final modifier fixes only the reference: any code can still overwrite an element, and
   * because the one array is shared, every reader would then see the changed value. Six entries,
   * ascending, so valid positions are 0 through 5.
   */
  public static final int[] AVLoadingIndicatorView = new int[] { 2130969415, 2130969419, 2130969720, 2130969728, 2130969744, 2130969750 };
  
  /**
   * Zero-length table. A loop over it runs no iterations, and reading position 0 throws
   * ArrayIndexOutOfBoundsException, so code that reads by fixed position must not be pointed at
   * it.
   */
  public static final int[] ActionBar = new int[0];
  
  /**
   * A single entry; the same value also opens GradientColor and PaintColorSeekBar, so a value here
   * is not unique to one table.
   */
  public static final int[] ActionBarLayout = new int[] { 16842931 };
  
  public static final int[] ActionBarWindow = new int[] { 16843071 };
  
  public static final int[] ActionMenuItemView = new int[0];
  
  /**
   * Six ascending values. Order matters for any caller that finds an entry by position rather than
   * by value: inserting a value before an existing one shifts that entry's index.
   */
  public static final int[] ActionMode = new int[] { 2130968707, 2130968716, 2130968931, 2130969334, 2130970099, 2130970268 };
  
  public static final int[] ActionModeCloseDrawable = new int[] { 2130969186, 2130969422 };
  
  public static final int[] ActionOverflowMenuButtonStyle = new int[0];
  
  /**
   * Identical contents to Window below, but created by a separate new expression. As a result,
   * AlertDialog == Window is false while Arrays.equals(AlertDialog, Window) is true, and a write
   * to one does not change the other.
   */
  public static final int[] AlertDialog = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
  
  public static final int[] AnalogClock = new int[] { 16842960, 16843161 };
  
  /**
   * Shares its first value with the second entry of AnalogClock and with the single entry of
   * WindowManager. Each remaining value is larger, keeping the ascending order.
   */
  public static final int[] AnalogClock_dial = new int[] { 16843161, 16843849, 16843850, 16843851 };
  
  public static final int[] ArrowPadding = new int[0];
  
  public static final int[] AvatarImageView = new int[] { 2130970068, 2130970069, 2130970075, 2130970076 };
  
  public static final int[] AvatarView = new int[] { 2130969605, 2130969606, 2130969607 };
  
  public static final int[] AwesomeTextHandleStyle = new int[0];
  
  /**
   * Mixes one value below the 2130968576 range with three above it; because the smaller one comes
   * first, ascending order still holds across the two ranges.
   */
  public static final int[] BadgeView = new int[] { 16843033, 2130970056, 2130970251, 2130970252 };
  
  public static final int[] BezierCircleHeader = new int[] { 16843074, 2130970245, 2130970246, 2130970247 };
  
  public static final int[] Button = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
  
  public static final int[] CalendarPickerView = new int[0];
  
  public static final int[] CalendarView = new int[0];
  
  public static final int[] CardViewStyle = new int[0];
  
  public static final int[] CheckBoxPreference = new int[0];
  
  public static final int[] CheckableImageButton = new int[0];
  
  public static final int[] ChipAddImageView = new int[] { 16843087, 2130968772, 2130968773, 2130968774 };
  
  /**
   * Seven entries. 16843087 appears here as well as in ChipAddImageView, ChipIcon and drawable, so
   * a value search across tables can match several of them.
   */
  public static final int[] ChipFrame = new int[] { 16842766, 16842901, 16842927, 16843087, 16843088, 2130968775, 2130968776 };
  
  public static final int[] ChipIcon = new int[] { 16843087, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819 };
  
  public static final int[] ChronometerExtra = new int[0];
  
  public static final int[] CircleNumber = new int[] { 16843072, 2130969025, 2130969436, 2130969997, 2130970005 };
  
  public static final int[] CircleRadioButtonSpan = new int[0];
  
  public static final int[] CircleView = new int[] { 2130968674 };
  
  public static final int[] ColorPriceTag = new int[] { 2130969918, 2130970008 };
  
  public static final int[] Colors = new int[0];
  
  /**
   * Eleven consecutive values from 2130968845 to 2130968855 with no gaps, so position i holds
   * 2130968845 + i; for example, index 3 is 2130968848.
   */
  public static final int[] ColorsView = new int[] { 2130968845, 2130968846, 2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130968854, 2130968855 };
  
  public static final int[] ColumnLayout = new int[] { 16843016, 2130968864, 2130968865, 2130968866 };
  
  public static final int[] CompoundButton = new int[0];
  
  public static final int[] CountDownPanel = new int[] { 2130968869, 2130968890, 2130968891, 2130968892, 2130969991, 2130970029, 2130970030 };
  
  public static final int[] CustomTitleBar = new int[] { 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079 };
  
  public static final int[] DateTimeView = new int[] { 2130969416, 2130969418, 2130969420 };
  
  public static final int[] DelaySeekBar = new int[] { 2130968920, 2130968923 };
  
  public static final int[] DoublePanelView = new int[] { 2130968921, 2130969697, 2130969992 };
  
  public static final int[] DragBar = new int[0];
  
  public static final int[] DragGridViewAddItem = new int[] { 2130969543, 2130969544 };
  
  public static final int[] DragGridViewItemLabel = new int[] { 16843173, 16843551, 16844359, 2130968675, 2130969520 };
  
  public static final int[] DragLabel = new int[] { 16843015, 2130968825, 2130968835, 2130968836 };
  
  public static final int[] DragView = new int[0];
  
  /**
   * By far the longest table. It holds 25 values below 16844100, followed by a long ascending run
   * of larger ones. The run skips some numbers: 2130969591 is absent, though GradientColor holds
   * it. Binary search over the whole array still works because the order is kept throughout.
   */
  public static final int[] DrawerArrowToggle = new int[] { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968762, 2130968763, 2130968764, 2130968863, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130969027, 2130969030, 2130969031, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969329, 2130969537, 2130969545, 2130969546, 2130969547, 2130969548, 2130969549, 2130969550, 2130969551, 2130969552, 2130969553, 2130969554, 2130969555, 2130969556, 2130969557, 2130969558, 2130969559, 2130969560, 2130969561, 2130969562, 2130969563, 2130969564, 2130969565, 2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969572, 2130969573, 2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969579, 2130969580, 2130969581, 2130969582, 2130969583, 2130969584, 2130969585, 2130969586, 2130969587, 2130969588, 2130969589, 2130969590, 2130969592, 2130969593, 2130969594, 2130969595, 2130969596, 2130969597, 2130969598, 2130969599, 2130969600, 2130969603, 2130969604, 2130969608 };
  
  public static final int[] EditPriceButton = new int[] { 2130969926, 2130969927, 2130969928, 2130969929 };
  
  public static final int[] ExpandLayout = new int[] { 2130969033, 2130969890 };
  
  public static final int[] FlagLayout = new int[0];
  
  public static final int[] FlatTextView = new int[0];
  
  public static final int[] FlowLayout = new int[] { 2130969519, 2130970079 };
  
  /**
   * Seven ascending entries. Its gaps (2130969591, 2130969601, 2130969602) are exactly values left
   * out of DrawerArrowToggle, so the two tables interleave without overlapping there.
   */
  public static final int[] GradientColor = new int[] { 16842931, 2130969540, 2130969541, 2130969542, 2130969591, 2130969601, 2130969602 };
  
  public static final int[] GridLayoutManager = new int[0];
  
  public static final int[] HeaderFooterLayout = new int[0];
  
  public static final int[] HeaderViewPager = new int[] { 2130968935, 2130969152, 2130969197, 2130969198, 2130969340, 2130970015, 2130970021 };
  
  public static final int[] ImageLayout = new int[] { 2130968777, 2130968778 };
  
  public static final int[] ImageMod = new int[0];
  
  /**
   * Its only entry equals the first entry of ImageLayout; the two are still distinct array
   * objects.
   */
  public static final int[] ImageTextView = new int[] { 2130968777 };
  
  public static final int[] ImageView = new int[0];
  
  public static final int[] LeftIconTextView = new int[] { 2130969205 };
  
  public static final int[] LineGridView = new int[] { 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284 };
  
  public static final int[] ListItemLayout = new int[0];
  
  public static final int[] ListView = new int[] { 16843017, 16843264, 2130969290 };
  
  /**
   * MarqueeView below is this table with the middle value 16842960 removed, so the same value sits
   * at index 1 here and at index 0 there.
   */
  public static final int[] MarqueeTextView = new int[] { 16842755, 16842960, 16842961 };
  
  public static final int[] MarqueeView = new int[] { 16842755, 16842961 };
  
  public static final int[] MaterialProgressBar = new int[0];
  
  public static final int[] MenuGroup = new int[] { 16843173, 16844052 };
  
  public static final int[] MenuItem = new int[] { 2130970160 };
  
  public static final int[] MenuItemView = new int[0];
  
  public static final int[] MenuLayout = new int[0];
  
  public static final int[] MenuView = new int[0];
  
  public static final int[] MenuView_ItemView = new int[0];
  
  public static final int[] MultiLineChooseLayout = new int[0];
  
  public static final int[] MultiSelectListPreference = new int[0];
  
  public static final int[] NavigationMenuItemView = new int[0];
  
  public static final int[] NormalTextView = new int[0];
  
  public static final int[] OptionsView = new int[0];
  
  public static final int[] OverlayView = new int[0];
  
  public static final int[] PagerIndicator = new int[0];
  
  public static final int[] PaintColorPickerView = new int[] { 2130969618, 2130969621 };
  
  public static final int[] PaintChronometer = new int[0];
  
  /**
   * Starts with 16842931, the single value of ActionBarLayout. All four entries are ascending.
   */
  public static final int[] PaintColorSeekBar = new int[] { 16842931, 16842996, 16842997, 16843137 };
  
  public static final int[] PaintOriginalView = new int[] { 2130969413, 2130969417 };
  
  public static final int[] PaintShader = new int[] { 16843436, 16843437 };
  
  public static final int[] PaddedLinearLayout = new int[] { 2130968711, 2130968712, 2130968713, 2130968714, 2130968718 };
  
  public static final int[] ParallaxHorizontalScrollLayout = new int[] { 2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674 };
  
  /**
   * Seven entries: two smaller values, then 2130969142, then a run of four consecutive values from
   * 2130970024 to 2130970027.
   */
  public static final int[] PercentRelativeLayout_Layout = new int[] { 16843296, 16843916, 2130969142, 2130970024, 2130970025, 2130970026, 2130970027 };
  
  public static final int[] PercentageView = new int[0];
  
  public static final int[] PicCropper = new int[] { 16842766, 2130968868, 2130969991, 2130970030 };
  
  public static final int[] PinnedSectionListView = new int[0];
  
  public static final int[] PrettyBar = new int[0];
  
  public static final int[] PrettyTabLayout = new int[0];
  
  public static final int[] PrettyViewPager = new int[0];
  
  public static final int[] PriviewImageLayout = new int[] { 2130968835, 2130970319 };
  
  /**
   * Both values equal the last two entries of CircleNumber, at indices 3 and 4 there but indices 0
   * and 1 here.
   */
  public static final int[] ProcessView = new int[] { 2130969997, 2130970005 };
  
  /**
   * Shares its last two entries with ProgressBar and differs only in the first value. A lookup by
   * index 1 or 2 therefore yields the same value in either table.
   */
  public static final int[] Progress = new int[] { 16843958, 16844159, 2130969619 };
  
  public static final int[] ProgressBar = new int[] { 16842804, 16844159, 2130969619 };
  
  public static final int[] Questionaire = new int[] { 2130968718, 2130968922, 2130969508 };
  
  public static final int[] QuickSideScrollBar = new int[] { 2130969640, 2130969642, 2130969827, 2130970096, 2130970255 };
  
  /**
   * Six ascending entries; 16842766 also opens ChipFrame and PicCropper.
   */
  public static final int[] RadioButton = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
  
  public static final int[] RangeBar = new int[0];
  
  public static final int[] RecyclerView = new int[0];
  
  public static final int[] ReduceNumberView = new int[] { 2130969751, 2130969752, 2130969753, 2130969754, 2130969755, 2130969756 };
  
  public static final int[] ScrollLayout = new int[0];
  
  public static final int[] ScrollSideBarView = new int[] { 2130969794, 2130969795, 2130969796, 2130969797, 2130969798, 2130969799, 2130969800, 2130969801 };
  
  public static final int[] SearchView = new int[] { 2130969841, 2130969844 };
  
  public static final int[] SectionTabLayout = new int[0];
  
  public static final int[] SegmentedControlSegment = new int[] { 2130968689, 2130969081, 2130969537, 2130969765, 2130969805, 2130970016 };
  
  public static final int[] SeleteView = new int[] { 2130969101, 2130969538 };
  
  public static final int[] SelectorDrawable = new int[] { 2130970157, 2130970158, 2130970159 };
  
  public static final int[] StickyScrollView = new int[0];
  
  public static final int[] StickyViewGroup = new int[0];
  
  public static final int[] StickyViewPager = new int[0];
  
  public static final int[] SwitchButton = new int[] { 2130968918, 2130970155 };
  
  public static final int[] SwitchPreference = new int[0];
  
  /**
   * Twenty-two entries made of several short consecutive runs, for example 2130970307 through
   * 2130970314, followed by a final outlier, 2130970332.
   */
  public static final int[] SwitchSelector = new int[] { 2130969860, 2130969861, 2130969862, 2130969863, 2130969983, 2130969984, 2130969985, 2130969986, 2130969987, 2130969988, 2130969989, 2130969990, 2130969996, 2130970307, 2130970308, 2130970309, 2130970310, 2130970311, 2130970312, 2130970313, 2130970314, 2130970332 };
  
  public static final int[] SwitchTextView = new int[] { 16843126, 16843465, 2130969848 };
  
  public static final int[] TagLayout = new int[] { 2130970067 };
  
  public static final int[] TextMarquee = new int[0];
  
  /**
   * Five ascending values. 2130969805 is also in SegmentedControlSegment, and 2130969579 is also
   * in DrawerArrowToggle.
   */
  public static final int[] TextView = new int[] { 16842972, 16843551, 2130969579, 2130969805, 2130970333 };
  
  public static final int[] TextViewImageColor = new int[] { 2130969697 };
  
  public static final int[] TextViewWithCircularIndicator = new int[] { 2130969747, 2130970320 };
  
  public static final int[] TitileBar = new int[] { 2130969851, 2130969858 };
  
  public static final int[] TitleBarButton = new int[0];
  
  public static final int[] ToggleButton = new int[] { 2130969424 };
  
  public static final int[] TvView = new int[] { 2130968784 };
  
  public static final int[] TwoLevelHeader = new int[0];
  
  /**
   * Ten entries from 2130969054 to 2130969064. 2130969059 is skipped, so the mapping by position
   * is not a simple offset after index 4: index 5 is 2130969060, not 2130969059.
   */
  public static final int[] UnwaveView = new int[] { 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064 };
  
  public static final int[] ValuePercentView = new int[0];
  
  public static final int[] VariableView = new int[0];
  
  public static final int[] VpSwipeRefreshLayout = new int[] { 2130968705, 2130969421, 2130969864, 2130969865 };
  
  public static final int[] WaveSwipeHeader = new int[] { 2130970037, 2130970038, 2130970039 };
  
  public static final int[] Wheel = new int[0];
  
  public static final int[] WheelView = new int[] { 16842930, 16843126, 16843131, 16843362, 2130969899 };
  
  public static final int[] Widget = new int[] { 16842960, 2130969032 };
  
  /**
   * Same six values as AlertDialog, in the same order, held as a separate array object.
   */
  public static final int[] Window = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
  
  /**
   * A single value, also the first entry of AnalogClock_dial.
   */
  public static final int[] WindowManager = new int[] { 16843161 };
  
  public static final int[] YpPullRefreshLayout = new int[] { 2130969106 };
  
  public static final int[] YpVideoPlayer = new int[] { 2130970111 };
  
  public static final int[] ZhiyinLayout = new int[] { 2130969125, 2130969241, 2130969743, 2130969757 };
  
  public static final int[] alphasquarelineslint_colors = new int[0];
  
  /**
   * A single value, equal to the second entry of PriviewImageLayout.
   */
  public static final int[] bulgebar_colors = new int[] { 2130970319 };
  
  public static final int[] drawable = new int[] { 16842754, 16842994, 16843087 };
  
  /**
   * Twenty-seven ascending values, mostly consecutive from 2130970116. The run skips 2130970138
   * and 2130970141, so positions after index 21 are not 2130970116 plus the index.
   */
  public static final int[] drawerArrowStyle = new int[] { 2130970116, 2130970117, 2130970118, 2130970119, 2130970120, 2130970121, 2130970122, 2130970123, 2130970124, 2130970125, 2130970126, 2130970127, 2130970128, 2130970129, 2130970130, 2130970131, 2130970132, 2130970133, 2130970134, 2130970135, 2130970136, 2130970137, 2130970139, 2130970140, 2130970142, 2130970143, 2130970144 };
  
  /**
   * Eleven entries: one low value, then ten consecutive ones from 2130970145 to 2130970154.
   */
  public static final int[] drawable_indicator = new int[] { 2130968673, 2130970145, 2130970146, 2130970147, 2130970148, 2130970149, 2130970150, 2130970151, 2130970152, 2130970153, 2130970154 };
  
  public static final int[] drawable_state_list_tint = new int[0];
  
  public static final int[] drawer_divider = new int[0];
  
  public static final int[] drawer_view_divider = new int[] { 2130970211 };
  
  public static final int[] empty_layout = new int[0];
  
  public static final int[] fab = new int[] { 16842804, 2130969171, 2130969172 };
  
  public static final int[] flow_list_item = new int[] { 2130968576, 2130968579 };
  
  public static final int[] headerviewpager_stretchlayout = new int[0];
  
  public static final int[] horizontalscrollmenu_horizontalscrollmenu = new int[0];
  
  public static final int[] indexviewpage_indexviewpage = new int[0];
  
  public static final int[] indicator_indicator = new int[0];
  
  /**
   * Its first value, 2130969032, is also the last entry of Widget; the other four are a
   * consecutive run from 2130969933.
   */
  public static final int[] ionics_lib_activity_content_indicator = new int[] { 2130969032, 2130969933, 2130969934, 2130969935, 2130969936 };
  
  public static final int[] ionics_lib_activity_pulltorefresh = new int[] { 16842752, 16842970, 2130969853, 2130969856, 2130970227 };
  
  public static final int[] ionics_lib_activity_tip_toolbar = new int[] { 16842964, 2130968718, 2130968719 };
  
  /**
   * Java field names are case-sensitive, so this lowercase field is distinct from any capitalized
   * one. Likewise, progress below is separate from Progress.
   */
  public static final int[] layout = new int[] { 16842948 };
  
  public static final int[] layout_scrollFlags = new int[] { 16842960, 16842994, 16842995 };
  
  public static final int[] libsui_color_collection_layout = new int[0];
  
  /**
   * A single entry, 2130969027, which also appears inside DrawerArrowToggle; it does not share
   * contents with Progress or ProgressBar despite the similar names.
   */
  public static final int[] progress = new int[] { 2130969027 };
  
  /**
   * Private and empty, so no instance can be created from outside the class. Together with final
   * on the class, all use goes through the static fields.
   */
  private R$styleable() {}
}
