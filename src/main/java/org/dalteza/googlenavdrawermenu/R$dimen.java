/*
 * Integer identifiers for the icon size and item height dimensions of the main and secondary
 * sections.
 */
package org.dalteza.googlenavdrawermenu;

public final class R$dimen {
  public static final int main_section_icon_size = 2131165374;
  public static final int main_section_item_height = 2131165375;
  public static final int secondary_section_icon_size = 2131165597;
  public static final int secondary_section_item_height = 2131165598;
  
  private R$dimen() {}
}
