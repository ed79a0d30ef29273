/*
 * Serializable record of a printer image: an int id and user id, a long uid, an image name, an
 * image path and a datetime string. The fields are set only through the full constructor; the
 * empty constructor leaves them at null or 0.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkPrinterImage implements Serializable {
    private int id;
    private int userId;
    private long uid;
    private String imageName;
    private String imagePath;
    private String datetime;

    public SdkPrinterImage() {
    }

    public SdkPrinterImage(int id, int userId, long uid, String imageName, String imagePath, String datetime) {
        this.id = id;
        this.userId = userId;
        this.uid = uid;
        this.imageName = imageName;
        this.imagePath = imagePath;
        this.datetime = datetime;
    }
}
