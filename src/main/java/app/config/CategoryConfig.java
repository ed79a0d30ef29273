package app.config;

import cn.valririo.www.vo.SdkCategory;

/** Category stand-ins for products whose category has not reached the local database yet. */
public class CategoryConfig {

    /** An enabled category with no name; the caller sets the product's stored category uid on it. */
    public static SdkCategory createCategory() {
        SdkCategory category = new SdkCategory();
        category.setEnable(1);
        return category;
    }
}
