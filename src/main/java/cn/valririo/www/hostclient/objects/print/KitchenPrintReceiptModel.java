/*
 * Holds what one kitchen ticket needs before it is rendered: the kitchen print data it came from,
 * the target printer, the product lines, the print data source and the cut type, all final and set
 * once by the constructor, plus the notice-only flag, system notice and opening cashier set
 * afterwards. Templates read the lines through the ProductPrintContainer view, and getProductUids
 * derives the uids from that same list.
 */
package cn.valririo.www.hostclient.objects.print;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.hostclient.objects.ClientPrintData;
import cn.valririo.www.hostclient.objects.PrintDataSource;
import cn.valririo.www.mo.LocalUserPrinter;

/**
 * One kitchen ticket for one printer: the products on it (empty for a notice-only ticket), its
 * notice, and the cut type the products were split by.
 */
public class KitchenPrintReceiptModel extends BasePrintReceiptModel implements ProductPrintContainer {
    private final ClientPrintData.KitchenPrint kitchenData;
    private final LocalUserPrinter printer;
    private final List<ProductPrintWrapper> productList;
    private final PrintDataSource printDataSource;
    private final int cutType;
    private boolean onlyPrintNotice;
    private String systemNotice;
    private String openTableCashier;

    public KitchenPrintReceiptModel(ClientPrintData.KitchenPrint kitchenData, LocalUserPrinter printer,
                                    List<ProductPrintWrapper> productList, PrintDataSource printDataSource, int cutType) {
        this.kitchenData = kitchenData;
        this.printer = printer;
        this.productList = productList;
        this.printDataSource = printDataSource;
        this.cutType = cutType;
    }

    @Override
    public List<ProductPrintWrapper> getProductPrintList() {
        return productList;
    }

    /**
     * Builds a new list on each call with one uid per line in list order, so a product on two
     * lines appears twice, and an empty product list gives an empty list.
     */
    @Override
    public List<Long> getProductUids() {
        List<Long> uids = new ArrayList<>();
        for (ProductPrintWrapper wrapper : productList) {
            uids.add(wrapper.getProduct().getSdkProduct().getUid());
        }
        return uids;
    }

    public PrintDataSource getPrintDataSource() {
        return printDataSource;
    }

    public void setOnlyPrintNotice(boolean onlyPrintNotice) {
        this.onlyPrintNotice = onlyPrintNotice;
    }

    public void setSystemNotice(String systemNotice) {
        this.systemNotice = systemNotice;
    }

    public void setOpenTableCashier(String openTableCashier) {
        this.openTableCashier = openTableCashier;
    }
}
