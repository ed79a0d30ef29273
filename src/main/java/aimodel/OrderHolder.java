package aimodel;

/** Where a recognition mode keeps its files: its folder, study images, study list, config and backup zip. */
public interface OrderHolder {
    String getBaseDir();

    String getFolderName();

    String getStudyDirName();

    String getStudyListFileName();

    String getConfigFileName();

    String getZipFileName();

    /** The folder downloaded study data is unpacked into: baseDir/folderName. */
    String getLocalDir();

    /** The study images: localDir/studyDirName. */
    String getImageDir();

    String getRecordId();
}
