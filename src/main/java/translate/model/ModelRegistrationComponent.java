/*
 * Factory that registers DeleteRequest with RemoteModelManager; unlike most factories here, it
 * passes a provider from getProvider rather than an instance from get.
 */
package translate.model;

import components.DependencyContainer;
import components.InstanceFactory;
import remotemodel.TaskHelper;
import translate.impl.RemoteModelManager;

public final class ModelRegistrationComponent implements InstanceFactory {
  public static final ModelRegistrationComponent INSTANCE = new ModelRegistrationComponent();

  private ModelRegistrationComponent() {}

  @Override
  public final Object create(DependencyContainer container) {
    return new TaskHelper.Registration(
        DeleteRequest.class, container.getProvider(RemoteModelManager.class));
  }
}
