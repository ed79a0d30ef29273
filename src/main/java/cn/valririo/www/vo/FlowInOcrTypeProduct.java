/*
 * Models one product read from an OCR-scanned stock-in document. It holds the product's
 * color-by-size quantity grid along with its category, product data and sale-price rule. The grid
 * is split across two lists: columns is the header (color label first, size labels in between, a
 * row-total column last), and columnData holds one row per color, with a final row of per-size
 * totals. Every cell write goes through setColorSizeNum, which recomputes that row's total, that
 * column's total and the grand total so the margins stay consistent. Rows and columns are looked
 * up by label, new ones are always inserted before the totals row or column, and
 * handleProductDetailInfo flattens the inner cells into the product's color/size list.
 */
package cn.valririo.www.vo;

import android.text.TextUtils;

import cn.valririo.www.util.CollectionUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class FlowInOcrTypeProduct implements Serializable {
    //单号
    private String factoryNumber;

    //系统货号
    private String goodsNo;

    //商品
    private FlowInProduct product;

    //分类
    private SdkCategory category;

    //颜色尺码矩阵数据
    private List<String> columns;

    //二维数组 每一行代表分类的某个颜色 最后一列是每个颜色的数量统计，每一列代表每个尺码的数量，第一列是颜色, 最后一行是每个尺码对应的数量
    private List<OcrTableColumn> columnData;

    private boolean isNew;

    /**
     * Chooses the branch in calculateSellPrice: 1 returns the stored value, 2 and 3 derive the
     * price from the stock-in unit price, and any other value, including the default 0, falls back
     * to the caller's default price.
     */
    private int sellPriceCalculateType;

    /**
     * Operand for sellPriceCalculateType; calculateSellPrice does not read it when the type is
     * outside 1 to 3.
     */
    private BigDecimal sellPriceCalculateValue;

    /**
     * Adds num to the cell at (color, size), reading the current text as a long and treating blank
     * or non-numeric text as 0. Example: cell "3" plus 4 writes "7", while "3" plus -5 gives -2,
     * which clears the cell to an empty string because only positive results are written. The
     * write goes through setColorSizeNum, so the row, column and grand totals are refreshed too.
     * Both labels must already exist in the grid.
     */
    public void addColorSizeNum(String color, String size, long num) {
        if (CollectionUtil.isEmpty(columns)) {
            return;
        }
        if (CollectionUtil.isEmpty(columnData)) {
            return;
        }
        int colIndex = getColumnIndex(size);
        int rowIndex = getRowIndex(color);
        OcrTableColumn ocrTableColumn = columnData.get(rowIndex);
        long oldNum = 0;
        try {
            oldNum = Long.parseLong(ocrTableColumn.getData(colIndex));
        } catch (Exception e) {

        }
        long newNum = oldNum + num;
        setColorSizeNum(color, size, newNum > 0 ? String.valueOf(newNum) : "");

    }

    /**
     * Inserts a new size column just before the row-total column and widens every row, the totals
     * row included, at the same index so cells stay aligned. Example: header [color, S, M, total]
     * gets the new label at index 3, giving [color, S, M, L, total]. Returns false without changes
     * when the label is already in the header.
     */
    public boolean addColum(String column) {
        if (columns.contains(column)) {
            return false;
        }
        int addColIndex = columns.size() - 1;
        columns.add(addColIndex, column);
        for (OcrTableColumn ocrTableColumn : columnData) {
            ocrTableColumn.addColumn(addColIndex);
        }

        return true;
    }

    /**
     * Adds a color row just before the totals row, sized to the current header width, with its
     * first cell set to the label. Duplicate detection compares the first cell of every row, the
     * totals row included, and returns false on a match.
     */
    public boolean addRow(String row) {
        List<String> colors = new ArrayList<>();
        for (OcrTableColumn ocrTableColumn : columnData) {
            colors.add(ocrTableColumn.getData(0));
        }
        if (colors.contains(row)) {
            return false;
        }
        OcrTableColumn ocrTableColumn = new OcrTableColumn(columns.size());
        ocrTableColumn.update(0, row);
        columnData.add(columnData.size() - 1, ocrTableColumn);
        return true;
    }

    /**
     * Type 2 example: unit price 60 with value 0.4 gives 60 / 0.6 = 100.000, rounded half-up to 3
     * decimals; the value must not be 1, or the divisor is zero and BigDecimal.divide throws
     * ArithmeticException. Type 3 example: 50 times 1.5 gives 75.0, with no rounding.
     */
    public BigDecimal calculateSellPrice(BigDecimal warehousingUnitPrice, BigDecimal defaultSellPrice) {
        //实时金额
        if (sellPriceCalculateType == 1) {
            return sellPriceCalculateValue;
            //折扣率
        } else if (sellPriceCalculateType == 2) {
            return warehousingUnitPrice.divide(BigDecimal.ONE.subtract(sellPriceCalculateValue), 3, RoundingMode.HALF_UP);
            //加价率
        } else if (sellPriceCalculateType == 3) {
            return warehousingUnitPrice.multiply(sellPriceCalculateValue);
            //完全继承
        } else {
            return defaultSellPrice;
        }
    }

    /**
     * Returns the raw cell text for a color and size label, or an empty string when either list is
     * empty; both labels must exist in the grid.
     */
    public String getColorSizeNum(String color, String size) {
        if (CollectionUtil.isEmpty(columns)) {
            return "";
        }
        if (CollectionUtil.isEmpty(columnData)) {
            return "";
        }
        int colIndex = getColumnIndex(size);
        int rowIndex = getRowIndex(color);
        return columnData.get(rowIndex).getData(colIndex);
    }

    /**
     * Reads the first cell of every row except the last, since the last row holds the per-size
     * totals.
     */
    public List<String> getColors() {
        List<String> colors = new ArrayList<>();
        if (CollectionUtil.isEmpty(columnData)) {
            return colors;
        }
        for (int i = 0; i < columnData.size() - 1; i++) {  //最后一行是尺码合计
            colors.add(columnData.get(i).getData(0));
        }
        return colors;
    }

    /**
     * Returns -1 both when the header is empty and when the label is not in it.
     */
    public int getColumnIndex(String column) {
      if (CollectionUtil.isEmpty(columns)) {
            return -1;
        }
       return columns.indexOf(column);
    }

    /**
     * Matches rows by their first cell with TextUtils.equals, so a null label matches a row whose
     * first cell is null; the totals row is searched too.
     */
    public int getRowIndex(String row) {
        if (CollectionUtil.isEmpty(columnData)) {
            return -1;
        }
        for (int i = 0; i < columnData.size(); i++) {
            if (TextUtils.equals(columnData.get(i).getData(0), row)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Skips index 0 (the color label) and the last index (the row-total column), so a header of
     * [color, S, M, total] yields [S, M].
     */
    public List<String> getSizes() {
        List<String> sizes = new ArrayList<>();
        if (CollectionUtil.isEmpty(columns)) {
            return sizes;
        }
        for (int i = 1; i < columns.size() - 1; i++) {  //第一列是颜色，最后一列是数量合计
            sizes.add(columns.get(i));
        }
        return sizes;
    }

    /**
     * Sums the row-total column over every color row instead of reading the grand-total cell,
     * counting blank or non-numeric totals as 0. Example: row totals "7", "" and "5" give 12.
     */
    public long getTotalNum() {
        if (CollectionUtil.isEmpty(columns)) {
            return 0;
        }
        if (CollectionUtil.isEmpty(columnData)) {
            return 0;
        }
        int colIndex = columns.size() - 1;
        int rowIndex = columnData.size() - 1;
        long totalNum = 0;
        for (int i = 0; i < rowIndex; i++) {
            OcrTableColumn ocrTableColumn = columnData.get(i);
            long temp = 0;
            try {
                temp = Long.parseLong(ocrTableColumn.getData(colIndex));
            } catch (Exception e) {

            }
            totalNum += temp;
        }
        return totalNum;
    }


    /**
     * color,颜色 規格key
     * size,尺码 规格key
     * ex:
     * productDetailInfoDTOList: [
     * {
     * name: 'color1',
     * productSpecificationList: [
     * {
     * size: 'size1',
     * num: '10'
     * },
     * {
     * size: 'size2',
     * num: '20'
     * },
     * ...
     * ]
     * }
     * ]
     */
    public void handleProductDetailInfo() {
        // Returns early when there is no product, color or size, leaving any existing list on the
        // product untouched; otherwise the list built here replaces it. Each entry's num is the
        // raw cell text, so empty cells come through as empty strings.
        if (product == null) {
            return;
        }
        List<ProductDetailInfoDTO> productDetailInfoDTOList = new ArrayList<>();
        List<String> colors = getColors();
        List<String> sizes = getSizes();
        if (CollectionUtil.isEmpty(colors)) {
            return;
        }
        if (CollectionUtil.isEmpty(sizes)) {
            return;
        }
        // Colors form the outer loop and sizes the inner one, so entries follow row order, then
        // header order, with both totals left out.
        for (String color : colors) {
            ProductDetailInfoDTO productDetailInfoDTO = new ProductDetailInfoDTO();
            productDetailInfoDTO.setName(color);
            List<ProductSpecification> productSpecificationList = new ArrayList<>();
            for (String size : sizes) {
                ProductSpecification productSpecification = new ProductSpecification();
                productSpecification.setSize(size);
                productSpecification.setNum(getColorSizeNum(color, size));
                productSpecificationList.add(productSpecification);
            }
            productDetailInfoDTO.setProductSpecificationList(productSpecificationList);
            productDetailInfoDTOList.add(productDetailInfoDTO);
        }
        product.setProductDetailInfoDTOList(productDetailInfoDTOList);
    }

    /**
     * Renames the row at the given index in place; totals are not recomputed, since they do not
     * depend on labels.
     */
    public void setColor(int row, String color) {
        if (CollectionUtil.isEmpty(columns)) {
            return;
        }
        if (CollectionUtil.isEmpty(columnData)) {
            return;
        }
        columnData.get(row).update(0, color);

    }

    /**
     * Totals are refreshed in a fixed order: the row total first, then the edited column's total,
     * then the total of the row-total column, which becomes the grand total. Updating the row
     * total before that last step is what lets the grand total include the new value.
     */
    public void setColorSizeNum(String color, String size, String num) {
        if (CollectionUtil.isEmpty(columns)) {
            return;
        }
        if (CollectionUtil.isEmpty(columnData)) {
            return;
        }
        int colIndex = getColumnIndex(size);
        int rowIndex = getRowIndex(color);
        columnData.get(rowIndex).update(colIndex, num);
        updateRowTotalNum(rowIndex);
        updateColumnTotalNum(colIndex);
        updateColumnTotalNum(columns.size() - 1);
    }

    /**
     * Index-based variant of the label lookup above, with the same three-step total refresh.
     */
    public void setColorSizeNum(int columnIndex, int rowIndex, String num) {
        if (CollectionUtil.isEmpty(columns)) {
            return;
        }
        if (CollectionUtil.isEmpty(columnData)) {
            return;
        }
        columnData.get(rowIndex).update(columnIndex, num);
        updateRowTotalNum(rowIndex);
        updateColumnTotalNum(columnIndex);
        updateColumnTotalNum(columns.size() - 1);
    }

    /**
     * Renames a header entry in place; the cells under it keep their values.
     */
    public void setSize(int column, String size) {
        if (CollectionUtil.isEmpty(columns)) {
            return;
        }
        if (CollectionUtil.isEmpty(columnData)) {
            return;
        }
        columns.set(column, size);

    }

    /**
     * Sums the given column over all rows except the last and writes the result into the last row,
     * leaving the cell empty when the sum is 0 or less. Called with the index of the row-total
     * column, it produces the grand total.
     */
    public void updateColumnTotalNum(int column) {
        if (CollectionUtil.isEmpty(columns)) {
            return;
        }
        if (CollectionUtil.isEmpty(columnData)) {
            return;
        }
        int rowIndex = columnData.size() - 1;
        long totalNum = 0;
        for (int i = 0; i < rowIndex; i++) {
            OcrTableColumn ocrTableColumn = columnData.get(i);
            long temp = 0;
            try {
                temp = Long.parseLong(ocrTableColumn.getData(column));
            } catch (Exception e) {

            }
            totalNum += temp;
        }
        columnData.get(rowIndex).update(column, totalNum > 0 ? String.valueOf(totalNum) : "");
    }

    /**
     * Sums the size cells of one row, from index 1 up to but not including the last index, and
     * writes the result into that row's last cell, empty when not positive. Example: cells [red,
     * "2", "", "x", old] give 2.
     */
    public void updateRowTotalNum(int row) {
        if (CollectionUtil.isEmpty(columns)) {
            return;
        }
        if (CollectionUtil.isEmpty(columnData)) {
            return;
        }
        int colIndex = columns.size() - 1;
        OcrTableColumn ocrTableColumn = columnData.get(row);
        long totalNum = 0;
        for (int i = 1; i < columns.size() - 1; i++) {
            long temp = 0;
            try {
                temp = Long.parseLong(ocrTableColumn.getData(i));
            } catch (Exception e) {

            }
            totalNum += temp;
        }
        ocrTableColumn.update(colIndex, totalNum > 0 ? String.valueOf(totalNum) : "");
    }

    public String getFactoryNumber() {
        return factoryNumber;
    }

    public void setFactoryNumber(String factoryNumber) {
        this.factoryNumber = factoryNumber;
    }

    public String getGoodsNo() {
        return goodsNo;
    }

    public void setGoodsNo(String goodsNo) {
        this.goodsNo = goodsNo;
    }

    public FlowInProduct getProduct() {
        return product;
    }

    public void setProduct(FlowInProduct product) {
        this.product = product;
    }

    public SdkCategory getCategory() {
        return category;
    }

    /**
     * Returns an empty string instead of null when there is no category or its name is empty.
     */
    public String getCategoryName() {
        return category != null && !TextUtils.isEmpty(category.getName()) ? category.getName() : "";
    }

    public void setCategory(SdkCategory category) {
        this.category = category;
    }

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public List<OcrTableColumn> getColumnData() {
        return columnData;
    }

    public void setColumnData(List<OcrTableColumn> columnData) {
        this.columnData = columnData;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public int getSellPriceCalculateType() {
        return sellPriceCalculateType;
    }

    public void setSellPriceCalculateType(int sellPriceCalculateType) {
        this.sellPriceCalculateType = sellPriceCalculateType;
    }

    public BigDecimal getSellPriceCalculateValue() {
        return sellPriceCalculateValue;
    }

    public void setSellPriceCalculateValue(BigDecimal sellPriceCalculateValue) {
        this.sellPriceCalculateValue = sellPriceCalculateValue;
    }

    /**
     * One color with its per-size quantities; handleProductDetailInfo writes a list of these into
     * FlowInProduct.
     */
    public static class ProductDetailInfoDTO implements Serializable {
        private String name;
        private List<ProductSpecification> productSpecificationList;

        private String getName() {
            return name;
        }

        public List<ProductSpecification> getProductSpecificationList() {
            return productSpecificationList;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProductSpecificationList(List<ProductSpecification> productSpecificationList) {
            this.productSpecificationList = productSpecificationList;
        }
    }

    /**
     * One size label with its quantity kept as text, as copied from a grid cell.
     */
    public static class ProductSpecification implements Serializable {
        private String size;
        private String num;

        public String getNum() {
            return num;
        }

        public String getSize() {
            return size;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }

    /**
     * Product data attached to the OCR row; stock and unit price are kept as text and parsed on
     * demand.
     */
    public static class FlowInProduct implements Serializable {
        private String extendCode;
        private String barcode;
        private String warehousingUnitPrice;
        private BigDecimal sellPrice;
        private String stock;
        private long categoryUid;
        private long supplierUid;
        private String name;
        private String attribute5;
        private List<ProductDetailInfoDTO> productDetailInfoDTOList;


        /**
         * Parses stock, returning zero instead of throwing when the text is null or not a valid
         * decimal.
         */
        public BigDecimal getStockBigDecimal() {
            try {
                return new BigDecimal(stock);
            } catch (Exception e) {
            }
            return BigDecimal.ZERO;
        }

        /**
         * Same fallback-to-zero parse, applied to the stock-in unit price.
         */
        public BigDecimal getWarehousingUnitPriceBigDecimal() {
            try {
                return new BigDecimal(warehousingUnitPrice);
            } catch (Exception e) {
            }
            return BigDecimal.ZERO;
        }

        public void setSellPrice(BigDecimal sellPrice) {
            this.sellPrice = sellPrice;
        }

        /**
         * Accepts text input; null or unparseable text sets the price to null rather than keeping
         * the old value.
         */
        public void setSellPrice(String sellPrice) {
            try {
                this.sellPrice = new BigDecimal(sellPrice);
            } catch (Exception e) {
                this.sellPrice = null;
            }
        }

        public String getAttribute5() {
            return attribute5;
        }

        public String getBarcode() {
            return barcode;
        }

        public long getCategoryUid() {
            return categoryUid;
        }

        public String getExtendCode() {
            return extendCode;
        }

        public String getName() {
            return name;
        }

        public List<ProductDetailInfoDTO> getProductDetailInfoDTOList() {
            return productDetailInfoDTOList;
        }

        public BigDecimal getSellPrice() {
            return sellPrice;
        }

        public String getStock() {
            return stock;
        }

        public long getSupplierUid() {
            return supplierUid;
        }

        public String getWarehousingUnitPrice() {
            return warehousingUnitPrice;
        }

        public void setAttribute5(String attribute5) {
            this.attribute5 = attribute5;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public void setCategoryUid(long categoryUid) {
            this.categoryUid = categoryUid;
        }

        public void setExtendCode(String extendCode) {
            this.extendCode = extendCode;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProductDetailInfoDTOList(List<ProductDetailInfoDTO> productDetailInfoDTOList) {
            this.productDetailInfoDTOList = productDetailInfoDTOList;
        }

        public void setStock(String stock) {
            this.stock = stock;
        }

        public void setSupplierUid(long supplierUid) {
            this.supplierUid = supplierUid;
        }

        public void setWarehousingUnitPrice(String warehousingUnitPrice) {
            this.warehousingUnitPrice = warehousingUnitPrice;
        }
    }


}
