package cn.valririo.www.hardware.printer;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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

    public static ArrayList<Product> sortProducts(List<Product> products, boolean comboFlag, boolean ascending) {
        ArrayList<Product> sorted = new ArrayList<>(products);
        Comparator<Product> c = (a, b) -> compare(a.getSdkProduct(), b.getSdkProduct(), comboFlag);
        Collections.sort(sorted, ascending ? c : c.reversed());
        return sorted;
    }

    public static ArrayList<Product> sortProducts(List<Product> products) {
        return sortProducts(products, false, true);
    }

    public static ArrayList<SdkTicketItem> sortTicketItems(List<SdkTicketItem> items, boolean comboFlag, boolean ascending) {
        ArrayList<SdkTicketItem> sorted = new ArrayList<>(items);
        Comparator<SdkTicketItem> c = (a, b) -> compare(a.getSdkProduct(), b.getSdkProduct(), comboFlag);
        Collections.sort(sorted, ascending ? c : c.reversed());
        return sorted;
    }

    public static ArrayList<SdkTicketItem> sortTicketItems(List<SdkTicketItem> items) {
        return sortTicketItems(items, false, true);
    }
}
