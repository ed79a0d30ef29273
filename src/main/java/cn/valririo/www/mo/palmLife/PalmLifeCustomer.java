package cn.valririo.www.mo.palmLife;

public class PalmLifeCustomer {


}
