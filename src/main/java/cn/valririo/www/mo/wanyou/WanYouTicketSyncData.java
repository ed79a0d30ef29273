/*
 * Carries one sale to send for syncing: the trade type, order id, shop number, amounts, pay type
 * and time, the customer card in CustInfo, and one TradeDetail per item line. Every value, amounts
 * and counts included, is a String, so whoever fills it must format numbers and times, and the
 * receiver must parse them back. The two nested static classes are built separately and attached
 * with setCustInfo and setDetails.
 */
package cn.valririo.www.mo.wanyou;

import java.util.List;

public class WanYouTicketSyncData {
    private String type;
    private String orderId;
    private String shopNo;
    /**
     * Amounts are text rather than BigDecimal, so no rounding or scale is applied here; a caller
     * converting from BigDecimal chooses the format, for example toPlainString gives "12.50".
     */
    private String tradeAmount;
    private String payType;
    private String payAmount;
    private String tradeTime;
    private CustInfo custInfo;
    /**
     * setDetails stores the list reference it is given, so later changes to that list by the
     * caller show through here.
     */
    private List<TradeDetail> details;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getShopNo() {
        return shopNo;
    }

    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public String getTradeAmount() {
        return tradeAmount;
    }

    public void setTradeAmount(String tradeAmount) {
        this.tradeAmount = tradeAmount;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public CustInfo getCustInfo() {
        return custInfo;
    }

    public void setCustInfo(CustInfo custInfo) {
        this.custInfo = custInfo;
    }

    public List<TradeDetail> getDetails() {
        return details;
    }

    public void setDetails(List<TradeDetail> details) {
        this.details = details;
    }

    /**
     * Nested static, so it can be created without a WanYouTicketSyncData instance.
     */
    public static class CustInfo {
        private String custCardNo;

        public String getCustCardNo() {
            return custCardNo;
        }

        public void setCustCardNo(String custCardNo) {
            this.custCardNo = custCardNo;
        }
    }

    public static class TradeDetail {
        private String skuId;
        private String skuName;
        private String category;
        /**
         * num, price and total are also text, and nothing here checks that total equals num times
         * price.
         */
        private String num;
        private String unit;
        private String price;
        private String total;

        public String getSkuId() {
            return skuId;
        }

        public void setSkuId(String skuId) {
            this.skuId = skuId;
        }

        public String getSkuName() {
            return skuName;
        }

        public void setSkuName(String skuName) {
            this.skuName = skuName;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }
    }
}
