/*
 * Checks the cart, the stock checks, parking, receipt dispatch and ticket reversal of the shared
 * AppState.sellingManager. Stock limits come from a SyncUserOption saved through UserOptionDao and
 * then picked up by TestSession.signIn, so each stock test saves the option before signing in.
 * JobList takes the place of AppConfig2.printerManager to collect print jobs instead of printing
 * them. Stock after a reversal is read back through ProductDao2, and forgetStoreOptions clears the
 * options and resets rounding after each test.
 */
package app.checkout;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import cn.leapad.valririo.sync.entity.SyncUserOption;
import app.db.ProductDao2;
import app.db.UserOptionDao;
import cn.valririo.www.app.AppState;
import config.AppConfig2;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hardware.printer.SupportPrintType;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import cn.valririo.www.mo.BleDeviceExt;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import printing.PrinterManager;

@RunWith(RobolectricTestRunner.class)
public class SellingManagerTest {

    /** AppState is static: the next test class starts without this one's store options. */
    @After
    public void forgetStoreOptions() {
        // Clears the saved options and the copy held on AppState, then resets the rounding type.
        UserOptionDao.getInstance().clear(null);
        AppState.syncUserOption = null;
        AppState.resetRoundingType(null);
    }

    /**
     * Builds a product with barcode "690" + uid and the given stock.
     */
    private static SdkProduct product(long uid, String stock) {
        SdkProduct sdkProduct = new SdkProduct(uid);
        sdkProduct.setBarcode("690" + uid);
        sdkProduct.setStock(new BigDecimal(stock));
        return sdkProduct;
    }

    @Test
    public void cartMergesLinesChecksStockAndParksTheSale() {
        SellingManager sellingManager = AppState.sellingManager;
        SdkProduct p = product(5L, "1");
        sellingManager.addOrMergeProduct(new Product(p, BigDecimal.ONE));
        // The same SdkProduct added twice merges into one basket line of quantity 2.
        sellingManager.addOrMergeProduct(new Product(p, BigDecimal.ONE));
        assertEquals(1, sellingManager.basket.size());
        assertEquals(0, new BigDecimal("2").compareTo(sellingManager.getBasketQty()));

        SyncUserOption option = new SyncUserOption();
        option.setStockBelowZero(1);
        // the shop's options, as the start loads them
        UserOptionDao.getInstance().save(option);
        TestSession.signIn(null, null);
        // With stock 1 and stockBelowZero 1, asking for 2 is refused and asking for 1 passes; the
        // empty map means no quantity is already assigned.
        assertFalse(sellingManager.checkStockWithAssigned(p, new BigDecimal("2"), new HashMap<>()).isResult());
        assertTrue(sellingManager.checkStockWithAssigned(p, BigDecimal.ONE, new HashMap<>()).isResult());

        SdkCustomer customer = new SdkCustomer(9L);
        sellingManager.state.customer = customer;
        sellingManager.state.products.add(new Product(p, BigDecimal.ONE));
        sellingManager.state.resultProducts.add(new Product(p, BigDecimal.ONE));
        sellingManager.state.resultProducts.add(new Product(product(6L, "3"), BigDecimal.ONE));
        // Parking the sale empties the cart.
        sellingManager.saveSellingState();
        assertTrue(sellingManager.state.products.isEmpty());
        // The first restore brings back two lines and the very same customer object.
        sellingManager.restoreSellingState();
        assertEquals(2, sellingManager.state.products.size());
        assertSame(customer, sellingManager.state.customer);
        // Restoring again, with nothing left parked, leaves an empty cart and no customer.
        sellingManager.restoreSellingState();
        assertTrue(sellingManager.state.products.isEmpty());
        assertNull(sellingManager.state.customer);
    }

    /** Keeps the submitted jobs instead of printing them. */
    private static final class JobList extends PrinterManager {
        /**
         * Holds every job passed to submit, in order.
         */
        final List<PrintJob> jobs = new ArrayList<>();

        @Override
        public int submit(PrintJob job) {
            jobs.add(job);
            return 0;
        }

        /**
         * The remaining methods answer with empty lists, one copy and the text unchanged.
         */
        public List<SupportPrintType> getSupportPrintTypes(AbstractPrinter printer, long targetUid, int usageModel) {
            return new ArrayList<>();
        }

        public List<SupportPrintType> getJobSupportPrintTypes(int jobType, int printerType, int usageModel, long targetUid) {
            return new ArrayList<>();
        }

        public ArrayList<String> getReceiptFooterLines(PrintUtil util, boolean haveAddress) {
            return new ArrayList<>();
        }

        public ArrayList<String> getCompanyLines(PrintUtil util) {
            return new ArrayList<>();
        }

        public ArrayList<BleDeviceExt> queryBleDevices(long targetUid, boolean isV3) {
            return new ArrayList<>();
        }

        public void saveBleDevice(BleDeviceExt device) {
        }

        public int getPrinterCopies(long targetUid) {
            return 1;
        }

        public String convertText(String type) {
            return type;
        }
    }

    @Test
    public void checkoutSubmitsAReceiptUnlessPrintTypeIsFour() {
        JobList printers = new JobList();
        // The global printer manager is swapped for the collector so that dispatchPrintJobs
        // reaches it.
        AppConfig2.printerManager = printers;
        Ticket ticket = new Ticket(new SdkTicket(21L), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 0, 0);
        List<SdkTicketItem> items = Collections.emptyList();
        // Print type 0 submits exactly one job, a TicketPrinter receipt.
        SellingManager.dispatchPrintJobs(ticket, items, 0, true);
        assertEquals(1, printers.jobs.size());
        assertTrue(printers.jobs.get(0) instanceof TicketPrinter);
        printers.jobs.clear();
        // Print type 4 submits nothing.
        SellingManager.dispatchPrintJobs(ticket, items, 4, true);
        assertTrue(printers.jobs.isEmpty());
    }

    @Test
    public void reversingATicketPutsItsItemsBackInStockOnce() {
        TestSession.signIn(null, JsonUtil.gson().fromJson("{\"uid\":1,\"name\":\"Ann\"}", SdkCashier.class));
        SdkProduct stored = product(81L, "5");
        // Stored with stock 5, so the reverse has a row to add to.
        ProductDao2.getInstance().saveProduct(stored);
        SdkTicketItem item = new SdkTicketItem();
        item.setSdkProduct(stored);
        item.setQuantity(new BigDecimal("2"));
        Ticket ticket = new Ticket(new SdkTicket(90L), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 0, 0);
        ticket.getSdkTicket().setSdkCustomer(new SdkCustomer(0L));
        ticket.setSdkTicketpayments(new ArrayList<>());
        List<SdkTicketItem> items = Collections.singletonList(item);
        // Reversing puts the 2 sold back (5 + 2 = 7) and sets the ticket's reversed flag to 1.
        AppState.sellingManager.reverseTicket(true, ticket, items, null, null);
        assertEquals(0, new BigDecimal("7").compareTo(ProductDao2.getInstance().getStock(81L)));
        assertEquals(1, ticket.getSdkTicket().getReversed());
        // A second reverse of the same ticket leaves the stock at 7, not 9.
        AppState.sellingManager.reverseTicket(true, ticket, items, null, null);
        assertEquals(0, new BigDecimal("7").compareTo(ProductDao2.getInstance().getStock(81L)));
    }

    // The cashier confirmed selling a product short of stock; the retry with those options is not refused again
    @Test
    public void aShortageTheCashierConfirmedNoLongerBlocksTheProduct() {
        SyncUserOption option = new SyncUserOption();
        option.setStockBelowZero(1);
        UserOptionDao.getInstance().save(option);
        TestSession.signIn(null, null);
        SdkProduct p = product(7L, "1");
        // Stock 1 against a request for 2 is refused.
        AddProductResult refused = AppState.sellingManager.checkLinkedStock(null, p, new BigDecimal("2"), null, null, null);
        assertFalse(refused.isResult());
        // toOptions turns the refused result and the line of 2 into the options for a confirmed
        // retry.
        AddProductResult.AddProductOptions confirmed = refused.toOptions(new Product(p, new BigDecimal("2")));
        // With those options, the same check for 2 passes.
        assertTrue(AppState.sellingManager.checkLinkedStock(confirmed, p, new BigDecimal("2"), null, null, null).isResult());
    }

    // A parked sale gets its cached discount back, and the member points applied stay as they are
    @Test
    public void aParkedSaleGetsItsCachedDiscountBack() {
        SellingManager sellingManager = AppState.sellingManager;
        // A cached discount of 3 and zero applied points are parked with the sale.
        sellingManager.state.cachedDiscount = new BigDecimal("3");
        sellingManager.state.appliedCustomerPoint = BigDecimal.ZERO;
        sellingManager.saveSellingState();
        // Cleared, so the restore alone must bring the 3 back.
        sellingManager.state.cachedDiscount = null;
        sellingManager.restoreSellingState();
        assertEquals(0, new BigDecimal("3").compareTo(sellingManager.state.cachedDiscount));
        assertEquals(0, BigDecimal.ZERO.compareTo(sellingManager.state.appliedCustomerPoint));
        // Reset because sellingManager is shared with later tests.
        sellingManager.state.cachedDiscount = null;
    }
}
