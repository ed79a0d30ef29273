package cn.valririo.www.mo.onlypay;

public class OnlyPayTicketPayment {


}
