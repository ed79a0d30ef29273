package aisync;

import aimodel.AiModel;

/** Hears how loading a model, or a job on a loaded model, ended. */
public interface ModelLoadCallback {
    void onLoaded(AiModel model);

    void success();

    void error(String message);
}
