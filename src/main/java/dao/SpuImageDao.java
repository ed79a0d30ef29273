package dao;

import app.db.RowTable;
import cn.valririo.www.vo.SdkProductSpuImage;

/** The pictures of a style (spu: the products of one colour x size style share them). */
public class SpuImageDao extends RowTable<SdkProductSpuImage> {

    private static SpuImageDao instance;

    private SpuImageDao() {
        super("productSpuImage", SdkProductSpuImage.class, "uid BIGINT(19)", "spu TEXT", "path TEXT", "isCover INT", "data TEXT");
    }

    public static synchronized SpuImageDao getInstance() {
        if (instance == null) {
            instance = new SpuImageDao();
        }
        return instance;
    }
}
