/*
 * Factory that builds an e_2 from the Context, a d_2, the container's s_2 and its ModelOptions,
 * with null as the last argument.
 */
package translate.model;

import android.content.Context;

import com.google.android.gms.internal.mlkit_translate.zzqt;
import com.google.mlkit.nl.translate.internal.s_2;

import components.DependencyContainer;
import components.InstanceFactory;
import modelsupport.ModelOptions;

/** Factory for model downloader. */
public final class TranslateDownloaderComponent implements InstanceFactory {
  public static final TranslateDownloaderComponent INSTANCE = new TranslateDownloaderComponent();

  private TranslateDownloaderComponent() {}

  @Override
  public final Object create(DependencyContainer container) {
    // zzqt.e is called twice with the container's Context, once for the first argument and once
    // for the d_2.
    return new com.google.mlkit.nl.translate.internal.e_2(
        zzqt.e((Context) container.get(Context.class)),
        new com.google.mlkit.nl.translate.internal.d_2(zzqt.e((Context) container.get(Context.class))),
        (s_2) container.get(s_2.class),
        (ModelOptions) container.get(ModelOptions.class),
        null);
  }
}
