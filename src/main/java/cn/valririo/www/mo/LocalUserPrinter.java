package cn.valririo.www.mo;

public class LocalUserPrinter {
    private String userPrinter;
    private Integer deviceType;
    private String ip;

    public String getUserPrinter() {
        return userPrinter;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public String getIp() {
        return ip;
    }
}
