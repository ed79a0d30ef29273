package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductNutrient;
import cn.valririo.www.util.NumberUtil2;
import java.math.BigDecimal;
import app.db.NutrientRepository;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the label jobs: label size (0 = the configured size), copies, the print type (1 = the
 * lines are one template JSON) and the RFID data the label carries.
 */
public abstract class FatherLabelJob extends TscJob {
    protected int labelWidth;
    protected int labelHeight;
    protected int printType;
    protected int cnt = 1;
    protected String extraData;
    /** The EPCs to write, one label each (RFID batch printing); extraData when null. */
    protected java.util.List<String> extraDataList;

    public int getPrintType() {
        return printType;
    }

    public String getExtraData() {
        return extraData;
    }

    public java.util.List<String> getExtraDataList() {
        return extraDataList;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    @Override
    public int getPrintCnt() {
        return cnt;
    }

    @Override
    public int getLabelWidth() {
        return labelWidth > 0 ? labelWidth : super.getLabelWidth();
    }

    @Override
    public int getLabelHeight() {
        return labelHeight > 0 ? labelHeight : super.getLabelHeight();
    }

    /** The characters a label line holds: its width in dots (8 a mm) over a 12-dot character. */
    protected void setMaxLineLen() {
        setMaxLineLen(getLabelWidth() * 8 / 12);
    }

    /** Drops lines that hold nothing but size tokens and blanks. */
    protected String removeHwEmptyLine(String content) {
        if (content == null || printer == null) {
            return content;
        }
        StringBuilder sb = new StringBuilder();
        for (String line : content.split("\n", -1)) {
            String bare = line.replace(printer.DHDW_STR, "").replace(printer.DH_STR, "").replace(printer.CLR_H_STR, "");
            if (!bare.trim().isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        }
        return sb.toString();
    }

    /** Fills the tags of the label's tail: the print date and time. */
    protected String labelTailReplace(String content) {
        if (content == null) {
            return null;
        }
        Date now = new Date();
        return content.replace("#{打印时间}", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(now))
                .replace("#{打印日期}", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now));
    }

    /** #{营养成分}: the product's nutrients for the quantity, one "name quantity" a line; none blanks it. */
    protected String replaceLabelProductNutrient(String label, long productUid, BigDecimal qty) {
        if (!label.contains("#{营养成分}") && !label.contains("#{营养成份}")) {
            return label;
        }
        StringBuilder sb = new StringBuilder();
        for (SdkProductNutrient n : NutrientRepository.getInstance().getProductNutrients(productUid, qty == null ? BigDecimal.ONE : qty)) {
            if (sb.length() > 0) {
                // A JSON label keeps the line break escaped inside its value.
                sb.append(printType == 1 ? "\\n" : "\n");
            }
            sb.append(n.getNutrientName()).append(' ').append(NumberUtil2.formatNumber(n.getQuantity()))
                    .append(n.getNutrientUnitName() == null ? "" : n.getNutrientUnitName());
        }
        return label.replace("#{营养成分}", sb).replace("#{营养成份}", sb);
    }

    protected String replaceLabelProductNutrient(String label, Product product) {
        return replaceLabelProductNutrient(label, product.getSdkProduct().getUid(), product.getQty());
    }
}
