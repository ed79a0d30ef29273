package app.guider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.valririo.www.mo.SaleGuiderType;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.vo.SdkGuider;

/** Converts between the order's guider (SdkGuider) and the sale guiders (SdkSaleGuider) sent with tickets. */
public class GuiderConverter {

    /** A sale guider of the random type, appended in mode 0. */
    public static SdkSaleGuider toSaleGuider(SdkGuider guider) {
        SdkSaleGuider saleGuider = new SdkSaleGuider();
        saleGuider.setGuiderUid(guider.getUid());
        saleGuider.setGuiderName(guider.getName());
        saleGuider.setGuiderJobNumber(guider.getJobNumber());
        saleGuider.setGuiderType(SaleGuiderType.RANDOM.toString());
        saleGuider.setAppendMode(0);
        return saleGuider;
    }

    /** The one guider as a list of sale guiders; null when there is no guider. */
    public static List<SdkSaleGuider> toSaleGuiderList(SdkGuider guider) {
        return guider == null ? null : new ArrayList<>(Collections.singletonList(toSaleGuider(guider)));
    }

    public static List<SdkSaleGuider> toSaleGuiders(List<SdkGuider> guiders) {
        List<SdkSaleGuider> saleGuiders = new ArrayList<>(guiders.size());
        for (SdkGuider guider : guiders) {
            saleGuiders.add(toSaleGuider(guider));
        }
        return saleGuiders;
    }

    public static SdkGuider toGuider(SdkSaleGuider saleGuider) {
        SdkGuider guider = new SdkGuider();
        guider.setUid(saleGuider.getGuiderUid());
        guider.setName(saleGuider.getGuiderName());
        guider.setJobNumber(saleGuider.getGuiderJobNumber());
        return guider;
    }
}
