package cn.valririo.www.mo;

public class AiModelFile {
    private String fileName;
    private String lastModifiedTime;

    public String getFileName() {
        return fileName;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }
}
