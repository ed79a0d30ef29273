package cn.valririo.www.valririo_pos_android_new.activity.main;

/** The sale search screen keeps a field of this type; it uses no member. */
public class ProductListAdapter {
}
