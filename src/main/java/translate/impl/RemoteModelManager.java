/*
 * For any language other than "en", each operation hands its work to initTask from
 * initializer.d(), together with TaskExecutors.getExecutor(). Deletion and downloaded checks then
 * record an outcome flag through the logger, tagged REMOTE_MODEL_DELETE_ON_DEVICE or
 * REMOTE_MODEL_IS_DOWNLOADED. getDownloadedModels builds one request per known language code,
 * starts a downloaded check for each, and passes the request list to UrlTask. Deletion goes
 * through ModelTaskContinuation, which calls back into downloadModel.
 */
package translate.impl;

import com.google.android.gms.internal.mlkit_translate.zzkk;
import com.google.android.gms.internal.mlkit_translate.zzkw;
import com.google.android.gms.internal.mlkit_translate.zzle;
import com.google.android.gms.internal.mlkit_translate.zzlf;
import com.google.android.gms.internal.mlkit_translate.zzln;
import com.google.android.gms.internal.mlkit_translate.zzps;
import com.google.android.gms.internal.mlkit_translate.zzpx;
import com.google.android.gms.internal.mlkit_translate.zzqf;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import translate.api.TranslateRequest;
import translate.loader.TaskExecutors;
import translate.model.DeleteRequest;
import translate.model.LanguageCodes;
import translate.remote.RemoteTranslator;

/**
 * Checks, downloads and deletes translation models. The English model ("en") is never
 * downloaded or deleted and always counts as downloaded.
 */
public final class RemoteModelManager implements RemoteTranslator {
  private final Task initTask;
  private final zzps logger;
  private final com.google.mlkit.nl.translate.internal.a_2 translator;

  public RemoteModelManager(com.google.mlkit.nl.translate.internal.a_2 translator, com.google.mlkit.nl.translate.internal.r_2 initializer) {
    // The logger is obtained once for "translate" and shared by every event this class records.
    zzps zzps   = zzqf.b("translate");
    this.logger = zzps;
    this.translator = translator;
    this.initTask = initializer.d();
  }

  @Override
  public final Task getDownloadedModels() {
    final List languageCodes = LanguageCodes.getAllCodes();
    // newList and tasks are filled in the same order, one entry per language code.
    final List newList = new ArrayList(languageCodes.size());
    final List tasks = new ArrayList(languageCodes.size());
    final Iterator listIterator = languageCodes.listIterator();

    while(listIterator.hasNext()) {
      DeleteRequest deleteRequest = new DeleteRequest.DeleteRequestBuilder((String)listIterator.next()).build();
      newList.add(deleteRequest);
      tasks.add(this.checkDownloaded(deleteRequest));
    }

     // The check tasks are combined and handed on to UrlTask together with the matching request
     // list.
     return Tasks.i(tasks).j(new UrlTask(newList));
  }

  @Override
  public final Task deleteModel(TranslateRequest translateRequest) {
    final DeleteRequest deleteRequest = (DeleteRequest)translateRequest;
    // "en" returns a ready task at once, without touching initTask and without recording a delete
    // event.
    return deleteRequest.getLanguage().equals("en")
            ? Tasks.f(null)
            : this.initTask.k(TaskExecutors.getExecutor(), new ModelTaskContinuation(this, deleteRequest)).c((Task task) -> {
               // The outcome flag read from the finished task is recorded whether the delete went
               // well or not.
               boolean success = task.r();
               zzlf event = new zzlf();
               zzkk deleteEvent = new zzkk();
               deleteEvent.b(zzln.BASE_TRANSLATE);
               deleteEvent.a(success);
               event.f(deleteEvent.c());
               this.logger.d(zzpx.e(event), zzle.REMOTE_MODEL_DELETE_ON_DEVICE);
            });
  }

  @Override
  public final Task downloadModelWithListener(TranslateRequest request, translate.api.TranslationListener listener) {
    final DeleteRequest deleteRequest = (DeleteRequest)request;
    return deleteRequest.getLanguage().equals("en")
            ? Tasks.f(null)
            : this.initTask.m(TaskExecutors.getExecutor(), (Task task) -> {
               // Uses the translator handle with true and attaches the caller's listener, so
               // progress reaches that listener.
               return RemoteModelManager.this.translator.a(deleteRequest, true).b(listener);
    });
  }

  public final Task checkDownloaded(final DeleteRequest request) {
    // "en" is reported as downloaded with Boolean.TRUE and records no event.
    return request.getLanguage().equals("en")
            ? Tasks.f(Boolean.TRUE)
            : this.initTask.k(TaskExecutors.getExecutor(), (Task task) -> {
              return RemoteModelManager.this.translator.a(request, false).f();
    }).c((Task task) -> {
        // The recorded flag is true only when the task's flag holds and its result is
        // Boolean.TRUE.
        boolean b = task.r() && (Boolean)task.o();
        zzlf event = new zzlf();
        zzkw downloadedEvent = new zzkw();
        downloadedEvent.b(zzln.BASE_TRANSLATE);
        downloadedEvent.a(b);
        event.h(downloadedEvent.c());
        this.logger.d(zzpx.e(event), zzle.REMOTE_MODEL_IS_DOWNLOADED);
    });
  }

  final Void downloadModel(final DeleteRequest request, final Task task) throws MlKitException {
    // The task argument is not read. The request is passed to the translator handle with true, as
    // in downloadModelWithListener.
    this.translator.a(request, true).e();
    return null;
  }
}
