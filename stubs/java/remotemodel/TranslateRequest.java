/*
 * Stand-in for ML Kit's remote model description (com.google.mlkit:common, not served), under the
 * renamed name that translate.model.DeleteRequest extends: a model of one kind, known by its key.
 * A plain stand-in; the on-device models themselves are the files RemoteModelManager keeps.
 */
package remotemodel;

import modelsupport.BaseModel;
import sdk.ModelType;

public class TranslateRequest {
    private final String name;
    private final BaseModel baseModel;
    private final ModelType modelType;

    protected TranslateRequest(String name, BaseModel baseModel, ModelType modelType) {
        this.name = name;
        this.baseModel = baseModel;
        this.modelType = modelType;
    }

    /** The model's key: the file name it is kept under. */
    public String getModelKey() {
        return name;
    }

    public String getPrefixedModelKey() {
        return baseModel + ":" + getModelKey();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslateRequest && baseModel == ((TranslateRequest) o).baseModel
                && modelType == ((TranslateRequest) o).modelType;
    }

    @Override
    public int hashCode() {
        return baseModel.hashCode() * 31 + modelType.hashCode();
    }
}
