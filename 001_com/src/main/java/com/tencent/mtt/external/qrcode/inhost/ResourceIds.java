/*
 * Holds the integer ids that code in this package passes to Android resource lookups, grouped by
 * resource kind into nested holder classes with numbered fields. The fields are public, static and
 * not final, so they are not compile-time constants: every use reads the field's current value at
 * run time, and any code may reassign one, which changes every later lookup made through that
 * name. Nothing here checks an id against the packaged resources, so a wrong value shows up only
 * when the lookup itself is made.
 */
package com.tencent.mtt.external.qrcode.inhost;

/**
 * Acts purely as a namespace: it is final, has no instance state, and only groups the holder
 * classes below.
 */
public final class ResourceIds {
	/**
	 * Colour ids, for lookups that expect a colour resource; the four values are distinct.
	 */
	public static final class ColorRes {
		public static int colorRes1= 0x7f04000c;
		public static int colorRes2= 0x7f04000d;
		public static int colorRes3= 0x7f040008;
		public static int colorRes4= 0x7f040007;
	}
	/**
	 * Drawable ids; the field numbers are labels only and say nothing about which drawable is
	 * meant.
	 */
	public static final class DrawableRes {
		public static int drawableRes1= 0x7f02030c;
		public static int drawableRes2= 0x7f02004b;
		public static int drawableRes3= 0x7f020197;
		public static int drawableRes4= 0x7f020275;
		public static int drawableRes5= 0x7f020329;
		public static int drawableRes6= 0x7f020179;
		public static int drawableRes7= 0x7f02017b;
		public static int drawableRes8= 0x7f020178;
		public static int drawableRes9= 0x7f0201a2;
		public static int drawableRes10= 0x7f02019a;
		public static int drawableRes11= 0x7f02023a;
		/**
		 * Holds the same id as drawableRes2, so both names load the same drawable, but reassigning
		 * one field leaves the other unchanged.
		 */
		public static int drawableRes12= 0x7f02004b;
		public static int drawableRes13= 0x7f02004d;
		public static int drawableRes14= 0x7f02023c;
		public static int drawableRes15= 0x7f020196;	
	}
	/**
	 * Ids used for lookups by id; this group and ViewIdRes below are kept apart and share no
	 * value.
	 */
	public static final class IdRes {
		public static int idRes1= 0x7f0a02d5;
		public static int idRes2= 0x7f0a00b6;
		public static int idRes3= 0x7f0a0135;
		public static int idRes4= 0x7f0a0095;
		public static int idRes5= 0x7f0a009d;
		public static int idRes6= 0x7f0a00a0;
		public static int idRes7= 0x7f0a009c;
		public static int idRes8= 0x7f0a009e;
		public static int idRes9= 0x7f0a02d4;
		public static int idRes10= 0x7f0a02d6;
		public static int idRes11= 0x7f0a00a4;
		public static int idRes12= 0x7f0a02d8;		
		public static int idRes13= 0x7f0a02e2;		
	}
	/**
	 * Layout ids. The numbering does not follow the id order (layoutRes11 is 0x7f0c0268,
	 * layoutRes12 is 0x7f0c026a, layoutRes13 is 0x7f0c0269), so never derive one id from another
	 * by adding to it.
	 */
	public static final class LayoutRes {
		public static int layoutRes1= 0x7f0c0260;
		public static int layoutRes2= 0x7f0c0042;
		public static int layoutRes3= 0x7f0c0043;
		public static int layoutRes4= 0x7f0c0261;
		public static int layoutRes5= 0x7f0c0262;
		public static int layoutRes6= 0x7f0c0263;
		public static int layoutRes7= 0x7f0c0264;
		public static int layoutRes8= 0x7f0c0265;
		public static int layoutRes9= 0x7f0c0266;
		public static int layoutRes10= 0x7f0c0267;
		public static int layoutRes11= 0x7f0c0268;
		public static int layoutRes12= 0x7f0c026a;
		public static int layoutRes13= 0x7f0c0269;
		public static int layoutRes14= 0x7f0c0003;
		public static int layoutRes15= 0x7f0c0255;
		public static int layoutRes16= 0x7f0c0258;
		public static int layoutRes17= 0x7f0c0256;
		public static int layoutRes18= 0x7f0c0257;
		public static int layoutRes19= 0x7f0c0259;
		public static int layoutRes20= 0x7f0c025f;
		public static int layoutRes21= 0x7f0c025c;
		public static int layoutRes22= 0x7f0c025d;
		public static int layoutRes23= 0x7f0c025e;
		public static int layoutRes24= 0x7f0c0184;
		public static int layoutRes25= 0x7f0c0278;
		public static int layoutRes26= 0x7f0c0254;
		public static int layoutRes27= 0x7f0c0280;
		public static int layoutRes28= 0x7f0c027b;
		public static int layoutRes29= 0x7f0c027a;
		public static int layoutRes30= 0x7f0c027c;
		public static int layoutRes31= 0x7f0c0252;
		public static int layoutRes32= 0x7f0c0253;
		public static int layoutRes33= 0x7f0c027f;
		public static int layoutRes34= 0x7f0c0273;
		public static int layoutRes35= 0x7f0c0274;
		public static int layoutRes36= 0x7f0c0039;
		public static int layoutRes37= 0x7f0c0279;
		public static int layoutRes38= 0x7f0c025a;
		public static int layoutRes39= 0x7f0c029a;
		public static int layoutRes40= 0x7f0c0299;
		 		
	}
	/**
	 * String ids, looked up wherever text is shown.
	 */
	public static final class StringRes {
		/**
		 * stringRes1 and stringRes2 carry the same id, so both names resolve to the same text.
		 */
		public static int stringRes1= 0x7f0d0020;
		public static int stringRes2= 0x7f0d0020;
		public static int stringRes3= 0x7f0d0006;
		public static int stringRes4= 0x7f0d0003;
		public static int stringRes5= 0x7f0d0002;
		public static int stringRes6= 0x7f0d0007;
		public static int stringRes7= 0x7f0d0004;
		public static int stringRes8= 0x7f0d0005;
		public static int stringRes9= 0x7f0d0001;
		public static int stringRes10= 0x7f0d000a;
		public static int stringRes11= 0x7f0d0072;
		public static int stringRes12= 0x7f0d0075;
		public static int stringRes13= 0x7f0d0077;
		public static int stringRes14= 0x7f0d007c;
		public static int stringRes15= 0x7f0d0079;
		public static int stringRes16= 0x7f0d0083;
		public static int stringRes17= 0x7f0d007d;
		public static int stringRes18= 0x7f0d0070;
		public static int stringRes19= 0x7f0d0071;
		public static int stringRes20= 0x7f0d0073;
		public static int stringRes21= 0x7f0d007f;
		public static int stringRes22= 0x7f0d0080;
		public static int stringRes23= 0x7f0d0081;
		public static int stringRes24= 0x7f0d001a;
		public static int stringRes25= 0x7f0d0078;
		public static int stringRes26= 0x7f0d007a;
		public static int stringRes27= 0x7f0d007b;
		public static int stringRes28= 0x7f0d007e;
		public static int stringRes29= 0x7f0d0082;
		public static int stringRes30= 0x7f0d0084;
		public static int stringRes31= 0x7f0d0076;
		
	}
	/**
	 * Ids of XML resources, kept apart from layouts because they are looked up as raw XML.
	 */
	public static final class XmlRes {
		public static int xmlRes1= 0x7f030001;
		public static int xmlRes2= 0x7f030002;
		public static int xmlRes3= 0x7f030026;
		public static int xmlRes4= 0x7f030025;	
	}
	
	/**
	 * MiscRes and BoolRes each hold a single id, kept in their own groups so a lookup takes the
	 * kind of id it expects.
	 */
	public static final class MiscRes {
		public static int miscRes1= 0x7f0e0038;	
	}
	public static final class BoolRes {
		public static int boolRes1= 0x7f060000;	
	}
	/**
	 * View ids, kept separate from IdRes; callers must take an id from the group their lookup
	 * uses.
	 */
	public static final class ViewIdRes {
		public static int viewIdRes1= 0x7f0b0346;
		public static int viewIdRes2= 0x7f0b032e;
		public static int viewIdRes3= 0x7f0b010a;
		public static int viewIdRes4= 0x7f0b031b;
		public static int viewIdRes5= 0x7f0b0329;
		public static int viewIdRes6= 0x7f0b0343;
		public static int viewIdRes7= 0x7f0b034e;
		public static int viewIdRes8= 0x7f0b031c;
		public static int viewIdRes9= 0x7f0b0327;
		public static int viewIdRes10= 0x7f0b031a;	
		public static int viewIdRes11= 0x7f0b0344;
		
	}
}
