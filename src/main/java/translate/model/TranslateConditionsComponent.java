/*
 * Factory for y_2, built without any dependencies; TranslateRegistrarComponent takes a y_2 from
 * the container.
 */
package translate.model;

import com.google.mlkit.nl.translate.internal.y_2;

import components.DependencyContainer;
import components.InstanceFactory;

/** Factory for conditions checker. */
public final class TranslateConditionsComponent implements InstanceFactory {
  public static final TranslateConditionsComponent INSTANCE = new TranslateConditionsComponent();

  private TranslateConditionsComponent() {}

  @Override
  public final Object create(DependencyContainer container) {
    return new y_2();
  }
}
