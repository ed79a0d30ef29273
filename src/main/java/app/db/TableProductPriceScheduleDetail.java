package app.db;

import cn.valririo.www.vo.ProductPriceScheduleDetailVo;

import java.util.List;

/**
 * The products of scheduled price changes (old price, preset price, execution time), shown in the
 * message center.
 */
public class TableProductPriceScheduleDetail extends RowTable<ProductPriceScheduleDetailVo> {

    private static TableProductPriceScheduleDetail instance;

    private TableProductPriceScheduleDetail() {
        super("productPriceScheduleDetail", ProductPriceScheduleDetailVo.class, "productPriceScheduleUid BIGINT(19)",
                "productName TEXT", "productBarcode TEXT", "oldSellPrice decimal(10,5)", "presetPrice decimal(10,5)",
                "executionTime TEXT");
    }

    public static synchronized TableProductPriceScheduleDetail getInstance() {
        if (instance == null) {
            instance = new TableProductPriceScheduleDetail();
        }
        return instance;
    }

    /** All scheduled price changes, soonest first. */
    public List<ProductPriceScheduleDetailVo> getProductPriceScheduleDetailVos() {
        return query(null, null, "executionTime, id", null);
    }
}
