package cn.valririo.www.hostclient.objects;

import java.util.List;

import cn.valririo.www.mo.ProductStock;

/** The host's answer on stock held by open table orders: occupations, product stocks and occupation details, each optional. */
public class ProductStockResponse {
    private List<ProductStockOccupation> productStockList;
    private List<ProductStock> productStocks;
    private List<ProductStockOccupationDetail> productStockOccupationDetailList;

    public List<ProductStockOccupation> getProductStockList() {
        return productStockList;
    }

    public List<ProductStock> getProductStocks() {
        return productStocks;
    }

    public List<ProductStockOccupationDetail> getProductStockOccupationDetailList() {
        return productStockOccupationDetailList;
    }
}
