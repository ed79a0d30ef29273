// Stand-in for the face-pay SDK's callback (cn.valririo.www.wxfacepay.FacePayCallBack): how a face scan ended.
package cn.valririo.www.wxfacepay;

public interface FacePayCallBack {
    /** faceCode "" means the device is prepared; otherwise it is the pay code to submit. */
    void brushFaceSuccess(String faceCode, String extMsg);

    void payFail(String msg);
}
