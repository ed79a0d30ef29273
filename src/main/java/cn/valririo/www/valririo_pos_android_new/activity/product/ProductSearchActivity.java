package cn.valririo.www.valririo_pos_android_new.activity.product;

import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** Finds a product to pick; extra "from_type" says who asks (2: the default weighing product of the general settings). */
public class ProductSearchActivity extends BaseActivity {
}
