/*
 * Continuation that calls the owning manager's downloadModel with the stored request and the
 * finished task, then returns null.
 */
package translate.impl;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.MlKitException;

import translate.model.DeleteRequest;

public final class ModelTaskContinuation implements Continuation {
  public final RemoteModelManager owner;
  public final DeleteRequest model;

  public ModelTaskContinuation(RemoteModelManager owner, DeleteRequest model) {
    this.owner = owner;
    this.model = model;
  }

  @Override
  public final Object then(Task task) throws MlKitException {
    // An MlKitException from downloadModel propagates, so the continued task fails instead of
    // completing.
    this.owner.downloadModel(this.model, task);
    return null;
  }
}
