package app.order.tag;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkProductAttribute;

/**
 * The tags (attributes) chosen on an order line.
 */
public class TagUtils {

    /**
     * The attributes read back from storage as the list an item holds; none gives an empty list.
     */
    public static List<SdkProductAttribute> toAttributeList(List<SdkProductAttribute> attributes) {
        return attributes == null ? new ArrayList<>() : new ArrayList<>(attributes);
    }
}
