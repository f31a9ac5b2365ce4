/*
 * Declares the GoogleNavigationDrawer attribute set as an array of the attribute ids from R$attr,
 * plus one index constant for each attribute, the form Android uses to read custom attributes from
 * a TypedArray. The static block fills the array once when the class loads, so every index
 * constant must point at the slot that holds its matching attribute id.
 */
package org.dalteza.googlenavdrawermenu;

public final class R$styleable {
  /**
   * Assigned only in the static block below; its order must match the index constants, so slot 21
   * holds the id of R$attr.list_width.
   */
  public static final int[] GoogleNavigationDrawer;
  /**
   * Each index gives a position in GoogleNavigationDrawer, and the same position in a TypedArray
   * obtained with that array.
   */
  public static final int GoogleNavigationDrawer_drawer_gravity=0;
  public static final int GoogleNavigationDrawer_list_background=1;
  public static final int GoogleNavigationDrawer_list_footerClickable=2;
  public static final int GoogleNavigationDrawer_list_footerView=3;
  public static final int GoogleNavigationDrawer_list_headerClickable=4;
  public static final int GoogleNavigationDrawer_list_headerView=5;
  public static final int GoogleNavigationDrawer_list_mainSectionsBackground=6;
  public static final int GoogleNavigationDrawer_list_mainSectionsDrawables=7;
  public static final int GoogleNavigationDrawer_list_mainSectionsEntries=8;
  public static final int GoogleNavigationDrawer_list_main_divider=9;
  public static final int GoogleNavigationDrawer_list_main_divider_height=10;
  public static final int GoogleNavigationDrawer_list_paddingBottom=11;
  public static final int GoogleNavigationDrawer_list_paddingLeft=12;
  public static final int GoogleNavigationDrawer_list_paddingRight=13;
  public static final int GoogleNavigationDrawer_list_paddingTop=14;
  public static final int GoogleNavigationDrawer_list_secondarySectionsBackground=15;
  public static final int GoogleNavigationDrawer_list_secondarySectionsCheckable=16;
  public static final int GoogleNavigationDrawer_list_secondarySectionsDrawables=17;
  public static final int GoogleNavigationDrawer_list_secondarySectionsEntries=18;
  public static final int GoogleNavigationDrawer_list_secondary_divider=19;
  public static final int GoogleNavigationDrawer_list_secondary_divider_height=20;
  public static final int GoogleNavigationDrawer_list_width=21;
  
  static {
    // The length, 22, equals the number of index constants, 0 through 21.
    int[] attrs = new int[22];
    attrs[0] = 2130968885;
    attrs[1] = 2130969135;
    attrs[2] = 2130969136;
    attrs[3] = 2130969137;
    attrs[4] = 2130969138;
    attrs[5] = 2130969139;
    attrs[6] = 2130969140;
    attrs[7] = 2130969141;
    attrs[8] = 2130969142;
    attrs[9] = 2130969143;
    attrs[10] = 2130969144;
    attrs[11] = 2130969145;
    attrs[12] = 2130969146;
    attrs[13] = 2130969147;
    attrs[14] = 2130969148;
    attrs[15] = 2130969149;
    attrs[16] = 2130969150;
    attrs[17] = 2130969151;
    attrs[18] = 2130969152;
    attrs[19] = 2130969153;
    attrs[20] = 2130969154;
    attrs[21] = 2130969155;
    GoogleNavigationDrawer = attrs;
  }
  
  /**
   * The private constructor keeps this holder of constants from being instantiated.
   */
  private R$styleable() {}
}
