package event;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.checkout.SellingManager;
import clientdisplay.ClientDisplayHelper;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.vo.SdkCustomer;

/** Keeps the customer display in step with the sale screen: the member, the sale lines and their order. */
public class ActivityEventBus {

    /** Told when the sale lines and the total disagree. */
    public interface ErrorListener {
        void error(String message);
    }

    public interface Listener {
    }

    public interface Callback {
    }

    /** Lines not in the reference list go last (AFTER) or first (BEFORE); null is AFTER. */
    public enum SortOrder {
        AFTER, BEFORE
    }

    /** Shows the member on the customer display, or clears it when there is none. */
    public static void request(Object tag, SdkCustomer customer, Listener listener) {
        ClientDisplayEvent event = new ClientDisplayEvent(1);
        if (customer != null) {
            CDCustomer cdCustomer = new CDCustomer();
            cdCustomer.setId(customer.getUid());
            cdCustomer.setName(customer.getName());
            cdCustomer.setMoney(customer.getMoney());
            cdCustomer.setPoint(customer.getPoint());
            cdCustomer.setNumber(customer.getNumber());
            event.setCDCustomer(cdCustomer);
        }
        post(event);
    }

    /** The sale lines' amounts must add up to the sale's amount; the display then shows them. */
    public static void verifyProducts(List<Product> products, BigDecimal amount, ErrorListener listener) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Product product : products) {
            if (product.getAmount() != null) {
                sum = sum.add(product.getAmount());
            }
        }
        if (amount != null && sum.compareTo(amount) != 0 && listener != null) {
            listener.error("lines " + sum.toPlainString() + " != amount " + amount.toPlainString());
        }
        SellingManager.notifyClientDisplay();
    }

    /** Orders the lines as they stand in the reference list (the order they were added in). */
    public static void sortByReference(List<Product> products, List<Product> reference, SortOrder order) {
        if (products == null || reference == null || reference.isEmpty()) {
            return;
        }
        final int missing = order == SortOrder.BEFORE ? -1 : Integer.MAX_VALUE;
        List<Product> sorted = new ArrayList<>(products);
        Collections.sort(sorted, (a, b) -> Integer.compare(indexIn(reference, a, missing), indexIn(reference, b, missing)));
        products.clear();
        products.addAll(sorted);
    }

    private static int indexIn(List<Product> reference, Product product, int missing) {
        int index = reference.indexOf(product);
        return index < 0 ? missing : index;
    }

    /** A new sale: the display shows no member and no lines. */
    public static void reset() {
        post(new ClientDisplayEvent(1));
        ClientDisplayEvent lines = new ClientDisplayEvent(0);
        lines.setCdGroupProducts(new ArrayList<>(0));
        lines.setTotalAmount(BigDecimal.ZERO);
        post(lines);
    }

    public static void notifyUpdate() {
        SellingManager.notifyClientDisplay();
    }

    private static void post(ClientDisplayEvent event) {
        BusProvider.getInstance().post(event);
        ClientDisplayHelper.post(event);
    }
}
