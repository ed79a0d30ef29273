/*
 * Builds the customer receipt for a ticket as a list of printer lines, and queues it. The
 * constructor snapshots the products or ticket items, turns per-product payment discounts from
 * discountMap into print amounts, adds up the quantity and decides whether the cash drawer opens.
 * Each synchronized toPrintStrings call restores those snapshots and loads a template, either
 * advanced or chosen by line width. It runs the placeholder replacements in a fixed order, splits
 * the text into lines and handles the special marker lines. It then appends trailing blocks: order
 * info, pass products, tax summary, feedback QR, coupon, fiscal text, invoice and third-party
 * payment text. The HangOrderSource methods report the ticket's sn, table, web order,
 * pending-order uids and product uids.
 */
package cn.valririo.www.hardware.printer.oject;

import android.net.Uri;
import android.text.TextUtils;

import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.leapad.valririo.checkout.util.NumberUtil;
import cn.leapad.valririo.checkout.vo.Coupon;
import cn.leapad.valririo.sync.entity.SyncTicketGratuityRuleItem;
import cn.leapad.valririo.sync.entity.SyncTravelToCustomerRule;
import cn.leapad.valririo.sync.entity.SyncUserCustomerAttribute;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.fjInvoice.FjInvoiceUtil;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.FeedablePrinter;
import cn.valririo.www.hardware.printer.PrintJobBuilder;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hardware.printer.ProductListUtil;
import cn.valririo.www.hostclient.objects.PendingOrderRefundItem;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketDiscountDetailDto;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.mo.TravelerPointTransferRuleParam;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.FileUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.PaymentUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.EBISUPaymentResponse;
import cn.valririo.www.vo.ReceiptPrintContext;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import app.checkout.SellingManager;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;

import checkout.CheckoutTableHelper;
import app.checkout.PaymentDiscountCalculator;
import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;
import db.CustomerAttributeDao;
import app.db.DatabaseHelper;
import app.db.PaymentStore;
import app.db.PromotionRuleDao;
import db.TicketGratuityConfigDao;
import db.TicketGratuityRuleDao;
import app.db.TicketItemTable;
import db.TravelCustomerRuleDao;
import logger.AppLogger;
import app.pendingorder2.PendingOrderRefundItemTable;
import json.JsonParser;
import logging.AppLog;
import app.overseas.OverseasPayUtil;
import app.pendingorder.PendingItemConverter;
import app.pendingorder.PendingOrderConverter;
import printlog.HangOrderSource;
import action.PrintAction;
import res.StringRes;
import app.settings.AppSettings2;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Item rendering, grouping, template parsing and the amountMap, priceMap, totalAmount and
 * changeAmount fields come from ComboItemPrinter or its parents. This class supplies the
 * ticket-level fields and the order of the replacement steps.
 */
public class TicketPrinter extends ComboItemPrinter implements HangOrderSource {
    /**
     * Selects which list is printed: types 0 and 7 print Product copies, and types 1, 2, 3, 6, 8
     * and 9 print SdkTicketItem lists. Type 3 is treated as a reprint, 7 as a history copy, 2 adds
     * takeout order info and 8 changes the print action; any other value fills neither list.
     */
    protected int ticketType = 0;
    /**
     * When non-null, a coupon block with its barcode is appended after the receipt body.
     */
    protected Coupon coupon;
    /**
     * Printed in double size in place of "#{档口}"; empty unless the second constructor is used.
     */
    protected String stallName = "";
    int defaultWidthLeft = 20;
    int defaultWidthRight = 12;
    /**
     * Added up once in the constructor and not reset by toPrintStrings, so every print of the same
     * instance shows the same "#{总数}".
     */
    protected BigDecimal totalQty = BigDecimal.ZERO;
    /**
     * Number of lines handed to the constructor, including items without a product; it fills
     * "#{行数}".
     */
    protected int itemCount = 0;
    /**
     * Chooses reprintTimes over receiptPrintTimes in getPrintTimes.
     */
    private boolean reprint;
    /**
     * Passed to replaceInvoiceCode; toPrintStrings clears it when needsEInvoice is true, and
     * nothing in this class sets it back except setPrintable.
     */
    private boolean printable = true;
    /** The receipt starts with the shop logo. */
    protected boolean hasLogo;
    /** What the receipt's discounts come to: the total before discounts less the amount sold. */
    protected BigDecimal discountAmount = BigDecimal.ZERO;
    /**
     * 商品和金额列表备份，用于实际打印之后的恢复
     */
    private List<Product> copiedProducts;
    /**
     * Shallow copy of the ticket item list for types 1, 2, 3, 6, 8 and 9, so each print pass can
     * rebuild ticketItems after grouping or sorting has replaced it.
     */
    private List<SdkTicketItem> originalItems;
    /**
     * 按商品uid记录的支付优惠
     */
    private HashMap<Long, BigDecimal> discountMap = new HashMap<>();
    /**
     * 会员优惠券列表
     */
    private List<CustomerCoupon> customerCoupons;
    /**
     * Copied from the selling state together with customerCoupons at construction; null when the
     * state held none.
     */
    private List<CustomerPromotionCoupon> promotionCoupons;

    /**
     * Column widths for the coupon table rows; calcCouponColumnWidths resets both before the table
     * is drawn.
     */
    private int couponLeftWidth = 20;
    private int couponRightWidth = 12;

    /** Queues the receipt of a past ticket (ticketType: 3 reprint, 6 reverse) and, when asked, its kitchen jobs. */
    public static void print(Ticket ticket, java.util.List<cn.valririo.www.vo.SdkTicketItem> items, int ticketType, boolean printKitchen) {
        TicketPrinter ticketPrinter = new TicketPrinter(ticket, items, ticketType, null);
        // Only type 3 counts as a reprint here; the reverse receipt (6) uses the normal print
        // count.
        ticketPrinter.setReprint(ticketType == 3);
        config.AppConfig2.printerManager.submit(ticketPrinter);
        if (printKitchen) {
            // Kitchen jobs are built from the same ticket and items, separately from the receipt
            // job queued above.
            PrintJobBuilder.buildTicketJobs(ticket, items, 0, 0);
        }
    }

    /**
     * Set-up order matters: uid must be set before loadDiscountMap, which uses it as the default
     * ticket uid. discountMap must be filled before initItemsAndAmounts reads it to set print
     * amounts.
     */
    public TicketPrinter(Ticket ticket, Object items, int ticketType, Coupon coupon) {
        this.ticketType = ticketType;
        this.ticket = ticket;
        this.coupon = coupon;
        this.uid = ticket.getSdkTicket().getUid();

        // Copies the selling state's coupon lists now, so the counts printed later are the ones
        // present when the receipt was created.
        loadCustomerCouponLists();
        loadDiscountMap();
        // Fills products or ticketItems, the snapshots used by restoreItemsForPrint, itemCount,
        // totalQty and the ticket's payment discount amount.
        initItemsAndAmounts(items);

        // Both constructors set hasLogo.
        hasLogo = true;

        // Runs last because it reads the ticket's payments; it only sets needOpenDrawer to true
        // and never clears it.
        checkDrawerOpen(ticketType);
    }

    /**
     * Same set-up as the constructor above, plus the stall name printed for "#{档口}".
     */
    public TicketPrinter(Ticket ticket, Object items, int ticketType, Coupon coupon, String stallName) {
        this.ticketType = ticketType;
        this.ticket = ticket;
        this.coupon = coupon;
        this.uid = ticket.getSdkTicket().getUid();
        this.stallName = stallName;

        loadCustomerCouponLists();
        loadDiscountMap();
        initItemsAndAmounts(items);

        hasLogo = true;

        checkDrawerOpen(ticketType);
    }

    /**
     * The pattern matches a block that starts on the "#item-优惠券使用明细" line and ends at the next
     * "#item"; group 1 is the row text between them. The row is repeated once per used coupon with
     * its placeholders filled. For example, a row "#{名称} #{数量}\n" with coupons A×1 and B×2 gives
     * "A 1\nB 2\n". An empty coupon list turns each block into an empty string.
     */
    private String fillCouponUsageDetails(String str, ArrayList<TicketUsedCoupon> detail) {
        // 优惠券使用明细占位 #item-优惠券使用明细 ... #item 区间内内容根据优惠券列表生成
        Pattern pDetail = Pattern.compile("#item-优惠券使用明细[^\\r\\n]*(?:\\n)([\\s\\S]*?)#item[ \\t]*(?:\\n)?");
        // The matcher is used with appendReplacement and appendTail, so text outside the blocks is
        // kept as it is.
        Matcher mDetail = pDetail.matcher(str);
        StringBuffer sbDetail = new StringBuffer();
        boolean found = false;
        while (mDetail.find()) {
            found = true;
            String itemText = mDetail.group(1);
            StringBuilder built = new StringBuilder();
            for (TicketUsedCoupon t : detail) {
                String line = itemText;
                line = replaceCouponPlaceholders(line, t);
                built.append(line);
            }
            String replaced = built.toString();
            mDetail.appendReplacement(sbDetail, Matcher.quoteReplacement(replaced));
        }
        // With no detail block the result is empty, not the input, so the caller removes the whole
        // start/end block that held the marker.
        if (!found) {
            return "";
        }
        mDetail.appendTail(sbDetail);
        return sbDetail.toString();
    }

    /**
     * True only when the template asks for "#{E-Invoice}" and at least one payment's text carries
     * a full-width or ASCII "(N)" mark; the caller then clears printable.
     */
    private boolean needsEInvoice(String template, List<SdkTicketPayment> payments) {
        if (template.contains("#{E-Invoice}")) {
            for (SdkTicketPayment sdk : payments) {
                String pm = PaymentUtil.toPaymentText(sdk);
                if (isNegativeMark(pm)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills "#{name}" placeholders for member custom attributes. The customer in the current
     * selling state is preferred over the ticket's own customer, and a customer with uid 0 gets no
     * replacement.
     */
    private String replaceCustomerAttributes(String a) {
        //添加会员自定义属性的变量替换#{会员自定义属性}
        SdkCustomer sdkCustomer = AppState.sellingManager.state.customer;
        if (sdkCustomer == null) {
            sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        }
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            HashMap<String, String> customerArchives = sdkCustomer.getCustomerArchives();
            // Passing null selection and arguments loads every stored attribute definition; the
            // list is then filtered in place.
            ArrayList<SyncUserCustomerAttribute> attributes = CustomerAttributeDao.getInstance().query(null, null);
            List<SyncUserCustomerAttribute> removeAttribute = new ArrayList<>(6);
            for (SyncUserCustomerAttribute sdk : attributes) {
                // Only definitions whose key contains "attribute" are kept. Each one's value field
                // serves as the placeholder name, and its key is looked up in the customer's
                // archive map.
                if (!sdk.getAttributeKey().contains("attribute")) {
                    removeAttribute.add(sdk);
                }
            }
            attributes.removeAll(removeAttribute);

            for (SyncUserCustomerAttribute sdk : attributes) {
                String attributeKey = sdk.getAttributeKey();
                String attributeName = sdk.getAttributeValue();
                if (customerArchives != null && customerArchives.size() > 0) {
                    String attributeValue = customerArchives.get(attributeKey);
                    // An empty archive value leaves "#{name}" in the text for the later steps.
                    if (StringUtil.isNotEmpty(attributeValue)) {
                        String s = "#{" + attributeName + "}";
                        if (a.contains(s)) {
                            a = a.replace(s, attributeValue);
                        }
                    }
                }
            }
        }
        return a;
    }

    /**
     * Deep copies each product so print-time changes such as print amounts, grouping or flags do
     * not reach the source list.
     */
    protected List<Product> copyProducts(List<Product> origin) {
        List<Product> copied = new LinkedList<>();
        for (Product product : origin) {
            copied.add(product.deepCopy());
        }
        return copied;
    }

    /**
     * Builds the "* 购物卡信息:" block that replaceRemark appends after the remark: one line per card,
     * with the amount used, the balance left and the validity period. It returns an empty string
     * when the ticket has no card costs or every card's name is null.
     */
    private String buildShoppingCardText() {
        String str = "";
        List<ShoppingCardCost> costs = ticket.getShoppingCardCostList();
        // 同一张购物卡的使用金额汇总
        if (costs != null && costs.size() > 0) {
            // costList and amounts stay index-aligned: position i of amounts holds the running
            // total for the card at position i.
            List<ShoppingCardCost> costList = new ArrayList<>(costs.size());
            List<BigDecimal> amounts = new ArrayList<>(costs.size());
            for (ShoppingCardCost cost : costs) {
                boolean sameCard = false;
                for (int i = 0; i < costList.size(); i++) {
                    // Entries with the same card uid are merged into one line, and their amounts
                    // are summed for the first entry seen, leaving the entries themselves as they are.
                    if (costList.get(i).getUid() == cost.getUid()) {
                        amounts.set(i, amounts.get(i).add(cost.getAmount()));
                        sameCard = true;
                        break;
                    }
                }

                if (!sameCard) {
                    costList.add(cost);
                    amounts.add(cost.getAmount());
                }
            }

            // When entries are merged, the first entry seen supplies the card's name, dates and
            // balance.
            for (int i = 0; i < costList.size(); i++) {
                ShoppingCardCost each = costList.get(i);
                // A card without a name is left out, together with its merged amount.
                if (each.getName() == null) {
                    continue;
                }

                // Each date string is cut to its first 10 characters, and missing ends change the
                // wording. Start only gives "…起", end only gives "至…", and neither gives the
                // permanent wording.
                String start = each.getStartUseDateTime();
                String end = each.getExpireDateTime();
                String validdate;
                if (!StringUtil.isEmpty(start)) {
                    if (!StringUtil.isEmpty(end)) {
                        validdate = "此卡有效期:[" + start.substring(0, 10) + "至" + end.substring(0, 10) + "]";
                    } else {
                        validdate = "此卡有效期:" + start.substring(0, 10) + "起";
                    }
                } else if (!StringUtil.isEmpty(end)) {
                    validdate = "此卡有效期:至" + end.substring(0, 10);
                } else {
                    validdate = "此卡有效期:永久有效";
                }

                BigDecimal amount = amounts.get(i);
                // On reversed or refunded tickets the amount used prints negative, for example
                // 25.00 becomes -25.00.
                boolean reversed = ticket.getSdkTicket().getReversed() == 1;
                boolean refund = ticket.getSdkTicket().getRefund() == 1;
                if (reversed || refund) {
                    amount = amount.negate();
                }
                String usedStr = "本次使用：" + NumberUtil2.formatAmount(amount) + ",";

                String cardName = each.getName() == null ? "" : each.getName();
                BigDecimal balance = each.getBalance();
                // The balance is shown only for a normal sale with a known balance, and as balance
                // less the amount used. For example, a balance of 100 and merged use of 10 + 15
                // prints 75.
                if (reversed || refund || balance == null) {
                    str += "[" + cardName + "]" + usedStr + validdate + "\n";
                } else {
                    str += "[" + cardName + "]可用余额：" + NumberUtil2.formatAmount(balance.subtract(amount)) + "," + usedStr + validdate + "\n";
                }
            }
        }

        // The heading is added only when at least one card line was written.
        if (!StringUtil.isEmpty(str)) {
            str = "* 购物卡信息:\n" + str;
        }

        AppLog.info("shoppingCardCost......str=" + str);
        return str;
    }

    /**
     * Splits the line between the coupon name column and the right part. Worked example:
     * maxLineLen 32 and header widths of 8 (name), 4 (qty) and 8 (discount) give sum = 12. Then
     * leftLen = 12 * 7 / 10 = 8 with integer division, names = 12, couponLeftWidth = 20 and
     * couponRightWidth = 12.
     */
    private void calcCouponColumnWidths() {
        int sum = maxLineLen - StringUtil.getDisplayWidth(getResourceString(StringRes.coupon_name) + getResourceString(StringRes.qty) + getResourceString(StringRes.discount_money), printer);

        int leftLen = sum * 7 / 10;
        int names = StringUtil.getDisplayWidth(getResourceString(StringRes.qty) + getResourceString(StringRes.discount_money), printer);
        couponLeftWidth = leftLen + names;
        couponRightWidth = maxLineLen - couponLeftWidth;
    }

    /**
     * Rebuilds the used-coupon list from the ticket's discount details. Only details whose
     * promotion rule has useType 1 are kept; each becomes a coupon with the activity name, the
     * number of times used and the total discount rounded half-up to 2 decimals. This runs one
     * rule query per detail.
     */
    private ArrayList<TicketUsedCoupon> buildUsedCoupons() {
        ArrayList<TicketUsedCoupon> ticketUsedCoupons = new ArrayList<>();
        List<TicketDiscountDetailDto> discountDetails = ticket.getSdkTicket().getDiscountDetails();
        if (CollectionUtil.isNotEmpty(discountDetails)) {
            for (TicketDiscountDetailDto dto : discountDetails) {
                ArrayList<SdkPromotionRule> promotionRules = PromotionRuleDao.getInstance().query("uid=?", new String[]{dto.getPromotionRuleUid() + ""});
                // A detail whose rule uid is not found locally is skipped.
                if (promotionRules.size() > 0 && promotionRules.get(0).getUseType().intValue() == 1) {
                    //优惠券
                    TicketUsedCoupon usedCoupon = new TicketUsedCoupon();
                    usedCoupon.setName(dto.getActivityName());
                    usedCoupon.setCount(dto.getDiscountTimes());
                    usedCoupon.setTotalDiscountPrice(dto.getDiscountTotalAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
                    ticketUsedCoupons.add(usedCoupon);
                }
            }
        }
        return ticketUsedCoupons;
    }

    /**
     * Fills "#{导购员}" and "#{导购员编号}" with comma-joined guider names and job numbers. Guiders with
     * uid 0 are left out. For example, guiders (uid 1, "07"), (uid 0) and (uid 3, "12") give the
     * numbers "07,12" and two names.
     */
    private String replaceSaleGuiders(String a) {
        String guiderName = null;
        String guiderNumber = null;
        List<SdkSaleGuider> guiderList = ticket.getSaleGuiderList();
        if (CollectionUtil.isNotEmpty(guiderList)) {
            StringBuilder nameStr = new StringBuilder(32);
            StringBuilder numberStr = new StringBuilder(32);
            for (SdkSaleGuider sdkSaleGuider : guiderList) {
                if (sdkSaleGuider.getGuiderUid() == 0) {
                    continue;
                }

                nameStr.append(sdkSaleGuider.getGuiderName());
                nameStr.append(",");
                numberStr.append(sdkSaleGuider.getGuiderJobNumber());
                numberStr.append(",");
            }
            // Both builders got one entry and one comma per kept guider, so the trailing comma is
            // removed from each together.
            if (nameStr.length() > 0) {
                nameStr.deleteCharAt(nameStr.length() - 1);
                numberStr.deleteCharAt(numberStr.length() - 1);

                guiderName = nameStr.toString();
                guiderNumber = numberStr.toString();
            }
        }

        // With no usable guider, both placeholders get the same "no guider" resource text.
        if (guiderName != null) {
            a = a.replace("#{导购员}", guiderName);
        } else {
            a = a.replace("#{导购员}", getResourceString(StringRes.guider_null));
        }

        if (guiderNumber != null) {
            a = a.replace("#{导购员编号}", guiderNumber);
        } else {
            a = a.replace("#{导购员编号}", getResourceString(StringRes.guider_null));
        }
        return a;
    }

    /**
     * When either list is empty it stays null, which applyMemberCoupons counts as zero.
     */
    private void loadCustomerCouponLists() {
        if (AppState.sellingManager == null || AppState.sellingManager.state == null) {
            return;
        }
        // A new list is made, so later changes to the selling state's list do not change the count
        // printed.
        if (CollectionUtil.isNotEmpty(AppState.sellingManager.state.customerCoupons)) {
            customerCoupons = new ArrayList<>(AppState.sellingManager.state.customerCoupons);
        }
        if (CollectionUtil.isNotEmpty(AppState.sellingManager.state.promotionCoupons)) {
            promotionCoupons = new ArrayList<>(AppState.sellingManager.state.promotionCoupons);
        }
    }

    /**
     * Advanced-mode handling of the coupon detail section. Every "#{:start}…#{:end}" block that
     * contains the "#item-优惠券使用明细" marker is replaced by the expanded rows, or by nothing when
     * there are no used coupons. Blocks without the marker are copied through unchanged.
     */
    private String parseTopCategoryFlagText(String exp) {
        String pTopCategory = "#item-优惠券使用明细";
        // Classic templates skip this step; they use the "#{优惠券使用明细}" table filled later by
        // fillCouponTable.
        if (isAdvancedMode && exp.contains(pTopCategory)) {
            // 线上订单小票，优惠券内容从订单载体获取，线下订单从活动放送记录即数据库中获取
            if (!TextUtils.isEmpty(ticket.getSdkTicket().getWebOrderNo())) {
                ticket.setTicketUsedCoupons(buildUsedCoupons());
            }
            ArrayList<TicketUsedCoupon> ticketUsedCoupons = ticket.getTicketUsedCoupons();
            // Matches a start marker with an optional "-name<…>" suffix and the end marker, each
            // with its optional trailing newline; group 1 is the block body.
            Pattern p = Pattern.compile("#\\{:start\\}(?:-[^\\r\\n<>]+<[^\\r\\n>]*>)?[ \\t]*(?:\\n)?([\\s\\S]*?)#\\{:end\\}[ \\t]*(?:\\n)?");
            Matcher m = p.matcher(exp);
            StringBuffer sb = new StringBuffer();
            boolean found = false;
            while (m.find()) {
                String inner = m.group(1);
                if (inner.contains(pTopCategory)) {
                    // appendReplacement is called only for matching blocks, so a skipped block is
                    // copied unchanged by the next append.
                    String replStr = CollectionUtil.isNotEmpty(ticketUsedCoupons) ? fillCouponUsageDetails(inner, ticketUsedCoupons) : "";
                    m.appendReplacement(sb, Matcher.quoteReplacement(replStr));
                    found = true;
                }
            }
            // If no block held the marker, the input is returned unchanged, without calling
            // appendTail.
            if (!found) {
                return exp;
            }
            m.appendTail(sb);
            exp = sb.toString();
        }
        return exp;
    }

    /**
     * Serves the "#{额外支付信息}" line. It is active only when the platform pay method is configured,
     * and it reads the third-party payments stored under the ticket's sn.
     */
    private void addExtraPaymentInfo(ArrayList<String> text) {
        if (OverseasPayUtil.hasPaxPosLinkPayMethod()) {
            SdkTicket sdkTicket = ticket.getSdkTicket();
            List<SdkThirdPartyPayment> payments = PaymentStore.getInstance().query("sn=?", new String[]{sdkTicket.getSn()});
            if (CollectionUtil.isNotEmpty(payments)) {
                for (SdkThirdPartyPayment payment : payments) {
                    // Only a reserve1 value that starts with "{" is parsed as a JSON payment
                    // response; its print lines are added one per text line.
                    if (!TextUtils.isEmpty(payment.getReserve1()) && payment.getReserve1().startsWith("{")) {
                        EBISUPaymentResponse paymentResponse = JsonParser.fromJson(payment.getReserve1(), EBISUPaymentResponse.class);
                        if (paymentResponse != null && CollectionUtil.isNotEmpty(paymentResponse.getPrints())) {
                            for (String print : paymentResponse.getPrints()) {
                                text.add(print + printer.LF);
                            }
                        }
                        // The loop stops at the first JSON payment, even when that response had no
                        // lines to print.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Serves the "#{客户支付签名图片}" line by adding a signature image from the "Sig" folder, and adds
     * nothing when no file is found.
     */
    private void addCustomerSignature(ArrayList<String> text) {
        if (OverseasPayUtil.hasPaxPosLinkPayMethod()) {
            // 查找签名图片
            String dirPath = FileUtil.getSdcardPath() + File.separator + "Sig";
            // imagePath starts as the folder and is used only after a file has been found.
            String imagePath = dirPath;
            String remark = ticket.getRemark();
            String prefix = ManagerApp.m().getString(StringRes.pos_platform_payment_no);
            boolean found = false;
            // Two candidate names come from a remark that begins with the payment-number prefix:
            // the text between the prefix and the first comma, then the text up to the first dash.
            // For example, prefix + "AB12,x" looks for Sig/AB12.png.
            if (!TextUtils.isEmpty(remark) && remark.startsWith(prefix)) {
                int idxComma = remark.indexOf(",");
                if (idxComma > 0) {
                    String candidate = dirPath + File.separator + remark.substring(prefix.length(), idxComma) + ".png";
                    if (FileUtil.exists(candidate)) {
                        addImageLine(text, candidate);
                        return;
                    }
                }
                int idxDash = remark.indexOf("-");
                if (idxDash > 0) {
                    String candidate = dirPath + File.separator + remark.substring(prefix.length(), idxDash) + ".png";
                    if (FileUtil.exists(candidate)) {
                        addImageLine(text, candidate);
                        return;
                    }
                }
            }

            // Fallback: the first third-party payment of this sn whose payUid has a matching png
            // file.
            SdkTicket sdkTicket = ticket.getSdkTicket();
            List<SdkThirdPartyPayment> payments = PaymentStore.getInstance().query("sn=?", new String[]{sdkTicket.getSn()});
            if (CollectionUtil.isNotEmpty(payments)) {
                for (SdkThirdPartyPayment payment : payments) {
                    String each = dirPath + File.separator + payment.getPayUid() + ".png";
                    if (FileUtil.exists(each)) {
                        imagePath = each;
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                return;
            }

            addImageLine(text, imagePath);
        }
    }

    /**
     * Appends the first third-party payment's extra print info, in this order: text A, its QR
     * code, then text B. It does this only for tickets that are neither refunded nor reversed.
     */
    private void addExtPrintInfo(ArrayList<String> text) {
        if (ticket.getSdkTicket().getRefund() != 1 && ticket.getSdkTicket().getReversed() != 1) {
            List<SdkThirdPartyPayment> payments = PaymentStore.getInstance().query("sn=?", new String[]{ticket.getSdkTicket().getSn()});
            if (payments.size() > 0) {
                // Only the first stored payment for the sn is read.
                SdkThirdPartyPayment payment = payments.get(0);
                SdkThirdPartyPayment.ExtPrintInfo extPrintInfo = payment.getExtPrintInfo();
                if (extPrintInfo != null) {
                    if (!TextUtils.isEmpty(extPrintInfo.getPrintInfoA())) {
                        addPrintLines(text, extPrintInfo.getPrintInfoA());
                    }
                    if (!TextUtils.isEmpty(extPrintInfo.getQrInfo())) {
                        text.add("#QRC{" + extPrintInfo.getQrInfo() + "}");
                    }
                    if (!TextUtils.isEmpty(extPrintInfo.getPrintInfoB())) {
                        addPrintLines(text, extPrintInfo.getPrintInfoB());
                    }
                }
            }
        }
    }

    /**
     * Prints suggested tips, one line per configured rate, followed by blank lines and lines for
     * writing the tip and the total by hand. It is skipped for reversed, refunded and web-order
     * tickets, for tickets that already hold a non-zero gratuity, when tips are disabled, and when
     * no rate is configured.
     */
    private void addTipSection(ArrayList<String> txt) {
        SdkTicket sdkTicket = ticket.getSdkTicket();
        boolean reversed = sdkTicket.getReversed() == 1;
        boolean refund = sdkTicket.getRefund() == 1;
        // 非退货、非反结账、非线上订单且尚未付小费时才打印小费建议
        boolean enableTip = !reversed && !refund && TextUtils.isEmpty(sdkTicket.getWebOrderNo()) &&
                !(sdkTicket.getGratuity() != null && sdkTicket.getGratuity().signum() != 0) &&
                TicketGratuityConfigDao.INSTANCE.isEnabled();
        if (!enableTip) {
            return;
        }

        ArrayList<SyncTicketGratuityRuleItem> tips = TicketGratuityRuleDao.INSTANCE.query(null, null);
        if (!CollectionUtil.isNotEmpty(tips)) {
            return;
        }

        // The block starts with a fixed English heading and a divider.
        txt.add("Add Tip" + printer.LF);
        txt.add(printUtil.getDividerLine());
        BigDecimal amount = BigDecimal.ZERO;
        // The tip base is the sum of the printed products' amounts for types 0 and 7, or of the
        // items' total amounts otherwise.
        if (ticketType == 0 || ticketType == 7) {
            for (Product product : products) {
                amount = amount.add(product.getAmount());
            }
        } else {
            for (SdkTicketItem item : ticketItems) {
                amount = amount.add(item.getTotalAmount());
            }
        }
        for (int i = 0; i < tips.size(); i++) {
            BigDecimal rate = tips.get(i).getRate();
            // Tip = base × rate / 100, rounded half-up to the default digits and then by the money
            // rounding rule. For example, a base of 50 at rate 15 gives 7.5. The suggested total
            // is the ticket total plus the tip: 50 + 7.5 = 57.5.
            BigDecimal tip = amount.multiply(rate);
            tip = tip.divide(NumberUtil.OneHundred, NumberUtil.DefaultDigit, RoundingMode.HALF_UP);
            tip = NumberUtil.getMoneyAfterRound(tip);
            BigDecimal sum = sdkTicket.getTotalAmount().add(tip);
            String dataStr = getResourceString(StringRes.print_gratuity_recommend, NumberUtil2.formatNumber(rate) + "%", CurrencyConfig.symbol + NumberUtil2.addThousandSeparator(NumberUtil2.formatNumber(tip)), CurrencyConfig.symbol + NumberUtil2.addThousandSeparator(NumberUtil2.formatNumber(sum)));
            txt.add(dataStr + printer.LF);
        }
        // The blank lines leave room to write by hand above the two rule lines.
        txt.add(printer.LF);
        txt.add(printer.LF);
        txt.add("----------------   ----------------" + printer.LF);
        txt.add("     Tip                Total      " + printer.LF);
        txt.add(printUtil.getDividerLine());
    }

    /**
     * The reverse remark prints after everything else, in double-height lines, and only when the
     * ticket has one.
     */
    private void addReverseRemark(ArrayList<String> text) {
        if (!TextUtils.isEmpty(ticket.getReverRemark())) {
            text.addAll(printUtil.splitDoubleHeightLines(getResourceString(StringRes.remark_of_reverse_receipt) + ticket.getReverRemark()));
        }
    }

    /**
     * Fills the invitation text and QR code that ask a non-member to join. Both are filled only
     * when the ticket has a travel customer and an enabled rule with invite text; otherwise the
     * placeholders are removed at the end.
     */
    private String fillInviteTravelerText(String text) {
        if (text.contains("#{邀请散客转会员文案}") || text.contains("#{邀请散客转会员二维码}")) {
            // 有散客信息时才生成邀请内容
            if (ticket.getTravelCustomer() != null) {
                // Only the first enabled rule is used.
                List<SyncTravelToCustomerRule> rules = TravelCustomerRuleDao.INSTANCE.query("enabled=?", new String[]{"1"});
                if (CollectionUtil.isNotEmpty(rules)) {
                    SyncTravelToCustomerRule rule = rules.get(0);
                    if (StringUtil.isNotEmpty(rule.getTicketInviteInfo())) {
                        // The counts include this ticket: one more visit, and this ticket's total
                        // added to the amount spent so far.
                        int totalQuantity = ticket.getTravelCustomer().getTotalQuantity() + 1;
                        BigDecimal totalAmount = ticket.getTravelCustomer().getTotalAmount().add(ticket.getSdkTicket().getTotalAmount());
                        String createDateTime = ticket.getTravelCustomer().getTravelCreateDatetime();
                        if (StringUtil.isEmpty(createDateTime)) {
                            createDateTime = "";
                        }
                        String printStr = rule.getTicketInviteInfo().replace("{首次消费时间}", createDateTime).replace("{消费次数}", "" + totalQuantity).replace("{累计消费金额}", NumberUtil2.formatAmount(totalAmount));
                        if (rule.getPointTransferRule().intValue() == 1) {
                            TravelerPointTransferRuleParam param = JsonUtil.getGson().fromJson(rule.getPointTransferRuleParam(), TravelerPointTransferRuleParam.class);
                            // Points = point / amount, rounded half-up to 2 places, times the
                            // total spent. For example, 1 point per 10 gives 0.10, and 0.10 × 250
                            // = 25.
                            BigDecimal tp = param.getPoint().divide(param.getAmount(), 2, RoundingMode.HALF_UP).multiply(totalAmount);
                            printStr = printStr.replace("{累计积分}", NumberUtil2.formatNumber(tp));
                        }
                        text = text.replace("#{邀请散客转会员文案}", printUtil.wrapToWidth(printStr, maxLineLen));
                        // The QR code needs the store's web domain; without it the QR placeholder
                        // is cleared below.
                        String storeWebSizeFullDomain = AppSettings2.getStoreWebSizeFullDomain();
                        if (StringUtil.isNotEmpty(storeWebSizeFullDomain)) {
                            String urlStr = "https://" + storeWebSizeFullDomain + "/m/vi" + "/" + ticket.getTravelCustomer().getBuyerId() + "/" + DateUtil.getCurrentTimestamp();
                            AppLog.debug("trace   会员邀请注册url:", urlStr);
                            // Advanced templates get the bare URL; classic templates get a
                            // "#QRC{…}" marker.
                            if (isAdvancedMode) {
                                text = text.replace("#{邀请散客转会员二维码}", urlStr);
                            } else {
                                text = text.replace("#{邀请散客转会员二维码}", "#QRC{" + urlStr + "}");
                            }
                        }
                    }
                }
            }
            // Clears whatever was not filled above, such as no travel customer, no rule or no
            // domain.
            text = text.replace("#{邀请散客转会员文案}", "").replace("#{邀请散客转会员二维码}", "");
        }
        return text;
    }

    /**
     * Replaces "#{优惠券使用明细}" with a three-column table: a header row, one row per used coupon and a
     * divider. Without coupons the placeholder is removed through ElectronicInvoiceUtil.
     */
    private String fillCouponTable(String text) {
        ArrayList<TicketUsedCoupon> ticketUsedCoupons = ticket.getTicketUsedCoupons();
        if (CollectionUtil.isNotEmpty(ticketUsedCoupons)) {
            // Widths must be set before the first row is formatted.
            calcCouponColumnWidths();
            StringBuilder tableText = new StringBuilder(256);
            tableText.append(formatCouponRow(
                    getResourceString(StringRes.coupon_name),
                    getResourceString(StringRes.qty),
                    getResourceString(StringRes.discount_money)
            ));
            for (TicketUsedCoupon t : ticketUsedCoupons) {
                tableText.append(formatCouponRow(
                        t.getName(),
                        t.getCount() + "",
                        NumberUtil2.formatAmount(t.getTotalDiscountPrice())
                ));
            }
            tableText.append(printUtil.getDividerLine());
            text = text.replace("#{优惠券使用明细}", tableText.toString());
        } else {
            text = ElectronicInvoiceUtil.removePlaceholder(this, text, "#{优惠券使用明细}");
        }
        return text;
    }

    /**
     * Takeout details added after the receipt body, for type 2 only. Each field appears only when
     * non-empty, and most are wrapped in the double-size markers.
     */
    private void addOrderInfo(AbstractPrinter printer, ArrayList<String> txt) {
        //外卖订单信息
        txt.add(printUtil.getDividerLine());
        if (!TextUtils.isEmpty(ticket.getDaySeq())) {
            txt.add(getResourceString(StringRes.table_receipt_dayseq) + printer.DHDW_STR + ticket.getDaySeq() + printer.CLR_HW_STR + printer.LF);
        }
        if (!TextUtils.isEmpty(ticket.getOrderSource())) {
            txt.add(getResourceString(StringRes.takeout_source_name) + printer.DHDW_STR + ticket.getOrderSource() + printer.CLR_HW_STR + printer.LF);
        }
        if (!TextUtils.isEmpty(ticket.getOrderSourceSn())) {
            txt.add(getResourceString(StringRes.takeout_order_no) + ticket.getOrderSourceSn() + printer.LF);
        }
        if (!TextUtils.isEmpty(ticket.getOrderName())) {
            txt.add(getResourceString(StringRes.name_str) + printer.DHDW_STR + ticket.getOrderName() + printer.CLR_HW_STR + printer.LF);
        }
        if (!TextUtils.isEmpty(ticket.getOrderTel())) {
            txt.add(getResourceString(StringRes.tel_str) + printer.DHDW_STR + ticket.getOrderTel() + printer.CLR_HW_STR + printer.LF);
        }
        if (!TextUtils.isEmpty(ticket.getOrderAddress())) {
            String str = getResourceString(StringRes.addr_str);
            String addr = ticket.getOrderAddress();
            // Label plus address (measured as double width) over maxLineLen puts the label on its
            // own line, then the address wrapped inside the double-size markers.
            if (StringUtil.getWidth(str, false, printer) + StringUtil.getWidth(addr, true, printer) > maxLineLen) {
                txt.add(getResourceString(StringRes.addr_str) + printer.LF);
                txt.add(printer.DHDW_STR);
                txt.addAll(printUtil.wrapLines(addr, true));
                txt.add(printer.CLR_HW_STR);
            } else {
                txt.add(str + printer.DHDW_STR + addr + printer.CLR_HW_STR + printer.LF);
            }
        }
    }

    /**
     * Fills "#{备注}" with the remark followed by the shopping card block. The card block is added
     * even when the remark is empty. The digits inside the last bracketed part of the remark are
     * masked according to phoneMaskMode.
     */
    private String replaceRemark(AbstractPrinter printer, String a) {
        String remark = ticket.getRemark();
        // Built first so it can be appended after the remark text in every case.
        String shoppingCardText = buildShoppingCardText();
        if (!TextUtils.isEmpty(remark)) {
            // 备注中最后一个方括号内的顾客信息按配置脱敏
            Pattern p = Pattern.compile("\\[(.*?)]");
            // The loop keeps the last bracketed match, so in "a[x]b[y]" only "y" is masked.
            Matcher m = p.matcher(remark);

            String outCustomerInfo = null;
            while (m.find()) {
                outCustomerInfo = m.group(1);
            }
            if (StringUtil.isNotEmpty(outCustomerInfo)) {
                String replaceStr = outCustomerInfo;
                // Mode 1 keeps the first 3 and last 4 of 11 digits: "12345678901" becomes
                // "123****8901".
                if (AppConfig.phoneMaskMode == 1) {
                    replaceStr = replaceStr.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                } else if (AppConfig.phoneMaskMode == 2) {
                    // Mode 2 keeps the first 3 and last 4 of 17 digits. The "---" then becomes a
                    // single dash, so "12345678901234567" becomes "123-*******4567".
                    replaceStr = replaceStr.replaceAll("(\\d{3})\\d{10}(\\d{4})", "$1---*******$2");
                    replaceStr = replaceStr.replace("---", "-");
                }

                AppLog.debug("outCustomerInfo:", outCustomerInfo);
                AppLog.debug("replaceStr:", replaceStr);

                remark = remark.replace(outCustomerInfo, replaceStr);
            }

            // Classic templates get the remark label in front; advanced templates carry their own
            // label.
            if (!isAdvancedMode) {
                remark = getResourceString(StringRes.mark_str) + remark;
            }
        } else {
            remark = "";
        }

        // If the template wraps "#{备注}" in double-height or double-size markers, the markers are
        // removed and the remark is split with the matching line splitter. Double size wins when
        // both are present.
        boolean markWithDH_H = false;
        boolean markWithBth = false;
        StringBuilder markText = new StringBuilder();
        String dHStr = printer.DH_STR + "#{备注}" + printer.CLR_H_STR;
        if (a.contains(dHStr)) {
            a = a.replace(dHStr, "#{备注}");
            markWithDH_H = true;
        }
        String dhDwStr = printer.DHDW_STR + "#{备注}" + printer.CLR_HW_STR;
        if (a.contains(dhDwStr)) {
            a = a.replace(dhDwStr, "#{备注}");
            markWithBth = true;
        }

        if (!TextUtils.isEmpty(remark)) {
            ArrayList<String> remarks;
            if (markWithBth) {
                remarks = printUtil.splitDoubleSizeLines(remark);
            } else if (markWithDH_H) {
                remarks = printUtil.splitDoubleHeightLines(remark);
            } else {
                remarks = printUtil.splitLines(remark);
            }

            for (String text : remarks) {
                // Advanced templates take the split pieces without line feeds and join them into
                // one string.
                if (isAdvancedMode) {
                    markText.append(text.replace(printer.LF, ""));
                } else {
                    markText.append(text);
                }
            }
        }
        // Every "#{备注}" position gets the same remark and card text.
        return a.replace("#{备注}", markText.append(shoppingCardText).toString());
    }

    /**
     * A null coupon name prints as an empty string.
     */
    private String replaceCouponPlaceholders(String str, TicketUsedCoupon t) {
        return str
                .replace("#{名称}", t.getName() == null ? "" : t.getName())
                .replace("#{数量}", t.getCount() + "")
                .replace("#{金额}", NumberUtil2.formatAmount(t.getTotalDiscountPrice()));
    }

    /**
     * Fills discountMap only when one of the ticket's payments is a surcharge payment. The map is
     * built for the products of the ticket, or, for a refund, of its root ticket; a refund without
     * a root ticket leaves the map empty.
     */
    private void loadDiscountMap() {
        if (PaymentDiscountCalculator.SurchargeHelper.containsSurchargePayment(ticket.getSdkTicketpayments())) {
            long productUid = this.uid;
            if (ticket.getSdkTicket().getRefund() == 1) {
                if (ticket.getRootTickUid() == null) {
                    return;
                }
                productUid = ticket.getRootTickUid();
            }

            // Items are read from the database by ticket uid, not taken from the list handed to
            // the constructor.
            List<SdkTicketItem> specialTicketItem = TicketItemTable.getInstance().searchTicketItems("ticketUid=?", new String[]{String.valueOf(productUid)});
            if (CollectionUtil.isNotEmpty(specialTicketItem)) {
                List<Long> itemUids = new ArrayList<>();
                for (SdkTicketItem item : specialTicketItem) {
                    itemUids.add(item.getSdkProduct().getUid());
                }
                // The discount details of the first item found are passed for the whole ticket.
                HashMap<Long, BigDecimal> discountMap = PaymentDiscountCalculator.SurchargeHelper.buildDiscountAmountMap(itemUids, ticket.getSdkTicketpayments(), specialTicketItem.get(0).getDiscountDetails());
                if (!discountMap.isEmpty()) {
                    this.discountMap.putAll(discountMap);
                }
            }
        }
    }

    /**
     * Fills the print lists and counters for the ticket type. Matched lines get a print amount
     * equal to the map value × quantity, and the ticket's payment discount is set from the matched
     * lines. For example, a map value of 2 on a line with quantity 3 gives a print amount of 6 and
     * adds 2 to paymentDiscount.
     */
    private void initItemsAndAmounts(Object items) {
        // 整单折扣，如现金支付优惠
        BigDecimal paymentDiscount = BigDecimal.ZERO;
        // Types 0 and 7 accept either Products or SdkTicketItems and convert items through
        // SellingManager.
        if (ticketType == 0 || ticketType == 7) {
            //小票打印整单相关金额
            List<Product> printProducts = new LinkedList<>();
            // A stored ticket's items (a reprint) print as its lines.
            List<Product> oldProducts = new ArrayList<>();
            for (Object item : (List<?>) items) {
                oldProducts.add(item instanceof SdkTicketItem ? SellingManager.fromTicketItem((SdkTicketItem) item) : (Product) item);
            }
            itemCount = oldProducts.size();
            for (Product product : oldProducts) {
                // 新建列表
                Product printProduct = product.deepCopy();

                BigDecimal integralMoney = discountMap.get(printProduct.getSdkProduct().getUid());
                if (integralMoney != null) {
                    BigDecimal printAmount = integralMoney.multiply(printProduct.getQty());
                    paymentDiscount = paymentDiscount.add(integralMoney);
                    // product是特意复制出来的，因此数量和金额可以直接修改，不影响原始数据
                    // 自定义打印金额受促销活动影响，不影响其他依赖Prouduct中的amount的金额统计
                    printProduct.setPrintAmount(printAmount);
                }

                // Every copied product gets flag 0 before printing.
                printProduct.setFlag(0);
                printProducts.add(printProduct);

                // 称重商品按一件计数
                if (product.getSdkProduct().getUid() != 999912388869479999L) {
                    // A weighted product counts as one piece whatever its weight; one fixed
                    // product uid is not counted at all.
                    BigDecimal count = product.getSdkProduct().isWeighting() ? BigDecimal.ONE : product.getQty();
                    totalQty = totalQty.add(count);
                }
            }

            // products holds the copies; copiedProducts keeps a second deep copy for
            // restoreItemsForPrint and the HangOrderSource methods.
            products = printProducts;
            copiedProducts = copyProducts(products);
        } else if (ticketType == 1 || ticketType == 3 || ticketType == 2 || ticketType == 6 || ticketType == 8 || ticketType == 9) {
            // Copying the list is shallow, so setPrintAmount below changes the item objects shared
            // with the caller.
            ticketItems = new ArrayList<>((List<SdkTicketItem>) items);
            originalItems = new ArrayList<>(ticketItems);
            itemCount = ticketItems.size();

            for (SdkTicketItem item : ticketItems) {
                // Items without a product get no discount and no quantity, but they still count in
                // itemCount.
                if (item.getSdkProduct() == null) {
                    continue;
                }

                BigDecimal integralMoney = discountMap.get(item.getSdkProduct().getUid());
                if (integralMoney != null) {
                    BigDecimal printAmount = integralMoney.multiply(item.getQuantity());
                    paymentDiscount = paymentDiscount.add(integralMoney);
                    item.setPrintAmount(printAmount);
                }

                // 称重商品按一件计数
                if (item.getSdkProduct().getUid() != 999912388869479999L) {
                    BigDecimal count = item.getSdkProduct().isWeighting() ? BigDecimal.ONE : item.getQuantity();
                    totalQty = totalQty.add(count);
                }
            }
        }
        // Set for every type; any type other than those above leaves it at zero.
        ticket.setPaymentDiscountAmount(paymentDiscount);
    }

    /**
     * Each "\n"-separated part is wrapped on its own, so the breaks in the source text are kept.
     */
    private void addPrintLines(ArrayList<String> txt, String printInfoA) {
        if (printInfoA.contains("\n")) {
            String[] parts = printInfoA.split("\n");
            for (String part : parts) {
                txt.addAll(printUtil.wrapLines(part));
            }
        } else {
            txt.addAll(printUtil.wrapLines(printInfoA));
        }
    }

    /**
     * Reads the inherited itemTemplateStr, so it must run after the template's item section has
     * been parsed; the column widths are recomputed from the new flags.
     */
    protected void refreshCategoryFlags() {
        categoryEnabled = itemTemplateStr.contains("#{品类}");
        categoryTrEnabled = itemTemplateStr.contains("#{品类-TR}");
        configureColumnWidths();
    }

    /**
     * A null context leaves the order unchanged.
     */
    protected void sortItemsForPrint(ReceiptPrintContext context) {
        if (context == null) {
            return;
        }
        // Non-client printers use the type-based sort and skip the category flags.
        if (context.isNonClientPrinter()) {
            sortItems(ticketType);
            return;
        }
        refreshCategoryFlags();
        // Category sorting applies to ticketItems when it has entries, otherwise to products.
        if (context.shouldSortByCategory()) {
            if (CollectionUtil.isNotEmpty(ticketItems)) {
                ticketItems = ProductListUtil.sortTicketItems(ticketItems, comboFlag, true);
            } else if (CollectionUtil.isNotEmpty(products)) {
                products = ProductListUtil.sortProducts(products, comboFlag, true);
            }
        } else if (FeatureSwitch.isSortEnabled() && AppConfig.passProductEnabled) {
            // With both switches on, products print in reverse order.
            if (CollectionUtil.isNotEmpty(products)) {
                Collections.reverse(products);
            }
        }
    }

    /**
     * Type 3 (reprint) never opens the drawer. Otherwise any payment text containing the face-pay
     * or either cash label sets needOpenDrawer.
     */
    protected void checkDrawerOpen(int type) {
        if (type != 3) {
            String payDetail = buildPaymentText(type);
            AppLogger.getInstance().log("checkOpenDrawer type:" + type + ", paymethords:" + payDetail);

            if (payDetail.contains(ManagerApp.m().getString(StringRes.pay_face))
                    || payDetail.contains(ManagerApp.m().getString(StringRes.pay_type_cash))
                    || payDetail.contains(ManagerApp.m().getString(StringRes.pay_type_cash_space))) {
                needOpenDrawer = true;
            }
        }
    }

    /**
     * Runs on every print, so the template and column widths follow the current printer's line
     * length.
     */
    protected void prepareTemplate() {
        AppLog.info("DDDDDD maxLineLen:" + maxLineLen);
        loadTemplate();
        configureColumnWidths();
    }

    /**
     * An advanced template, when one is returned, sets isAdvancedMode and the meta-data callback.
     * Otherwise the classic template is chosen by line width: 32, 64 or the default.
     */
    protected void loadTemplate() {
        // The callback passes the template's meta data to parseMetaData while the template is
        // being loaded.
        String jsonContent = ElectronicInvoiceUtil.loadAdvancedTemplate(
                TicketPrinter.this,
                0,
                new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String s) {
                        TicketPrinter.this.parseMetaData(s);
                        return null;
                    }
                }
        );
        if (jsonContent != null && !jsonContent.isEmpty()) {
            template = jsonContent;
            isAdvancedMode = true;
        } else {
            switch (maxLineLen) {
                case 32:
                    template = AppConfig.template32;
                    break;
                case 64:
                    template = AppConfig.template64;
                    break;
                default:
                    template = AppConfig.templateDefault;
                    break;
            }
        }

        // Every template, of either kind, passes through TextUtil.normalize before use.
        template = TextUtil.normalize(template);
    }

    /**
     * Accepts both the full-width and the ASCII form of the "(N)" mark; a null method text is
     * never marked.
     */
    public boolean isNegativeMark(String paymentMethod) {
        return paymentMethod != null && (paymentMethod.contains("（N）") || paymentMethod.contains("(N)"));
    }

    /**
     * Fills two barcode placeholders for orders from one delivery source, matched by the localized
     * source name or a fixed constant. The first becomes a barcode wrapped in the same markers the
     * coupon barcode line uses, and the second the bare code. Orders from other sources, or
     * without a source number, get both cleared.
     */
    public String replaceMeituanCodes(String a) {
        if (a.contains("#{美团订单一维码}") || a.contains("#{美团外卖一维码}")) {
            if (ManagerApp.m().getString(StringRes.order_source_meituan).equals(ticket.getOrderSource()) || "MEITUAN_WAIMAI".equals(ticket.getOrderSource())) {
                String orderSourceSn = ticket.getOrderSourceSn();
                if (!TextUtils.isEmpty(orderSourceSn)) {
                    // The code is "M" followed by StringUtil's conversion of the order's source
                    // number.
                    String mtCode = "M" + StringUtil.toMeituanCode(orderSourceSn);
                    AppLog.debug("mtCode", "mtCode=" + mtCode + "   ticket.getOrderSourceSn()=" + orderSourceSn);
                    a = a.replace("#{美团订单一维码}", "####ABCD_WAIMAI_" + mtCode + "DCBA####");
                    a = a.replace("#{美团外卖一维码}", "_WAIMAI_" + mtCode);
                } else {
                    a = a.replace("#{美团订单一维码}", "");
                    a = a.replace("#{美团外卖一维码}", "");
                }
            } else {
                a = a.replace("#{美团订单一维码}", "");
                a = a.replace("#{美团外卖一维码}", "");
            }
        }
        return a;
    }

    /**
     * 恢复打印环境，用于打印提交之后的恢复。
     * <p>
     * 例如产品和金额的复制和恢复应该在这一步骤中进行
     */
    protected void restoreItemsForPrint() {
        // Deep copies again from copiedProducts, so changes made by an earlier print pass
        // (grouping, sorting, moving) do not carry over to the next printer.
        if (ticketType == 0 || ticketType == 7) {
            if (CollectionUtil.isNotEmpty(copiedProducts)) {
                products = copyProducts(copiedProducts);
            }
        } else if (ticketType == 1 || ticketType == 3 || ticketType == 2 || ticketType == 6 || ticketType == 8 || ticketType == 9) {
            if (CollectionUtil.isNotEmpty(originalItems)) {
                // The rebuilt list is shallow; print amounts set on the items in the constructor
                // remain.
                ticketItems = new ArrayList<>(originalItems);
            }
        }
    }

    /**
     * Pending-order uids with null and non-positive values removed and duplicates dropped, first
     * occurrence order kept; null when none are left.
     */
    @Override
    public List<Long> getHangOrderUids() {
        if (ticket == null || CollectionUtil.isEmpty(ticket.getHangOrderTempUids())) {
            return null;
        }
        Set<Long> temp = new LinkedHashSet<>();
        for (Long uid : ticket.getHangOrderTempUids()) {
            if (uid != null && uid > 0) {
                temp.add(uid);
            }
        }
        if (temp.isEmpty()) {
            return null;
        }
        return new ArrayList<>(temp);
    }

    /**
     * Refunds of web orders (type 8) get their own print action; every other type prints as a
     * ticket.
     */
    @Override
    public PrintAction getPrintAction() {
        if (ticketType == 8) {
            return PrintAction.RefundForWebOrderTicket;
        } else {
            return PrintAction.Ticket;
        }
    }

    /**
     * Reprints use the reprint count, all other receipts the receipt count.
     */
    @Override
    public int getPrintTimes() {
        if (isReprint()) {
            return AppConfig2.reprintTimes;
        } else {
            return AppConfig2.receiptPrintTimes;
        }
    }

    /**
     * Distinct product names from whichever snapshot the constructor filled, joined with CRLF;
     * null when no name is found.
     */
    @Override
    public String getProductDesc() {
        Set<String> all = new LinkedHashSet<>();

        if (CollectionUtil.isNotEmpty(copiedProducts)) {
            for (Product product : copiedProducts) {
                if (product == null || product.getSdkProduct() == null) {
                    continue;
                }
                String name = product.getSdkProduct().getName(false);
                if (StringUtil.isEmpty(name)) {
                    continue;
                }
                all.add(name);
            }
        }

        // Items are read by their own name, not their product's name.
        if (CollectionUtil.isNotEmpty(originalItems)) {
            for (SdkTicketItem item : originalItems) {
                String name = item == null ? null : item.getName();
                if (StringUtil.isEmpty(name)) {
                    continue;
                }
                all.add(name);
            }
        }

        if (all.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (String name : all) {
            if (sb.length() > 0) {
                sb.append("\r\n");
            }
            sb.append(name);
        }

        return sb.toString();
    }

    /**
     * Distinct positive product uids from both snapshots in first-seen order; null when none.
     */
    @Override
    public List<Long> getProductUids() {
        Set<Long> all = new LinkedHashSet<>();
        if (CollectionUtil.isNotEmpty(copiedProducts)) {
            for (Product product : copiedProducts) {
                if (product == null || product.getSdkProduct() == null) {
                    continue;
                }

                long uid = product.getSdkProduct().getUid();
                if (uid > 0) {
                    all.add(uid);
                }
            }
        }
        if (CollectionUtil.isNotEmpty(originalItems)) {
            for (SdkTicketItem item : originalItems) {
                if (item == null || item.getSdkProduct() == null) {
                    continue;
                }

                long uid = item.getSdkProduct().getUid();
                if (uid > 0) {
                    all.add(uid);
                }
            }
        }
        return all.isEmpty() ? null : new ArrayList<>(all);
    }

    /**
     * The ticket's sn, or null when missing or empty.
     */
    @Override
    public String getSn() {
        if (ticket != null && ticket.getSdkTicket() != null && !StringUtil.isEmpty(ticket.getSdkTicket().getSn())) {
            return ticket.getSdkTicket().getSn();
        }
        return null;
    }

    /**
     * Only the first table is reported, and only when its uid is positive.
     */
    @Override
    public Long getTableUid() {
        if (ticket != null && !CollectionUtil.isEmpty(ticket.getSdkRestaurantTables())) {
            long tableUid = ticket.getSdkRestaurantTables().get(0).getUid();
            if (tableUid > 0) {
                return tableUid;
            }
        }

        return null;
    }

    /**
     * The web order number, or null for offline tickets.
     */
    @Override
    public String getWebOrderNo() {
        if (ticket != null && ticket.getSdkTicket() != null && !StringUtil.isEmpty(ticket.getSdkTicket().getWebOrderNo())) {
            return ticket.getSdkTicket().getWebOrderNo();
        }
        return null;
    }

    @Override
    public boolean allowUploadHistory() {
        return true;
    }

    /**
     * Renders the refunded-dishes block ("#{:start}-checkList<退菜>"). Its rows come from the refund
     * records of the ticket's pending orders, and only when printRefundedDishes is on. When there
     * are no rows the whole block is removed from the template.
     */
    protected String insertRefundItems(String str) {
        // The start flag includes its newline, so it only matches after toPrintStrings has
        // stripped the carriage returns.
        String flagStart = "#{:start}-checkList<退菜>\n";
        int startIndex = str.indexOf(flagStart);
        if (startIndex > -1) {
            // The block runs from the start flag through the first "#{:end}\n" after it, or through a
            // closing "#{:end}" with no newline, as at the end of the template. This assumes that
            // end marker closes this refund block.
            String refundTemplate = str.substring(startIndex, blockEndIndex(str, startIndex));
            // Parsing the block sets the inherited item template state, and the category flags are
            // then read from it.
            parseComboTemplate(refundTemplate);
            splitRefundItems(refundTemplate);
            categoryEnabled = itemTemplateStr.contains("#{品类}");
            categoryTrEnabled = itemTemplateStr.contains("#{品类-TR}");

            List<Product> refundProductList = new ArrayList<>();
            // 从挂单的退菜记录转为打印商品
            if (AppConfig2.printRefundedDishes && CollectionUtil.isNotEmpty(ticket.getHangOrderTempUids())) {
                // One PendingItemConverter turns each stored refund record into a printable
                // Product.
                PendingOrderConverter pendingOrderConverter = new PendingItemConverter();
                List<PendingOrderRefundItem> tables = PendingOrderRefundItemTable.INSTANCE.searchWithCategory(
                        "pendingOrderUid IN (" + DatabaseHelper.joinIds(ticket.getHangOrderTempUids()) + ")", null
                );
                if (!tables.isEmpty()) {
                    for (PendingOrderRefundItem item : tables) {
                        Product product = pendingOrderConverter.toProductFromRefundItem(item);
                        refundProductList.add(product);
                    }
                }
            }

            // Each refund product is rendered with the whole refund list passed in, so group rows
            // can be resolved inside it.
            StringBuilder builder = new StringBuilder(768);
            if (!refundProductList.isEmpty()) {
                for (Product product : refundProductList) {
                    appendProductWithGroup(builder, product, refundProductList);
                }
            }
            if (builder.length() > 0) {
                String refundText = refundTemplate;
                // The item section is matched as exact text, built from the "#item-退菜" line,
                // colorSizeRemark and the closing "#item".
                String targetPattern = "#item-退菜\n" + colorSizeRemark + "#item";
                refundText = refundText.replace(targetPattern, builder.toString());
                refundText = refundText.replace(flagStart, "");
                refundText = removeEndMarkers(refundText);
                str = str.replace(refundTemplate, refundText);
            } else {
                // With no refund rows, the markers and the empty section go as well.
                str = str.replace(refundTemplate, "");
            }
        }

        return str;
    }

    /**
     * A positive gratuity prints this line with the amount in currency format and thousand
     * separators. Otherwise the line is dropped and the tip suggestions print in its place.
     */
    public void addTipLine(String lineStr, BigDecimal gratuity, ArrayList<String> txt) {
        if (lineStr.contains("#{Tip}")) {
            if (gratuity != null && gratuity.signum() > 0) {
                lineStr = lineStr.replace("#{Tip}", CurrencyConfig.symbol + NumberUtil2.addThousandSeparator(NumberUtil2.formatAmount(gratuity)));
                txt.add(lineStr + printer.LF);
            } else {
                addTipSection(txt);
            }
        }
    }

    /**
     * Renders the item rows and puts them into the template through fillItems. Cart-id headings
     * are added only when there is more than one cart group, and any unfilled "#{品类}" is removed
     * afterwards.
     */
    protected String buildItemsText(String template) {
        refreshCategoryFlags();
        // Special items go to the end of the list before grouping, so they print last.
        moveSpecialItemsToEnd(ticketType);

        StringBuilder productNamesBuilder = new StringBuilder(768);
        if (ticketType == 0 || ticketType == 7) {
            // Package grouping replaces the list; restoreItemsForPrint undoes it on the next
            // print.
            products = groupProductsByPackage(products);
            Map<String, List<Product>> productMap = groupProductsByCartId(products);

            for (String cardId : productMap.keySet()) {
                List<Product> groupedProducts = productMap.get(cardId);

                // An empty cart id gets no heading, and a single group gets none either.
                if (StringUtil.isNotEmpty(cardId) && productMap.size() > 1) {
                    productNamesBuilder.append(getResourceString(StringRes.car_id, cardId)).append(printer.LF);
                }

                for (Product product : groupedProducts) {
                    appendProduct(productNamesBuilder, product);
                }
            }
        } else if (ticketType == 1 || ticketType == 3 || ticketType == 2 || ticketType == 6 || ticketType == 8 || ticketType == 9) {
            ticketItems = groupSdkItemsByPackage(ticketItems);
            Map<String, List<SdkTicketItem>> itemsMap = groupSdkItemsByCartId(ticketItems);

            for (String cardId : itemsMap.keySet()) {
                List<SdkTicketItem> groupedItems = itemsMap.get(cardId);
                if (StringUtil.isNotEmpty(cardId) && itemsMap.size() > 1) {
                    productNamesBuilder.append(getResourceString(StringRes.car_id, cardId)).append(printer.LF);
                }
                for (SdkTicketItem item : groupedItems) {
                    appendTicketItem(productNamesBuilder, item);
                }
            }
        }

        String itemAll = productNamesBuilder.toString();

        // fillItems puts the rendered rows into the template's item section.
        template = fillItems(itemAll, template);

        if (template.contains("#{品类}")) {
            // 清除未替换的#{品类}
            template = ElectronicInvoiceUtil.removePlaceholder(this, template, "#{品类}");
        }

        return template;
    }

    /**
     * "#img-bmp{path}" is the image marker line handed to the printer.
     */
    private void addImageLine(ArrayList<String> text, String fn) {
        text.add("#img-bmp{" + fn + "}");
    }

    /**
     * Name, count and amount laid out with the widths set by calcCouponColumnWidths.
     */
    private String formatCouponRow(String name, String count, String amount) {
        return printUtil.formatColumns(name, count, amount, couponLeftWidth, couponRightWidth);
    }

    public boolean isReprint() {
        return reprint;
    }

    /**
     * A receipt is not tied to one printer uid.
     */
    @Override
    public Long getPrinterUid() {
        return null;
    }

    @Override
    public int getType() {
        return ticketType;
    }

    /** The receipt prints the products handed to it (a sale, types 0 and 7), not a saved ticket's items. */
    public boolean isSelectedPrint() {
        return ticketType == 0 || ticketType == 7;
    }

    public void setReprint(boolean reprint) {
        this.reprint = reprint;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    /**
     * Runs once per target printer; synchronized because each pass rewrites shared fields such as
     * printer, printUtil, template, the item lists and the amount maps.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        AppLog.info("FFFFFF template = " + template);
        // A null context means this printer takes no receipt, and null is returned before any
        // state is touched.
        ReceiptPrintContext context = PrintJobBuilder.buildReceiptContext(
                printer,
                ticket.getSdkRestaurantTables(),
                0,
                PrintJobBuilder.getTicketOrderType(ticket),
                this
        );
        if (context == null) {
            return null;
        }
        // Restored first, so every printer starts from the lists the constructor built.
        restoreItemsForPrint();
        this.printer = printer;
        printUtil = new PrintUtil(this.printer);

        // The template is reloaded for every printer, since the choice depends on maxLineLen.
        prepareTemplate();
        printUtil.setAdvancedMode(isAdvancedMode);

        // Reset per pass; totalAmount and changeAmount reach buildTotalSection only after the
        // items have been rendered.
        totalAmount = BigDecimal.ZERO;
        changeAmount = BigDecimal.ZERO;
        discountAmount = BigDecimal.ZERO;

        String printStr = replacePlaceholders(template);
        AppLog.info("FFFFFF printStr = " + printStr);
        // Carriage returns are removed here; every later step works on "\n" lines only.
        String a = printStr.replace("\r", "");
        // The refund block is rendered and taken out before parseTemplateFlags reads the
        // template's item sections.
        a = insertRefundItems(a);
        a = replaceInvoiceCode(a);

        // Must run before sortItemsForPrint, which reads the item template for its category flags.
        parseTemplateFlags(a);
        sortItemsForPrint(context);

        // 模板中是否包含整单税控
        serviceFeeEnabled = a.contains("#{整单税控}");
        // Cleared so that a second pass does not add to the tax amounts of the first; both are
        // read for the tax summary below.
        amountMap.clear();
        priceMap.clear();

        SdkTicket sdkTicket = ticket.getSdkTicket();
        // A history copy (type 7) shows a fixed title where the shop name would be.
        a = formatTicketText(
                ticketType == 7 ? a.replace("#{店名}", getResourceString(StringRes.customer_history_order)) : a
        );

        List<SdkRestaurantTable> tables = CheckoutTableHelper.getTables(ticket.getSdkRestaurantTables());
        String tableName = CheckoutTableHelper.getMarkName(tables);
        // Table number: the tables' mark name, otherwise the ticket's mark number, otherwise
        // empty.
        String tableNO = TextUtils.isEmpty(tableName) ? (ticket.getMarkNO() == null ? "" : ticket.getMarkNO()) : tableName;

        a = replaceCardMark(a, ElectronicInvoiceUtil.getTableMarkStr(
                this,
                getPrintTemplateMetaData(),
                TextUtils.isEmpty(tableName) ? tables : null,
                tableNO,
                sdkTicket.getSn(),
                ticket.getDaySeq()
            )
        );

        // When a mark name exists, it fills both the table name and the table number.
        a = fillTableNo(
                a,
                TextUtils.isEmpty(tableName) ? ElectronicInvoiceUtil.getTableNames(tables, tableNO) : tableName,
                TextUtils.isEmpty(tableName) ? ElectronicInvoiceUtil.getTableNumbers(tables, tableNO) : tableName,
                ElectronicInvoiceUtil.getAreaNames(tables, "")
        );

        // Order number: the web order number when present, otherwise the sn, otherwise
        // ElectronicInvoiceUtil's fallback.
        String orderNo = TextUtils.isEmpty(sdkTicket.getWebOrderNo()) ? sdkTicket.getSn() : sdkTicket.getWebOrderNo();
        orderNo = StringUtil.isEmpty(orderNo) ? ElectronicInvoiceUtil.getOrderNo(this, ticket) : orderNo;

        a = buildOrderHeader(orderNo, a);
        a = replaceDeliveryCode(buildSection(a));
        // The stall name prints in double size; "#{行数}" gets itemCount.
        a = a.replace("#{档口}", printer.DHDW_STR + stallName + printer.CLR_HW_STR)
                .replace("#{行数}", String.valueOf(itemCount));
        a = replacePromotionFields(a);
        // Must run before buildItemsText, because it removes the coupon detail blocks that are not
        // item rows.
        a = parseTopCategoryFlagText(a);
        a = fillShoppingCardDetail(a, ticket);
        // Renders the items; the amounts gathered while rendering feed the total section and the
        // tax summary below.
        a = buildItemsText(a);
        AppLog.info("FFFFFF printStr = " + a);

        //添加预定信息
        ArrayList<String> txt = new ArrayList<>();
        // txt is started here, so the reservation title of a web order is printed before every
        // template line.
        if (!TextUtils.isEmpty(ticket.getReservationTime()) && (!TextUtils.isEmpty(sdkTicket.getWebOrderNo()))) {
            txt.addAll(printUtil.titleLines(getResourceString(StringRes.kitchen_receipt_reservations)));
        }

        a = replaceReceiptStatus(a, sdkTicket, ticketType, txt);
        a = replaceRemark(printer, a);
        a = replaceSaleGuiders(a);
        a = replaceCustomerAttributes(a);
        // 美团一维码替换#{美团订单一维码}、#{美团外卖一维码}
        a = replaceMeituanCodes(a);
        a = replaceExtraFields(a);

        // The second argument is true for every type other than 0, and for type 0 only when the
        // ticket has a customer.
        a = replaceMemberDiscountTip(
                buildTotalSection(totalQty, changeAmount, totalAmount, a),
                ticketType != 0 || sdkTicket.getSdkCustomer() != null
        );

        if (needsEInvoice(a, ticket.getSdkTicketpayments())) {
            printable = false;
        }
        // printable may have just been cleared by the E-Invoice check above.
        a = replaceInvoiceCode(a, printable);
        a = replacePaymentFields(a);
        a = replaceTableDetail(a, new ArrayList<>(tables));

        // 整单税控汇总，按税率从高到低排列
        ArrayList<String> tipTail = new ArrayList<>(10);
        // Tax summary lines sorted by rate, highest first. When not tax-inclusive, a 0.00 rate row
        // is added if it is missing; for example, keys 0.00, 6.00 and 13.00 print in the order 13,
        // 6, 0.
        if (serviceFeeEnabled && amountMap.size() > 0) {
            BigDecimal key = BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP);
            if (amountMap.get(key) == null && !AppConfig.isTaxInclusive()) {
                amountMap.put(key, BigDecimal.ZERO);
                priceMap.put(key, BigDecimal.ZERO);
            }
            ArrayList<Map.Entry<BigDecimal, BigDecimal>> entries = new ArrayList<>(amountMap.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<BigDecimal, BigDecimal>>() {
                @Override
                public int compare(Map.Entry<BigDecimal, BigDecimal> entry, Map.Entry<BigDecimal, BigDecimal> entry1) {
                    return entry1.getKey().compareTo(entry.getKey());
                }
            });
            tipTail.add(PrintTaxSummaryKt.buildTaxSummaryLine(this));
            tipTail.addAll(PrintTaxSummaryKt.buildTaxCodeLines(this, entries));
            tipTail.add(printUtil.getDividerLine());
        }

        // The nutrition table is built only for normal sales, and only when the template asks for
        // it.
        String str_add = null;
        if (a.contains("#{营养成分}")
                && sdkTicket.getRefund() == 0 && sdkTicket.getReversed() == 0) {
            str_add = ProductNutrientUtil.buildNutrientTable(this);
        }
        if (a.contains("#{优惠券使用明细}")) {
            // For web orders the coupon list is rebuilt from the discount details, as in
            // parseTopCategoryFlagText.
            if (!TextUtils.isEmpty(ticket.getSdkTicket().getWebOrderNo())) {
                ticket.setTicketUsedCoupons(buildUsedCoupons());
            }
            a = fillCouponTable(a);
        }
        // 会员剩余优惠券
        if (a.contains("#{会员剩余优惠券}")) {
            // Counts come from the lists copied at construction.
            a = applyMemberCoupons(a, customerCoupons, promotionCoupons);
        }
        // 订单优惠设置
        if (a.contains("#{订单优惠}")) {
            a = applyOrderDiscount(a);
        }
        // 来源设置
        if (a.contains("#{来源}")) {
            if (!TextUtils.isEmpty(sdkTicket.getWebOrderNo())) {
                a = a.replace("#{来源}", "线上订单");
            } else {
                a = ElectronicInvoiceUtil.removePlaceholder(this, a, "#{来源}");
            }
        }

        // 支付平台单号
        if (a.contains("#{支付平台单号}")) {
            // External order numbers of all payments, joined with ";". For example, two payments
            // with A and B give "A;B", and payments without a number are skipped.
            StringBuilder sb = new StringBuilder();
            List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
            if (CollectionUtil.isNotEmpty(payments)) {
                for (SdkTicketPayment payment : payments) {
                    String externalOrderNo = payment.getExternalOrderNo();
                    if (!TextUtils.isEmpty(externalOrderNo)) {
                        sb.append(externalOrderNo).append(";");
                    }
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            a = a.replace("#{支付平台单号}", sb.toString());
        }

        // Runs after the other steps, so text put in by those replacements is searched for the
        // invite placeholders too.
        a = fillInviteTravelerText(a);
        // Whether the template had the wallet QR placeholder is recorded before the placeholder is
        // removed; it decides the extra QR after the coupon block.
        boolean markWithTSM = a.contains("#{优惠券卡包二维码}");
        a = a.replace("#{优惠券卡包二维码}", "");

        //替换标题
        a = ElectronicInvoiceUtil.replaceTicketTitles(ticket, a);
        // Normal sales get the sale title and an empty return title; reversed or refunded tickets
        // get the reverse.
        if (sdkTicket.getReversed() == 0 && sdkTicket.getRefund() == 0) {
            a = a.replace("#{销售单据标题}", "收银小票");
            a = a.replace("#{退货反结账单据标题}", "");
        } else {
            a = a.replace("#{销售单据标题}", "");
            a = a.replace("#{退货反结账单据标题}", "退货反结账单据");
        }
        // 末尾追加占位行，循环结束后移除
        a = a + "\nGSKDL";

        // split drops trailing empty strings. The sentinel line keeps the template's final blank
        // lines: "a\n\n" + "\nGSKDL" splits to "a", "", "", "GSKDL".
        String[] lines = a.split("\\n");

        for (int i = 0; i < lines.length; i++) {
            String lineStr = lines[i];
            if (lineStr == null) {
                continue;
            }
            // Customer tags are filled line by line, in classic form unless the template is
            // advanced.
            lineStr = ElectronicInvoiceUtil.replaceCustomerTags(this, sdkTicket.getSdkCustomer(), lineStr, !isAdvancedMode);
            // Lines flagged for reprints or history copies are dropped here when they do not
            // apply.
            lineStr = replaceLineFlags(
                    lineStr,
                    ticketType == 3,
                    ticketType == 7
            );

            // The tax summary lines take the place of the "#{整单税控}" line, which is not printed
            // itself.
            if (lineStr.contains("#{整单税控}")) {
                for (String tip : tipTail) {
                    txt.add(tip);
                }
                continue;
            }

            // The nutrition table prints after a paper cut, preceded by the printer's feed lines
            // when it supports them; with no table the line is dropped.
            if (lineStr.contains("#{营养成分}")) {
                if (!TextUtils.isEmpty(str_add)) {
                    if (printer instanceof FeedablePrinter) {
                        int feedLines = ((FeedablePrinter) printer).getFeedLines();
                        for (int line = 0; line < feedLines; line++) {
                            txt.add(printer.LF);
                        }
                    }
                    txt.add(printer.CUT_RECEIPT);
                    txt.add(str_add);
                }

                continue;
            }

            // Each of these marker lines is replaced by what its helper adds, or by nothing.
            if (lineStr.contains("#{额外支付信息}")) {
                addExtraPaymentInfo(txt);
                continue;
            }

            if (lineStr.contains("#{客户支付签名图片}")) {
                addCustomerSignature(txt);
                continue;
            }

            if (lineStr.contains("#{Tip}")) {
                addTipLine(lineStr, sdkTicket.getGratuity(), txt);
                continue;
            }

            // On one device model with classic templates, plain lines are wrapped to the line
            // width here. Lines with control or image markers are left whole so the markers are
            // not split.
            if (AppConfig.deviceModel.contains("landi") && !isAdvancedMode) {

                if (lineStr.endsWith("\r")) {
                    lineStr = lineStr.substring(0, lineStr.indexOf("\r"));
                }

                boolean containsSpecialStr = lineStr.contains(printer.CLR_HW_STR) ||
                        lineStr.contains("#INVOICE{") ||
                        lineStr.contains("#FEEDBACK") ||
                        lineStr.contains("#QR{") ||
                        lineStr.contains("#QRC{") ||
                        lineStr.contains("#IMG") ||
                        lineStr.contains("#img");
                if (!containsSpecialStr) {
                    lineStr = printUtil.wrapToWidth(lineStr, maxLineLen);
                }
            }

            // Every kept line gets the printer's line feed, including the sentinel, which is
            // removed right after the loop.
            txt.add(lineStr + printer.LF);
        }

        //移除末尾的占位行
        txt.remove(txt.size() - 1);

        // Takeout details go after the template body.
        if (ticketType == 2) {
            addOrderInfo(printer, txt);
        }

        // One line per pass product used. Products with a time-limit flag other than 1 show "no
        // limit"; on reversed tickets no remaining count is shown; otherwise the remaining times
        // are shown.
        if (AppConfig.passProductEnabled) {
            List<TicketCustomerPassProductCostPrint> costs = ticket.getTicketCustomerPassProductCostPrints();
            if (CollectionUtil.isNotEmpty(costs)) {
                String title = getResourceString(StringRes.customer_pass_product_cost_log_title);
                txt.add(title + printer.LF);
                for (TicketCustomerPassProductCostPrint cost : costs) {
                    PassProduct passProduct = cost.getPassProduct();
                    String available;
                    boolean timeLimited = passProduct.getTimeLimitable() != null && passProduct.getTimeLimitable() != 1;
                    if (timeLimited) {
                        available = getResourceString(StringRes.not_limit_times);
                    } else if (sdkTicket.getReversed() == 1) {
                        available = "";
                    } else {
                        available = getResourceString(StringRes.customer_pass_product_available_times, cost.getAvailableTimes());
                    }
                    String desc = getResourceString(StringRes.customer_pass_product_cost_desc, passProduct.getDescription(), cost.getUseTimes()) + " " + available;
                    txt.addAll(printUtil.wrapLines(desc, false));
                }

                txt.add(printer.LF);
            }
        }
        // Tax-inclusive shops get a summary from the ticket's original total with tax and its
        // total amount.
        if (AppConfig.isTaxInclusive() && priceMap.size() > 0) {
            txt.addAll(PrintTaxSummaryKt.buildTaxSummaryLines(this, sdkTicket.getTotalOriginalMoneyWithTax(), sdkTicket.getTotalAmount()));
        }

        //打印扫码反馈二维码
        if (AppConfig.feedbackQrEnabled) {
            // The account and sn are put into the feedback link, which prints wrapped in
            // "##FEEDBACK##" markers with a scan hint under it.
            String feedbackUrl = "http://receipt-feedback.example/l?a=##ACCOUNT##&sn=##SN##";
            feedbackUrl = feedbackUrl.replace("##ACCOUNT##", AppState.valririoAccount.getAccount()).replace("##SN##", ticket.getSdkTicket().getSn());

            txt.add("##FEEDBACK##" + feedbackUrl + "##" + printer.LF);

            txt.add(getResourceString(StringRes.scan_feedback) + printer.LF);
        }

        // The coupon block uses the coupon's own template, or the built-in default when it has
        // none.
        if (coupon != null) {
            String couponTemplate = coupon.getPromotionCoupon().getCouponTemplate();

            if (couponTemplate == null) {
                couponTemplate = "--------------------------------\r\n" +
                        "请妥善保管、及时使用，遗失不补\r\n" +
                        "#{优惠券条码}\r\n" +
                        "优惠券码：#{优惠券码}\r\n" +
                        "如有任何问题请联系门店服务台\r\n" +
                        "优惠券使用规则：\r\n" +
                        "该券只能在有效期内购买商品时使用\r\n" +
                        "该券不可分次使用";
            }

            txt.add(printUtil.getDividerLine());
            txt.addAll(printUtil.titleLines(getResourceString(StringRes.coupon)));

            //优惠券码
            String ck = coupon.getCode();
            String couponCodePlaceholder = "####ABCD" + ck + "DCBA####";


            // The same sentinel trick as the main template keeps trailing lines; it is removed
            // after the loop.
            couponTemplate = couponTemplate.replace("\r", "") + printer.LF + "GSKDL";
            couponTemplate = couponTemplate.replace("#{优惠券条码}", couponCodePlaceholder);
            couponTemplate = couponTemplate.replace("#{优惠券码}", ck);

            String[] couponLines = couponTemplate.split("\n");
            for (String couponLine : couponLines) {
                // The barcode line is added without wrapping, so its markers stay on one line;
                // other lines are wrapped to width.
                if (couponLine.contains(couponCodePlaceholder)) {
                    couponLine += printer.LF;
                    txt.add(couponLine);
                } else {
                    txt.addAll(printUtil.wrapLines(couponLine));
                }
            }

            //移除末尾的占位行
            txt.remove(txt.size() - 1);

            //打印苹果钱包优惠券二维码
            if (markWithTSM) {
                // The wallet QR is printed only when the template asked for it and the store
                // domain is known.
                String ossDomain = AppSettings2.getStoreWebSizeFullDomain();
                if (!TextUtils.isEmpty(ossDomain)) {
                    // The coupon code goes in as it is, while the name and description are
                    // URL-encoded.
                    String url = "https://" + ossDomain + "/wxapi/customeraccount/GetAppleWalletCouponCardSimple?code=" + ck + "&couponName=" + Uri.encode(coupon.getPromotionCoupon().getName()) + "&couponDescription=" + Uri.encode(coupon.getPromotionCoupon().getDescription());
                    Date expiredDate = coupon.getExpiredDate();
                    // With an expiry date, the link also gets the month's English name, a "%", the
                    // year and "th".
                    if (expiredDate != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(expiredDate);
                        int year = calendar.get(Calendar.YEAR);
                        url += "&expiredDate=" + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + "%" + year + "th";
                    }
                    couponCodePlaceholder = "#QR{" + url + "}";
                    couponCodePlaceholder += printer.LF;
                    txt.add(couponCodePlaceholder);
                }
            }
        }

        // The ticket's fiscal text is printed when it has a journal; with a verification URL a QR
        // code is added too.
        if (this.ticket.getTicketExtPrintInfo() != null) {
            String printInfoA = this.ticket.getTicketExtPrintInfo().getJournal();
            if (printInfoA != null) {
                String printInfoB = this.ticket.getTicketExtPrintInfo().getVerificationUrl();
                if (printInfoB == null) {
                    txt.add(printInfoA);
                } else {
                    // With that invoice mode on, the end banner is stripped from the journal, then
                    // the QR code is printed at 400*400, then the banner is printed again after
                    // the QR.
                    if (FjInvoiceUtil.isEnabled()) {
                        txt.add(printInfoA.replaceAll("=*\\s*END OF FISCAL INVOICE\\s*=*", ""));

                        txt.add("#QR{" + printInfoB + "}-#大小<400*400>" + printer.LF);
                        txt.add("======== END OF FISCAL INVOICE =========" + printer.LF);
                    } else {
                        // Otherwise the QR code prints before the journal.
                        txt.add("#QR{" + printInfoB + "}" + printer.LF);

                        txt.add(printInfoA);
                    }
                }
            }
        }

        TicketExt ticketExt = ticket.getTicketExt();
        // The invoice block needs either an uploaded first-kind invoice number or a second-kind
        // number, and no vehicle code on the ticket.
        if (ticketExt != null && (!TextUtils.isEmpty(ticketExt.getTwInvoiceNo()) && ticketExt.getIsTwInvoiceUploadSuccess() == 1 || !TextUtils.isEmpty(ticketExt.getMiRleInvoiceNo())) && TextUtils.isEmpty(ticketExt.getTwVehicleCode())) {
            // When only the invoice should print, everything built so far is discarded.
            if (AppSettings2.isOnlyPrintTaiwanInvoice()) {
                txt.clear();
            }

            // When several "预定金" payments exist, all their amounts are subtracted. With no such
            // payment, the full total is used.
            BigDecimal totalAmount = ticket.getSdkTicket().getTotalAmount();
            List<SdkTicketPayment> ticketPayments = ticket.getSdkTicketpayments();
            if (ticketPayments != null) {
                BigDecimal amount = BigDecimal.ZERO;
                for (SdkTicketPayment ticketPayment : ticketPayments) {
                    if ("预定金".equals(ticketPayment.getPayMethod())) {
                        amount = amount.add(ticketPayment.getAmount());
                    }
                }
                totalAmount = totalAmount.subtract(amount);
            }
            // Items are read again from the database by the ticket's uid, not taken from the print
            // lists.
            txt.addAll(InvoicePrintHelper.buildInvoiceLines(this, ticketExt, totalAmount, TicketItemTable.getInstance().searchTicketItems("ticketUid=?", new String[]{ticket.getSdkTicket().getUid() + ""}), buildPaymentText(ticketType), ticketType));
        }

        // Third-party payment text, extra payment print info and the reverse remark are always the
        // last blocks, in that order.
        ThirdPartyPrintKt.addThirdPartyPayPrintStrings(this, txt, printer);
        addExtPrintInfo(txt);
        addReverseRemark(txt);
        return txt;
    }

    /** Reads the item and combo sections and the item arguments (original amounts, hidden subtotals) out of the template. */
    protected void parseTemplateFlags(String a) {
        // printContent must run before initPrintFlags, which reads the parts it parsed.
        printContent(a);
        initPrintFlags();
    }

    /**
     * String.replace throws on a null replacement, so every nullable value passes through here
     * first.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /** The shop name and the print time. */
    protected String formatTicketText(String a) {
        // With no signed-in user, the shop name prints empty.
        String company = AppState.sdkUser == null ? null : AppState.sdkUser.getCompany();
        return a.replace("#{店名}", orEmpty(company)).replace("#{打印时间}", DateUtil.getDateTimeStr());
    }

    /** The order fields: its number, the ticket sn, the checkout time, the cashier and the order's sequence. */
    private String buildOrderHeader(String orderNo, String a) {
        // A ticket without a cashier gets empty cashier fields; "#{结账时间}" and "#{时间}" get the same
        // value.
        SdkTicket sdkTicket = ticket.getSdkTicket();
        SdkCashier cashier = sdkTicket.getSdkCashier();
        String time = orEmpty(sdkTicket.getDatetime());
        a = a.replace("#{单据号}", orEmpty(orderNo))
                .replace("#{单号}", orEmpty(sdkTicket.getSn()))
                .replace("#{结账时间}", time)
                .replace("#{时间}", time)
                .replace("#{收银员姓名}", cashier == null ? "" : orEmpty(cashier.getName()))
                .replace("#{收银员工号}", cashier == null ? "" : orEmpty(cashier.getJobNumber()));
        String pendingOrderNo = ticket.getPendingOrderNo();
        // The pending order number is used only when it is 1 to 9 digits, so it fits an int. For
        // example, "123" gives 123, while "A12" or "1234567890" give 0.
        return replaceOrderNo(a, pendingOrderNo != null && pendingOrderNo.matches("\\d{1,9}") ? Integer.parseInt(pendingOrderNo) : 0);
    }

    /** The web order's comment and delivery address. */
    private String buildSection(String a) {
        // Missing comment or address prints as empty text.
        return a.replace("#{订单备注}", orEmpty(ticket.getOrderComment()))
                .replace("#{配送地址}", orEmpty(ticket.getOrderAddress()));
    }

    /** "#{优惠券}": the coupons the ticket used, each as name × count. */
    protected String replacePromotionFields(String a) {
        if (!a.contains("#{优惠券}")) {
            return a;
        }
        StringBuilder sb = new StringBuilder();
        if (CollectionUtil.isNotEmpty(ticket.getTicketUsedCoupons())) {
            for (TicketUsedCoupon used : ticket.getTicketUsedCoupons()) {
                // Entries are joined with commas, for example "A×2,B×1"; with none, the
                // placeholder is removed through ElectronicInvoiceUtil.
                sb.append(sb.length() > 0 ? "," : "").append(orEmpty(used.getName())).append("×").append(used.getCount());
            }
        }
        return sb.length() > 0 ? a.replace("#{优惠券}", sb.toString()) : ElectronicInvoiceUtil.removePlaceholder(this, a, "#{优惠券}");
    }

    /** The amount the ticket's invoice is made out for. */
    protected String replaceExtraFields(String a) {
        // The amount is formatted with the same helper as the other amount placeholders.
        return a.replace("#{开票金额}", NumberUtil2.formatAmount(ticket.getInvoiceAmount()));
    }

    /** The prepaid card block and the payment methods. */
    private String replacePaymentFields(String a) {
        // The prepaid card block is filled before the payment methods.
        a = replacePrepaidCards(a);
        if (a.contains("#{支付方式}")) {
            a = a.replace("#{支付方式}", buildPaymentText(ticketType));
        }
        return a;
    }

    /**
     * The totals: the count of items, the amount before discounts (attribute changes included),
     * the discount, what is due and what was taken. Sets discountAmount.
     */
    protected String buildTotalSection(BigDecimal qty, BigDecimal change, BigDecimal total, String a) {
        BigDecimal original = total.add(change);
        BigDecimal due = ticket.getSdkTicket().getTotalAmount() == null ? BigDecimal.ZERO : ticket.getSdkTicket().getTotalAmount();
        // Original amount = total + attribute changes; the discount is the original less the due
        // amount, and never below zero. For example, 100 + 5 = 105, with 90 due, gives 15; if 120
        // were due, the discount would be 0.
        discountAmount = original.subtract(due).max(BigDecimal.ZERO);
        String originalStr = NumberUtil2.formatAmount(original);
        return a.replace("#{总数}", NumberUtil2.formatNumber(qty))
                .replace("#{总计}", originalStr)
                .replace("#{总额}", originalStr)
                .replace("#{总价}", originalStr)
                .replace("#{优惠金额}", NumberUtil2.formatAmount(discountAmount))
                .replace("#{合计}", NumberUtil2.formatAmount(due))
                .replace("#{应收}", NumberUtil2.formatAmount(due))
                .replace("#{实收}", NumberUtil2.formatAmount(ticket.getTakeMoney()))
                .replace("#{找零}", NumberUtil2.formatAmount(ticket.getChangeMoney()));
    }

    /** "#{会员剩余优惠券}": how many coupons the member has left after this sale; the line goes when none. */
    private String applyMemberCoupons(String a, List<CustomerCoupon> coupons, List<CustomerPromotionCoupon> promotions) {
        // Counts the member's remaining coupons and promotion coupons together. For example, 2 + 1
        // prints "3"; lists left null at construction count as 0.
        int count = (coupons == null ? 0 : coupons.size()) + (promotions == null ? 0 : promotions.size());
        if (count == 0) {
            return ElectronicInvoiceUtil.removePlaceholder(this, a, "#{会员剩余优惠券}");
        }
        return a.replace("#{会员剩余优惠券}", String.valueOf(count));
    }

    /** "#{订单优惠}": each promotion of the order with what it took off; the line goes when there is none. */
    protected String applyOrderDiscount(String a) {
        // A ticket without discount details gets the placeholder removed.
        List<TicketDiscountDetailDto> details = ticket.getSdkTicket().getDiscountDetails();
        StringBuilder sb = new StringBuilder();
        if (details != null) {
            for (TicketDiscountDetailDto d : details) {
                // Details with no amount or a zero amount are skipped. The rest print one per line
                // as name and amount, for example "A -10.00".
                if (d.getDiscountTotalAmount() != null && d.getDiscountTotalAmount().signum() != 0) {
                    sb.append(sb.length() > 0 ? printer.LF : "").append(orEmpty(d.getActivityName()))
                            .append(" -").append(NumberUtil2.formatAmount(d.getDiscountTotalAmount()));
                }
            }
        }
        return sb.length() > 0 ? a.replace("#{订单优惠}", sb.toString()) : ElectronicInvoiceUtil.removePlaceholder(this, a, "#{订单优惠}");
    }

    /**
     * A line's "-check<...>" flag comes off: a "-check<补打>" line prints only on a reprint, a
     * "-check<历史>" line only on a history copy.
     */
    protected String replaceLineFlags(String line, boolean reprintCopy, boolean historyCopy) {
        // A line with both flags is dropped when either one does not apply. For example,
        // "X-check<补打>" prints as "X" on a reprint and is dropped otherwise.
        if (line.contains("-check<补打>") && !reprintCopy || line.contains("-check<历史>") && !historyCopy) {
            return "";
        }
        // Any other "-check<…>" flag is removed without a condition.
        return line.replaceAll("-check<[^>]*>", "");
    }
}
