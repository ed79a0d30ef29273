package cn.valririo.www.mo;

/** A picture the AI scale was taught from the cloud: which barcode, which picture, the engine image id it got, and when. */
public class TelvaRixLog {
    private String barcode;
    private String pictureName;
    private String imageId;
    private String datetime;

    public TelvaRixLog(String barcode, String pictureName, String imageId, String datetime) {
        this.barcode = barcode;
        this.pictureName = pictureName;
        this.imageId = imageId;
        this.datetime = datetime;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getPictureName() {
        return pictureName;
    }

    public String getImageId() {
        return imageId;
    }

    public String getDatetime() {
        return datetime;
    }
}
