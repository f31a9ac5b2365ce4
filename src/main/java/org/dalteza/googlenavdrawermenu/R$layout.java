/*
 * Integer identifiers for the layouts that inflate the drawer list and each kind of item in it.
 */
package org.dalteza.googlenavdrawermenu;

public final class R$layout {
  public static final int main_navigation_item = 2131493021;
  public static final int navigation_item_header = 2131493057;
  public static final int navigation_item_normal = 2131493058;
  public static final int navigation_item_relatedapp = 2131493059;
  public static final int navigation_item_space_header = 2131493060;
  public static final int navigation_item_space_header_divider = 2131493061;
  public static final int navigation_list = 2131493062;
  public static final int secondary_navigation_item = 2131493102;
  
  /**
   * Private constructor; the class only holds constants.
   */
  private R$layout() {}
}
