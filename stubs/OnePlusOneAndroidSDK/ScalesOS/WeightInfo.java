// Stand-in for the weight reading of the OnePlus scale SDK (OnePlusOneAndroidSDK.ScalesOS): net and
// tare weight as decimal text in kg.
package OnePlusOneAndroidSDK.ScalesOS;

public class WeightInfo {
    private final String netWeight;
    private final String tareWeight;

    public WeightInfo(String netWeight, String tareWeight) {
        this.netWeight = netWeight;
        this.tareWeight = tareWeight;
    }

    public String getNetWeight() {
        return netWeight;
    }

    public String getTareWeight() {
        return tareWeight;
    }
}
