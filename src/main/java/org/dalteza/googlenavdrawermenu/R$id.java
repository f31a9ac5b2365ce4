/*
 * Integer identifiers for the views inside the drawer's item layouts, used to look up those views
 * by id.
 */
package org.dalteza.googlenavdrawermenu;

public final class R$id {
  public static final int google_nav_drawer_divider_bottom = 2131296664;
  public static final int google_nav_drawer_divider_top = 2131296665;
  public static final int imageAds = 2131296690;
  public static final int imageView = 2131296691;
  public static final int imgIcon = 2131296708;
  public static final int topContainer = 2131297091;
  public static final int tvTitle = 2131297121;
  public static final int tv_user_email = 2131297142;
  
  /**
   * Private constructor; the class only holds constants.
   */
  private R$id() {}
}
