package cn.valririo.www.mo;

/** One learned picture of the AI scale: its file path, its file name (the engine's image id) and a time stamp. */
public class AiPictureDetail {
    private String path;
    private String fileName;
    private long datetime;

    public AiPictureDetail(String path, String fileName, long datetime) {
        this.path = path;
        this.fileName = fileName;
        this.datetime = datetime;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public long getDatetime() {
        return datetime;
    }
}
