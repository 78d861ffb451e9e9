/*
 * Gathers Android resource identifiers into nested holder classes grouped by kind, so other code
 * can name a color, view, layout, drawable, boolean, array, dimension or string through a field
 * such as ResourceIds.Id.title_text instead of a raw number. The values come from two sources.
 * Some are final fields copied from the R class of com.tencent.mttkankan. The rest are non-final
 * fields set to literal integers. No logic runs here and no instance state is kept; each nested
 * class is initialized on its first active use, and any reader of a non-final field gets whatever
 * value was last assigned to it.
 */
package com.tencent.mtt.external.resources;

// Android resource identifiers used by this module.
public final class ResourceIds {
    /**
     * Because this nested class is named Integer, the simple name Integer inside ResourceIds, and
     * in any file that imports ResourceIds.Integer, refers to this holder and not to
     * java.lang.Integer. Boxed integers in such code must be written as java.lang.Integer.
     */
    public static final class Integer {
        /**
         * The nine final fields at the top of this holder take their values from R.color, so they
         * identify color resources even though the holder is called Integer. Being final, they
         * cannot be reassigned, and they follow whatever the R class holds when the module is
         * built.
         */
        public static final int homeBackground = com.tencent.mttkankan.R.color.homeBackground;
        public static final int tabBarBackground = com.tencent.mttkankan.R.color.tabBarBackground;
        public static final int tabBarLine = com.tencent.mttkankan.R.color.tabBarLine;
        public static final int tabIcon = com.tencent.mttkankan.R.color.tabIcon;
        public static final int tabIconSelected = com.tencent.mttkankan.R.color.tabIconSelected;
        public static final int tabText = com.tencent.mttkankan.R.color.tabText;
        public static final int tabTextSelected = com.tencent.mttkankan.R.color.tabTextSelected;
        public static final int tabTitleText = com.tencent.mttkankan.R.color.tabTitleText;
        public static final int tabTitleTextSelected = com.tencent.mttkankan.R.color.tabTitleTextSelected;
        /**
         * From here to the end of the holder, every field is a non-final public static int set to
         * a literal. Any code can assign a new number to one of these, and every later read sees
         * that number. The literals are fixed in this source and do not follow the R class, so a
         * resource build that renumbers entries leaves them unchanged.
         */
        public static int symbols_5 = 2131361911;
        /**
         * Fields named with a kind prefix and a hex-style suffix are reached only by that exact
         * name. Nothing in this class ties the suffix to the assigned value, and lookup is by
         * name, so the field order, which is not numeric, has no effect.
         */
        public static int integer_7f0a0076 = 2131361910;
        public static int unit_8 = 2131361914;
        public static int symbols_7 = 2131361913;
        public static int symbols_12 = 2131361888;
        public static int integer_7f0a005f = 2131361887;
        public static int integer_7f0a0078 = 2131361912;
        public static int unit_14 = 2131361918;
        public static int unit_5 = 2131361900;
        public static int integer_7f0a006f = 2131361903;
        public static int integer_7f0a006d = 2131361901;
        public static int integer_7f0a006e = 2131361902;
        public static int unit_6 = 2131361899;
        public static int unit_3 = 2131361905;
        public static int integer_7f0a0074 = 2131361908;
        public static int unit_4 = 2131361906;
        public static int integer_7f0a0073 = 2131361907;
        public static int integer_7f0a0070 = 2131361904;
        public static int integer_7f0a0075 = 2131361909;
        /**
         * The keypad_ fields are plain literals like their neighbours. Their numbering does not
         * follow their suffixes: keypad_0 is 2131361920, keypad_1 is 2131361921 and keypad_2 is
         * 2131361923, so no index arithmetic across these names gives the right identifier.
         */
        public static int keypad_2 = 2131361923;
        public static int keypad_3 = 2131361924;
        /**
         * The navigate_ fields are literals like the rest of this holder. Each must be read by its
         * own name, because their values are not in step with their suffixes or with one another.
         */
        public static int navigate_left = 2131362086;
        public static int navigate_previous = 2131362382;
        public static int integer_7f0a0138 = 2131362104;
        public static int navigate_up = 2131362520;
        /**
         * characters_1 through characters_6 are out of step with their numbers. For example,
         * characters_1 is 2131361842 and characters_2 is 2131361844, while characters_3 is
         * 2131361846. Code that builds a name from a counter still lands on the correct field, but
         * code that adds 1 to a value does not land on the next name.
         */
        public static int characters_3 = 2131361846;
        public static int characters_6 = 2131361847;
        public static int text_5 = 2131361848;
        public static int text_12 = 2131361849;
        public static int characters_2 = 2131361844;
        public static int characters_5 = 2131361845;
        public static int characters_1 = 2131361842;
        public static int characters_4 = 2131361843;
        public static int digits_1 = 2131361839;
        public static int digits_2 = 2131361840;
        public static int digits_3 = 2131361841;
        public static int unit_12 = 2131361915;
        public static int symbols_4 = 2131361891;
        public static int symbols_9 = 2131361892;
        public static int integer_7f0a0068 = 2131361896;
        public static int integer_7f0a0067 = 2131361895;
        public static int symbols_3 = 2131361884;
        public static int symbols_8 = 2131361889;
        public static int symbols_14 = 2131361890;
        public static int symbols_1 = 2131361883;
        public static int symbols_2 = 2131361885;
        public static int symbols_6 = 2131361886;
        public static int text_1 = 2131361855;
        public static int text_2 = 2131361856;
        public static int text_3 = 2131361857;
        public static int text_4 = 2131361858;
        public static int text_6 = 2131361859;
        public static int text_9 = 2131361860;
        public static int text_8 = 2131361861;
        public static int text_11 = 2131361862;
        public static int text_13 = 2131361863;
        public static int text_10 = 2131361864;
        public static int text_14 = 2131361865;
        public static int symbols_10 = 2131361893;
        public static int symbols_11 = 2131361894;
        public static int navigate_right = 2131362387;
        public static int symbols_13 = 2131361898;
        public static int navigate_next = 2131362336;
        public static int navigate_down = 2131362041;
        public static int unit_13 = 2131361917;
        public static int unit_20 = 2131361916;
        public static int unit_7 = 2131361919;
        public static int keypad_0 = 2131361920;
        public static int unit_17 = 2131361922;
        public static int unit_9 = 2131361925;
        public static int keypad_4 = 2131361926;
        public static int keypad_5 = 2131361927;
        public static int integer_7f0a0088 = 2131361928;
        public static int keypad_6 = 2131361929;
        public static int text_26 = 2131361897;
        public static int unit_2 = 2131361931;
        public static int unit_16 = 2131361932;
        public static int unit_1 = 2131361933;
        public static int integer_7f0a008e = 2131361934;
        public static int unit_15 = 2131361935;
        public static int integer_7f0a0090 = 2131361936;
        public static int integer_7f0a0091 = 2131361937;
        public static int text_17 = 2131361866;
        public static int text_20 = 2131361867;
        public static int text_16 = 2131361868;
        public static int text_19 = 2131361869;
        public static int text_18 = 2131361870;
        public static int integer_7f0a004f = 2131361871;
        public static int text_21 = 2131361872;
        public static int text_22 = 2131361873;
        public static int text_27 = 2131361874;
        public static int text_25 = 2131361875;
        public static int text_23 = 2131361876;
        public static int text_15 = 2131361877;
        public static int text_7 = 2131361878;
        public static int text_24 = 2131361881;
        public static int integer_7f0a005a = 2131361882;
        public static int integer_7f0a0057 = 2131361879;
        public static int integer_7f0a0058 = 2131361880;
        public static int keypad_1 = 2131361921;
        public static int unit_19 = 2131361930;
        public static int integer_7f0a02c3 = 2131362499;
        public static int integer_7f0a02c4 = 2131362500;
        public static int integer_7f0a02c5 = 2131362501;
        public static int integer_7f0a02c6 = 2131362502;
        public static int integer_7f0a02c9 = 2131362505;
        public static int integer_7f0a02ca = 2131362506;
        public static int integer_7f0a02cc = 2131362508;
    }

    /**
     * Every field in this holder is a non-final literal; none is copied from R. Some names here
     * also appear in other holders with different values, so the holder must always be written
     * out. For example, ResourceIds.Id.titlebar_img is 2131494103, while
     * ResourceIds.Layout.titlebar_img is 2131428190.
     */
    public static final class Id {
        public static int hidden_bg_view2 = 2131493624;
        /**
         * Id.download_one is 2131492929, while Drawable2.download_one is 2130838090. Passing the
         * wrong holder's field hands a view lookup a drawable identifier or the reverse, and no
         * compile-time check catches it, since both are plain ints.
         */
        public static int download_one = 2131492929;
        public static int id_7f0c0534 = 2131494196;
        public static int value_4 = 2131494114;
        public static int util_2 = 2131494109;
        public static int util_1 = 2131494108;
        public static int time2unit = 2131494101;
        public static int value_3 = 2131494115;
        public static int txtDownUrl = 2131494107;
        public static int util_3 = 2131494111;
        public static int util_4 = 2131494110;
        public static int value_2 = 2131494113;
        public static int value_1 = 2131494112;
        public static int value_5 = 2131494116;
        public static int txtMime = 2131494106;
        public static int txtFullPath = 2131494105;
        /**
         * titlebar_img here and titlebar_img in Layout differ in value, so a static import of both
         * holders' members would make the simple name ambiguous.
         */
        public static int titlebar_img = 2131494103;
        public static int titlebar_img_text = 2131494104;
        public static int speed_1 = 2131494090;
        public static int speed_4 = 2131494093;
        public static int speed_3 = 2131494092;
        public static int speed_2 = 2131494091;
        public static int time1unit = 2131494099;
        public static int time2 = 2131494100;
        public static int time1 = 2131494098;
        public static int down_loading_button2 = 2131492880;
        public static int id_7f0c0306 = 2131493638;
        public static int id_7f0c0308 = 2131493640;
        public static int id_7f0c0307 = 2131493639;
        public static int download_page_cancel_btn = 2131493360;
        public static int download_page_arrow_layout = 2131493359;
        public static int download_page_arrow_text = 2131493361;
        public static int hidden_bg_view1 = 2131493623;
        /**
         * The id_ fields differ from each other only in their suffixes. A mistyped suffix that
         * happens to match another existing field still compiles, and it silently yields another
         * view's identifier.
         */
        public static int id_7f0c04ba = 2131494074;
        public static int id_7f0c04ea = 2131494122;
        public static int id_7f0c04eb = 2131494123;
        public static int id_7f0c04ec = 2131494124;
        public static int id_7f0c04ed = 2131494125;
        public static int id_7f0c04ee = 2131494126;
        public static int id_7f0c04ef = 2131494127;
        public static int id_7f0c04f0 = 2131494128;
        public static int id_7f0c04f1 = 2131494129;
        /**
         * Id.title_text is 2131494102 and Layout.title_text is 2131428194. Both are ints, so
         * mixing them compiles but passes the wrong kind of identifier.
         */
        public static int title_text = 2131494102;
        public static int progressbar_1 = 2131494059;
        public static int id_7f0c04f2 = 2131494130;
        public static int id_7f0c04f3 = 2131494131;
        public static int id_7f0c04f4 = 2131494132;
        public static int id_7f0c0177 = 2131493239;
        public static int id_7f0c04f5 = 2131494133;
        public static int id_7f0c04f6 = 2131494134;
        public static int id_7f0c04f7 = 2131494135;
        public static int id_7f0c04f8 = 2131494136;
        public static int id_7f0c04fc = 2131494140;
        public static int id_7f0c04fa = 2131494138;
        public static int id_7f0c04fb = 2131494139;
        public static int id_7f0c04fd = 2131494141;
        public static int id_7f0c04f9 = 2131494137;
        public static int id_7f0c05da = 2131494362;
    }

    /**
     * The nine final fields at the top of this holder come from R.dimen, so they identify
     * dimension resources even though the holder is called Layout. The fields after them are
     * non-final literal layout identifiers.
     */
    public static final class Layout {
        /**
         * These R.dimen-derived fields cannot be reassigned. They differ from the literal fields
         * below, which stay fixed in source and can be reassigned at run time.
         */
        public static final int bottomOffset = com.tencent.mttkankan.R.dimen.bottomOffset;
        public static final int tabBarHeight = com.tencent.mttkankan.R.dimen.tabBarHeight;
        public static final int tabHorizontalPadding = com.tencent.mttkankan.R.dimen.tabHorizontalPadding;
        public static final int tabPaddingTop = com.tencent.mttkankan.R.dimen.tabPaddingTop;
        public static final int tabWidthLarge = com.tencent.mttkankan.R.dimen.tabWidthLarge;
        public static final int tabWidthNormal = com.tencent.mttkankan.R.dimen.tabWidthNormal;
        public static final int textSizeLarge = com.tencent.mttkankan.R.dimen.textSizeLarge;
        public static final int textSizeSmall = com.tencent.mttkankan.R.dimen.textSizeSmall;
        public static final int titleBarHeight = com.tencent.mttkankan.R.dimen.titleBarHeight;
        /**
         * Literal layout identifiers start here. As in the other holders, each is a non-final int
         * that any code may overwrite and that does not change when the resource table is rebuilt.
         */
        public static int comic_offline_message_text = 2131427328;
        public static int comic_offline_message = 2131428122;
        public static int download_message_item_tips2 = 2131428131;
        public static int title_text_button = 2131428195;
        public static int title_text_text = 2131428196;
        public static int title_text_three = 2131428197;
        public static int title_text_two = 2131428198;
        public static int download_message_item_title = 2131428132;
        /**
         * Several layout names share a prefix, such as download_page1_three,
         * download_page1_three_url and download_page1_three_shouye_next_layout. Each is a separate
         * field with its own value, so a shorter name never stands for the longer ones.
         */
        public static int download_page1_three_shouye_next_layout = 2131428200;
        public static int download_page1_three = 2131428201;
        public static int download_message_items = 2131428133;
        public static int download_page1_three_url = 2131428202;
        public static int layout_7f0b036c = 2131428204;
        public static int download_message_list = 2131428134;
        public static int download_page1_two_two_zhuanchang_layout = 2131428206;
        public static int download_page1_two_two_zhuanchang_text = 2131428208;
        public static int download_message_title = 2131428135;
        public static int download_message_title_layout = 2131428136;
        public static int download_page1_two_two = 2131428209;
        public static int layout_7f0b0372 = 2131428210;
        public static int layout_7f0b0374 = 2131428212;
        public static int layout_7f0b0376 = 2131428214;
        public static int download_message_title_text = 2131428137;
        public static int layout_7f0b0378 = 2131428216;
        public static int layout_7f0b0379 = 2131428217;
        public static int download_page1_layout = 2131428138;
        public static int layout_7f0b037b = 2131428219;
        public static int layout_7f0b037c = 2131428220;
        public static int download_page2_layout = 2131428139;
        public static int layout_7f0b037d = 2131428221;
        public static int download_page1_two = 2131428223;
        public static int download_page2_text = 2131428140;
        public static int layout_7f0b0380 = 2131428224;
        public static int title_text_text_six = 2131428225;
        public static int downing_title = 2131428123;
        public static int download_page3_layout = 2131428141;
        public static int test_six = 2131428226;
        public static int download_page1_layout_zhansi = 2131428228;
        public static int download_page_layout = 2131428143;
        public static int download_page_title = 2131428144;
        public static int form4_main_back_layout = 2131428231;
        public static int form4_main_forward_layout = 2131428232;
        public static int downloadhead_text2 = 2131428146;
        public static int downloading_layout = 2131428147;
        public static int downloading_message_item = 2131428148;
        public static int downloading_message_item_img1 = 2131428149;
        public static int download_button = 2131428124;
        public static int downloading_message_list = 2131428150;
        public static int downloading_message_title_text = 2131428152;
        public static int layout_7f0b038c = 2131428236;
        public static int download_two_button_layout = 2131428237;
        public static int dwn_downloading_item = 2131428154;
        public static int dwn_downloading_item_img2 = 2131428156;
        public static int dwn_downloading_item_text = 2131428157;
        public static int layout_7f0b038e = 2131428238;
        public static int download_message_item = 2131428125;
        public static int general_downloading_layout = 2131428158;
        public static int general_downloading_message_list = 2131428160;
        public static int general_downloading_title = 2131428161;
        public static int general_downloading_title_text = 2131428162;
        public static int tj_wdzl_comic_recommend_list_item = 2131428164;
        public static int tj_wdzl_comic_recommend_title = 2131428165;
        public static int download_message_item_divider = 2131428126;
        public static int tj_wdzl_comic_recommend_title1 = 2131428166;
        public static int tj_wdzl_comic_recommend_title_layout2 = 2131428168;
        public static int tj_wdzl_comic_recommend_title_text = 2131428169;
        public static int tj_wdzl_novel_recommend_title_img = 2131428172;
        public static int download_message_item_img = 2131428127;
        public static int tj_wdzl_novel_recommend_title_layout = 2131428173;
        public static int tj_wdzl_recommend_item = 2131428175;
        public static int dwn_downloading_body = 2131428240;
        public static int tj_wdzl_recommend_item2 = 2131428178;
        /**
         * The names test and test_six are ordinary literal entries like the others and are read
         * the same way.
         */
        public static int test = 2131428235;
        public static int download_message_item_img3 = 2131428128;
        public static int tj_wdzl_recommend_item_img = 2131428180;
        public static int download_message_item_img4 = 2131428129;
        public static int layout_7f0b038a = 2131428234;
        public static int tj_wdzl_recommend_item_title_text = 2131428185;
        public static int tj_wdzl_recommend_item_txt = 2131428186;
        public static int tj_wdzl_recommend_text = 2131428187;
        public static int download_message_item_tips1 = 2131428130;
        public static int titlebar_img = 2131428190;
        public static int titlebar_text = 2131428191;
        public static int layout_7f0b0361 = 2131428193;
        public static int title_text = 2131428194;
        /**
         * download_page3_title_text and layout_7f0b032e hold the same value, 2131428142, so either
         * name yields the same resource. They are still two separate fields, so reassigning one
         * leaves the other at 2131428142.
         */
        public static int download_page3_title_text = 2131428142;
        public static int layout_7f0b032e = 2131428142;
        public static int layout_7f0b0014 = 2131427348;
        public static int layout_7f0b0035 = 2131427381;
        public static int layout_7f0b002e = 2131427374;
        public static int layout_7f0b0030 = 2131427376;
        public static int layout_7f0b002f = 2131427375;
        public static int layout_7f0b001f = 2131427359;
        public static int layout_7f0b0016 = 2131427350;
        public static int layout_7f0b0021 = 2131427361;
        public static int layout_7f0b0020 = 2131427360;
        public static int layout_7f0b0025 = 2131427365;
        public static int layout_7f0b0024 = 2131427364;
        public static int layout_7f0b0018 = 2131427352;
        public static int layout_7f0b0012 = 2131427346;
        public static int layout_7f0b0010 = 2131427344;
        public static int layout_7f0b000e = 2131427342;
        public static int layout_7f0b002a = 2131427370;
        public static int layout_7f0b0038 = 2131427384;
        public static int layout_7f0b0039 = 2131427385;
        public static int layout_7f0b003a = 2131427386;
        public static int layout_7f0b003b = 2131427387;
        public static int layout_7f0b003c = 2131427388;
        public static int layout_7f0b001e = 2131427358;
        public static int layout_7f0b001c = 2131427356;
        public static int layout_7f0b001a = 2131427354;
        public static int layout_7f0b0036 = 2131427382;
        public static int layout_7f0b0037 = 2131427383;
        public static int layout_7f0b0034 = 2131427380;
        public static int layout_7f0b0032 = 2131427378;
        public static int layout_7f0b008a = 2131427466;
        public static int layout_7f0b008b = 2131427467;
        public static int layout_7f0b008e = 2131427470;
        public static int layout_7f0b0099 = 2131427481;
        public static int layout_7f0b009a = 2131427482;
        public static int layout_7f0b009b = 2131427483;
        public static int layout_7f0b009c = 2131427484;
        public static int layout_7f0b006a = 2131427434;
        public static int layout_7f0b0047 = 2131427399;
        public static int layout_7f0b0048 = 2131427400;
        public static int layout_7f0b0049 = 2131427401;
        public static int layout_7f0b004a = 2131427402;
        public static int layout_7f0b004b = 2131427403;
        public static int layout_7f0b0043 = 2131427395;
        public static int layout_7f0b0044 = 2131427396;
        public static int layout_7f0b0045 = 2131427397;
        public static int layout_7f0b0046 = 2131427398;
        /**
         * close_btn and close_btn_image sit in Layout, not Id, so they name layout resources. Code
         * reaching them must use ResourceIds.Layout.
         */
        public static int close_btn = 2131428854;
        public static int close_btn_image = 2131428855;
    }

    /**
     * This holder stores only the identifiers of two boolean resources. The true or false value
     * itself is resolved from the app's resources at run time, not held here.
     */
    public static final class Bool {
        public static int bool_7f080006 = 2131230726;
        public static int is_show_download = 2131230721;
    }

    /**
     * arr_0 and arr_1 identify array resources and hold the consecutive values 2130968588 and
     * 2130968589. Like the other literals, they can be reassigned by any code.
     */
    public static final class Array {
        public static int arr_0 = 2130968588;
        public static int arr_1 = 2130968589;
    }

    /**
     * Dimen and the later Dimens are two unrelated holders. s1 is a non-final literal reached only
     * through Dimen, while headerHeight is a final R.dimen value reached only through Dimens.
     */
    public static final class Dimen {
        public static int s1 = 2131165242;
    }

    /**
     * The nine final fields at the top of this holder come from R.drawable, with camelCase field
     * names mapped to snake_case R names. For example, tabDiscoverSelected takes
     * R.drawable.tab_discover_selected. The rest of the holder is non-final literals.
     */
    public static final class Drawable2 {
        public static final int homeFeedsBackground = com.tencent.mttkankan.R.drawable.home_feeds_background;
        public static final int tabDiscover = com.tencent.mttkankan.R.drawable.tab_discover;
        public static final int tabDiscoverSelected = com.tencent.mttkankan.R.drawable.tab_discover_selected;
        public static final int tabHot = com.tencent.mttkankan.R.drawable.tab_hot;
        public static final int tabHotSelected = com.tencent.mttkankan.R.drawable.tab_hot_selected;
        public static final int tabNovel = com.tencent.mttkankan.R.drawable.tab_novel;
        public static final int tabNovelSelected = com.tencent.mttkankan.R.drawable.tab_novel_selected;
        public static final int tabRead = com.tencent.mttkankan.R.drawable.tab_read;
        public static final int tabReadSelected = com.tencent.mttkankan.R.drawable.tab_read_selected;
        /**
         * Literal drawable identifiers start here. Day and night, normal and pressed, or clicked
         * variants are separate fields with separate numbers, so code that switches state must
         * choose the field explicitly.
         */
        public static int bg1 = 2130837663;
        public static int dzxw_back_cancel_img_clicked = 2130837690;
        public static int dzxw_back_cancel_img_normal = 2130837691;
        public static int dzxw_btn_green = 2130837698;
        public static int dzxw_btn_green_on = 2130837699;
        public static int dzxw_close_btn_bg_clicked = 2130837701;
        public static int dzxw_close_btn_bg_normal = 2130837702;
        public static int dzxw_down_cancel_img = 2130837703;
        public static int dzxw_down_go_back_img = 2130837706;
        /**
         * dzxw_down_go_back_img_normal is 2130837708 and dzxw_down_go_back_img_clicked is
         * 2130837707, so the clicked variant has the lower number. No state variant can be reached
         * by adding an offset to its base drawable's value.
         */
        public static int dzxw_down_go_back_img_normal = 2130837708;
        public static int dzxw_down_go_back_img_clicked = 2130837707;
        public static int dzxw_down_cancel_img_normal = 2130837705;
        public static int dzxw_downloading_img = 2130837709;
        public static int drawable_7f020251 = 2130838097;
        public static int drawable_7f020155 = 2130837845;
        public static int ds_pre_btn_night = 2130837716;
        public static int ds_txt_media_shadow = 2130837717;
        public static int i1 = 2130837725;
        public static int i2 = 2130837726;
        public static int i3 = 2130837727;
        public static int i4 = 2130837728;
        public static int i5 = 2130837729;
        public static int icon = 2130838228;
        public static int middle_btn_default = 2130838229;
        public static int middle_btn_highlight = 2130838230;
        public static int middle_low_btn_default = 2130838231;
        public static int middle_low_btn_highlight = 2130838232;
        public static int page_save_icon = 2130838233;
        public static int progress_horizontal = 2130838235;
        public static int progress_horizontal2 = 2130838237;
        public static int progress_large_time = 2130838238;
        public static int progress_large_time2 = 2130838240;
        public static int progressbar_four = 2130838245;
        public static int progressbar_four2 = 2130838246;
        public static int progressbar_one = 2130838247;
        public static int progressbar_one2 = 2130838248;
        public static int progressbar_three = 2130838249;
        public static int progressbar_three2 = 2130838250;
        public static int progressbar_two = 2130838252;
        public static int progressbar_two2 = 2130838253;
        /**
         * The panel_button fields are not numbered in name order. panel_button_red_default is
         * 2130838220, panel_button_red_default_top is 2130838223 and panel_button_default_bttom is
         * 2130838227, so each must be read by its exact name.
         */
        public static int panel_button_red_default = 2130838220;
        public static int ic_qb_sd_logo = 2130838224;
        public static int panel_button_default = 2130838225;
        public static int panel_button_red_default_bttom = 2130838221;
        public static int panel_button_default_bttom = 2130838227;
        public static int panel_button_red_default_middle = 2130838222;
        public static int panel_button_red_default_top = 2130838223;
        public static int drawable_7f0202d2 = 2130838226;
        public static int showchapters_bottom_panel = 2130837733;
        public static int showchapters_bottom_panel_day = 2130837734;
        public static int qz_icon = 2130838254;
        public static int showchapters_close_btn = 2130837735;
        public static int showchapters_close_btn_night = 2130837736;
        public static int showchapters_download_big_btn_normal = 2130837737;
        public static int showchapters_download_big_btn_press_down = 2130837738;
        public static int showchapters_download_small_btn = 2130837739;
        public static int showchapters_download_small_btn_night = 2130837740;
        public static int showchapters_manage_big_btn = 2130837741;
        public static int showchapters_manage_big_btn_day_press = 2130837742;
        public static int showchapters_manage_big_btn_night_press = 2130837743;
        public static int showchapters_manage_big_btn_press_down = 2130837744;
        public static int showchapters_progress_cell_press = 2130837745;
        public static int showchapters_search_cancel_btn_normal = 2130837746;
        public static int shadow_1 = 2130837732;
        public static int lr_jt_choose_pic = 2130838027;
        public static int file_size_text = 2130838071;
        public static int down_loading_panel = 2130838086;
        public static int summary_image_left = 2130838087;
        public static int qb_download_main_layout_b1 = 2130838174;
        public static int qb_download_main_layout_b2 = 2130838175;
        /**
         * Drawable2.download_one is a different number from Id.download_one, which is 2131492929.
         * The holder name decides which resource the caller gets.
         */
        public static int download_one = 2130838090;
        public static int download_page_dropdown_img = 2130838091;
        public static int download_page_dropdown_img1 = 2130838092;
        public static int download_page_dropdown_img2 = 2130838093;
        public static int download_page_layout_right = 2130838095;
        public static int media_summary_info_panel = 2130838088;
        public static int big_button_default = 2130838134;
        public static int ds_next_btn = 2130837713;
        public static int ds_btn_highlight = 2130837711;
        public static int ds_next_btn_night = 2130837714;
        public static int ds_cell_round_press = 2130837712;
        public static int ds_pre_btn = 2130837715;
        public static int ds_btn_default = 2130837710;
        public static int dzxw_back_white_btn = 2130837692;
        public static int dzxw_back_white_btn_up = 2130837694;
        public static int dzxw_back_white_btn_down = 2130837693;
        public static int hide_th_highlight = 2130837724;
        public static int dlgBGResource = 2130838068;
        public static int upright_arrow_night = 2130838298;
        public static int download_repeat_title_flag = 2130838133;
        public static int hide_th_default = 2130837723;
        public static int hidden_img = 2130837722;
        public static int drawable_7f020324 = 2130838308;
        public static int gradual_gray_back = 2130837719;
        public static int green_btn_default = 2130837720;
        public static int customer_progress_bar_impl = 2130838089;
        public static int dzxw_back_white_btn_view_bg_up = 2130837697;
        public static int dzxw_close_btn_bg = 2130837700;
        public static int green_btn_highlight = 2130837721;
        public static int dzxw_back_white_btn_view_bg = 2130837695;
        public static int dzxw_back_white_btn_view_bg_down = 2130837696;
        public static int ds_upright_arrow = 2130837718;
        public static int dzxw_down_cancel_img_clicked = 2130837704;
        public static int download_notification_bottom_gradient = 2130838157;
        public static int download_notification_bottom_img = 2130838158;
        public static int qb_download_layout_big_btn_normal = 2130838163;
        public static int weather3_icon_pm_dark = 2130837766;
        public static int weather3_image_sunday_dark = 2130837768;
        public static int weather3_warn_dark = 2130837770;
        public static int wj1_content_loading_container = 2130837772;
        public static int weather3_icon_pm_light = 2130837767;
        public static int weather3_image_sunday_light = 2130837769;
        public static int weather3_warn_light = 2130837771;
        public static int util_bar_bg = 2130837763;
    }

    /**
     * The only field here is final and copied from R.dimen. Unlike Dimen, it cannot be reassigned
     * and follows the R class at build time.
     */
    public static final class Dimens {
        public static final int headerHeight = com.tencent.mttkankan.R.dimen.headerHeight;
    }

    /**
     * All four fields here are final and copied from R.string. This holder has no literal entries,
     * so every value follows the R class of com.tencent.mttkankan and none can be reassigned at
     * run time.
     */
    public static final class Strings {
        public static final int feedsLoadFailed = com.tencent.mttkankan.R.string.feedsLoadFailed;
        public static final int feedsNoNetwork = com.tencent.mttkankan.R.string.feedsNoNetwork;
        public static final int feedsUpToDate = com.tencent.mttkankan.R.string.feedsUpToDate;
        public static final int feedsUpdateCount = com.tencent.mttkankan.R.string.feedsUpdateCount;
    }
}
