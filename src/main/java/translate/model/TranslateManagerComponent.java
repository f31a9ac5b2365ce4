/*
 * Factory that builds an o_2 from six container entries: SdkContext, Context, s_2, e_2,
 * ModelOptions and FileHelper. Each is looked up with get when create runs, so all of them must be
 * available from the container at that point.
 */
package translate.model;

import android.content.Context;

import com.google.mlkit.nl.translate.internal.s_2;

import components.DependencyContainer;
import components.InstanceFactory;
import modelsupport.ModelOptions;
import sdk.FileHelper;
import sdk.SdkContext;

/** Factory for translate model manager. */
public final class TranslateManagerComponent implements InstanceFactory {
  public static final TranslateManagerComponent INSTANCE = new TranslateManagerComponent();

  private TranslateManagerComponent() {}

  @Override
  public final Object create(DependencyContainer container) {
    return new com.google.mlkit.nl.translate.internal.o_2(
        (SdkContext) container.get(SdkContext.class),
        (Context) container.get(Context.class),
        (s_2) container.get(s_2.class),
        (com.google.mlkit.nl.translate.internal.e_2) container.get(com.google.mlkit.nl.translate.internal.e_2.class),
        (ModelOptions) container.get(ModelOptions.class),
        (FileHelper) container.get(FileHelper.class));
  }
}
