package cn.valririo.www.mo.palmLife;

import java.io.Serializable;

/** A customer found through the palm-life service, handed between screens as an intent extra. */
public class PalmLifeCustomer implements Serializable {
}
