package cn.valririo.www.mo;

public class SdkProductBrand {
    private String name;

    public String getName() {
        return name;
    }
}
