/*
 * Integer identifiers for the drawables used for section backgrounds, selection color and the ads
 * icon.
 */
package org.dalteza.googlenavdrawermenu;

public final class R$drawable {
  public static final int ic_icon_ads = 2131231011;
  public static final int main_section_background = 2131231046;
  public static final int menu_item_drawer_selection_color = 2131231047;
  public static final int secondary_section_background = 2131231099;
  
  private R$drawable() {}
}
