/*
 * Ties one recognition mode to its model type and to fixed file names under baseDir/folderName, so
 * every path (folder, image folder, list file, zip) is built from the two constructor strings.
 * clearStudyList deletes those files. Only when this holder is the model AiSyncManager has loaded
 * does it also empty the loaded StudyEngine, so memory matches disk. release passes the work to
 * AiSyncManager.unload.
 */
package aimodel;

import java.io.File;

import aisync.AiSyncManager;
import aisync.ModelLoadCallback;
import app.belrero.ResultCallback;

/**
 * A recognition mode's model and its files under baseDir/folderName: the study images, the study
 * list, the config and the zip a backup is packed into.
 */
public class ModelHolder implements AiModel, OrderHolder {
    private final int modelType;
    private final String baseDir;
    private final String folderName;
    private final String recordId;
    private final String modeName;

    public ModelHolder(String modeName, int modelType, String baseDir, String folderName, String recordId) {
        this.modeName = modeName;
        this.modelType = modelType;
        this.baseDir = baseDir;
        this.folderName = folderName;
        this.recordId = recordId;
    }

    /** The recognition mode (one of the recognition_mode_* strings) this model serves. */
    public String getModeName() {
        return modeName;
    }

    @Override
    public int getModelType() {
        return modelType;
    }

    @Override
    public String getBaseDir() {
        return baseDir;
    }

    @Override
    public String getFolderName() {
        return folderName;
    }

    @Override
    public String getStudyDirName() {
        return "study";
    }

    @Override
    public String getStudyListFileName() {
        return "studyList.txt";
    }

    @Override
    public String getConfigFileName() {
        return "config.json";
    }

    @Override
    public String getZipFileName() {
        return folderName + ".zip";
    }

    @Override
    public String getLocalDir() {
        return baseDir + File.separator + folderName;
    }

    @Override
    public String getImageDir() {
        return getLocalDir() + File.separator + getStudyDirName();
    }

    @Override
    public String getRecordId() {
        return recordId;
    }

    /** Deletes the study images and the study list. */
    @Override
    public void clearStudyList(ModelLoadCallback callback) {
        // listFiles gives null when the image folder is missing or unreadable, which counts as
        // nothing to delete rather than as a failure.
        File[] images = new File(getImageDir()).listFiles();
        boolean cleared = true;
        if (images != null) {
            for (File image : images) {
                // &= keeps going after a failed delete, so one stuck file does not stop the rest
                // from being removed, but the whole call then reports an error.
                cleared &= image.delete();
            }
        }
        File list = new File(getLocalDir(), getStudyListFileName());
        if (list.exists()) {
            cleared &= list.delete();
        }
        if (cleared && AiSyncManager.instance.getStudyModel() == this) {
            // syncData(false, true) clears the in-memory list and reloads from the list file, now
            // deleted, so nothing is loaded; its save then writes an empty list file back.
            cleared = AiSyncManager.instance.getStudyEngine().syncData(false, true) == aisync.StudyEngine.SUCCESS;
        }
        if (cleared) {
            callback.success();
        } else {
            callback.error("study list not cleared: " + getImageDir());
        }
    }

    @Override
    public void release(ResultCallback callback) {
        // unload answers false when another type, or nothing, is loaded, so the callback hears
        // whether this model's type was the one dropped.
        callback.onResult(AiSyncManager.instance.unload(getModelType()));
    }
}
