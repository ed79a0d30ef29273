package cn.valririo.www.util;

/** The name of an order-source filter entry (the categories of SourceCategoryUtil). */
public class SourceLabelUtil {

    public static String getSourceLabel(int category) {
        return SourceCategoryUtil.getLabel(category);
    }
}
