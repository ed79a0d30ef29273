package app.checkout;

import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.vo.ExpectedMatchingRule;
import cn.leapad.valririo.checkout.vo.ShoppingCard;
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrderPayInfo;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.PromotionCouponCodeUseByAppointmentLog;
import cn.valririo.www.mo.UsePromotionRuleDiscountTime;
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.mo.customerDiscountTime.CustomerDiscountTime;
import cn.valririo.www.vo.CustomerPrivilegeCardDto;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.leapad.valririo.checkout.vo.Paymethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The state of the sale in progress (SellingManager.state): its lines, customer, guider, tables,
 * coupons, payments made ahead and the totals of the last discount calculation. Fields that only the
 * reset code names (set to null) are kept as plain Objects.
 */
public class SellingData implements Serializable {
    // lines
    public List<Product> products = new LinkedList<>();
    public List<Product> resultProducts = new ArrayList<>();
    public List<Product> basketProducts = new ArrayList<>();
    public List<Product> calculatedProducts = new ArrayList<>();
    public List<Product> tempProducts = new ArrayList<>();
    public List<Product> removedProducts = new LinkedList<>();
    public List<Product> returnProducts = new ArrayList<>();
    public List<Product> saleProducts = new ArrayList<>();
    public List<Product> negativeProducts = new ArrayList<>();
    public List<Product> positiveProducts = new ArrayList<>();
    public List<Product> primaryProducts = new ArrayList<>();
    public List<Product> secondaryProducts = new ArrayList<>();
    public List<Product> stockProducts = new ArrayList<>();
    public List<Product> extraProducts = new ArrayList<>();
    public List<Product> bundleProducts = new ArrayList<>();
    public List<Product> items = new ArrayList<>();
    public List<Product> resultPlus = new ArrayList<>();
    public List<Product> lastResultPlus = new ArrayList<>();
    public List<Product> orderedProducts = new ArrayList<>();
    public List<Long> disabledUids = new ArrayList<>();
    public List<Object> discounts = new ArrayList<>();
    public List<Object> payItems = new ArrayList<>();
    public List<Object> guiderItems = new ArrayList<>();
    public List<Object> appliedRules = new ArrayList<>();
    public List<Object> discountResults = new ArrayList<>();
    public List<Object> selectedTables = new ArrayList<>();
    public List<Object> bundleRules = new ArrayList<>();

    // totals
    public BigDecimal amount = BigDecimal.ZERO;
    public BigDecimal totalAmount = BigDecimal.ZERO;
    public BigDecimal payAmount = BigDecimal.ZERO;
    public BigDecimal total = BigDecimal.ZERO;
    public BigDecimal totalOriginal = BigDecimal.ZERO;
    public BigDecimal totalDiscount = BigDecimal.ZERO;
    public BigDecimal totalTax = BigDecimal.ZERO;
    public BigDecimal totalQty = BigDecimal.ZERO;
    public BigDecimal discountTotal = BigDecimal.ZERO;
    public BigDecimal memberDiscount;
    public BigDecimal customerDiscount;
    public BigDecimal roundingAmount = BigDecimal.ZERO;
    public BigDecimal changeAmount = BigDecimal.ZERO;
    public BigDecimal pointAmount = BigDecimal.ZERO;
    public BigDecimal payPoint = BigDecimal.ZERO;
    public BigDecimal tipFee = BigDecimal.ZERO;
    public BigDecimal tipPercent = BigDecimal.ZERO;
    public BigDecimal usedPointAmount = BigDecimal.ZERO;
    public BigDecimal appliedCustomerPoint = BigDecimal.ZERO;
    public BigDecimal appliedMoneyFromPoint = BigDecimal.ZERO;
    public BigDecimal passProductAmount = BigDecimal.ZERO;
    public BigDecimal depositAmount = BigDecimal.ZERO;
    public BigDecimal depositBalance = BigDecimal.ZERO;
    public BigDecimal gratuity = BigDecimal.ZERO;
    public BigDecimal cachedDiscount;
    public BigDecimal paymentTotal = BigDecimal.ZERO;
    public BigDecimal remainingAmount = BigDecimal.ZERO;
    /** Whole-order discount in percent (100 is none) and the amount it leaves, as the pay screen sets them. */
    public BigDecimal discountRate = BigDecimal.valueOf(100);
    public BigDecimal sellingDiscount;
    /** The outside member (liangpin) chosen on the pay screen. */
    public OuterCustomer outerCustomer;
    /** The after-discount amount typed in instead of a discount rate; null when the rate decides. */
    public BigDecimal customAmount;
    /** The pay methods and amounts of this checkout, as the discount engine reads them. */
    public List<Paymethod> payMethodList = new ArrayList<>();
    /** A free order: nothing is charged, the cashier gives a reason. */
    public boolean freeOrder;
    /** How many payments this checkout has taken so far. */
    public int payCount;
    /** Reductions may go past what the discountable items allow. */
    public boolean ignoreDiscountLimit;
    /** Whole-order discount in percent taken on the discount popup; zero when none. */
    public BigDecimal entireDiscount = BigDecimal.ZERO;
    public Map<Long, BigDecimal> paymentDiscountResult = new HashMap<>();
    public DiscountResult discountResult;
    public Object promotionResult;
    public Object calculateOptions;
    public Object recalcSource;
    public Object extraRecalcSource;

    // customer and guider
    public SdkCustomer customer;
    public SdkCustomer sdkCustomer;
    public SdkCustomer currentCustomer;
    public SdkCustomer selectedCustomer;
    public SdkCustomer previousCustomer;
    public boolean customerDiscountSet;
    public boolean memberDiscountSet;
    public boolean useCustomerDiscount;
    public CustomerDiscountTime customerDiscountTime;
    public List<CustomerPrivilegeCardDto> privilegeCards;
    public List<SdkShoppingCard> shoppingCards;
    public ShoppingCard shoppingCard;
    /** The shopping cards chosen to pay with, as the discount calculation takes them. */
    public List<ShoppingCard> shoppingCardList;
    public UsePromotionRuleDiscountTime[] promotionTimes;
    public SdkTicketAdd historyTicket;
    public Object customerTags;
    public Object consumeStatistics;
    public List<cn.valririo.www.mo.CustomerPets> pets;
    public Object babies;
    public Object customerCard;
    public Object customerLevel;
    public Object customerCoupon;
    public SdkGuider sdkGuider;
    public SdkGuider guider;
    public List<SdkGuider> guiders;

    // promotions and coupons
    public List<ComboPackageGroup> expectPromotions;
    public String expectedRule;
    public ExpectedMatchingRule expectedMatchingRule = new ExpectedMatchingRule();
    public List<CustomerCoupon> customerCoupons = new ArrayList<>();
    public List<CustomerPromotionCoupon> promotionCoupons = new ArrayList<>();
    public List<CustomerPromotionCoupon> coupons = new ArrayList<>();
    public List<Object> usedCoupons = new ArrayList<>();
    public List<UsePrepareCouponV2> prepareCoupons = new ArrayList<>();
    public List<UsePrepareCoupon> usePrepareCoupons;
    public List<UsePrepareCouponV2> usePrepareCouponV2s;
    public List<PromotionCouponCodeUseByAppointmentLog> couponLogs;
    public List<CheckedPassProduct> checkedPassProducts;
    public Object usePointEx;
    public Object usePassProductOption;
    public Object expectedCustomerPassProductUids;
    public Object cachedPromotions;
    public Object cachedGifts;
    public Object cachedCoupons;
    public Object manualDiscount;
    public Object manualDiscountType;
    public Object manualDiscountAmount;
    public Object manualDiscountRemark;
    public Object couponInfo;
    public Object couponCode;
    public Object groupBuyCode;
    public Object groupBuyCoupon;
    public Object groupBuyOrder;
    public Object groupBuyInfo;
    public boolean usePoints;
    public int pointMode;
    public int pointUsed;

    // payments made ahead
    public SdkTicketPayment payment;
    public SdkTicketPayment prepayment;
    public List<Paymethod> paymethods;

    // checkout (pay screen) state
    /** Amounts each pay method takes (by code), the chosen method's surcharge and the amounts still owed. */
    public Map<Integer, BigDecimal> payMethodAmounts = new HashMap<>();
    public BigDecimal surcharge = BigDecimal.ZERO;
    public BigDecimal pendingAmount = BigDecimal.ZERO;
    public SdkTicketPayment pendingPayment;
    public BigDecimal extraAmount = BigDecimal.ZERO;
    public BigDecimal extraFee = BigDecimal.ZERO;
    public BigDecimal extraGratuity = BigDecimal.ZERO;
    public BigDecimal bonusAmount = BigDecimal.ZERO;
    public BigDecimal serviceAmount = BigDecimal.ZERO;
    public BigDecimal presetAmount;
    public boolean presetFlag;
    public boolean isStarted;
    /** Coupons and promotions applied at checkout, cleared with the order. */
    public BigDecimal couponAmount = BigDecimal.ZERO;
    public CustomerPromotionCoupon promotionCoupon;
    public Object appliedCoupon;
    public Object appliedPromotion;
    public Object promotionPass;
    /** Whole-order discount: the value typed and the cashier's lowest allowed discount. */
    public BigDecimal discountValue = BigDecimal.ZERO;
    public BigDecimal discountLimit;
    public BigDecimal changedPrice = BigDecimal.ZERO;
    public Object priceChangeInfo;
    public List<Object> discountItems = new ArrayList<>();
    /** Points: how far they pay (state 1 in use), the exchange rates and the discount they give. */
    public int usePointState;
    public boolean showPointTip;
    public boolean pointExchange;
    public BigDecimal exchangePoint;
    public BigDecimal fixedExchangePoint;
    public BigDecimal exchangeMoney = BigDecimal.ZERO;
    public List<Object> exchangeItems = new ArrayList<>();
    public int pointDiscount;
    public BigDecimal pointDiscountAmount = BigDecimal.ZERO;
    /** Stored-value cards chosen to pay and what each is charged. */
    public BigDecimal prepaidAmount = BigDecimal.ZERO;
    public List<cn.valririo.www.vo.PrepaidCardCost> prepaidCardCosts = new ArrayList<>();
    public List<Object> selectedCards = new ArrayList<>();
    public List<Object> cardCostList = new ArrayList<>();
    public Map<Long, BigDecimal> cardCostMap = new HashMap<>();
    public List<cn.leapad.valririo.checkout.vo.CustomerPrivilegeCard> usablePrivilegeCards = new ArrayList<>();
    /** The chosen privilege cards' use limits, as the discount calculation takes them. */
    public List<cn.leapad.valririo.checkout.vo.CustomerPrivilegeLimit> privilegeCardLimits;
    public cn.valririo.www.vo.PersonDebtSubject debtSubject;
    /** Delivery (1 here, 2 take away, 3 send) and where to. */
    public int deliveryMode;
    public Object deliveryAddress;
    public Object ticketDeliveryInfo;
    public String tradeInfo;
    /** Exchange: the returned and the new lines, the amount refunded, and the discount result kept aside. */
    public List<Product> oldProducts = new ArrayList<>();
    public List<Product> newProducts = new ArrayList<>();
    public List<Product> originalProducts = new ArrayList<>();
    public List<Product> editedProducts = new ArrayList<>();
    public BigDecimal refundedTotal = BigDecimal.ZERO;
    public DiscountResult savedDiscountResult;
    public cn.valririo.www.vo.SdkTicket currentTicket;
    public cn.valririo.www.vo.SdkTicket secondTicket;
    /** Lines recognised by the camera or RFID reader, paid with the cart. */
    public List<Product> recognizedProducts = new ArrayList<>();
    public List<Product> extraRecognizedProducts = new ArrayList<>();
    public List<Object> selectedItems = new ArrayList<>();
    public List<Object> tempItems = new ArrayList<>();
    public List<Object> tempGroups = new ArrayList<>();
    public Object passProduct;
    public Object passProductCard;
    public Object passProductPayment;
    public Object shoppingCardPayment;
    public Object shoppingCardUsage;
    public Object prepaidCard;
    public Object giftCard;
    public Object scanCode;
    public Object scanResult;
    public Object scanPayment;
    public Object thirdPartyOrder;
    public Object thirdPartyPayment;
    public Object thirdPartyCustomer;
    public Object thirdPartyCoupon;
    public Object thirdPartyRemark;
    public Object thirdPartySource;
    public boolean depositUsed;

    // order, tables, appointments
    public String remark;
    public String orderRemark;
    /** What the pay devices report about the payments, kept with the ticket. */
    public String payRemark;
    /** The buyer's invoice details (tax number or carrier) the cashier entered for this order. */
    public String invoice;
    public String showName;
    public String markNo;
    public String tableNumber = "0";
    public int peopleCnt;
    public int hangCount;
    public boolean pending;
    public List<SdkRestaurantTable> restaurantTables;
    public Object hangTable;
    public Object tableInfo;
    public List<PendingOrder> pendingOrders;
    /** Products of a combined-table order by table status uid, when the order screen grouped them. */
    public Map<Long, List<Product>> tableStatusProducts;
    /** Dishes added now are to be prepared (备菜) rather than sent to the kitchen. */
    public boolean prepareMode;
    /** The table group (combined tables) the loaded order belongs to; 0 for none. */
    public long groupUid;
    /** Whether screens may recalculate this sale on their own; off while a table order is loaded. */
    public boolean autoRefresh = true;
    public cn.leapad.valririo.sync.entity.SyncSelfServiceOrder selfServiceOrder;
    public List<SyncSelfServiceOrderPayInfo> selfOrderPayInfos;
    /** A self-service order turned into this sale, priced at fixedRate (the default discount rate). */
    public boolean isSelfService;
    public BigDecimal fixedRate;
    public Appointment appointment;
    public List<Appointment> appointments;
    public Object appointmentProducts;
    public Object webOrder;
    public Object webOrderItems;
    public Object ticket;
    public Object relatedTicket;
    public Object deliveryInfo;
    public Object orderSource;
    public Object selectedItem;
    public Object verifyCode;
    public int orderType;
    public int priceType;
    public boolean priceLocked;
    public boolean returnMode;
    public int printCount;
    public long startTime;
    public long endTime;
    public long serviceStartTime;
    public int stockFlowType;
    public long warehouseUserId;
    public String warehouseUserName;
    /** The discount of the coupon in use; cleared with the coupon. */
    public BigDecimal couponDiscount;
    /** Data a screen attaches to the sale for its own flow; a new sale starts without it. */
    public Object extraData;
    public Object extraState;
    public Object extraTag;
    /** Exchange: the new lines, their totals, and the totals of the returned lines recorded before them. */
    public List<Product> exchangeProducts = new ArrayList<>();
    public BigDecimal exchangeAmount = BigDecimal.ZERO;
    public BigDecimal exchangeTotalAmount = BigDecimal.ZERO;
    public BigDecimal returnAmount = BigDecimal.ZERO;
    public BigDecimal returnDiscountAmount = BigDecimal.ZERO;
    public BigDecimal discountAmount = BigDecimal.ZERO;
    /** The cart row and column that have the keyboard focus (-1: none). */
    public int focusIndex = -1;
    public int focusRow = -1;
    /** Flow-request lines waiting to be moved into the basket. */
    public List<Product> pendingItems = new ArrayList<>();
    /** A member waiting to be logged in once the screen is ready. */
    public SdkCustomer pendingCustomer;
    /** The member's data read from the server; cleared with the member. */
    public Object customerInfo;
    public Object customerPass;
    public Object customerPoint;
    public Object customerAttachment;
    public Product selectedProduct;
    /** The sale data shown (active), its starting copy (base) and a replacement (override). */
    public Object activeData;
    public Object baseData;
    public Object overrideData;
    /** The weight the scale gave the line being edited, before any tare is taken off. */
    public BigDecimal scaleQty;
    /** The products of the combo being picked. */
    public List<Object> comboProducts;
}
