// Stand-in for the reading (com.thyb.weightservice.Weight) of the Taihang weight service: weights
// are integers in units of 10^-pointnumber kg, marks are 1 when set.
package com.thyb.weightservice;

public class Weight {
    private int netWeight;
    private int tareWeight;
    private int pointnumber;
    private int overLoadMark;
    private int openZeroHighMark;
    private int openZeroLowMark;

    public int getNetWeight() {
        return netWeight;
    }

    public void setNetWeight(int netWeight) {
        this.netWeight = netWeight;
    }

    public int getTareWeight() {
        return tareWeight;
    }

    public void setTareWeight(int tareWeight) {
        this.tareWeight = tareWeight;
    }

    public int getPointnumber() {
        return pointnumber;
    }

    public void setPointnumber(int pointnumber) {
        this.pointnumber = pointnumber;
    }

    public int getOverLoadMark() {
        return overLoadMark;
    }

    public int getOpenZeroHighMark() {
        return openZeroHighMark;
    }

    public int getOpenZeroLowMark() {
        return openZeroLowMark;
    }
}
