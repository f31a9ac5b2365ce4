/*
 * Integer identifier for the app_name string resource.
 */
package org.dalteza.googlenavdrawermenu;

public final class R$string {
  public static final int app_name = 2131755068;
  
  private R$string() {}
}
