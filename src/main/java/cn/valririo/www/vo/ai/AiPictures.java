package cn.valririo.www.vo.ai;

import java.io.Serializable;
import java.util.List;

import cn.valririo.www.mo.AiPictureDetail;
import cn.valririo.www.vo.SdkProduct;

/** The learned pictures of one barcode, with its product (null when none has the barcode). */
public class AiPictures implements Serializable {
    private String barcode;
    private List<AiPictureDetail> pictures;
    private SdkProduct sdkProduct;
    private long datetime;

    public AiPictures(String barcode, List<AiPictureDetail> pictures, SdkProduct sdkProduct, long datetime) {
        this.barcode = barcode;
        this.pictures = pictures;
        this.sdkProduct = sdkProduct;
        this.datetime = datetime;
    }
}
