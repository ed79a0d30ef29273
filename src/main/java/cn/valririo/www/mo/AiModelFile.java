package cn.valririo.www.mo;

/** A file of the AI model to download: where from, its name, and the server's modification time. */
public class AiModelFile {
    private String filePath;
    private String fileName;
    private String lastModifiedTime;

    public AiModelFile(String filePath, String fileName, String lastModifiedTime) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }
}
