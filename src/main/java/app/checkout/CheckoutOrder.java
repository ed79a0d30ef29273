package app.checkout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.db.TicketDao;
import app.db.TicketExtPrintInfo;
import app.db.TicketItemTable;
import callback.DataSyncCallback;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SubsidyAmount;
import pay.PayMethodCodes;

/**
 * The order the pay screen is saving: what it collected (lines, payments, member, amounts, options),
 * turned into a ticket with its lines (prepare) and written to the database (saveOrderNow).
 */
public class CheckoutOrder {
    private long ticketUid;
    private final BigDecimal payAmount;
    private final BigDecimal amountDue;
    private final BigDecimal orderAmount;
    private BigDecimal changeMoney;
    private List<SdkTicketPayment> payments;
    private SdkCashier cashier;
    private List<Product> products = new ArrayList<>();
    private SdkCustomer customer;
    private BigDecimal customerBalance;
    private BigDecimal gratuity;
    private BigDecimal customerPoint;
    private BigDecimal extraGratuity;
    private SdkTicketDeliveryType deliveryType;
    private List<SdkGuider> guiders;
    private List<SdkRestaurantTable> restaurantTables;
    private List<ShoppingCardCost> shoppingCardCosts;
    private List<PrepaidCardCost> prepaidCardCosts;
    private List<SubsidyAmount> subsidyAmounts;
    private List<SdkThirdPartyPayment> thirdPartyPayments;
    private Map<Long, List<String>> epcMap;
    private TicketExtPrintInfo ticketExtPrintInfo;
    private TicketExt ticketExt;
    private String sn;
    private String datetime;
    private String remark;
    private String orderNo;
    private String orderSn;
    private String sourceOrderNo;
    private String localOrderNo;
    private String externalOrderNo;
    private String cardNo;
    private String customerName;
    private BigDecimal taxFee = BigDecimal.ZERO;
    private BigDecimal serviceFee = BigDecimal.ZERO;
    private BigDecimal rounding = BigDecimal.ZERO;
    private BigDecimal tipAmount = BigDecimal.ZERO;
    private BigDecimal surchargeAmount = BigDecimal.ZERO;
    private BigDecimal customerRewardPoint;
    private BigDecimal customerDiscount;
    private BigDecimal singlePayAmount;
    private BigDecimal depositAmount;
    private boolean refund;
    private boolean printTicket = true;
    private boolean printKitchenTicket;
    private int noRewardPoint;
    private Ticket ticket;
    private List<SdkTicketItem> ticketItems;

    public CheckoutOrder(long ticketUid, BigDecimal payAmount, BigDecimal amountDue, BigDecimal orderAmount,
                         BigDecimal changeMoney, List<SdkTicketPayment> payments) {
        this.ticketUid = ticketUid;
        this.payAmount = payAmount;
        this.amountDue = amountDue;
        this.orderAmount = orderAmount;
        this.changeMoney = changeMoney;
        this.payments = payments;
    }

    public void setCashier(SdkCashier cashier) {
        this.cashier = cashier;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public void setPayments(List<SdkTicketPayment> payments) {
        this.payments = payments;
    }

    public void setSdkTicketPayments(List<SdkTicketPayment> payments) {
        this.payments = payments;
    }

    public void addExtraPayment(SdkTicketPayment payment) {
        payments.add(payment);
    }

    /** The member, with the balance and points the receipt shows and the tips given on top. */
    public void setCustomer(SdkCustomer customer, BigDecimal customerBalance, BigDecimal gratuity, BigDecimal customerPoint,
                            BigDecimal extraGratuity) {
        this.customer = customer;
        this.customerBalance = customerBalance;
        this.gratuity = gratuity;
        this.customerPoint = customerPoint;
        this.extraGratuity = extraGratuity;
    }

    public void setDeliveryType(SdkTicketDeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setGuiders(List<SdkGuider> guiders) {
        this.guiders = guiders;
    }

    public void setRestaurantTables(List<SdkRestaurantTable> restaurantTables) {
        this.restaurantTables = restaurantTables;
    }

    public void setShoppingCardCosts(List<ShoppingCardCost> shoppingCardCosts) {
        this.shoppingCardCosts = shoppingCardCosts;
    }

    public void setPrepaidCardCosts(List<PrepaidCardCost> prepaidCardCosts) {
        this.prepaidCardCosts = prepaidCardCosts;
    }

    public void setSubsidyAmounts(List<SubsidyAmount> subsidyAmounts) {
        this.subsidyAmounts = subsidyAmounts;
    }

    public void setThirdPartyPayments(List<SdkThirdPartyPayment> thirdPartyPayments) {
        this.thirdPartyPayments = thirdPartyPayments;
    }

    public void setEpcMap(Map<Long, List<String>> epcMap) {
        this.epcMap = epcMap;
    }

    public void setTicketExtPrintInfo(TicketExtPrintInfo ticketExtPrintInfo) {
        this.ticketExtPrintInfo = ticketExtPrintInfo;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setSourceOrderNo(String sourceOrderNo) {
        this.sourceOrderNo = sourceOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public void setTipAmount(BigDecimal tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setSurchargeAmount(BigDecimal surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public void setSinglePayAmount(BigDecimal singlePayAmount) {
        this.singlePayAmount = singlePayAmount;
    }

    public void setDepositAmount(BigDecimal depositAmount) {
        this.depositAmount = depositAmount;
    }

    public void setChangePay(BigDecimal changeMoney) {
        this.changeMoney = changeMoney;
    }

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public void setPrintTicket(boolean printTicket) {
        this.printTicket = printTicket;
    }

    public void setPrintKitchenTicket(boolean printKitchenTicket) {
        this.printKitchenTicket = printKitchenTicket;
    }

    /** 1: the order earns the member no reward points. */
    public void setNoRewardPoint(int noRewardPoint) {
        this.noRewardPoint = noRewardPoint;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    /** Paid (at least partly) from what the member holds: balance, shopping card or prepaid card. */
    public boolean isCustomerPay() {
        if (payments != null) {
            for (SdkTicketPayment payment : payments) {
                Integer code = payment.getPayMethodCode();
                if (PayMethodCodes.isCustomerBalance(code) || PayMethodCodes.isShoppingCard(code)
                        || PayMethodCodes.isPrepaidCard(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The RFID tags of the lines sold. */
    public List<String> getEpcList() {
        List<String> epcs = new ArrayList<>();
        if (epcMap != null) {
            for (List<String> lineEpcs : epcMap.values()) {
                epcs.addAll(lineEpcs);
            }
        }
        return epcs;
    }

    public TicketExt getTicketExt() {
        return ticketExt;
    }

    public Ticket getTicket() {
        return ticket;
    }

    /**
     * Builds the ticket and its lines from what was collected. The sale's number and time are set
     * here when the screen gave none.
     */
    public void prepare() {
        BigDecimal totalProfit = BigDecimal.ZERO;
        for (Product product : products) {
            totalProfit = totalProfit.add(profitOf(product));
        }
        SdkTicket sdkTicket = new SdkTicket(ticketUid, cashier, customer != null ? customer : new SdkCustomer(0L), deliveryType,
                orderSn != null ? orderSn : (sn != null ? sn : TicketSnUtil.build()),
                datetime != null ? datetime : DateUtil.getDateTimeStr(),
                orderAmount != null ? orderAmount : payAmount, totalProfit,
                customerDiscount != null ? customerDiscount : NumberUtil2.HUNDRED, rounding,
                payments == null || payments.isEmpty() ? null : payments.get(0).getPayMethod(),
                refund ? 1 : 0, 0, 0, orderNo, null);
        sdkTicket.setTaxFee(taxFee);
        sdkTicket.setServiceFee(serviceFee);
        sdkTicket.setGratuity(gratuity);
        BigDecimal take = payAmount == null ? BigDecimal.ZERO : payAmount;
        if (changeMoney != null) {
            take = take.add(changeMoney);
        }
        ticket = new Ticket(sdkTicket, take, changeMoney, customerBalance, customerPoint, 0, 0);
        ticket.setSdkTicketpayments(payments);
        ticket.setRemark(remark);
        ticket.setSdkRestaurantTables(restaurantTables);
        ticket.setShoppingCardCostList(shoppingCardCosts);
        ticket.setPrepaidCardCostList(prepaidCardCosts);
        ticket.setSubsidyAmoutList(subsidyAmounts);
        ticket.setTicketExtPrintInfo(ticketExtPrintInfo);
        ticket.setSurchargeAmount(surchargeAmount);
        ticket.setCustomerRewardPoint(customerRewardPoint);
        ticket.setNotNeedRewardPoint(noRewardPoint);
        ticket.setLocalOrderNo(localOrderNo);
        ticket.setExternalOrderNo(externalOrderNo);
        ticketExt = new TicketExt();
        ticket.setTicketExt(ticketExt);

        ticketItems = new ArrayList<>(products.size());
        for (Product product : products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            ticketItems.add(new SdkTicketItem(NumberUtil2.newUid(), sdkTicket, guiders, sdkProduct, null, sdkProduct.getName(),
                    sdkProduct.getBuyPrice(), sdkProduct.getSellPrice(), sdkProduct.getCustomerPrice(), product.getQty(),
                    product.getManualDiscount(), customerDiscount, amountOf(product), profitOf(product),
                    sdkProduct.getIsCustomerDiscount(), null, null));
        }
    }

    private static BigDecimal amountOf(Product product) {
        return product.getAmount() == null ? BigDecimal.ZERO : product.getAmount();
    }

    /** The line's amount less what its goods cost (buy price times quantity). */
    private static BigDecimal profitOf(Product product) {
        BigDecimal buyPrice = product.getSdkProduct().getBuyPrice();
        return amountOf(product).subtract(buyPrice == null ? BigDecimal.ZERO : buyPrice.multiply(product.getQty()));
    }

    /** Writes the ticket and its lines to the database, building them first when not yet done. */
    public boolean saveOrderNow() {
        if (ticket == null) {
            prepare();
        }
        boolean itemsSaved = TicketItemTable.getInstance().insertTicketItems(ticketItems);
        return TicketDao.getInstance().insertTicket(ticket) != -1 && itemsSaved;
    }

    /** Saves the order before its online payment completes; the callback hears whether it was stored. */
    public void saveOnline(DataSyncCallback callback) {
        prepare();
        if (saveOrderNow()) {
            callback.success();
        } else {
            callback.error(null);
        }
    }

    /** The lines of a ticket that were paid with a promotion pass product. */
    public static List<SdkTicketItem> collectPromotionPassItems(List<SdkTicketItem> items) {
        List<SdkTicketItem> passItems = new ArrayList<>();
        if (items != null) {
            for (SdkTicketItem item : items) {
                if (item.getPromotionPassProductUid() != 0) {
                    passItems.add(item);
                }
            }
        }
        return passItems;
    }

    /** Payments stored as JSON; a single payment without an amount pays the whole receipt amount. */
    public static List<SdkTicketPayment> parsePayments(String paymentInfo, BigDecimal amount) {
        List<SdkTicketPayment> payments;
        try {
            payments = new Gson().fromJson(paymentInfo, new TypeToken<List<SdkTicketPayment>>() {}.getType());
        } catch (JsonSyntaxException e) {
            return null;
        }
        if (payments != null && payments.size() == 1 && payments.get(0).getAmount() == null) {
            payments.get(0).setAmount(amount);
        }
        return payments;
    }
}
