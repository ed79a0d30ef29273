package cn.valririo.www.valririo_pos_android_new.activity.checkout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import cn.valririo.www.util.AmountCalculator;
import app.checkout.CheckoutOrder;
import cn.leapad.valririo.sync.entity.SyncUserTicketTag;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.palmLife.PalmLifeUploadOrderResponse;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.PersonDebtSubject;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.wxfacepay.FacePayCallBack;
import api.DiscountHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fragment whose views are injected by ButterKnife from the R ids below, alongside the amount,
 * order and customer state it keeps for a checkout.
 */
public class PayFragment extends BaseFragment {

    /**
     * Increments and reads on an AtomicInteger are atomic, unlike on a plain int field.
     */
    AtomicInteger requestCounter;
    /**
     * ButterKnife fills these fields only after the fragment's view is bound and sets them back to
     * null on unbind. Touching them outside that window throws NullPointerException. ButterKnife
     * also rejects private or static fields, so keep the annotated fields package-private or
     * public.
     */
    @BindView(R.id.tip_btn)
    Button tipBtn;
    @BindView(R.id.pay_ll)
    LinearLayout payLl;
    @BindView(R.id.keyboard_ll)
    LinearLayout keyboardLl;
    @BindView(R.id.title_rl)
    RelativeLayout titleRl;
    @BindView(R.id.pay_method_rv)
    RecyclerView payMethodRv;
    @BindView(R.id.number_ll)
    LinearLayout numberLl;
    @BindView(R.id.number_tv)
    TextView numberTv;
    @BindView(R.id.number_cursor)
    ImageView numberCursor;
    @BindView(R.id.start_number_tv)
    TextView startNumberTv;
    @BindView(R.id.guider_ll)
    LinearLayout guiderLl;
    @BindView(R.id.guider_tv)
    TextView guiderTv;
    @BindView(R.id.more_operation_tv)
    TextView moreOperationTv;
    @BindView(R.id.privilege_card_operate_ll)
    LinearLayout privilegeCardOperateLl;
    @BindView(R.id.privilege_card_clear_ib)
    ImageButton privilegeCardClearIb;
    @BindView(R.id.privilege_card_use_tv)
    TextView privilegeCardUseTv;
    @BindView(R.id.privilege_card_cnt_tv)
    TextView privilegeCardCntTv;
    @BindView(R.id.coupon_amount_operate_ll)
    LinearLayout couponAmountOperateLl;
    @BindView(R.id.coupon_btn)
    Button couponBtn;
    /**
     * Bound to coupon_tv and typed as a TextView. The Et suffix here does not make it an EditText.
     */
    @BindView(R.id.coupon_tv)
    TextView couponEt;
    @BindView(R.id.discount_coupon_ll)
    LinearLayout discountCouponLl;
    /**
     * Also a TextView despite the Et suffix, so it takes no soft-keyboard input of its own.
     */
    @BindView(R.id.discount_tv)
    TextView discountEt;
    @BindView(R.id.discount_switch_btn)
    Button discountSwitchBtn;
    @BindView(R.id.discount_ll)
    LinearLayout discountLl;
    @BindView(R.id.privilege_card_ll)
    LinearLayout privilegeCardLl;
    @BindView(R.id.general_coupon_ll)
    LinearLayout generalCouponLl;
    @BindView(R.id.original_amount_tv)
    TextView original_amount_tv;
    @BindView(R.id.original_amount_ll)
    LinearLayout originalAmountLl;
    @BindView(R.id.free_order_tv)
    TextView free_order_tv;
    @BindView(R.id.free_order_ll)
    LinearLayout free_order_ll;
    @BindView(R.id.prepaid_card_amount_tv)
    TextView prepaidCardAmountTv;
    @BindView(R.id.ex_point_tv)
    TextView exPointTv;
    @BindView(R.id.ex_point_ll)
    LinearLayout exPointLl;
    @BindView(R.id.payment1_info_ll)
    LinearLayout payment1InfoLl;
    @BindView(R.id.payment1_surcharge_tv)
    TextView payment1SurchargeTv;
    @BindView(R.id.payment1_surcharge_tip)
    TextView payment1SurchargeTip;
    @BindView(R.id.payment1_surcharge_ll)
    LinearLayout payment1SurchargeLl;
    @BindView(R.id.payment1_take_tv)
    TextView payment1TakeTv;
    @BindView(R.id.payment2_info_ll)
    LinearLayout payment2InfoLl;
    @BindView(R.id.payment2_surcharge_tv)
    TextView payment2SurchargeTv;
    @BindView(R.id.payment2_surcharge_tip)
    TextView payment2SurchargeTip;
    @BindView(R.id.payment2_surcharge_ll)
    LinearLayout payment2SurchargeLl;
    @BindView(R.id.payment2_take_tv)
    TextView payment2TakeTv;
    @BindView(R.id.payment_info_ll)
    LinearLayout paymentInfoLl;
    @BindView(R.id.payment_surcharge_tv)
    TextView paymentSurchargeTv;
    @BindView(R.id.payment_surcharge_tip)
    TextView paymentSurchargeTip;
    @BindView(R.id.payment_surcharge_ll)
    LinearLayout paymentSurchargeLl;
    @BindView(R.id.payment_take_tv)
    TextView paymentTakeTv;
    @BindView(R.id.single_pay_tv)
    TextView singlePayTv;
    @BindView(R.id.single_pay_ll)
    LinearLayout singlePayLl;
    @BindView(R.id.first_pay_ll)
    LinearLayout first_pay_ll;
    @BindView(R.id.second_pay_ll)
    LinearLayout second_pay_ll;
    @BindView(R.id.combine_pay_tv)
    TextView combinePayTv;
    @BindView(R.id.combine_pay_ll)
    LinearLayout combinePayLl;
    @BindView(R.id.fun_ll)
    LinearLayout funLl;
    @BindView(R.id.combine_pay_method_ll)
    public LinearLayout combinePayMethodLl;
    @BindView(R.id.no_need_reward_point_cb)
    CheckBox notNeedRewardPointCb;
    @BindView(R.id.no_need_reward_point_ll)
    LinearLayout notNeedRewardPointLl;
    @BindView(R.id.point_edit_iv)
    ImageView pointEditIv;
    @BindView(R.id.print_cb)
    CheckBox printCb;
    @BindView(R.id.print_ll)
    LinearLayout printLl;
    @BindView(R.id.print_tv)
    TextView printTv;
    @BindView(R.id.help_tv)
    TextView helpTv;
    @BindView(R.id.pre_ticket_print_tv)
    TextView preTicketPrintTv;
    @BindView(R.id.back_tv)
    TextView backTv;
    @BindView(R.id.change_symbol_tv)
    TextView changeSymbolTv;
    @BindView(R.id.change_tv)
    TextView changeTv;
    @BindView(R.id.change_ll)
    LinearLayout changeLl;
    @BindView(R.id.combine_pay_cb)
    CheckBox combinePayCb;
    @BindView(R.id.combine_pay_method_dv)
    View combinePayMethodDv;
    @BindView(R.id.free_order_dv)
    View free_order_dv;
    @BindView(R.id.surcharge_amount_tv)
    TextView surchargeAmountTv;
    @BindView(R.id.discount_dv)
    View discountDv;
    @BindView(R.id.real_take_hint_tv)
    TextView realTakeHintTv;
    @BindView(R.id.real_take_symbol_tv)
    TextView realTakeSymbolTv;
    @BindView(R.id.real_take_cursor)
    ImageView realTakeCursor;
    /**
     * A TextView, not an EditText. Its text has to be set from code, not typed into directly.
     */
    @BindView(R.id.real_take_et)
    public TextView realTakeEt;
    @BindView(R.id.split_btn)
    Button splitBtn;
    @BindView(R.id.real_take_ll)
    LinearLayout realTakeLl;
    @BindView(R.id.alipay_brush_face_iv)
    ImageView alipayBrushFaceIv;
    @BindView(R.id.pay_amount_right_dv)
    View payAmountRightDv;
    @BindView(R.id.recharge_btn)
    TextView rechargeBtn;
    @BindView(R.id.recharge_gift_tv)
    TextView rechargeGiftTv;
    @BindView(R.id.prepay_amount_cursor)
    ImageView prepayAmountCursor;
    @BindView(R.id.prepay_amount_tv)
    TextView prepayAmountTv;
    @BindView(R.id.recommended_recharge_ll)
    LinearLayout recommendedRechargeLl;
    @BindView(R.id.after_amount_symbol_tv)
    TextView afterAmountSymbolTv;
    @BindView(R.id.after_amount_cursor)
    ImageView afterAmountCursor;
    @BindView(R.id.after_amount_tv)
    TextView afterAmountTv;
    @BindView(R.id.after_amount_ll)
    LinearLayout afterAmountLl;
    @BindView(R.id.out_customer_iv)
    ImageView outCustomerIv;
    @BindView(R.id.out_customer_iv2)
    ImageView outCustomerIv2;
    @BindView(R.id.debt_repayment_symbol_tv)
    TextView debtRepaymentSymbolTv;
    @BindView(R.id.debt_repayment_cursor)
    ImageView debtRepaymentCursor;
    /**
     * Also a TextView despite the Et suffix.
     */
    @BindView(R.id.debt_repayment_et)
    TextView debtRepaymentEt;
    @BindView(R.id.debt_repayment_ll)
    LinearLayout debtRepaymentLl;
    @BindView(R.id.pay_method_1_name_tv)
    TextView payMethod1NameTv;
    @BindView(R.id.pay_method_1_symbol_tv)
    TextView payMethod1SymbolTv;
    @BindView(R.id.pay_method_1_cursor)
    ImageView payMethod1Cursor;
    /**
     * A public TextView. The same binding lifetime applies to payMethod2Et.
     */
    @BindView(R.id.pay_method_1_et)
    public TextView payMethod1Et;
    @BindView(R.id.pay_method_1_ll)
    LinearLayout payMethod1Ll;
    @BindView(R.id.pay_method_2_name_tv)
    TextView payMethod2NameTv;
    @BindView(R.id.pay_method_2_symbol_tv)
    TextView payMethod2SymbolTv;
    @BindView(R.id.pay_method_2_cursor)
    ImageView payMethod2Cursor;
    @BindView(R.id.pay_method_2_et)
    public TextView payMethod2Et;
    @BindView(R.id.pay_method_2_ll)
    LinearLayout payMethod2Ll;
    @BindView(R.id.delivery_send_tv)
    TextView deliverySendTv;
    @BindView(R.id.delivery_take_tv)
    TextView deliveryTakeTv;
    @BindView(R.id.delivery_ll)
    LinearLayout deliveryLl;
    @BindView(R.id.guider_str_tv)
    TextView guider_str_tv;
    @BindView(R.id.delivery_current_tv)
    TextView deliveryCurrentTv;
    @BindView(R.id.tittle_dv)
    View tittleDv;

    private List<SdkCustomerPayMethod> customPayMethods;
    PayMethodAdapter payMethodAdapter;
    CheckoutKeyboardFragment keyboardFragment;

    protected CheckoutOrder checkoutOrder;
    private List<Product> products;
    /**
     * The BigDecimal fields start as null until assigned. Compare them with compareTo rather than
     * equals, since equals also checks scale, so 1.0 and 1.00 are not equal.
     */
    public BigDecimal discountAmount;
    BigDecimal totalAmount;
    private BigDecimal discountValue;
    private String localOrderNo;
    /**
     * Boxed Integer, so "no selection" can be null, separate from index 0. Unboxing it while null
     * throws NullPointerException. The same holds for lowestDiscount and autoPrint.
     */
    private Integer selectedIndex;
    boolean facePayInProgress;
    FacePayCallBack facePayCallBack;
    BigDecimal couponAmount;
    boolean isSplitPayment;
    BigDecimal couponDeduct;
    private BigDecimal reallyReceivedAmount;
    protected List<CustomerPromotionCoupon> promotionCoupons;
    BigDecimal changeAmount;
    protected BigDecimal prepayAmount;
    protected List<PrepaidCardCost> prepaidCards;
    List<Long> hangOrderIds;
    CustomerAttachedInfo.SubsidyAmountStatitis mSubsidyAmountStatitis;
    protected SdkTicketPayment ticketPayment;
    boolean amountChanged;
    LinearLayout currentPayLayout;
    LoadingDialog loadingDialog;
    /**
     * Declared as an ArrayList rather than a List, so whatever is assigned here must be an
     * ArrayList.
     */
    ArrayList<ShoppingCardCost> shoppingCardCosts;
    private DiscountHelper discountHelper;
    private PopupWindow popupWindow;
    private BigDecimal lastPayAmount;

    protected PersonDebtSubject debtSubject;
    private String customerName;
    protected List<SdkGuider> guiders;
    BigDecimal deliveryAmount;
    protected PalmLifeUploadOrderResponse palmLifeOrderResponse;
    private String orderRemark;

    private boolean discountApplied;
    private boolean isPrepaying;
    private TextView amountInput;
    private ImageView firstInputIcon;
    protected String daySeq;
    BigDecimal cashback;
    private boolean backPending;
    AmountCalculator amountCalculator;
    private String changePriceRemarks;
    protected boolean amountEdited;
    /**
     * Nullable, like selectedIndex. Check for null before any arithmetic or comparison that
     * unboxes it.
     */
    Integer lowestDiscount;
    BigDecimal lowestPrice;
    private String customerPhone;

    /**
     * Static, so one value is shared by every PayFragment instance and is not reset when a new
     * fragment is created.
     */
    private static long createTimeMillis;

    /**
     * Primitive long. Before assignment it reads 0, never null.
     */
    protected long customerId;

    private boolean finished;
    boolean couponsShown;

    private PopPointExMoneyFragment.PointExMoneyListener pointExMoneyListener;

    protected String externalOrderNo;
    protected String thirdPartUserId;
    List<SdkThirdPartyPayment> thirdPartyPayments;
    private String payTag;
    /**
     * A Boolean, not a boolean. It has three states, and an if on it throws when it is null.
     */
    Boolean autoPrint;
    List<SyncUserTicketTag> userTicketTags;
    protected WarningDialogFragment warningDialog;

    /**
     * Callback contract for this fragment. onAmountChanged carries a customer id as a long, the
     * same type as the customerId field.
     */
    public interface PayCallback {
        void onAmountChanged(long customerId);

        void onPrepayEvent(PrepayEvent prepayEvent);
    }

    /**
     * Null until assigned. Callers have to check it before invoking either callback method.
     */
    private PayCallback listener;
}
