package translate.model;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.tasks.Task;

import java.io.Closeable;

import remotemodel.TranslationListener;

/**
 * Provides methods to translate text between languages.
 *
 * <p>Instances should be created using {@link TranslatorFactory}.
 *
 */
public interface Translator extends Closeable, LifecycleObserver {
  /**
   * Translates a segment of input text into the target language.
   *
   * @param text segment of input text to be translated.
   * @return a {@link Task} for the translation.
   * @see Translator#downloadModel
   */
  Task translate(String text);

  /**
   * Downloads the model for input and target languages.
   *
   * @return a {@link Task} object. Add success listener or failure listener to it.
   */
  Task downloadModel(TranslationListener listener);

  /**
   * Closes the translator.
   */
  @Override
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  void close();
}
