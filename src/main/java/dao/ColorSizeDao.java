package dao;

import app.db.RowTable;
import cn.valririo.www.vo.SdkProductColorSize;

/** The store's colours (type 1) and sizes (type 2) for colour x size products. */
public class ColorSizeDao extends RowTable<SdkProductColorSize> {

    private static ColorSizeDao instance;

    private ColorSizeDao() {
        super("productColorSize", SdkProductColorSize.class, "uid BIGINT(19)", "type INT", "number TEXT", "name TEXT", "data TEXT");
    }

    public static synchronized ColorSizeDao getInstance() {
        if (instance == null) {
            instance = new ColorSizeDao();
        }
        return instance;
    }
}
