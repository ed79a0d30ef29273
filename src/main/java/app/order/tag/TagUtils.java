package app.order.tag;

import java.util.ArrayList;
import java.util.List;

import app.db.AttributeDao;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.SdkProductAttribute;

/** A product line's tags (its chosen attributes: flavours, sizes, extras) as the cart, the database and the printers use them. */
public class TagUtils {

    /**
     * The attributes as stored with a line: never null, and each keeps the value it was chosen with
     * as its original value.
     */
    public static List<SdkProductAttribute> prepareAttributes(List<SdkProductAttribute> attributes) {
        if (attributes == null) {
            return new ArrayList<>();
        }
        for (SdkProductAttribute attribute : attributes) {
            if (attribute != null && attribute.getOriginalAttributeValue() == null && attribute.getAttributeValue() != null) {
                attribute.setOriginalAttributeValue(attribute.getAttributeValue());
            }
        }
        return attributes;
    }

    public static List<SdkProductAttribute> convert(List<SdkProductAttribute> attributes) {
        return prepareAttributes(attributes);
    }

    public static List<SdkProductAttribute> toAttributeList(List<SdkProductAttribute> attributes) {
        return prepareAttributes(attributes);
    }

    /** Copies of the tags, so a copied line can change its tags without touching the original's. */
    public static List<SdkProductAttribute> copyTags(List<SdkProductAttribute> tags) {
        List<SdkProductAttribute> copies = new ArrayList<>();
        if (tags != null) {
            for (SdkProductAttribute tag : tags) {
                copies.add(tag == null ? null : tag.deepCopy());
            }
        }
        return copies;
    }

    /** The tags to print: the named ones, in order (never null). */
    public static List<SdkProductAttribute> toTagList(List<SdkProductAttribute> tags) {
        List<SdkProductAttribute> result = new ArrayList<>();
        if (tags != null) {
            for (SdkProductAttribute tag : tags) {
                if (tag != null && tag.getAttributeName() != null && !tag.getAttributeName().isEmpty()) {
                    result.add(tag);
                }
            }
        }
        return result;
    }

    public static List<SdkProductAttribute> getTagList(List<SdkProductAttribute> tags) {
        return toTagList(tags);
    }

    public static List<SdkProductAttribute> buildTagList(List<SdkProductAttribute> tags) {
        return toTagList(tags);
    }

    public static List<SdkProductAttribute> getTags(List<SdkProductAttribute> tags) {
        return toTagList(tags);
    }

    public static List<SdkProductAttribute> parseTags(List<SdkProductAttribute> tags) {
        return toTagList(tags);
    }

    /** A web order item's attributes as product attributes, looked up by their attribute uid. */
    public static List<SdkProductAttribute> fromAttributes(List<ItemAttribute> attributes) {
        List<SdkProductAttribute> result = new ArrayList<>();
        if (attributes == null) {
            return result;
        }
        for (ItemAttribute attribute : attributes) {
            List<SdkProductAttribute> found = AttributeDao.getInstance().query("uid=?",
                    new String[]{String.valueOf(attribute.getProductAttributeUid())});
            if (!found.isEmpty()) {
                result.add(found.get(0));
            }
        }
        return result;
    }
}
