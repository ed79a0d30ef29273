package cn.valririo.www.mo.couponPaySwitch;

public class UsePrepareCoupon {


}
