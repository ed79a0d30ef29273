/*
 * Pairs a printer configuration (SdkClientPrinter) with the IP of a local printer, and turns the
 * printer's stored rule settings into short display labels. Each of the two display methods parses
 * a JSON array, held as a string on the printer, with the shared Gson instance. It then keeps the
 * enabled entries whose type has a label and joins those labels with semicolons. The nested rule
 * classes are the Gson targets for those arrays, and the constant holders supply the type codes
 * the switches match on. clientPrinter must be set before either display method is called, since
 * both read from it first.
 */
package cn.valririo.www.vo;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import cn.valririo.www.util.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import config.AppConfig2;

/**
 * 本地打印机包装类，增加本地打印机专属属性
 */
public class LocalClientPrinter implements Serializable {
    private static final long serialVersionUID = 3822654080565319192L;
    private SdkClientPrinter clientPrinter;
    private String ip;

    //本地通用小票打印机
    public static final long LOCAL_GENERAL_RECEIPT_PRINTER_UID = 90000L;

    public SdkClientPrinter getClientPrinter() {
        return clientPrinter;
    }

    public String getIp() {
        return ip;
    }

    public void setClientPrinter(SdkClientPrinter clientPrinter) {
        this.clientPrinter = clientPrinter;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Returns an empty string when no order-type rule is stored. Only rules with enable equal to 1
     * count, and codes without a case here are skipped. Example: rules for codes 1 (enabled), 2
     * (disabled) and 5 (enabled) produce "POS订单;自营网单" once the trailing semicolon is cut.
     */
    public String getShowOrderTypeContent() {
        if (StringUtil.isEmpty(clientPrinter.getPrintOrderTypeRule())) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ClientOrderTypeRule objects rather than generic maps.
        Type type2 = new TypeToken<ArrayList<ClientOrderTypeRule>>() {
        }.getType();
        List<ClientOrderTypeRule> orderTypes = AppConfig2.gson.fromJson(clientPrinter.getPrintOrderTypeRule(), type2);
        for (ClientOrderTypeRule orderType : orderTypes) {
            if (orderType.getEnable() == 1) {
                String typeStr = "";
                switch (orderType.getPrintOrderType()) {
                    case ClientOrderTypeConstance.POS:
                        typeStr = "POS订单";
                        break;
                    case ClientOrderTypeConstance.MEI_TUAN:
                        typeStr = "美团外卖";
                        break;
                    case ClientOrderTypeConstance.ELE:
                        typeStr = "饿了么外卖";
                        break;
                    case ClientOrderTypeConstance.DOU_YIN:
                        typeStr = "抖音外卖";
                        break;
                    case ClientOrderTypeConstance.ZIYING:
                        typeStr = "自营网单";
                        break;
                    case ClientOrderTypeConstance.DOU_YIN_HOUR:
                        typeStr = "抖音小时达";
                        break;
                    case ClientOrderTypeConstance.JD_MIAO_SONG:
                        typeStr = "京东秒送";
                        break;
                }
                if (!TextUtils.isEmpty(typeStr)) {
                    stringBuilder.append(typeStr).append(";");
                }
            }
        }
        // Drops the trailing semicolon; when nothing matched, the empty string is returned.
        if (stringBuilder.length() > 0) {
            return stringBuilder.substring(0, stringBuilder.length() - 1);
        }
        return "";
    }

    /**
     * Same parsing and joining as the order-type version, applied to the print-type rules. The
     * difference is that the takeout-refund type is filtered out before the switch even when
     * enabled. Codes with no matching constant, such as 2 or 7, fall to default and are skipped.
     * Example: enabled codes 0, 8 and 3 give "收银小票;接单小票".
     */
    public String getShowPrinterTypeContent() {
        if (StringUtil.isEmpty(clientPrinter.getClientPrintTypeRule())) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        Type type2 = new TypeToken<ArrayList<ClientPrintTypeRule>>() {
        }.getType();
        List<ClientPrintTypeRule> printTypes = AppConfig2.gson.fromJson(clientPrinter.getClientPrintTypeRule(), type2);
        for (ClientPrintTypeRule printType : printTypes) {
            if (printType.getEnable() == 1 && printType.getClientPrintType() != ClientPrintTypeConstance.RECEIPT_TAKEOUT_ORDER_REFUND) {
                String typeStr = null;
                switch (printType.getClientPrintType()) {
                    case ClientPrintTypeConstance.RECEIPT:
                        typeStr = "收银小票";
                        break;
                    case ClientPrintTypeConstance.RECEIPT_DELIVERY:
                        typeStr = "配送小票";
                        break;
                    case ClientPrintTypeConstance.RECEIPT_RECEIVE:
                        typeStr = "接单小票";
                        break;
                    case ClientPrintTypeConstance.RECEIPT_PRE_SETTLE:
                        typeStr = "预结单小票";
                        break;
                    case ClientPrintTypeConstance.RECEIPT_TABLE:
                        typeStr = "压桌单小票";
                        break;
                    case ClientPrintTypeConstance.RECEIPT_INVOICE:
                        typeStr = "发票小票";
                        break;
                    case ClientPrintTypeConstance.RECEIPT_TAKEOUT_ORDER_REFUND:
                        typeStr = "外卖退单小票";
                        break;
                    default:
                        break;
                }
                if (!TextUtils.isEmpty(typeStr)) {
                    stringBuilder.append(typeStr).append(";");
                }
            }
        }
        if (stringBuilder.length() > 0) {
            return stringBuilder.substring(0, stringBuilder.length() - 1);
        }
        return "";
    }

    /**
     * One entry of the print-type rule array: a type code matching ClientPrintTypeConstance and an
     * enable flag where 1 means on.
     */
    public static class ClientPrintTypeRule implements Serializable {
        private static final long serialVersionUID = 5879337608647396882L;

        private int clientPrintType;
        private int enable;

        public int getClientPrintType() {
            return clientPrintType;
        }

        public int getEnable() {
            return enable;
        }

        public void setClientPrintType(int clientPrintType) {
            this.clientPrintType = clientPrintType;
        }

        public void setEnable(int enable) {
            this.enable = enable;
        }
    }

    /**
     * One entry of the order-type rule array: a code matching ClientOrderTypeConstance and the
     * same enable flag, where 1 means on.
     */
    public static class ClientOrderTypeRule implements Serializable {
        private static final long serialVersionUID = 5333789227045464075L;

        private int printOrderType;
        private int enable;

        public int getEnable() {
            return enable;
        }

        public int getPrintOrderType() {
            return printOrderType;
        }

        public void setEnable(int enable) {
            this.enable = enable;
        }

        public void setPrintOrderType(int printOrderType) {
            this.printOrderType = printOrderType;
        }
    }

    /**
     * Compile-time int constants, which is what lets them serve as case labels in
     * getShowPrinterTypeContent.
     */
    public class ClientPrintTypeConstance {

        /**
         * 收银小票
         */
        public static final int RECEIPT = 0;

        /**
         * 配送小票
         */
        public static final int RECEIPT_DELIVERY = 1;

        /**
         * 接单小票
         */
        public static final int RECEIPT_RECEIVE = 3;

        /**
         * 预结单小票
         */
        public static final int RECEIPT_PRE_SETTLE = 4;

        /**
         * 压桌单小票
         */
        public static final int RECEIPT_TABLE = 5;

        /**
         * 发票小票
         */
        public static final int RECEIPT_INVOICE = 6;

        /**
         * 外卖退单小票
         */
        public static final int RECEIPT_TAKEOUT_ORDER_REFUND = 8;
    }

    /**
     * Order-type codes used as case labels in getShowOrderTypeContent; the codes run from 1 to 7,
     * with no 0.
     */
    public class ClientOrderTypeConstance {


        /**
         * POS订单
         */
        public static final int POS = 1;

        /**
         * 美团外卖订单
         */
        public static final int MEI_TUAN = 2;

        /**
         * 饿了么外卖订单
         */
        public static final int ELE = 3;

        /**
         * 抖音外卖订单
         */
        public static final int DOU_YIN = 4;

        /**
         * 自营网单
         */
        public static final int ZIYING = 5;

        /**
         * 抖音小时达
         */
        public static final int DOU_YIN_HOUR = 6;

        /**
         * 京东秒送
         */
        public static final int JD_MIAO_SONG = 7;
    }
}
