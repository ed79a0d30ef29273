package cn.valririo.www.hostclient.objects.request;

/** Turns the receiving of self-service orders on or off at the host; forceEnable opens it even when another client objects. */
public class SelfServiceOrderSaveRequestModel {
    private final boolean forceEnable;

    public SelfServiceOrderSaveRequestModel(boolean forceEnable) {
        this.forceEnable = forceEnable;
    }
}
