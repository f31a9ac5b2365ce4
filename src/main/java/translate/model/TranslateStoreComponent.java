/*
 * Factory that builds a TranslateJniFactory from the container's e_2, ModelOptions and s_2, looked
 * up when create runs. TranslatorImplComponent takes this TranslateJniFactory from the container.
 */
package translate.model;

import com.google.mlkit.nl.translate.internal.s_2;

import components.DependencyContainer;
import components.InstanceFactory;
import modelsupport.ModelOptions;
import translate.impl.TranslateJniFactory;

/** Factory for translate store interface. */
public final class TranslateStoreComponent implements InstanceFactory {
  public static final TranslateStoreComponent INSTANCE = new TranslateStoreComponent();

  private TranslateStoreComponent() {}

  @Override
  public final Object create(DependencyContainer container) {
    return new TranslateJniFactory(
        (com.google.mlkit.nl.translate.internal.e_2) container.get(com.google.mlkit.nl.translate.internal.e_2.class),
        (ModelOptions) container.get(ModelOptions.class),
        (s_2) container.get(s_2.class));
  }
}
