/*
 * Callable that passes the stored model name to the stored TranslateJni's k method and returns the
 * result. The call therefore runs on whichever executor receives this object.
 */
package translate.impl;

import com.google.mlkit.nl.translate.internal.TranslateJni;
import com.google.mlkit.nl.translate.internal.TranslatorImpl;

import java.util.concurrent.Callable;

public final class TranslateJniCallable implements Callable {
  public final TranslateJni jni;
  public final String modelName;

  public TranslateJniCallable(TranslateJni jni, String modelName) {
    this.jni = jni;
    this.modelName = modelName;
  }

  @Override
  public final Object call() {
    TranslateJni jni = this.jni;
    String modelName =  this.modelName;
    // the value is read but not used
    int implFlag = TranslatorImpl.z;
    return jni.k(modelName);
  }
}
