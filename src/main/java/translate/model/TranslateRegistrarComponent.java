/*
 * Factory that builds an a_2 from the container's y_2 and o_2, the types built by
 * TranslateConditionsComponent and TranslateManagerComponent; ModelManagerComponent and
 * TranslatorImplComponent in turn ask the container for a_2.
 */
package translate.model;

import com.google.mlkit.nl.translate.internal.y_2;

import components.DependencyContainer;
import components.InstanceFactory;

/** Factory for translator model registration classes. */
public final class TranslateRegistrarComponent implements InstanceFactory {
  public static final TranslateRegistrarComponent INSTANCE = new TranslateRegistrarComponent();

  private TranslateRegistrarComponent() {}

  @Override
  public final Object create(DependencyContainer container) {
    return new com.google.mlkit.nl.translate.internal.a_2(
        (y_2) container.get(y_2.class),
        (com.google.mlkit.nl.translate.internal.o_2) container.get(com.google.mlkit.nl.translate.internal.o_2.class));
  }
}
