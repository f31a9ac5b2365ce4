/*
 * Factory that builds the RemoteModelManager from the a_2 and r_2 instances held in the dependency
 * container. INSTANCE is the one shared factory, and the private constructor prevents others.
 */
package translate.model;

import com.google.mlkit.nl.translate.internal.r_2;

import components.DependencyContainer;
import components.InstanceFactory;
import translate.impl.RemoteModelManager;

/** Factory for the translate remote model manager. */
public final class ModelManagerComponent implements InstanceFactory {
  public static final ModelManagerComponent INSTANCE = new ModelManagerComponent();

  private ModelManagerComponent() {}

  @Override
  public final Object create(DependencyContainer container) {
    return new RemoteModelManager(
        (com.google.mlkit.nl.translate.internal.a_2) container.get(com.google.mlkit.nl.translate.internal.a_2.class),
        (r_2) container.get(r_2.class));
  }
}
