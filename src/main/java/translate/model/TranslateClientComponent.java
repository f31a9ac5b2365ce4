/*
 * Factory that builds an r_2 from the container's Context and ModelOptions and returns it as a
 * ModelClient.
 */
package translate.model;

import android.content.Context;

import com.google.mlkit.nl.translate.internal.r_2;

import components.DependencyContainer;
import components.InstanceFactory;
import modelsupport.ModelClient;
import modelsupport.ModelOptions;

/** Factory for the translate model client. */
public final class TranslateClientComponent implements InstanceFactory {
  public static final TranslateClientComponent INSTANCE = new TranslateClientComponent();

  private TranslateClientComponent() {}

  @Override
  public final Object create(DependencyContainer container) {
    ModelClient modelClient =
        new r_2(
            (Context) container.get(Context.class),
            (ModelOptions) container.get(ModelOptions.class));
    // init is called before returning, so every client handed out has already been initialized.
    modelClient.init();
    return modelClient;
  }
}
