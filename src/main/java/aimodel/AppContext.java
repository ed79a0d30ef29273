package aimodel;

/** What a loaded model says about itself: its type and the cloud record its study list counts under. */
public class AppContext {
    private final int modelType;
    private final String recordId;

    public AppContext(int modelType, String recordId) {
        this.modelType = modelType;
        this.recordId = recordId;
    }

    public int getModelType() {
        return modelType;
    }

    public String getRecordId() {
        return recordId;
    }
}
