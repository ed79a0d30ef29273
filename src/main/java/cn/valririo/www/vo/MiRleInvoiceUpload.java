/*
 * Upload body made of one nested Invoice. Its public String fields are named by letter and number
 * in groups A, C and D. B is a list of ProductData rows, and each row holds its own B-numbered
 * String fields.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class MiRleInvoiceUpload implements Serializable {
    /**
     * This public field shares its name with the nested type Invoice. Where the name Invoice
     * stands in a type position inside this class, it means the nested class.
     */
    public Invoice Invoice;

    public static class Invoice implements Serializable {
        public String A1;
        public String A2;
        public String A3;
        public String A4;
        public String A5;
        public String A6;
        public String A22;
        public String A24;
        public String A25;
        public String A26;
        public String A27;
        public String A28;
        public String A30;
        /**
         * The list of ProductData rows has no initializer, so it is null until assigned, and a
         * serializer sees null rather than an empty list.
         */
        public List<ProductData> B;
        public String C1;
        public String C2;
        public String C3;
        public String C4;
        public String C5;
        public String C6;
        public String C7;
        public String D1;
        public String D2;
        public String D3;
        public String D4;
    }

    public static class ProductData implements Serializable {
        public String B1;
        public String B2;
        public String B3;
        public String B4;
        public String B5;
        public String B6;
        public String B7;
        public String B13;
    }
}
