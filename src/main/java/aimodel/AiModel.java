package aimodel;

import aisync.ModelLoadCallback;
import app.belrero.ResultCallback;

/** A recognition model the app loads: its type, and the study list it has learned. */
public interface AiModel {
    int getModelType();

    /** Forgets everything learned; the callback hears success or the error. */
    void clearStudyList(ModelLoadCallback callback);

    /** Unloads the model so it can be loaded anew; the callback hears whether it was loaded. */
    void release(ResultCallback callback);
}
