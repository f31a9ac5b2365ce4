/*
 * Integer identifiers for the text styles of the main and secondary sections.
 */
package org.dalteza.googlenavdrawermenu;

public final class R$style {
  public static final int GoogleNavDrawer_MainSectionText = 2131820786;
  public static final int GoogleNavDrawer_SecondarySectionText = 2131820787;
  
  private R$style() {}
}
