package cn.valririo.www.mo;

public class SelfHangOrderContentV2 {


}
