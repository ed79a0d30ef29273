/*
 * Builds a one-entry unit list from a synced product unit and fills in defaults where the unit's
 * boxed fields are null.
 */
package cn.valririo.www.vo;

import cn.leapad.valririo.sync.entity.SyncProductUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductUnitDto implements Serializable {

    /** The product's unit list holding only the given unit, as its base unit. */
    public List<ProductUnitDto2> getBaseProductUnitDtoList(SdkProduct product, SyncProductUnit unit) {
        ProductUnitDto2 dto = new ProductUnitDto2();
        // A null uid becomes 0L and a null enable becomes 1, so neither value is passed on as
        // null.
        dto.setUid(unit.getUid() == null ? 0L : unit.getUid());
        dto.setName(unit.getName());
        dto.setEnable(unit.getEnable() == null ? 1 : unit.getEnable());
        List<ProductUnitDto2> list = new ArrayList<>(1);
        list.add(dto);
        return list;
    }
}
