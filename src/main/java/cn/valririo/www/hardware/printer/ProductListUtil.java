package cn.valririo.www.hardware.printer;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/** Orders receipt lines by category (stable: lines of one category keep their order). */
public class ProductListUtil {

    /**
     * Compares by category name; with comboFlag, first by parent category so the categories of
     * one group print together. Lines without a category keep their place relative to each other
     * and go after the others.
     */
    private static int compare(SdkProduct lhs, SdkProduct rhs, boolean comboFlag) {
        SdkCategory c1 = lhs == null ? null : lhs.getSdkCategory();
        SdkCategory c2 = rhs == null ? null : rhs.getSdkCategory();
        if (c1 == null || c2 == null) {
            return c1 == null ? (c2 == null ? 0 : 1) : -1;
        }
        if (comboFlag && c1.getParentUid() != c2.getParentUid()) {
            return Long.compare(c1.getParentUid(), c2.getParentUid());
        }
        String n1 = c1.getName() == null ? "" : c1.getName();
        String n2 = c2.getName() == null ? "" : c2.getName();
        return n1.compareTo(n2);
    }

    private static <T> ArrayList<T> sort(List<T> lines, Function<T, SdkProduct> product, boolean comboFlag, boolean ascending) {
        ArrayList<T> sorted = new ArrayList<>(lines);
        Comparator<T> c = (a, b) -> compare(product.apply(a), product.apply(b), comboFlag);
        Collections.sort(sorted, ascending ? c : c.reversed());
        return sorted;
    }

    public static ArrayList<Product> sortProducts(List<Product> products, boolean comboFlag, boolean ascending) {
        return sort(products, Product::getSdkProduct, comboFlag, ascending);
    }

    public static ArrayList<Product> sortProducts(List<Product> products) {
        return sortProducts(products, false, true);
    }

    public static ArrayList<SdkTicketItem> sortTicketItems(List<SdkTicketItem> items, boolean comboFlag, boolean ascending) {
        return sort(items, SdkTicketItem::getSdkProduct, comboFlag, ascending);
    }

    public static ArrayList<SdkTicketItem> sortTicketItems(List<SdkTicketItem> items) {
        return sortTicketItems(items, false, true);
    }
}
