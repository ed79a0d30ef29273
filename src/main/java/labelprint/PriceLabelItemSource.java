package labelprint;

import java.util.List;

import cn.valririo.www.vo.PriceLabelPrintItem;

/** A price label job that hands its filled template items to the label printer instead of print strings. */
public interface PriceLabelItemSource {
    List<PriceLabelPrintItem> getPrintItems();
}
