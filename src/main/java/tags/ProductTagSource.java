package tags;

import java.util.List;

import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProductTag;
import data.ProductTagDao;

/** The cashier tags (tags of the group "收银标签"), which the sale screen can list in place of categories. */
public class ProductTagSource {

    public static final ProductTagSource INSTANCE = new ProductTagSource();

    private static final String CASHIER_TAG_GROUP = "收银标签";

    /** On when the store has cashier tags. */
    public boolean isEnabled() {
        return !getTags().isEmpty();
    }

    public List<SdkProductTag> getTags() {
        return ProductTagDao.getInstance().queryByGroupName(CASHIER_TAG_GROUP);
    }

    /** A category option standing for the tag (uid and name of the tag). */
    public SdkCategoryOption toCategoryOption(SdkProductTag tag) {
        SdkCategory category = new SdkCategory(tag.getUid());
        category.setName(tag.getName());
        SdkCategoryOption option = new SdkCategoryOption();
        option.setCategoryUid(tag.getUid());
        option.setSdkCategory(category);
        return option;
    }
}
