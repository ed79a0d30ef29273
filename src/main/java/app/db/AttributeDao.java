package app.db;

import cn.valririo.www.vo.SdkProductAttribute;

/** The product attributes (tastes, add-ons) that items and hang orders refer to by uid. */
public class AttributeDao extends RowTable<SdkProductAttribute> {

    private static AttributeDao instance;

    private AttributeDao() {
        super("productAttribute", SdkProductAttribute.class, "uid BIGINT(19)", "packageUid BIGINT(19)", "attributeGroup TEXT", "attributeName TEXT",
                "attributeValue TEXT", "originalAttributeValue TEXT", "data TEXT");
    }

    public static synchronized AttributeDao getInstance() {
        if (instance == null) {
            instance = new AttributeDao();
        }
        return instance;
    }
}
