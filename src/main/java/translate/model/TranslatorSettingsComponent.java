/*
 * Factory for s_2, built without dependencies; the downloader, manager, store and translator
 * factories all take an s_2 from the container.
 */
package translate.model;

import com.google.mlkit.nl.translate.internal.s_2;

import components.DependencyContainer;
import components.InstanceFactory;

/** Factory for translator settings. */
public final class TranslatorSettingsComponent implements InstanceFactory {
  public static final TranslatorSettingsComponent INSTANCE = new TranslatorSettingsComponent();

  private TranslatorSettingsComponent() {}

  @Override
  public final Object create(DependencyContainer container) {
    return new s_2();
  }
}
