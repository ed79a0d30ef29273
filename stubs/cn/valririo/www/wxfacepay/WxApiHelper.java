// Stand-in for the WeChat face-pay SDK helper (cn.valririo.www.wxfacepay.WxApiHelper): tells the face
// device how the payment ended. No face device is attached here, so there is nobody to tell.
package cn.valririo.www.wxfacepay;

public class WxApiHelper {
    public static void updateWxpayfacePaySuccess() {
    }

    public static void updateWxpayfacePayError() {
    }
}
