package aimodel;

import aisync.ModelLoadCallback;

/** A recognition model the app loads: its type, and the study list it has learned. */
public interface AiModel {
    int getModelType();

    /** Forgets everything learned; the callback hears success or the error. */
    void clearStudyList(ModelLoadCallback callback);
}
