package cn.valririo.www.mo;

public class BusinessPeriodSaleStatisticsDTO {
    private String printData;

    public String getPrintData() {
        return printData;
    }
}
