package cn.valririo.www.util;

import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.leapad.valririo.sync.entity.SyncPromotionComboCategory;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.ItemAttribute;

import cn.valririo.www.mo.GroupPurchaseOrderDetail;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import app.db.CategoryRepository;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkTicketItem;
import app.belrero.HangOrderHelper;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/**
 * Text helpers: resource strings, number and date text, and the cleaning of names and templates
 * before they are shown or printed.
 */
public class TextUtil {

    private static final String DATETIME = "yyyy-MM-dd HH:mm:ss";
    /** Left-to-right mark: keeps mixed-direction text in reading order on printers and screens. */
    private static final char LRM = '\u200E';
    private static final int ABBREVIATE_LENGTH = 16;

    // ---- resources ----

    public static String getString(int resId) {
        return ManagerApp.getInstance().getString(resId);
    }

    public static String formatString(int resId, Object... args) {
        return ManagerApp.getInstance().getString(resId, args);
    }

    public static String format(int resId, Object... args) {
        return formatString(resId, args);
    }

    // ---- numbers ----

    public static BigDecimal toBigDecimal(String text) {
        return NumberUtil2.toBigDecimal(text);
    }

    public static BigDecimal parseDecimal(String text) {
        return NumberUtil2.toBigDecimal(text);
    }

    public static BigDecimal toDecimal(String text) {
        return NumberUtil2.toBigDecimal(text);
    }

    /** The number without trailing zeros ("1.50" to "1.5"), "0" for null. */
    public static String formatDecimal(Object value) {
        return NumberUtil2.formatNumber(value);
    }

    public static String formatNumber(Object value) {
        return NumberUtil2.formatNumber(value);
    }

    public static String formatQuantity(Object value) {
        return NumberUtil2.formatQty(value);
    }

    public static String qtyToString(Object value) {
        return NumberUtil2.formatQty(value);
    }

    public static String formatQty(BigDecimal value) {
        return NumberUtil2.formatQty(value);
    }

    /** A money value with two decimals ("12.50"), "0.00" for null. */
    public static String formatAmount(Object value) {
        return NumberUtil2.formatAmount(value);
    }

    /** A web order line's amount: its total, else the product total, else price × quantity. */
    public static BigDecimal getItemAmount(Item item) {
        if (item.getTotalAmount() != null) {
            return item.getTotalAmount();
        }
        if (item.getProductTotalAmount() != null) {
            return item.getProductTotalAmount();
        }
        return NumberUtil2.toBigDecimal(item.getProductPrice()).multiply(NumberUtil2.toBigDecimal(item.getProductQuantity()));
    }

    /** True for null and for any number equal to zero. */
    public static boolean isNullOrZero(Object value) {
        return value == null || NumberUtil2.toBigDecimal(value).signum() == 0;
    }

    // ---- dates ----

    /** "yyyy-MM-dd HH:mm:ss" text to a Date; null for blank or unparsable text. */
    public static Date parseDate(String text) {
        String t = normalizeTime(text);
        if (t == null || t.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATETIME, Locale.US).parse(t);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat(DATETIME, Locale.US).format(date);
    }

    /** A date-time as "yyyy-MM-dd HH:mm:ss": ISO "T" separator, fractions and zone cut off. */
    public static String normalizeTime(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim().replace('T', ' ');
        return t.length() > DATETIME.length() ? t.substring(0, DATETIME.length()) : t;
    }

    /** A Date, a millisecond time or date text as "yyyy-MM-dd HH:mm:ss"; null for null. */
    public static String formatTime(Object time) {
        if (time instanceof Date) {
            return formatDate((Date) time);
        }
        if (time instanceof Long) {
            return formatDate(new Date((Long) time));
        }
        return time == null ? null : normalizeTime(time.toString());
    }

    // ---- names ----

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /** The text trimmed, "" for null. */
    public static String clean(String text) {
        return text == null ? "" : text.trim();
    }

    /** One line of text for a receipt or a list: line breaks and tabs become spaces, trimmed; "" for null. */
    public static String sanitize(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ').replace('\t', ' ').trim();
    }

    /** The cleaned text cut to ABBREVIATE_LENGTH characters, the last one an ellipsis when cut. */
    public static String abbreviate(String text) {
        String t = sanitize(text);
        return t.length() <= ABBREVIATE_LENGTH ? t : t.substring(0, ABBREVIATE_LENGTH - 1) + "\u2026";
    }

    /** The text led by a left-to-right mark; null stays null. */
    public static String makeLTR(String text) {
        return text == null || text.isEmpty() || text.charAt(0) == LRM ? text : LRM + text;
    }

    /** Each order item attribute takes its uid from its product attribute uid, as stored and looked up. */
    public static void normalizeAttributes(List<ItemAttribute> attributes) {
        if (attributes == null) {
            return;
        }
        for (ItemAttribute attribute : attributes) {
            if (attribute != null) {
                attribute.setUid(attribute.getProductAttributeUid());
            }
        }
    }

    /** The top-level category above category (itself when it has none), for the statistics by top category. */
    public static SdkCategory getSortCategory(SdkCategory category) {
        SdkCategory current = category;
        for (int depth = 0; current != null && current.getParentUid() > 0 && depth < 16; depth++) {
            List<SdkCategory> parents = CategoryRepository.getInstance().query("uid=?",
                    new String[]{String.valueOf(current.getParentUid())});
            if (parents == null || parents.isEmpty()) {
                break;
            }
            current = parents.get(0);
        }
        return current;
    }

    // ---- templates ----

    /** A print template with Unix line ends and no byte-order mark; "" for null. */
    public static String normalize(String template) {
        if (template == null) {
            return "";
        }
        String t = template.startsWith("\uFEFF") ? template.substring(1) : template;
        return t.replace("\r\n", "\n").replace('\r', '\n');
    }

    public static String format(String template) {
        return normalize(template);
    }

    public static String normalizeJson(String json) {
        return normalize(json).trim();
    }

    /** Text for a SQL literal: single quotes doubled. */
    public static String escapeSql(String text) {
        return text == null ? "" : text.replace("'", "''");
    }

    // ---- images ----

    /**
     * Shows the image at url (a server path or a full URL) in view, with placeholderRes while it
     * loads and when there is no image or it fails.
     */
    private static void loadImage(final ImageView view, String url, final int placeholderRes) {
        view.setImageResource(placeholderRes);
        if (url == null || url.trim().isEmpty()) {
            view.setTag(null);
            return;
        }
        final String full = ImagePathUtil.buildImageUrl(url);
        view.setTag(full);
        ManagerApp.getImageLoader().get(full, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null && full.equals(view.getTag())) {
                    view.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (full.equals(view.getTag())) {
                    view.setImageResource(placeholderRes);
                }
            }
        });
    }

    /** The product's cover image found by its barcode (ProductImageManager), else the placeholder. */
    public static void loadImageByBarcode(ImageView view, String barcode, int placeholderRes) {
        SdkProduct product = new SdkProduct(0L);
        product.setBarcode(barcode);
        SdkProductImage image = barcode == null ? null : app.db.ProductImageManager.getInstance().getMainImage(product);
        loadImage(view, image == null ? null : image.getPath(), placeholderRes);
    }

    public static void loadImageByPath(ImageView view, String path, int placeholderRes) {
        loadImage(view, path, placeholderRes);
    }

    public static String describeView(View view) {
        return ClickGuard.describe(view);
    }

    /** Coupon source types other than 0 (the store's own coupons) come from third-party platforms. */
    public static boolean isThirdPartySource(int sourceType) {
        return sourceType != 0;
    }

    /** A combo category as an enabled sale-screen category. */
    public static SdkCategory toSdkCategory(SyncPromotionComboCategory comboCategory) {
        SdkCategory category = new SdkCategory(comboCategory.getUid());
        category.setName(comboCategory.getName());
        category.setEnable(1);
        return category;
    }

    public static SdkCategoryOption toCategoryOption(SdkCategory category) {
        SdkCategoryOption option = new SdkCategoryOption();
        option.setCategoryUid(category.getUid());
        option.setSdkCategory(category);
        return option;
    }

    /** Copies a web order's serving details onto the ticket printed for it: day sequence, reservation time, original source. */
    public static void fillWebOrder(Ticket ticket, cn.valririo.www.vo.web_order.Productorder order) {
        ticket.setDaySeq(order.getDaySeq());
        if (order.getReservationTime() != null) {
            ticket.setReservationTime(DateUtil.formatDateTime(order.getReservationTime()));
        }
        ticket.setWebOriginalOrderSource(order.getOrderSource());
    }

    /** A redeemed group-purchase order as a paid ticket of now, for its receipt. */
    public static Ticket toTicket(GroupPurchaseOrderDetail order) {
        SdkTicket sdkTicket = new SdkTicket();
        sdkTicket.setDatetime(DateUtil.getDateTimeStr());
        sdkTicket.setTotalAmount(order.getAmount());
        return new Ticket(sdkTicket, order.getAmount(), BigDecimal.ZERO, null, null, 0, 0);
    }

    /** The member's coupons as the server sent them, without empty entries. */
    public static void prepareCoupons(List<cn.valririo.www.mo.CustomerCoupon> coupons) {
        if (coupons != null) {
            coupons.removeIf(java.util.Objects::isNull);
        }
    }

    /** A cart line's quantity (weights to 3 decimals, trailing zeros dropped). */
    public static String formatQty(Product product) {
        return NumberUtil2.formatQty(product.getQty());
    }

    public static String formatItemQuantity(SdkTicketItem item) {
        return NumberUtil2.formatQty(item.getQuantity());
    }

    public static String formatProductQuantity(SdkProduct product, BigDecimal qty) {
        return NumberUtil2.formatQty(qty);
    }

    /** A phone number with its middle four digits hidden ("138****5678"); shorter numbers are returned as they are. */
    public static String vagueTel(String tel) {
        if (tel == null || tel.length() < 7) {
            return tel;
        }
        int start = (tel.length() - 4) / 2;
        return tel.substring(0, start) + "****" + tel.substring(start + 4);
    }

    /** The cashier who rang the ticket up, as "name(job number)", or "" when it has none. */
    public static String getOperatorName(Ticket ticket) {
        SdkCashier cashier = ticket.getSdkTicket().getSdkCashier();
        if (cashier == null) {
            return "";
        }
        return cashier.getName() + "(" + cashier.getJobNumber() + ")";
    }

    /** Gives the ticket the source, delivery, day number and customer note of its web order, for printing. */
    public static void applyWebOrder(Ticket ticket, ProductOrderAndItems webOrder) {
        ticket.setOrderSource(HangOrderHelper.resolveOrderSource(webOrder.getSubOrderSource(), webOrder.getPlatType(), webOrder.getBusinessType()));
        ticket.setWebOriginalOrderSource(webOrder.getOrderSource());
        ticket.setWebOriginalDeliveryType(webOrder.getDeliveryType());
        ticket.setDaySeq(webOrder.getDaySeq());
        ticket.setSendWord(webOrder.getSendWord());
    }

    /** A dish made up on the spot is sold as typed: one when no quantity was typed, never merged with other lines. */
    public static void initTempProduct(cn.valririo.www.mo.Product product) {
        if (product.getQty() == null || product.getQty().signum() == 0) {
            product.setQty(BigDecimal.ONE);
        }
        product.setDisableMergeAndSplit(1);
    }

    /** The logistics platform name of a delivery type id; null for a type no platform serves. */
    public static String getLogisticsPlatformName(int deliverType) {
        cn.valririo.www.vo.web_order.Productorder.LogisticsPlatform platform = HangOrderHelper.getDeliverPlatform(deliverType);
        return platform == null ? null : platform.name();
    }

    /** An order line's attributes by name, comma-separated ("" for none). */
    public static String joinAttributes(List<ItemAttribute> attributes) {
        StringBuilder builder = new StringBuilder();
        if (attributes == null) {
            return "";
        }
        for (ItemAttribute attribute : attributes) {
            List<?> found = app.db.AttributeDao.getInstance().query("uid=?", new String[]{String.valueOf(attribute.getProductAttributeUid())});
            if (!found.isEmpty()) {
                builder.append(builder.length() > 0 ? "," : "").append(((cn.valririo.www.vo.SdkProductAttribute) found.get(0)).getAttributeName());
            }
        }
        return builder.toString();
    }
}
