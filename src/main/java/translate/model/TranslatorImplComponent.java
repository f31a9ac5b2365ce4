/*
 * Factory for TranslatorImpl.a_2, the object TranslatorFactory.createTranslator fetches from
 * SdkContext and asks for each Translator. It receives a_2 through a provider, and the
 * TranslateJniFactory, s_2, e_2, ExecutorSelector, r_2 and ResourceGuard.Factory as instances
 * fetched with get when create runs.
 */
package translate.model;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.google.mlkit.nl.translate.internal.r_2;
import com.google.mlkit.nl.translate.internal.s_2;

import components.DependencyContainer;
import components.InstanceFactory;
import sdk.ExecutorSelector;
import sdk.ResourceGuard;
import translate.impl.TranslateJniFactory;

/** Factory for translator impl. */
public final class TranslatorImplComponent implements InstanceFactory {
  public static final TranslatorImplComponent INSTANCE = new TranslatorImplComponent();

  private TranslatorImplComponent() {}

  @Override
  public final Object create(DependencyContainer container) {
    return new TranslatorImpl.a_2(
        container.getProvider(com.google.mlkit.nl.translate.internal.a_2.class),
        (TranslateJniFactory) container.get(TranslateJniFactory.class),
        (s_2) container.get(s_2.class),
        (com.google.mlkit.nl.translate.internal.e_2) container.get(com.google.mlkit.nl.translate.internal.e_2.class),
        (ExecutorSelector) container.get(ExecutorSelector.class),
        (r_2) container.get(r_2.class),
        (ResourceGuard.Factory) container.get(ResourceGuard.Factory.class));
  }
}
