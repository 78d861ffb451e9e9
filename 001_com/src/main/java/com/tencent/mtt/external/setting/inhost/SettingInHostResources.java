/*
 * Maps Android resource identifiers of the setting module to named int fields, grouped by resource
 * kind into nested classes. There is no logic: every value is a literal or a reference set when
 * its nested class initializes, and the JVM initializes each nested class on its first field
 * access, independently of the outer class. The six classes from Strings to Raw hold mutable,
 * non-final fields whose names repeat their literal. The last two classes, color and string, use
 * lowercase names and final fields. They take their values from com.tencent.mttkankan.R rather
 * than from literals.
 */
package com.tencent.mtt.external.setting.inhost;

// Resource ids of the setting module, named after their numeric values.
public class SettingInHostResources
{
  /**
   * Holds string resource ids. Each field is public static but not final, so any code can reassign
   * it, and every read sees the current value rather than an inlined one. For the same reason the
   * fields are not constant expressions and cannot serve as switch case labels or annotation
   * arguments. Fields are listed in no numeric order, so finding a field by value means scanning
   * the whole class.
   */
  public static class Strings
  {
    /**
     * The name of each field repeats its literal, so a reassignment or an edited literal leaves a
     * name that no longer matches its value. When changing a value, change the name with it, or a
     * lookup by name will return an id the name does not suggest.
     */
    public static int STRING_2131494362 = 2131494362;
    public static int STRING_2131495017 = 2131495017;
    public static int STRING_2131495025 = 2131495025;
    public static int STRING_2131495022 = 2131495022;
    public static int STRING_2131495020 = 2131495020;
    public static int STRING_2131495021 = 2131495021;
    public static int STRING_2131495023 = 2131495023;
    public static int STRING_2131495026 = 2131495026;
    public static int STRING_2131495030 = 2131495030;
    public static int STRING_2131495031 = 2131495031;
    public static int STRING_2131493149 = 2131493149;
    public static int STRING_2131493150 = 2131493150;
    public static int STRING_2131493151 = 2131493151;
    public static int STRING_2131495018 = 2131495018;
    public static int STRING_2131493154 = 2131493154;
    public static int STRING_2131495058 = 2131495058;
    public static int STRING_2131495019 = 2131495019;
    public static int STRING_2131493007 = 2131493007;
    public static int STRING_2131493406 = 2131493406;
    public static int STRING_2131493426 = 2131493426;
    public static int STRING_2131493427 = 2131493427;
    public static int STRING_2131493362 = 2131493362;
    public static int STRING_2131493422 = 2131493422;
    public static int STRING_2131493423 = 2131493423;
    public static int STRING_2131493425 = 2131493425;
    public static int STRING_2131493424 = 2131493424;
    public static int STRING_2131494845 = 2131494845;
    public static int STRING_2131494756 = 2131494756;
    public static int STRING_2131494757 = 2131494757;
    public static int STRING_2131494758 = 2131494758;
    public static int STRING_2131494753 = 2131494753;
    public static int STRING_2131494754 = 2131494754;
    public static int STRING_2131492947 = 2131492947;
    public static int STRING_2131492931 = 2131492931;
    public static int STRING_2131494755 = 2131494755;
    public static int STRING_2131493854 = 2131493854;
    public static int STRING_2131493847 = 2131493847;
    public static int STRING_2131493848 = 2131493848;
    public static int STRING_2131493849 = 2131493849;
    public static int STRING_2131493850 = 2131493850;
    public static int STRING_2131493851 = 2131493851;
    public static int STRING_2131493852 = 2131493852;
    public static int STRING_2131493853 = 2131493853;
    public static int STRING_2131493855 = 2131493855;
    public static int STRING_2131493856 = 2131493856;
    /**
     * The values in this stretch fall between 2131493146 and 2131493178 but are interleaved out of
     * order. The neighbouring numbers are spread through the rest of the class, so nearness here
     * says nothing about which ids are defined.
     */
    public static int STRING_2131493161 = 2131493161;
    public static int STRING_2131493163 = 2131493163;
    public static int STRING_2131493170 = 2131493170;
    public static int STRING_2131493168 = 2131493168;
    public static int STRING_2131493171 = 2131493171;
    public static int STRING_2131493177 = 2131493177;
    public static int STRING_2131493172 = 2131493172;
    public static int STRING_2131493173 = 2131493173;
    public static int STRING_2131493178 = 2131493178;
    public static int STRING_2131493146 = 2131493146;
    public static int STRING_2131493152 = 2131493152;
    public static int STRING_2131493153 = 2131493153;
    public static int STRING_2131493160 = 2131493160;
    public static int STRING_2131494373 = 2131494373;
    public static int STRING_2131493237 = 2131493237;
    /**
     * This run holds 24 consecutive values, 2131494817 through 2131494840, in ascending order.
     * Nothing in this class guarantees the resource table keeps them consecutive, so refer to each
     * field by name rather than computing one from another by offset.
     */
    public static int STRING_2131494817 = 2131494817;
    public static int STRING_2131494818 = 2131494818;
    public static int STRING_2131494819 = 2131494819;
    public static int STRING_2131494820 = 2131494820;
    public static int STRING_2131494821 = 2131494821;
    public static int STRING_2131494822 = 2131494822;
    public static int STRING_2131494823 = 2131494823;
    public static int STRING_2131494824 = 2131494824;
    public static int STRING_2131494825 = 2131494825;
    public static int STRING_2131494826 = 2131494826;
    public static int STRING_2131494827 = 2131494827;
    public static int STRING_2131494828 = 2131494828;
    public static int STRING_2131494829 = 2131494829;
    public static int STRING_2131494830 = 2131494830;
    public static int STRING_2131494831 = 2131494831;
    public static int STRING_2131494832 = 2131494832;
    public static int STRING_2131494833 = 2131494833;
    public static int STRING_2131494834 = 2131494834;
    public static int STRING_2131494835 = 2131494835;
    public static int STRING_2131494836 = 2131494836;
    public static int STRING_2131494837 = 2131494837;
    public static int STRING_2131494838 = 2131494838;
    public static int STRING_2131494839 = 2131494839;
    public static int STRING_2131494840 = 2131494840;
    /**
     * The run above ends here. Despite its nearby position, this value, 2131494783, lies outside
     * that sequence.
     */
    public static int STRING_2131494783 = 2131494783;
    public static int STRING_2131493238 = 2131493238;
    public static int STRING_2131493197 = 2131493197;
    public static int STRING_2131493195 = 2131493195;
    public static int STRING_2131493196 = 2131493196;
    public static int STRING_2131493193 = 2131493193;
    public static int STRING_2131493194 = 2131493194;
    public static int STRING_2131493192 = 2131493192;
    public static int STRING_2131493187 = 2131493187;
    public static int STRING_2131493188 = 2131493188;
    public static int STRING_2131493186 = 2131493186;
    public static int STRING_2131493122 = 2131493122;
    public static int STRING_2131493123 = 2131493123;
    public static int STRING_2131493120 = 2131493120;
    public static int STRING_2131493119 = 2131493119;
    public static int STRING_2131493233 = 2131493233;
    public static int STRING_2131493118 = 2131493118;
    public static int STRING_2131493108 = 2131493108;
    public static int STRING_2131493109 = 2131493109;
    public static int STRING_2131493110 = 2131493110;
    public static int STRING_2131493135 = 2131493135;
    public static int STRING_2131492930 = 2131492930;
    public static int STRING_2131493124 = 2131493124;
    public static int STRING_2131492917 = 2131492917;
    public static int STRING_2131493121 = 2131493121;
    public static int STRING_2131493111 = 2131493111;
    public static int STRING_2131493199 = 2131493199;
    public static int STRING_2131493580 = 2131493580;
    public static int STRING_2131493950 = 2131493950;
    public static int STRING_2131493512 = 2131493512;
    public static int STRING_2131492903 = 2131492903;
    public static int STRING_2131493225 = 2131493225;
    public static int STRING_2131493212 = 2131493212;
    public static int STRING_2131493213 = 2131493213;
    public static int STRING_2131493214 = 2131493214;
    public static int STRING_2131493211 = 2131493211;
    public static int STRING_2131493215 = 2131493215;
    public static int STRING_2131493217 = 2131493217;
    public static int STRING_2131493165 = 2131493165;
    public static int STRING_2131493206 = 2131493206;
    public static int STRING_2131493125 = 2131493125;
    public static int STRING_2131493207 = 2131493207;
    public static int STRING_2131493208 = 2131493208;
    public static int STRING_2131493209 = 2131493209;
    public static int STRING_2131493222 = 2131493222;
    public static int STRING_2131493221 = 2131493221;
    public static int STRING_2131493252 = 2131493252;
    public static int STRING_2131494024 = 2131494024;
    public static int STRING_2131494025 = 2131494025;
    public static int STRING_2131493219 = 2131493219;
    public static int STRING_2131494142 = 2131494142;
    public static int STRING_2131493137 = 2131493137;
    public static int STRING_2131494144 = 2131494144;
    public static int STRING_2131494145 = 2131494145;
    public static int STRING_2131493210 = 2131493210;
    public static int STRING_2131493112 = 2131493112;
    public static int STRING_2131494146 = 2131494146;
    public static int STRING_2131494147 = 2131494147;
    public static int STRING_2131493928 = 2131493928;
    public static int STRING_2131494143 = 2131494143;
    public static int STRING_2131494156 = 2131494156;
    public static int STRING_2131494151 = 2131494151;
    public static int STRING_2131494152 = 2131494152;
    public static int STRING_2131494157 = 2131494157;
    public static int STRING_2131494153 = 2131494153;
    public static int STRING_2131494158 = 2131494158;
    public static int STRING_2131494150 = 2131494150;
    public static int STRING_2131494149 = 2131494149;
    public static int STRING_2131494148 = 2131494148;
    public static int STRING_2131493845 = 2131493845;
    public static int STRING_2131493846 = 2131493846;
    public static int STRING_2131493843 = 2131493843;
    public static int STRING_2131493128 = 2131493128;
    public static int STRING_2131493129 = 2131493129;
    public static int STRING_2131493131 = 2131493131;
    public static int STRING_2131493132 = 2131493132;
    public static int STRING_2131493126 = 2131493126;
    public static int STRING_2131494314 = 2131494314;
    public static int STRING_2131494315 = 2131494315;
    public static int STRING_2131493127 = 2131493127;
    public static int STRING_2131493857 = 2131493857;
    public static int STRING_2131493114 = 2131493114;
    public static int STRING_2131493117 = 2131493117;
    public static int STRING_2131493130 = 2131493130;
    public static int STRING_2131493202 = 2131493202;
    public static int STRING_2131493203 = 2131493203;
    public static int STRING_2131493204 = 2131493204;
    public static int STRING_2131493205 = 2131493205;
    public static int STRING_2131493182 = 2131493182;
    public static int STRING_2131493136 = 2131493136;
    public static int STRING_2131493134 = 2131493134;
    public static int STRING_2131493133 = 2131493133;
    public static int STRING_2131493106 = 2131493106;
    /**
     * These four values, 2131494999 through 2131495002, are consecutive. The jump from 2131494999
     * to 2131495000 is an ordinary increment, and the two values have no other relation in this
     * code.
     */
    public static int STRING_2131494999 = 2131494999;
    public static int STRING_2131495000 = 2131495000;
    public static int STRING_2131495001 = 2131495001;
    public static int STRING_2131495002 = 2131495002;
    public static int STRING_2131493138 = 2131493138;
    public static int STRING_2131494208 = 2131494208;
    public static int STRING_2131493107 = 2131493107;
    public static int STRING_2131493166 = 2131493166;
    public static int STRING_2131493863 = 2131493863;
    public static int STRING_2131493229 = 2131493229;
    public static int STRING_2131493227 = 2131493227;
    public static int STRING_2131493228 = 2131493228;
    public static int STRING_2131493145 = 2131493145;
    public static int STRING_2131493147 = 2131493147;
    public static int STRING_2131493144 = 2131493144;
    public static int STRING_2131493164 = 2131493164;
    public static int STRING_2131493148 = 2131493148;
    public static int STRING_2131492941 = 2131492941;
    public static int STRING_2131493105 = 2131493105;
    public static int STRING_2131493158 = 2131493158;
    public static int STRING_2131493157 = 2131493157;
    public static int STRING_2131493185 = 2131493185;
    public static int STRING_2131493184 = 2131493184;
    public static int STRING_2131494212 = 2131494212;
    public static int STRING_2131494209 = 2131494209;
    public static int STRING_2131494210 = 2131494210;
    public static int STRING_2131494211 = 2131494211;
    public static int STRING_2131493200 = 2131493200;
    public static int STRING_2131493230 = 2131493230;
    public static int STRING_2131493231 = 2131493231;
    public static int STRING_2131493232 = 2131493232;
    public static int STRING_2131493224 = 2131493224;
    public static int STRING_2131493223 = 2131493223;
    public static int STRING_2131493234 = 2131493234;
    public static int STRING_2131493235 = 2131493235;
    public static int STRING_2131493236 = 2131493236;
    public static int STRING_2131494332 = 2131494332;
    public static int STRING_2131493842 = 2131493842;
    public static int STRING_2131493841 = 2131493841;
    public static int STRING_2131493840 = 2131493840;
    public static int STRING_2131493864 = 2131493864;
    public static int STRING_2131493867 = 2131493867;
    public static int STRING_2131493099 = 2131493099;
    public static int STRING_2131493141 = 2131493141;
    public static int STRING_2131493140 = 2131493140;
    public static int STRING_2131493191 = 2131493191;
    public static int STRING_2131493226 = 2131493226;
    public static int STRING_2131493218 = 2131493218;
    public static int STRING_2131493216 = 2131493216;
    public static int STRING_2131493220 = 2131493220;
    public static int STRING_2131493345 = 2131493345;
    public static int STRING_2131493142 = 2131493142;
    public static int STRING_2131493104 = 2131493104;
    public static int STRING_2131493834 = 2131493834;
    public static int STRING_2131493835 = 2131493835;
    public static int STRING_2131493836 = 2131493836;
    public static int STRING_2131493189 = 2131493189;
    public static int STRING_2131493190 = 2131493190;
    public static int STRING_2131493874 = 2131493874;
    public static int STRING_2131493868 = 2131493868;
    public static int STRING_2131493870 = 2131493870;
    public static int STRING_2131493873 = 2131493873;
    public static int STRING_2131493875 = 2131493875;
    public static int STRING_2131493871 = 2131493871;
    public static int STRING_2131493869 = 2131493869;
    public static int STRING_2131493876 = 2131493876;
    public static int STRING_2131493872 = 2131493872;
    public static int STRING_2131493239 = 2131493239;
    public static int STRING_2131493240 = 2131493240;
    public static int STRING_2131493241 = 2131493241;
    public static int STRING_2131493242 = 2131493242;
    /**
     * The class holds no duplicate values. Each literal matches its own field name, and Java
     * rejects duplicate field names in one class, so two fields can only share a value if one is
     * reassigned at runtime.
     */
    public static int STRING_2131492876 = 2131492876;
    public static int STRING_2131493858 = 2131493858;
    public static int STRING_2131493894 = 2131493894;
    public static int STRING_2131493900 = 2131493900;
    public static int STRING_2131493901 = 2131493901;
    public static int STRING_2131493865 = 2131493865;
    public static int STRING_2131493902 = 2131493902;
    public static int STRING_2131493903 = 2131493903;
    public static int STRING_2131493866 = 2131493866;
    public static int STRING_2131493098 = 2131493098;
    public static int STRING_2131493877 = 2131493877;
    public static int STRING_2131493878 = 2131493878;
    public static int STRING_2131493879 = 2131493879;
    public static int STRING_2131493880 = 2131493880;
    public static int STRING_2131492936 = 2131492936;
    public static int STRING_2131494397 = 2131494397;
    public static int STRING_2131492940 = 2131492940;
    public static int STRING_2131493143 = 2131493143;
    public static int STRING_2131493625 = 2131493625;
    public static int STRING_2131493091 = 2131493091;
    public static int STRING_2131493139 = 2131493139;
    public static int STRING_2131493630 = 2131493630;
    public static int STRING_2131495015 = 2131495015;
    public static int STRING_2131495014 = 2131495014;
    public static int STRING_2131495036 = 2131495036;
    public static int STRING_2131495008 = 2131495008;
    public static int STRING_2131495016 = 2131495016;
    public static int STRING_2131494154 = 2131494154;
    public static int STRING_2131494155 = 2131494155;
    public static int STRING_2131493785 = 2131493785;
    public static int STRING_2131493627 = 2131493627;
    public static int STRING_2131493626 = 2131493626;
    public static int STRING_2131493628 = 2131493628;
    public static int STRING_2131493243 = 2131493243;
    public static int STRING_2131493244 = 2131493244;
    public static int STRING_2131493245 = 2131493245;
    public static int STRING_2131493359 = 2131493359;
    public static int STRING_2131493360 = 2131493360;
    public static int STRING_2131493361 = 2131493361;
    /**
     * This group holds 2131495044 and 2131495053 through 2131495057, with 2131492915 placed
     * between 2131495056 and 2131495057. The grouping follows no numeric rule, so do not infer a
     * value's position from its neighbours.
     */
    public static int STRING_2131495044 = 2131495044;
    public static int STRING_2131495053 = 2131495053;
    public static int STRING_2131495054 = 2131495054;
    public static int STRING_2131495055 = 2131495055;
    public static int STRING_2131495056 = 2131495056;
    public static int STRING_2131492915 = 2131492915;
    public static int STRING_2131495057 = 2131495057;
    /**
     * This is the last string id. Adding a field anywhere in the class is safe for existing
     * readers, because they refer to fields by name rather than by position.
     */
    public static int STRING_2131492867 = 2131492867;
  }

  /**
   * Holds drawable resource ids, with the same non-final, mutable fields as Strings. All values
   * here lie in a different numeric range from the string ids, so a drawable id and a string id
   * never collide. Passing one kind where the other is expected is still not caught by the
   * compiler, because every field is a plain int.
   */
  public static class Drawables
  {
    public static int DRAWABLE_2130838137 = 2130838137;
    public static int DRAWABLE_2130838065 = 2130838065;
    public static int DRAWABLE_2130837894 = 2130837894;
    /**
     * These twelve values are the even numbers from 2130837584 to 2130837606, listed out of order.
     * The odd values in that range are not defined in this class.
     */
    public static int DRAWABLE_2130837586 = 2130837586;
    public static int DRAWABLE_2130837604 = 2130837604;
    public static int DRAWABLE_2130837592 = 2130837592;
    public static int DRAWABLE_2130837588 = 2130837588;
    public static int DRAWABLE_2130837594 = 2130837594;
    public static int DRAWABLE_2130837606 = 2130837606;
    public static int DRAWABLE_2130837596 = 2130837596;
    public static int DRAWABLE_2130837602 = 2130837602;
    public static int DRAWABLE_2130837600 = 2130837600;
    public static int DRAWABLE_2130837590 = 2130837590;
    public static int DRAWABLE_2130837584 = 2130837584;
    public static int DRAWABLE_2130837598 = 2130837598;
    public static int DRAWABLE_2130838006 = 2130838006;
    public static int DRAWABLE_2130838007 = 2130838007;
    public static int DRAWABLE_2130838005 = 2130838005;
    public static int DRAWABLE_2130838121 = 2130838121;
    public static int DRAWABLE_2130838122 = 2130838122;
    public static int DRAWABLE_2130838172 = 2130838172;
    public static int DRAWABLE_2130837659 = 2130837659;
    public static int DRAWABLE_2130837660 = 2130837660;
    public static int DRAWABLE_2130837662 = 2130837662;
    public static int DRAWABLE_2130837661 = 2130837661;
    public static int DRAWABLE_2130838103 = 2130838103;
    public static int DRAWABLE_2130838104 = 2130838104;
    public static int DRAWABLE_2130838105 = 2130838105;
    public static int DRAWABLE_2130838106 = 2130838106;
    public static int DRAWABLE_2130838097 = 2130838097;
    public static int DRAWABLE_2130838111 = 2130838111;
    public static int DRAWABLE_2130837802 = 2130837802;
    public static int DRAWABLE_2130838110 = 2130838110;
    public static int DRAWABLE_2130838124 = 2130838124;
    public static int DRAWABLE_2130838123 = 2130838123;
    public static int DRAWABLE_2130837978 = 2130837978;
    public static int DRAWABLE_2130837974 = 2130837974;
    public static int DRAWABLE_2130837975 = 2130837975;
    public static int DRAWABLE_2130837976 = 2130837976;
    public static int DRAWABLE_2130838082 = 2130838082;
    public static int DRAWABLE_2130837977 = 2130837977;
    public static int DRAWABLE_2130837551 = 2130837551;
    public static int DRAWABLE_2130838171 = 2130838171;
    public static int DRAWABLE_2130838298 = 2130838298;
    public static int DRAWABLE_2130838033 = 2130838033;
    /**
     * This value, 2130837520, is the lowest in Drawables and sits between much larger ones. The
     * fields carry no ordering, so code must not assume ascending ids.
     */
    public static int DRAWABLE_2130837520 = 2130837520;
    public static int DRAWABLE_2130838008 = 2130838008;
    public static int DRAWABLE_2130838034 = 2130838034;
    public static int DRAWABLE_2130837565 = 2130837565;
    public static int DRAWABLE_2130837580 = 2130837580;
    public static int DRAWABLE_2130838032 = 2130838032;
    public static int DRAWABLE_2130838031 = 2130838031;
    public static int DRAWABLE_2130838027 = 2130838027;
    public static int DRAWABLE_2130838001 = 2130838001;
    public static int DRAWABLE_2130838002 = 2130838002;
  }

  /**
   * Holds layout resource ids, with the same mutable static fields as the classes above. Since
   * nothing is final, the values are not inlined into callers, and each access reads this class's
   * field at runtime.
   */
  public static class Layouts
  {
    public static int LAYOUT_2131428126 = 2131428126;
    public static int LAYOUT_2131428127 = 2131428127;
    public static int LAYOUT_2131428129 = 2131428129;
    public static int LAYOUT_2131428133 = 2131428133;
    public static int LAYOUT_2131428137 = 2131428137;
    public static int LAYOUT_2131428139 = 2131428139;
    public static int LAYOUT_2131428008 = 2131428008;
    /**
     * 2131427463 is the lowest layout value. Fields near it in value, such as 2131427464 and
     * 2131427466, are declared far below, so declaration order cannot be used to find neighbours.
     */
    public static int LAYOUT_2131427463 = 2131427463;
    public static int LAYOUT_2131427632 = 2131427632;
    public static int LAYOUT_2131427472 = 2131427472;
    public static int LAYOUT_2131428763 = 2131428763;
    public static int LAYOUT_2131428758 = 2131428758;
    public static int LAYOUT_2131427470 = 2131427470;
    public static int LAYOUT_2131428272 = 2131428272;
    public static int LAYOUT_2131427466 = 2131427466;
    public static int LAYOUT_2131428759 = 2131428759;
    public static int LAYOUT_2131427767 = 2131427767;
    public static int LAYOUT_2131427766 = 2131427766;
    public static int LAYOUT_2131427482 = 2131427482;
    public static int LAYOUT_2131427768 = 2131427768;
    public static int LAYOUT_2131427769 = 2131427769;
    public static int LAYOUT_2131427857 = 2131427857;
    public static int LAYOUT_2131428348 = 2131428348;
    public static int LAYOUT_2131427625 = 2131427625;
    public static int LAYOUT_2131427624 = 2131427624;
    public static int LAYOUT_2131427627 = 2131427627;
    public static int LAYOUT_2131427626 = 2131427626;
    public static int LAYOUT_2131427628 = 2131427628;
    public static int LAYOUT_2131427622 = 2131427622;
    public static int LAYOUT_2131427629 = 2131427629;
    public static int LAYOUT_2131427605 = 2131427605;
    public static int LAYOUT_2131427468 = 2131427468;
    public static int LAYOUT_2131427549 = 2131427549;
    public static int LAYOUT_2131427630 = 2131427630;
    public static int LAYOUT_2131428767 = 2131428767;
    public static int LAYOUT_2131428811 = 2131428811;
    public static int LAYOUT_2131428812 = 2131428812;
    public static int LAYOUT_2131427635 = 2131427635;
    public static int LAYOUT_2131427636 = 2131427636;
    public static int LAYOUT_2131427637 = 2131427637;
    public static int LAYOUT_2131427639 = 2131427639;
    public static int LAYOUT_2131427638 = 2131427638;
    public static int LAYOUT_2131427772 = 2131427772;
    public static int LAYOUT_2131427770 = 2131427770;
    public static int LAYOUT_2131427771 = 2131427771;
    public static int LAYOUT_2131427733 = 2131427733;
    public static int LAYOUT_2131427734 = 2131427734;
    public static int LAYOUT_2131427732 = 2131427732;
    public static int LAYOUT_2131427778 = 2131427778;
    public static int LAYOUT_2131427779 = 2131427779;
    public static int LAYOUT_2131427775 = 2131427775;
    public static int LAYOUT_2131427776 = 2131427776;
    public static int LAYOUT_2131427777 = 2131427777;
    public static int LAYOUT_2131427780 = 2131427780;
    public static int LAYOUT_2131427773 = 2131427773;
    public static int LAYOUT_2131427781 = 2131427781;
    public static int LAYOUT_2131427782 = 2131427782;
    public static int LAYOUT_2131427774 = 2131427774;
    public static int LAYOUT_2131427784 = 2131427784;
    public static int LAYOUT_2131427483 = 2131427483;
    public static int LAYOUT_2131427783 = 2131427783;
    public static int LAYOUT_2131427474 = 2131427474;
    public static int LAYOUT_2131427631 = 2131427631;
    public static int LAYOUT_2131428769 = 2131428769;
    public static int LAYOUT_2131428770 = 2131428770;
    public static int LAYOUT_2131428047 = 2131428047;
    public static int LAYOUT_2131427464 = 2131427464;
    public static int LAYOUT_2131427615 = 2131427615;
    public static int LAYOUT_2131427634 = 2131427634;
    public static int LAYOUT_2131427611 = 2131427611;
    public static int LAYOUT_2131427633 = 2131427633;
    public static int LAYOUT_2131427623 = 2131427623;
    public static int LAYOUT_2131428768 = 2131428768;
    public static int LAYOUT_2131427650 = 2131427650;
    public static int LAYOUT_2131427651 = 2131427651;
    public static int LAYOUT_2131427606 = 2131427606;
    public static int LAYOUT_2131427607 = 2131427607;
    public static int LAYOUT_2131427604 = 2131427604;
    public static int LAYOUT_2131427714 = 2131427714;
    public static int LAYOUT_2131427713 = 2131427713;
    public static int LAYOUT_2131427715 = 2131427715;
    public static int LAYOUT_2131427484 = 2131427484;
    public static int LAYOUT_2131427689 = 2131427689;
    public static int LAYOUT_2131427716 = 2131427716;
    public static int LAYOUT_2131427717 = 2131427717;
    public static int LAYOUT_2131427718 = 2131427718;
    public static int LAYOUT_2131427690 = 2131427690;
    public static int LAYOUT_2131427685 = 2131427685;
    public static int LAYOUT_2131427686 = 2131427686;
    public static int LAYOUT_2131427692 = 2131427692;
    public static int LAYOUT_2131427691 = 2131427691;
    public static int LAYOUT_2131427481 = 2131427481;
    public static int LAYOUT_2131427693 = 2131427693;
    public static int LAYOUT_2131427694 = 2131427694;
    public static int LAYOUT_2131427687 = 2131427687;
    public static int LAYOUT_2131427652 = 2131427652;
    public static int LAYOUT_2131427608 = 2131427608;
    public static int LAYOUT_2131428202 = 2131428202;
    public static int LAYOUT_2131428156 = 2131428156;
    public static int LAYOUT_2131427688 = 2131427688;
    public static int LAYOUT_2131427683 = 2131427683;
    public static int LAYOUT_2131427684 = 2131427684;
    public static int LAYOUT_2131427678 = 2131427678;
    public static int LAYOUT_2131427676 = 2131427676;
    public static int LAYOUT_2131427677 = 2131427677;
    public static int LAYOUT_2131427679 = 2131427679;
    public static int LAYOUT_2131427680 = 2131427680;
    public static int LAYOUT_2131427682 = 2131427682;
    public static int LAYOUT_2131427681 = 2131427681;
    public static int LAYOUT_2131428765 = 2131428765;
    public static int LAYOUT_2131428764 = 2131428764;
    public static int LAYOUT_2131428762 = 2131428762;
    public static int LAYOUT_2131427786 = 2131427786;
    public static int LAYOUT_2131427791 = 2131427791;
    public static int LAYOUT_2131427785 = 2131427785;
    /**
     * These eleven lines cover every value from 2131428334 through 2131428344 exactly once, in
     * shuffled order.
     */
    public static int LAYOUT_2131428342 = 2131428342;
    public static int LAYOUT_2131428335 = 2131428335;
    public static int LAYOUT_2131428336 = 2131428336;
    public static int LAYOUT_2131428343 = 2131428343;
    public static int LAYOUT_2131428344 = 2131428344;
    public static int LAYOUT_2131428334 = 2131428334;
    public static int LAYOUT_2131428337 = 2131428337;
    public static int LAYOUT_2131428338 = 2131428338;
    public static int LAYOUT_2131428339 = 2131428339;
    public static int LAYOUT_2131428340 = 2131428340;
    public static int LAYOUT_2131428341 = 2131428341;
    /**
     * This block covers 2131428006 through 2131428029 except 2131428008, which is declared near
     * the top of the class. Together they form the full range.
     */
    public static int LAYOUT_2131428007 = 2131428007;
    public static int LAYOUT_2131428009 = 2131428009;
    public static int LAYOUT_2131428026 = 2131428026;
    public static int LAYOUT_2131428010 = 2131428010;
    public static int LAYOUT_2131428011 = 2131428011;
    public static int LAYOUT_2131428015 = 2131428015;
    public static int LAYOUT_2131428014 = 2131428014;
    public static int LAYOUT_2131428013 = 2131428013;
    public static int LAYOUT_2131428021 = 2131428021;
    public static int LAYOUT_2131428020 = 2131428020;
    public static int LAYOUT_2131428023 = 2131428023;
    public static int LAYOUT_2131428022 = 2131428022;
    public static int LAYOUT_2131428017 = 2131428017;
    public static int LAYOUT_2131428016 = 2131428016;
    public static int LAYOUT_2131428018 = 2131428018;
    public static int LAYOUT_2131428019 = 2131428019;
    public static int LAYOUT_2131428012 = 2131428012;
    public static int LAYOUT_2131428006 = 2131428006;
    public static int LAYOUT_2131428027 = 2131428027;
    public static int LAYOUT_2131428029 = 2131428029;
    public static int LAYOUT_2131428024 = 2131428024;
    public static int LAYOUT_2131428025 = 2131428025;
    public static int LAYOUT_2131428028 = 2131428028;
    public static int LAYOUT_2131427721 = 2131427721;
    public static int LAYOUT_2131428345 = 2131428345;
    public static int LAYOUT_2131428346 = 2131428346;
    public static int LAYOUT_2131427515 = 2131427515;
    /**
     * These ten lines cover 2131427640 through 2131427649 exactly once. The only departure from
     * ascending order is that 2131427647 comes before 2131427646.
     */
    public static int LAYOUT_2131427640 = 2131427640;
    public static int LAYOUT_2131427641 = 2131427641;
    public static int LAYOUT_2131427642 = 2131427642;
    public static int LAYOUT_2131427643 = 2131427643;
    public static int LAYOUT_2131427644 = 2131427644;
    public static int LAYOUT_2131427645 = 2131427645;
    public static int LAYOUT_2131427647 = 2131427647;
    public static int LAYOUT_2131427646 = 2131427646;
    public static int LAYOUT_2131427648 = 2131427648;
    public static int LAYOUT_2131427649 = 2131427649;
  }

  /**
   * Holds view id values, with the same non-final fields. Ids from this class and ids from Layouts
   * are both ints, so mixing them up compiles and only fails when the lookup runs.
   */
  public static class Ids
  {
    public static int ID_2131362031 = 2131362031;
    public static int ID_2131361835 = 2131361835;
    /**
     * Values 2131362367 through 2131362374, except 2131362372, are spread over this line, the
     * following three and three later lines. Only the first four here are adjacent.
     */
    public static int ID_2131362369 = 2131362369;
    public static int ID_2131362370 = 2131362370;
    public static int ID_2131362371 = 2131362371;
    public static int ID_2131362374 = 2131362374;
    public static int ID_2131362517 = 2131362517;
    public static int ID_2131362521 = 2131362521;
    public static int ID_2131362524 = 2131362524;
    public static int ID_2131362522 = 2131362522;
    public static int ID_2131362519 = 2131362519;
    public static int ID_2131362539 = 2131362539;
    public static int ID_2131362128 = 2131362128;
    public static int ID_2131362109 = 2131362109;
    public static int ID_2131362106 = 2131362106;
    public static int ID_2131362125 = 2131362125;
    public static int ID_2131362127 = 2131362127;
    public static int ID_2131362129 = 2131362129;
    public static int ID_2131362110 = 2131362110;
    public static int ID_2131362079 = 2131362079;
    public static int ID_2131362380 = 2131362380;
    public static int ID_2131362520 = 2131362520;
    public static int ID_2131362373 = 2131362373;
    public static int ID_2131361852 = 2131361852;
    public static int ID_2131362367 = 2131362367;
    public static int ID_2131362114 = 2131362114;
    public static int ID_2131362113 = 2131362113;
    public static int ID_2131362368 = 2131362368;
    public static int ID_2131362523 = 2131362523;
    public static int ID_2131362518 = 2131362518;
    public static int ID_2131362516 = 2131362516;
    public static int ID_2131362117 = 2131362117;
    public static int ID_2131362445 = 2131362445;
    public static int ID_2131362016 = 2131362016;
    public static int ID_2131362017 = 2131362017;
    public static int ID_2131362119 = 2131362119;
    public static int ID_2131362168 = 2131362168;
    public static int ID_2131362437 = 2131362437;
    public static int ID_2131362407 = 2131362407;
    public static int ID_2131362166 = 2131362166;
    public static int ID_2131361838 = 2131361838;
    public static int ID_2131362030 = 2131362030;
    public static int ID_2131362027 = 2131362027;
    public static int ID_2131362028 = 2131362028;
    public static int ID_2131362121 = 2131362121;
    public static int ID_2131362122 = 2131362122;
    public static int ID_2131362167 = 2131362167;
    public static int ID_2131362169 = 2131362169;
    /**
     * 2131361827 is the lowest id in the class, placed last, which again shows that declaration
     * order does not follow value.
     */
    public static int ID_2131361827 = 2131361827;
  }

  /**
   * Holds two values under the generic RES prefix. The prefix does not say which resource kind
   * they belong to, and nothing else in this code says either.
   */
  public static class Resources
  {
    /**
     * The two fields are declared in descending order: 2131165219 comes before 2131165218.
     */
    public static int RES_2131165219 = 2131165219;
    public static int RES_2131165218 = 2131165218;
  }

  public static class Colors
  {
    public static int COLOR_2131230720 = 2131230720;
  }

  /**
   * This class holds a single raw resource id, under the same non-final rules as the classes
   * above.
   */
  public static class Raw
  {
    public static int RAW_2131623994 = 2131623994;
  }

  /**
   * Unlike the classes above, this one is final and lowercase, and its field is final too, so it
   * cannot be reassigned after initialization. Its value comes from com.tencent.mttkankan.R rather
   * than a literal, so it follows whatever id that class gives the same name.
   */
  public static final class color {
    public static final int copyright_text = com.tencent.mttkankan.R.color.copyright_text;
  }

  /**
   * Final class of three final string ids, each copied from the field of the same name in
   * com.tencent.mttkankan.R.string. Renaming one of those fields would break compilation here
   * rather than fail at runtime.
   */
  public static final class string {
    /**
     * Each field here mirrors exactly one field of the other R class. Adding an entry means that
     * class must first define a string with the same name.
     */
    public static final int disclaimer_url = com.tencent.mttkankan.R.string.disclaimer_url;
    public static final int hotspot_url = com.tencent.mttkankan.R.string.hotspot_url;
    /**
     * This line, like the two above, only copies an int id. Resolving the id to text needs an
     * Android resources lookup elsewhere, and this class performs none.
     */
    public static final int license_agreement_url = com.tencent.mttkankan.R.string.license_agreement_url;
  }
}
