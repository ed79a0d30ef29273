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
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import androidx.annotation.Nullable;
import app.belrero.OnlinePayApi;
import cn.leapad.valririo.checkout.vo.CustomerPrivilegeCard;
import cn.leapad.valririo.checkout.vo.RoundingType;
import cn.valririo.www.mo.MutiCodeToCustomer;
import cn.valririo.www.mo.PrepaidCard;
import cn.valririo.www.mo.SdkPrepaidCardRule;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import android.graphics.Typeface;
import java.math.RoundingMode;
import cn.valririo.www.mo.palmLife.PalmLifeCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.otto.TakeOutPayEvent;
import cn.valririo.www.valririo_pos_android_new.activity.cardPay.CardPayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.couponPaySwitch.ValidateMeituanMaiDanFragment;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.couponPaySwitch.ValidateTuangouCouponFragment;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.couponPaySwitch.ValidateTuangouCouponFragmentV2;
import cn.valririo.www.valririo_pos_android_new.activity.customer.coupon.BaseCouponSelectFragment;
import cn.valririo.www.valririo_pos_android_new.activity.prepaidCard.PrepaidCardCalculator;
import cn.valririo.www.valririo_pos_android_new.activity.prepaidCard.PrepaidCardPayFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import db.PrepaidCardRuleDao;
import kotlin.Unit;
import logger.AppLogger;
import checkout2.PayCache;
import env.OperatorHolder;
import promocode.PromoCodeState;
import remark.RemarkBuilder;
import store.StoreContext;
import logging.AppLog;
import checkout2.PaymentItem;
import app.flowsearch.ShoppingCardSelector;
import app.checkout.PaymentDiscountCalculator;
import app.checkout.SellingData;
import app.checkout.SellingManager;
import cn.valririo.www.util.DeviceConfig;
import app.db.TicketExtDao;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import app.checkout.ThirdPartyCouponHelper;
import app.settings.AppSettings2;
import callback.DataSyncCallback;
import app.payment.TableLinkedPayments;
import thread.ThreadPool;
import android.content.Intent;
import android.widget.CompoundButton;
import app.db.UserConfigTable;
import app.pendingorder.TableOrderActions;
import app.pendingorder2.TableStatusDao;
import cn.leapad.valririo.sync.entity.SyncPosShowCustomCodeRule;
import cn.leapad.valririo.sync.entity.SyncUserConfig;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.view.MakeZeroPopup;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.wxfacepay.WxApiHelper;
import config.CurrencyConfig;
import resource.ResourceHelper;
import android.view.ViewParent;
import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.ClickGuard;
import app.settings.OperateLogUtil;
import db.CustomCodeRuleDao;
import app.db.PromotionCouponTable;
import display.CustomerDisplay;
import promotion.PromotionPassUtil;
import cn.leapad.valririo.checkout.domain.CustomerPointRule;
import cn.leapad.valririo.checkout.vo.Paymethod;
import cn.leapad.valririo.sync.entity.SyncPaymethodMergeSetting;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.util.ProductUtil;
import checkout2.PayAmountResult;
import java.util.Map;
import app.belrero.SalesDataService;
import app.db.SyncSettingHelper;
import data.TicketTagTable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderCouponCost;
import cn.valririo.www.hostclient.objects.PendingOrderState;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.HangWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.traveler.PopTravelerToCustomerFragment;
import cn.valririo.www.valririo_pos_android_new.view.DropDownPopupWindow;
import cn.valririo.www.util.JsonUtil;
import prefs.AppPreferences;
import sales.ScanPayResult;
import selling.CouponHelper;
import sale.PayPolicy;
import app.checkout.PaymentCallback;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.vo.SubsidyAmount;
import app.settings.ManagerHangReceipt;
import java.util.HashMap;
import app.db.ProductOrderPackageTable;
import app.db.TicketExtPrintInfo;
import deposit.DepositCalculator;
import app.belrero.HangOrderHelper;
import pay.PayMethodCodes;
import rfid.EpcMapper;
import rfid.EpcRecorder;
import android.view.Gravity;
import android.view.ViewGroup;
import cn.leapad.valririo.sync.entity.SyncEmployee;
import cn.leapad.valririo.sync.entity.SyncInvoiceUserSetting;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.vo.CustomerPrivilegeCardDto;
import callback.ApiCallback;
import coupon.CouponChecker;
import app.db.DatabaseHelper;
import app.db.InvoiceSettingRepository;
import cardpay.PayRequest;
import kotlin.jvm.functions.Function4;
import android.view.LayoutInflater;
import event.ActivityEventBus;
import cn.leapad.valririo.checkout.vo.DiscountContext;
import cn.leapad.valririo.sync.entity.SyncUserOptionExt;
import cn.valririo.www.http.pay.kpay.bean.KPayRequest;
import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.OnlinePayExtParams;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.kpay.KPayActivity;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.payment.PayActivity;
import cn.valririo.www.valririo_pos_android_new.view.WipeZeroPopup;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.SignUtil;
import cn.valririo.www.util.TextCodeUtil;
import cn.valririo.www.vo.SdkManualBalanceWipeMode;
import cn.valririo.www.vo.pay.PaymentPayRequest;
import java.util.Iterator;
import palmlife.PalmLifeTracker;
import checkout2.RoundingCalculator;
import paycode.PayCodeHelper;
import onlinepay.OnlinePayQueryManager;
import app.checkout.TicketSnUtil;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.util.KeyUtil;
import app.settings.ErrorMessages;
import android.text.Spanned;
import cn.valririo.www.mo.thirdParty.point.CustomerPoint;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupRemark;
import cn.valririo.www.util.PaymentUtils;
import k.PaymentCodeUtil;
import point.PointPayHelper;
import cn.valririo.www.util.CollectionUtils;
import android.app.Activity;
import card.SerialCardPayResult;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.hardware.printer.PayResultPrinter;
import cn.valririo.www.http.pay.kpay.bean.KPayQuery;
import cn.valririo.www.http.pay.kpay.bean.KPayResponse;
import cn.valririo.www.mo.wanyou.WanYouCouponResponseData;
import cn.valririo.www.mo.wanyou.WanYouCustomerResponseData;
import cn.valririo.www.vo.adyen.AdyenOrderDO;
import cn.valririo.www.vo.pay.PaymentPayResponse;
import config.AppConfig2;
import butterknife.OnClick;
import cn.valririo.www.otto.AuthCodeToCustomerResultEvent;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PaySettingActivity;
import cn.valririo.www.valririo_pos_android_new.wanyou.PalmLifeCustomerActivity;
import cn.valririo.www.valririo_pos_android_new.wanyou.WanYouCustomerOrCouponActivity;
import cn.valririo.www.util.PointUtils;
import cn.valririo.www.util.TextUtil;
import com.squareup.otto.Subscribe;
import navigation.ActivityNavigator;
import butterknife.ButterKnife;
import cn.valririo.www.valririo_pos_android_new.activity.debt.PopPersonDebtSubjectSelector;
import ticket.CouponCache;
import db.GratuitySettings;
import checkout2.PaymentDispatcher;
import cn.valririo.www.otto.data.CDQrCodeData;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.PayQrCodeDataNew;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkQrCodeData;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import api.ApiRequest;
import display.ClientDisplayForwarder;
import cn.valririo.www.otto.AuthCodeToCustomerRefreshEvent;
import cn.valririo.www.otto.PrivilegeCardRuleEvent;
import androidx.annotation.NonNull;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.util.NoticeHelper;
import debug.DebugLog;
import notice.PaymentNotice;
import app.settings.HangOrderApi;
import select.GuiderSelector;
import trace.PayTrace;

/**
 * Fragment whose views are injected by ButterKnife from the R ids below, alongside the amount,
 * order and customer state it keeps for a checkout.
 */
public class PayFragment extends BaseFragment {
    /**
     * Counts delHangOrderTemp responses still outstanding. The batch is only treated as finished
     * when it reaches 0.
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
    @BindView(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.id.single_pay_tv)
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
    @BindView(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.id.combine_pay_cb)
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

    /**
     * 收款方式列表
     */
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
    /**
     * 本地id
     */
    protected String localOrderNo;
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
    protected BigDecimal changeAmount;

    // 定金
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
    private SdkOnlinePayResult discountHelper;
    @Nullable
    PopupWindow popupWindow;
    private BigDecimal lastPayAmount;

    protected PersonDebtSubject debtSubject;
    private String customerName;
    /**
     * 服务员信息
     */
    protected List<SdkGuider> guiders;
    BigDecimal deliveryAmount;
    protected PalmLifeUploadOrderResponse palmLifeOrderResponse;
    private String orderRemark;

    private boolean discountApplied;
    boolean isPrepaying;
    private TextView amountInput;
    private ImageView firstInputIcon;
    protected String daySeq;
    /** The most the amounts may be off (the store's max amount error). */
    BigDecimal cashback;
    private boolean backPending;
    private final OnlyPayHelper amountCalculator;
    private String changePriceRemarks;
    protected boolean amountEdited;

    /**
     * Filled from the authorising cashier when the discount permission is granted through the auth
     * dialog.
     */
    Integer lowestDiscount;
    BigDecimal lowestPrice;
    private String customerPhone;
    /**
     * Static, so one value is shared by every PayFragment. Any non-zero value makes newInstance
     * refuse to create another.
     */
    private static long createTimeMillis;

    /**
     * Primitive long. Before assignment it reads 0, never null.
     */
    protected long customerId;

    private boolean finished;
    private boolean couponsShown;

    private PopPointExMoneyFragment.Listener pointExMoneyListener;
    /**
     * 第三方id
     */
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
    private static long lastClickTime;
    BigDecimal pendingAmount;
    private String payRemark;
    BigDecimal originalAmount;
    String cardNo;
    private String serviceProvider;
    @BindView(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.id.total_amount_v)
    TextView totalAmountV;
    SellingManager sellingManager;
    public boolean payConfirmed;
    @BindView(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.id.use_coupon_tv)
    TextView useCouponTv;
    @BindView(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.id.use_point_tv)
    TextView usePointTv;
    SellingData sellingData;
    String onlinePayCode;
    @BindView(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.id.wipe_zero_tv)
    TextView wipeZeroTv;
    boolean customerSelected;
    protected SdkCustomer customer;
    protected PalmLifeCustomer palmCustomer;
    BigDecimal cashAmount;
    BigDecimal extraDiscount;
    BigDecimal debtOffset;
    BigDecimal payableAmount;
    BigDecimal defaultLimit;
    public ArrayList<PaymentItem> payItems;
    BigDecimal totalAmount2;
    BigDecimal prepaidCardAmount;
    BigDecimal subsidyAmount;
    List<SdkCustomerPayMethod> payMethods;
    BigDecimal cardPayTotal;
    private List<SdkRestaurantTable> restaurantTables;
    protected SdkTicketDeliveryType deliveryType;
    float discountRate;
    private BigDecimal surchargeAmount;
    private BigDecimal tipFee;
    protected boolean isVipCard;
    protected boolean couponsDone;
    private boolean customerLoading;
    private boolean customerLoaded;
    boolean numberVisible;
    boolean discountVisible;
    private boolean featureEnabled;
    boolean hasLocalOrder;
    boolean isQrShown;
    protected boolean autoPayMode;
    BigDecimal cashierDiscountAmount;
    protected SdkTicketPayment extraPayment;
    SdkCustomerPayMethod selectedPayMethod;
    SdkCustomerPayMethod currentPayMethod;
    BigDecimal paidTotal;
    RoundingType roundingType;
    boolean isPaying;
    private int orderType;
    private boolean isPayMethodLocked;
    private final EvvoVelDepositPayHelper loadingEventHandler;
    protected SdkTicketPayment lastPayment;
    protected boolean checkoutStarted;
    protected boolean isReverseCheckout;

    protected boolean allowCredit, isEnableBackfill;
    private boolean isReplaceTypeOrder;
    boolean confirmPending;
    protected final List<CardPayFragment.CardPayItem> cardPayItems;
    protected BigDecimal changeBase;

    //优惠券选中的值
    protected Integer couponSelectedIndex;
    protected boolean autoSelectPay;
    protected boolean isLocalMode;
    protected BigDecimal bonusAmount;

    /**
     * Set while a scanned online pay code is being processed. The group-pay query error path
     * clears it.
     */
    private boolean payLocked;
    private int selectionType;
    private static long lastActionTime;
    Handler uiHandler;
    final String clientTag;
    protected BigDecimal bonusAmount2;
    ArrayList<ShoppingCardCost> cardCosts;
    /** What the member's shopping cards take of this order. */
    BigDecimal equivalentShoppingCardMoney = BigDecimal.ZERO;
    /** Percent of the order the second method takes when a combined pay is split by ratio; zero splits nothing. */
    BigDecimal firstPayRatio = BigDecimal.ZERO;
    private boolean isSettled;

    private Integer lastSelectedIndex;
    private String changeRemarkHolder;
    BigDecimal mixPaymentRate;
    private boolean isLocked;
    protected boolean isPrintReceipt;
    private boolean payBtnEnabled;
    private boolean isPayPending;
    ValidateMeituanMaiDanFragment meituanValidateFragment;
    ValidateTuangouCouponFragment tuangouValidateFragment;
    ValidateTuangouCouponFragmentV2 tuangouValidateFragmentV2;
    private MutiCodeToCustomer multiCodeInfo;
    private boolean checkboxChecked;
    // 是否选择分单支付
    private boolean combineChecked;
    protected String orderDateTime;
    protected List<Product> productList;
    SdkCashier cashier;
    protected CustomerPrivilegeCard privilegeCard;
    protected long startTime;
    private boolean pendingRefreshOnly;
    private boolean isVipDiscountLocked;

    private String ticketRemark;
    protected boolean isPrintReceipt2;
    protected PaymentDiscountCalculator payFlowHandler;
    protected int queueIndex;
    protected boolean isCouponSelected;
    protected boolean isNeedSms;

    /**
     * In the outer-member branches, 0 means amountDue was set directly and sellingData.rate stays
     * at 100; 1 means a percentage rate in discountPercent is applied instead.
     */
    public int payMode;
    private boolean isFirstInput;
    private List<View> selectedViews;
    /** A save-finishing event that came while the screen was paused. */
    LoadingEvent pendingLoadingEvent;
    private boolean pendingPayDataRefresh;
    private SdkTicketPayment lastOnlinePayment;
    private BigDecimal remainAmount;
    private boolean cardPayPending;
    private boolean isCouponSelected2;
    boolean discountVisible2;
    protected boolean isPrintReceipt3;
    private int retryCount;
    int lastPayMode;
    int priceItemIndex;
    int tranIndex;
    private boolean promotionRerunNeeded;
    boolean debtSettled;

    private BigDecimal amountDue, couponAmount2;
    private BigDecimal cashFeeAmount;
    private boolean customerSelectionRequested;
    protected boolean paySubmitted;

    //支付后台同步等待弹框
    cn.valririo.www.valririo_pos_android_new.view.CustomPopupWindow loadingPopup;
    public BaseCouponSelectFragment.CouponSelectListener couponSelectListener;
    private Integer couponSelectedIndex2;

    /**
     * Every amount field except discountAmount starts at zero, so later add and subtract calls on
     * them need no null check. discountAmount must be assigned before getPayableAmount runs.
     */
    public PayFragment() {
        // Several fields share one BigDecimal instance. This is harmless because BigDecimal is
        // immutable and each update reassigns the field.
        BigDecimal decimal = BigDecimal.ZERO;
        cashAmount = decimal;
        extraDiscount = decimal;
        debtOffset = decimal;
        payableAmount = decimal;
        BigDecimal decimal1 = defaultLimit = NumberUtil2.zeroAmount;
        payItems = new ArrayList<>(2);
        BigDecimal decimal2 = BigDecimal.ZERO;
        totalAmount2 = decimal2;
        prepaidCardAmount = decimal2;
        subsidyAmount = decimal2;
        // The promotion rerun's card amount and last totals start at zero (it adds and compares them), no discount or new member's card pending.
        selectedCardAmount = lastAdjustAmount = lastThirdDiscountTotal = lastRounding = decimal2;
        pendingDiscountType = newMemberSelectedCard = -1;
        payMethods = new ArrayList<>(20);
        cardPayTotal = BigDecimal.ZERO;
        restaurantTables = new ArrayList<>();
        deliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();
        discountRate = 0.0F;
        tipFee = surchargeAmount = BigDecimal.ZERO;
        isVipCard = false;
        couponsDone = false;
        customerLoading = false;
        customerLoaded = false;
        numberVisible = !AppConfig.numberKeypadHidden;
        discountVisible = !AppConfig.discountInputHidden;
        featureEnabled = false;
        hasLocalOrder = false;
        isQrShown = false;
        allowCredit = false;
        autoPayMode = false;
        BigDecimal decimal3 = cashierDiscountAmount = BigDecimal.ZERO;
        extraPayment = null;
        selectedPayMethod = null;
        currentPayMethod = null;
        paidTotal = decimal3;
        roundingType = AppState.defaultRoundingType;
        isPaying = false;
        orderType = 0;
        isPayMethodLocked = false;
        amountCalculator = new OnlyPayHelper(this);
        loadingEventHandler = new EvvoVelDepositPayHelper(this);
        lastPayment = null;
        checkoutStarted = false;
        isReverseCheckout = false;
        isEnableBackfill = false;
        isReplaceTypeOrder = false;
        confirmPending = false;
        cardPayItems = new ArrayList<>();
        BigDecimal decimal4 = changeBase = BigDecimal.ZERO;
        couponSelectedIndex = null;
        autoSelectPay = false;
        isLocalMode = false;
        bonusAmount = decimal4;
        lowestPrice = decimal1;
        payLocked = false;
        selectionType = 0;
        lastActionTime = 0L;
        uiHandler = new Handler();
        clientTag = "delHangOrderTemp";
        bonusAmount2 = BigDecimal.ZERO;
        cardCosts = new ArrayList<>();
        isSettled = false;
        lastSelectedIndex = -1;
        changeRemarkHolder = null;
        mixPaymentRate = AppSettings2.getMixPaymentPercentageDefinition();
        isLocked = false;
        isPrintReceipt = AppConfig.printReceiptEnabled;
        payBtnEnabled = true;
        isPayPending = false;
        meituanValidateFragment = null;
        tuangouValidateFragment = null;
        tuangouValidateFragmentV2 = null;
        multiCodeInfo = null;
        checkboxChecked = false;
        combineChecked = false;
        orderDateTime = null;
        productList = null;
        cashier = AppState.cashierData.getLoginCashier().deepCopy();
        privilegeCard = null;
        startTime = 0L;
        pendingRefreshOnly = false;
        isVipDiscountLocked = false;
        ticketRemark = null;
        isPrintReceipt2 = false;
        featureEnabled = AppState.hasAuthority(1356752344715408820L);
        discountCalculator = payFlowHandler = new PaymentDiscountCalculator();
        queueIndex = -1;
        isCouponSelected = false;
        isNeedSms = false;
        payMode = 3;
        isFirstInput = true;
        selectedViews = new ArrayList<>(2);
        pendingPayDataRefresh = false;
        lastOnlinePayment = null;
        BigDecimal decimal5 = BigDecimal.ZERO;
        remainAmount = decimal5;
        couponAmount = decimal5;
        cardPayPending = false;
        isCouponSelected2 = false;
        discountVisible2 = false;
        isPrintReceipt3 = false;
        retryCount = 0;
        lastPayMode = 3;
        priceItemIndex = -1;
        tranIndex = -1;
        promotionRerunNeeded = false;
        debtSettled = false;
        amountDue = decimal5;
        couponAmount2 = decimal5;
        cashFeeAmount = decimal5;
        customerSelectionRequested = false;
        paySubmitted = false;
        loadingPopup = null;
        // When coupon selection ends, the customer pay check runs again before the coupon view is
        // redrawn.
        couponSelectListener = new BaseCouponSelectFragment.CouponSelectListener() {
            @Override
            public void onAction() {
                PayFragment.this.checkCustomerPay();
                PayFragment.this.updateCouponViews();
            }
        };
        couponSelectedIndex2 = -1;
    }

    /**
     * This path runs only after the amount changed, before checkoutStarted, and with prepaid cards
     * whose total is positive. The deduction is recalculated against payable minus the current
     * remainder. For example, payable 100 with remainder 30 is passed to the calculator as 70.
     */
    private boolean tryPayWithPrepaidCard() {
        if (!amountChanged || checkoutStarted || CollectionUtil.isEmpty(prepaidCards) || prepaidCardAmount.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }
        BigDecimal payable = getPayableAmount();
        BigDecimal remaining = payable.subtract(getRemainingAmount());
        PrepaidCardCalculator.CalcResult calcResult = PrepaidCardCalculator.calculate(prepaidCards, prepaidCardAmount, remaining, true);
        if (!calcResult.isSuccess()) {
            return false;
        }
        applyPrepaidCardCost(payable, calcResult);
        fillCouponRemainder();
        // Only this path, not payWithPrepaidCardRemainder, treats a remainder of zero or less as
        // fully paid by the cards.
        if (getRemainingAmount().compareTo(BigDecimal.ZERO) <= 0) {
            PrepaidCardPayHelper.onRemainderPaid(this);
        }
        updateSurchargeText();
        updatePayUi("s2");
        showToast(getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.amount_changed_pre_paid_card_hint));
        return true;
    }

    /**
     * A card counts when it is non-null, has status null or 0, has enable 1, and has a positive
     * balance. If a rule is found, the card must also be inside the rule's time window. Cards with
     * no matching rule still count. The list is untyped, so each element is cast.
     */
    private void updatePrepaidCardCount(List prepaidCards) {
        if (!isActive() || sellingData == null || sellingData.customer == null || sellingData.customer.getUid() != lastActionTime) {
            return;
        }
        int validCount = 0;
        if (prepaidCards != null && !prepaidCards.isEmpty()) {
            for (PrepaidCard card : (List<PrepaidCard>) prepaidCards) {
                if (card != null && (card.getStatus() == null || card.getStatus() == 0)
                        && card.getEnable() == 1 && card.getBalance() != null && card.getBalance().compareTo(BigDecimal.ZERO) > 0) {
                    // Each card needs one database query, and only the first matching rule is
                    // attached.
                    ArrayList<SdkPrepaidCardRule> rules = PrepaidCardRuleDao.INSTANCE.query("uid=?", new String[]{"" + card.getRuleUid()});
                    if (rules != null && !rules.isEmpty()) {
                        card.setSdkPrepaidCardRule(rules.get(0));
                        String beginTime = card.getSdkPrepaidCardRule().getBeginDateTime();
                        String endTime = card.getSdkPrepaidCardRule().getEndDateTime();
                        String now = DateUtil.getDateTimeStr();
                        // A blank begin or end time leaves that bound open. Otherwise the card is
                        // skipped when isNotAfter fails for now against the end time, or for the
                        // begin time against now.
                        if ((!TextUtils.isEmpty(endTime) && !DateUtil.isBeforeOrEqual(now, endTime)) || (!TextUtils.isEmpty(beginTime) && !DateUtil.isBeforeOrEqual(beginTime, now))) {
                            continue;
                        }
                    }
                    validCount++;
                }
            }
        }
        final int count = Math.max(0, validCount);
        // When the view exists, the update goes through its message queue so it runs on the UI
        // thread.
        if (rootView != null) {
            rootView.post(() -> updatePayMethodSelection(count));
        } else {
            updatePayMethodSelection(count);
        }
    }

    private void rebuildPayMethods() {
        // isCouponSelected is set to true inside this branch, so the card-clearing path runs at
        // most once. Later calls open the card selector.
        if (!isCouponSelected && CollectionUtil.isNotEmpty(cardCosts)) {
            isNeedSms = false;
            isCouponSelected = true;
            cardCosts.clear();
            sellingData.selectedCards = new ArrayList<>();
            cardPayTotal = BigDecimal.ZERO;
            // Replace the shopping card pay item (code 19) with the first other pay method
            for (int i = 0; i < payItems.size(); i++) {
                PaymentItem item = payItems.get(i);
                if (item.getPayMethod().getCode() == PayMethodCodes.SHOPPING_CARD) {
                    // The replacement is payMethods[0], or payMethods[1] when [0] is itself code
                    // 19. If the only method is code 19, the item is left as it is and the loop
                    // moves on. index2nd is the adapter row for the replacement.
                    int index2nd = -1;
                    SdkCustomerPayMethod cashMethod = null;
                    if (payMethods.size() > 0) {
                        cashMethod = payMethods.get(0);
                        if (cashMethod.getCode() == PayMethodCodes.SHOPPING_CARD) {
                            if (payMethods.size() > 1) {
                                index2nd = 1;
                                cashMethod = payMethods.get(1);
                            } else {
                                cashMethod = null;
                            }
                        } else {
                            index2nd = 0;
                        }
                    }
                    if (cashMethod != null) {
                        // The old row is notified after the item is removed and the new row after
                        // it is re-added, so both rows redraw. The item ends up at the end of
                        // payItems.
                        int oldPosition = item.getShowPosition();
                        payItems.remove(item);
                        payMethodAdapter.notifyItemChanged(oldPosition);
                        item.setPayMethod(cashMethod);
                        item.setShowPosition(index2nd);
                        payItems.add(item);
                        payMethodAdapter.notifyItemChanged(index2nd);
                        // Only the first code-19 item that finds a replacement is switched.
                        break;
                    }
                }
            }
            if (combinePayCb.isChecked()) {
                // performClick is used rather than setChecked so that the checkbox's click
                // listener runs as it does for a tap.
                combinePayCb.performClick();
            }
            isPaying = true;
            commitPay();
        } else {
            PrepaidCardPayFragment.SelectCallback callback = new PrepaidCardPayFragment.SelectCallback() {
                @Override
                public void onSelected(List<PrepaidCardCost> selectedCardCosts) {
                    // The prepaid amount is rebuilt from the selection. For example, cards costing
                    // 20 and 35.5 give 55.5. A null or empty selection leaves it at zero and
                    // clears the cash preselect.
                    prepaidCardAmount = BigDecimal.ZERO;
                    prepaidCards = selectedCardCosts;
                    if (selectedCardCosts != null && selectedCardCosts.size() > 0) {
                        payMethodAdapter.setCashPreselected(true);
                        for (PrepaidCardCost cardCost : prepaidCards) {
                            prepaidCardAmount = prepaidCardAmount.add(cardCost.getAmount());
                        }
                    } else {
                        payMethodAdapter.setCashPreselected(false);
                    }
                    payMethodAdapter.notifyItemChanged(queueIndex);
                    PrepaidCardPayHelper.onCardsSelected(PayFragment.this);
                    // The pay is committed at once only when credit is not allowed. Otherwise the
                    // screen waits for further input.
                    if (!allowCredit) {
                        isPaying = true;
                        debtSettled = false;
                        commitPay();
                    }
                }
            };
            BigDecimal remaining = getRemainingAmount();
            ShoppingCardSelector.showSelector((BaseActivity) getActivity(), callback, remaining, null, checkoutStarted);
        }
    }

    /**
     * Unlike tryPayWithPrepaidCard, this does not require amountChanged, needs a positive
     * remainder, passes false to the calculator, and leaves the UI refresh and hint to the caller.
     */
    private boolean payWithPrepaidCardRemainder() {
        if (checkoutStarted || CollectionUtil.isEmpty(prepaidCards) || prepaidCardAmount.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }
        BigDecimal remainder = getRemainingAmount();
        if (remainder.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }
        BigDecimal payable = getPayableAmount();
        BigDecimal remaining = payable.subtract(remainder);
        PrepaidCardCalculator.CalcResult calcResult = PrepaidCardCalculator.calculate(prepaidCards, prepaidCardAmount, remaining, false);
        if (!calcResult.isSuccess()) {
            return false;
        }
        applyPrepaidCardCost(payable, calcResult);
        fillCouponRemainder();
        updateSurchargeText();
        return true;
    }

    /**
     * Payable starts as discountAmount plus prepaidCardAmount, so discountAmount must already be
     * set here. When sellingManager has a net amount, that sum is replaced by net minus
     * subsidyAmount. The net is made absolute unless appointmentsLoaded is true. The result never
     * goes below zero: net -80 with subsidy 10 gives 70, and net 5 with subsidy 10 gives -5,
     * clamped to 0.
     */
    BigDecimal getPayableAmount() {
        BigDecimal payable = discountAmount.add(prepaidCardAmount);
        if (sellingManager != null) {
            BigDecimal netAmount = sellingManager.getNetAmount();
            if (netAmount != null) {
                if (!sellingManager.appointmentsLoaded) {
                    netAmount = netAmount.abs();
                }
                payable = netAmount.subtract(subsidyAmount);
            }
        }
        if (payable.compareTo(BigDecimal.ZERO) < 0) {
            payable = BigDecimal.ZERO;
        }
        return payable;
    }

    /**
     * Coupons are marked used before anything else, whatever the message. A sale event of type 2
     * is posted when there is no message, or when there is a message and b is true. finishPay
     * always runs. Unit is returned for the Kotlin caller.
     */
    private Unit handleSaleResult(List payResultList, boolean b, String msg) {
        ThirdPartyCouponHelper.markCouponsUsed(AppState.sellingManager.ticketUid, payResultList);
        if (msg == null || msg.isEmpty()) {
            SaleEvent saleEvent = new SaleEvent();
            saleEvent.setType(2);
            BusProvider.getInstance().post(saleEvent);
        } else {
            showNote(msg);
            if (b) {
                SaleEvent saleEvent = new SaleEvent();
                saleEvent.setType(2);
                BusProvider.getInstance().post(saleEvent);
            }
        }
        finishCheckout(false);
        return Unit.INSTANCE;
    }

    /**
     * The order is saved before the online payment unless payment is already complete, any pay
     * item is a coupon pay, checkoutStarted is set, or a card payment is pending with card costs
     * on both sellingData lists. If the amount was edited, no payment starts and the scanned
     * payment is refunded instead.
     */
    private void startOnlinePay() {
        AppLogger.getInstance().info(tagPrefix, "\u53d1\u8d77\u5728\u7ebf\u652f\u4ed8\uff0c\u652f\u4ed8\u65b9\u5f0f=", selectedPayMethod);
        if (selectedPayMethod != null) {
            if (amountEdited) {
                cancelOnlinePayScan();
                return;
            }
            boolean shouldSaveOrder = !isOnlyPay();
            if (!shouldSaveOrder) {
                AppLogger.getInstance().info("OnlyPay\u5728\u7ebf\u652f\u4ed8\uff0c\u4e0d\u9884\u4fdd\u5b58\u5355\u636e");
            }
            for (PaymentItem item : payItems) {
                if (item != null && item.getPayMethod() != null
                        && item.getPayMethod().isCouponPay()) {
                    AppLogger.getInstance().info("isCouponPay\uff0c\u4e0d\u9884\u4fdd\u5b58\u5355\u636e");
                    shouldSaveOrder = false;
                    break;
                }
            }
            if (checkoutStarted) {
                AppLogger.getInstance().info("\u6536\u5b9a\u91d1\uff0c\u4e0d\u9884\u4fdd\u5b58\u5355\u636e");
                shouldSaveOrder = false;
            }
            if (cardPayPending && !sellingData.cardCostList.isEmpty() && !sellingData.cardCostMap.isEmpty()) {
                shouldSaveOrder = false;
            }
            if (shouldSaveOrder) {
                prepareSave();
                boolean needsVerify = SellingManager.callbacksPending;
                if (needsVerify) {
                    // Wait up to 5 seconds for pending callbacks before saving the order
                    ThreadPool.getInstance().execute(() -> {
                        // The loop polls every 10 ms and stops after 5000 ms even if callbacks are
                        // still pending, so the save can proceed with them unfinished.
                        long deadline = System.currentTimeMillis() + 5000;
                        while (System.currentTimeMillis() < deadline && SellingManager.callbacksPending) {
                            SystemClock.sleep(10);
                        }
                        // The save is posted back to the view so it runs on the UI thread. It is
                        // dropped if the fragment is no longer alive by then.
                        if (isActive()) {
                            rootView.post(() -> saveOrderThenPay());
                        }
                    });
                } else {
                    saveOrderThenPay();
                }
            } else {
                startOnlinePayAfterSaveOrder(AppConfig.onlinePayAllowed);
            }
        }
    }

    private void recordPayMark(final boolean resetLastPaymentStr, List lastPayment, final DataSyncCallback callback, String markNo) {
        submitPayment(resetLastPaymentStr, lastPayment, markNo, callback);
        AppLog.log("chl", "markNO == " + markNo);
    }

    private void cancelOnlinePayScan() {
        AppLogger.getInstance().info("\u652f\u4ed8\u626b\u7801\u5728\u7ebf\u53d1\u8d77\u9000\u6b3e:" + onlinePayCode);
        // The loading popup and the cancel share this markNo. It is logTag plus a fixed suffix, so
        // only one such refund is tracked per tag.
        String markNo = tagPrefix + "onlinePayScanCancel";
        showLoading(30, markNo);
        OnlinePayApi.refundByExternalOrderNo(selectedPayMethod.getCode(), onlinePayCode, paidTotal, markNo);
        addPendingTag(markNo);
    }

    /**
     * The payments are returned unchanged unless a save is running or hasCoupon is set. In those cases
     * they are merged with the table-linked payments.
     */
    private List<SdkTicketPayment> adjustTicketPayments(List<SdkTicketPayment> payments, boolean hasCoupon) {
        if (!isOnlyPay() && !hasCoupon) {
            return payments;
        }
        return TableLinkedPayments.mergeTableLinkedPayments(sellingData, payments);
    }

    /**
     * couponSelectedIndex starts as the item's code. It is then replaced by the pay code of each
     * card item with a positive amount and a non-null code, so the last such item wins.
     */
    private void selectPayMethod(SdkCustomerPayMethod item, List items) {
        resetCouponState();
        autoSelectPay = false;
        couponSelectedIndex = item.getCode();
        if (CollectionUtil.isNotEmpty(items)) {
            for (Object obj : items) {
                CardPayFragment.CardPayItem cardItem = (CardPayFragment.CardPayItem) obj;
                // Items with a null, zero or negative amount are ignored. Kept items are stored as
                // copies, and their amounts are added to changeBase: items of 30 and 20 add 50.
                if (cardItem != null && cardItem.amount != null && cardItem.amount.compareTo(BigDecimal.ZERO) > 0) {
                    cardPayItems.add(cardItem.copy());
                    changeBase = changeBase.add(cardItem.amount);
                    if (cardItem.getPayCode() != null) {
                        couponSelectedIndex = cardItem.getPayCode();
                    }
                }
            }
        }
        setPayMethodAmount(couponSelectedIndex, changeBase);
        payMode = 6;
        singlePayTv.setText(item.getDisplayName());
        if (payMethodAdapter != null && queueIndex >= 0) {
            payMethodAdapter.notifyItemChanged(queueIndex);
        }
        // Without credit the pay is committed at once. With credit, the pay data and UI are
        // refreshed and the screen waits.
        if (!allowCredit) {
            isPaying = true;
            commitPay();
        } else {
            setPayData();
            updatePayUi("s2");
        }
    }

    private void postTakeOutPayEvent() {
        TakeOutPayEvent event = new TakeOutPayEvent();
        BusProvider.getInstance().post(event);
    }

    /**
     * The calculator's deduction becomes the prepaid amount, and the rest of payable stays as
     * discountAmount. For example, payable 100 with a deduction of 40 leaves discountAmount 60.
     * The deduction is also written to sellingData and the shared AppState store, so it is seen
     * outside this fragment.
     */
    private void applyPrepaidCardCost(BigDecimal payable, PrepaidCardCalculator.CalcResult calcResult) {
        prepaidCardAmount = calcResult.getDeductAmount();
        discountAmount = payable.subtract(prepaidCardAmount);
        totalAmount2 = discountAmount.add(BigDecimal.ZERO);
        sellingData.prepaidAmount = prepaidCardAmount;
        AppState.sellingManager.state.extraAmount = prepaidCardAmount;
        // Cash is preselected whenever any prepaid deduction applies. The whole list is redrawn
        // because every row's amount may change.
        payMethodAdapter.setCashPreselected(prepaidCardAmount.compareTo(BigDecimal.ZERO) > 0);
        payMethodAdapter.notifyDataSetChanged();
    }

    protected boolean checkoutDone;
    protected CheckoutOrder payCallback;
    boolean waitingPayResult;
    BigDecimal takeAmount;
    private int lastPayIndex;
    int selectedPayIndex;
    private BigDecimal cachedPayableAmount;
    private BigDecimal cachedPaidAmount;
    SellingManager checkoutState;
    SellingData checkoutState2;
    // 次支付方式位置
    private Integer pay2Position;

    SdkCustomerPayMethod payMethod2;
    private String coupon1;

    /**
     * 设置支付方式金额
     *
     * @param payMethodCode 支付方式编号
     * @param amount        修改金额
     */
    private void setPayMethodAmount(Integer payMethodCode, BigDecimal amount) {
        if (payMethodCode == null || CollectionUtil.isEmpty(payItems)) {
            return;
        }
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        if (amount.compareTo(BigDecimal.ZERO) < 0) {
            amount = BigDecimal.ZERO;
        }
        // The amount is clamped to the range 0 to getMaxPayAmount(), and a null amount counts as
        // 0. The same clamped value is used for the partner item below.
        BigDecimal max = getMaxPayAmount();
        if (amount.compareTo(max) > 0) {
            amount = max;
        }
        int firstFoundIndex = -1;
        // Only the first item whose method code matches is updated. If none matches, nothing
        // changes, including the partner.
        for (int i = 0; i < payItems.size(); i++) {
            PaymentItem item = payItems.get(i);
            if (item == null) {
                continue;
            }
            SdkCustomerPayMethod payMethod = item.getPayMethod();
            if (payMethod != null) {
                Integer code = payMethod.getCode();
                if (code != null && code.equals(payMethodCode)) {
                    setPaymentAmount(item, amount);
                    firstFoundIndex = i;
                    break;
                }
            }
        }
        if (firstFoundIndex < 0) {
            return;
        }

        // 分单支付时，另一个支付方式填入剩余金额
        if (combinePayCb.isChecked() && payItems.size() > 1) {
            // Only the first two items are paired: a match at index 0 is paired with index 1, and
            // any other match is paired with index 0.
            int anotherIndex = firstFoundIndex == 0 ? 1 : 0;
            PaymentItem anotherItem = payItems.get(anotherIndex);
            if (anotherItem == null) {
                return;
            }
            SdkCustomerPayMethod anotherMethod = anotherItem.getPayMethod();
            // A coupon partner is never given the remainder; it is zeroed instead, so the coupon
            // amount is entered only through its own item.
            if (anotherMethod != null && anotherMethod.isCouponPay()) {
                setPaymentAmount(anotherItem, BigDecimal.ZERO);
                return;
            }
            // The partner takes whatever the clamped amount leaves of the maximum. For example, a
            // maximum of 100 with 30 entered gives the partner 70, never below 0.
            BigDecimal anotherAmount = max.subtract(amount);
            if (anotherAmount.compareTo(BigDecimal.ZERO) < 0) {
                anotherAmount = BigDecimal.ZERO;
            }
            setPaymentAmount(anotherItem, anotherAmount);
        }
    }

    private void onOptionCheckedChanged(CheckBox checkBox, CompoundButton buttonView, boolean isChecked) {
        combineChecked = isChecked;
        // Unchecking also clears the given box. Checking leaves the given box as it is.
        if (!isChecked) {
            checkBox.setChecked(false);
        }
    }

    /**
     * 2种以上支付方式，一个为优惠券，自动填充
     */
    private void fillCouponRemainder() {
        int couponIndex = -1;
        for (int i = 0; i < payItems.size(); i++) {
            PaymentItem item = payItems.get(i);
            if (item == null) {
                continue;
            }
            SdkCustomerPayMethod payMethod = item.getPayMethod();
            if (payMethod != null && payMethod.isCouponPay()) {
                couponIndex = i;
                break;
            }
        }
        if (couponIndex >= 0 && payItems.size() > 1) {
            // Assumes the coupon sits at index 0 or 1; the other of the two receives the rest.
            int otherIndex = 1 - couponIndex;
            PaymentItem couponItem = payItems.get(couponIndex);
            BigDecimal couponAmount = couponItem.getMoney();
            if (couponAmount == null) {
                couponAmount = BigDecimal.ZERO;
            }
            // The other item gets discountAmount minus the coupon money, floored at 0. For
            // example, 80 due with a 20 coupon gives 60.
            BigDecimal remainder = discountAmount.subtract(couponAmount);
            if (remainder.compareTo(BigDecimal.ZERO) < 0) {
                remainder = BigDecimal.ZERO;
            }
            PaymentItem otherItem = payItems.get(otherIndex);
            setPaymentAmount(otherItem, remainder);
        }
    }

    private boolean canOnlinePay() {
        SellingManager state = getPayContext();
        // Every condition must hold for online pay, and a null selling state always disallows it.
        return !amountEdited && !cardPayPending && !checkoutStarted && !allowCredit &&
                AppConfig.cashierMode != 4 && state != null &&
                state.saleMode != 13 && !state.discountApplied &&
                !state.appointmentsLoaded &&
                !SellingManager.busy && !isPayLocked();
    }

    /**
     * 获取剩余金额
     *
     * @return
     */
    private BigDecimal getRemainingAmount() {
        BigDecimal remaining = discountAmount.subtract(getReceivedAmount());
        // After checkout has started in prepay mode, the prepay field is returned instead, and
        // prepayAmount is overwritten as a side effect.
        if (checkoutStarted && FeatureSwitch.isPrepayMode()) {
            return prepayAmount = NumberUtil2.toBigDecimal(prepayAmountTv.getText().toString());
        }
        // Otherwise this is the discounted amount minus what is already paid, floored at 0. For
        // example, 100 due with 120 paid gives 0.
        BigDecimal paidAmount = getSelectedPaidAmount();
        if (paidAmount.compareTo(BigDecimal.ZERO) > 0) {
            remaining = remaining.subtract(paidAmount);
            if (remaining.compareTo(BigDecimal.ZERO) < 0) {
                remaining = BigDecimal.ZERO;
            }
        }
        return remaining;
    }

    /**
     * 应用线上支付结果回调：优惠 单号 外部单号 用户id
     */
    private void applyOnlinePayResult(SdkOnlinePayResult result) {
        if (result == null) {
            return;
        }
        // All four values are stored before the callback runs, so the callback sees them. A null
        // result leaves the previous values in place.
        couponDeduct = result.getCouponFee();
        localOrderNo = result.getLocalOrderNo();
        externalOrderNo = result.getExternalOrderNo();
        thirdPartUserId = result.getThirdPartUserId();

        // The callback is only called when both it and the second pay method are present.
        if (payCallback != null && payMethod2 != null) {
            payCallback.applyOnlinePayResult(result, payMethod2.getCode());
        }
    }

    /**
     * 应用线上支付失败处理
     */
    private void handleOnlinePayFailure(int payStatus) {
        lastPayIndex = payStatus;
        // onlinePayMethod must be set. Codes other than -501, -502 and -503 cancel the remote payment
        // and show the cancel dialog; those three codes go to the API exception handling instead.
        if (onlinePayMethod.getCode() != -501
                && onlinePayMethod.getCode() != -502
                && onlinePayMethod.getCode() != -503) {
            // With a local order, cancelling is by local order number when known, otherwise by the
            // current uid.
            if (hasLocalOrder) {
                if (localOrderNo != null) {
                    OnlinePayApi.cancelPaymentRequest(localOrderNo, null, onlinePayMethod.getCode(), tagPrefix);
                } else {
                    OnlinePayApi.cancelPaymentRequest(null, AppState.sellingManager.ticketUid, onlinePayMethod.getCode(), tagPrefix);
                }

            } else {
                OnlinePayApi.cancelUnifiedPayment(AppState.sellingManager.ticketUid, null, tagPrefix);
            }

            logEvent(tagPrefix + "onlinePayCancel");

            showOnlinePayCancelDialog();
            return;
        }
        postDefaultPayFailure();
    }

    private BigDecimal getTotalAmount() {
        BigDecimal totalAmount = BigDecimal.ZERO;
        // Sums every item, coupon items included.
        for (PaymentItem item : payItems) {
            totalAmount = totalAmount.add(item.getMoney());
        }
        return totalAmount;
    }

    private Unit onCouponCodeInput(String s) {
        // An empty message shows no toast, but a type 2 sale event is posted every time so the
        // sale refreshes.
        if (!TextUtils.isEmpty(s)) {
            showToast(s);
        }
        SaleEvent saleEvent = new SaleEvent();
        saleEvent.setType(2);
        onSaleEvent(saleEvent);
        return null;
    }

    private void finishLoading(String loadingTag, String toastText) {
        // A loading event is only posted while a loading dialog exists.
        if (loadingDialog != null) {
            LoadingEvent loadingEvent = new LoadingEvent();
            loadingEvent.setTag(loadingTag);
            loadingEvent.setStatus(3);
            loadingEvent.setMsg(toastText);
            postLoadingEvent(loadingEvent);
        }
    }

    private void enablePayMethods() {
        // Only acts while locked. The single-pay label is reset to the first item's method name,
        // so the list must not be empty.
        if (isPayMethodLocked) {
            payMethodRv.setEnabled(true);
            payMethodAdapter.setAllEnabled(true);
            combinePayLl.setEnabled(true);
            combinePayLl.setClickable(true);
            combinePayCb.setEnabled(true);
            combinePayCb.setClickable(true);
            singlePayTv.setText(payItems.get(0).getPayMethod().getDisplayName());
            isPayMethodLocked = false;
        }
    }

    private void useCoupon(SyncPosShowCustomCodeRule codeRule, SdkPromotionCoupon couponCode, View itemLayout) {
        // Use type 1 sends the single custom code through the third-party helper. Every other type
        // opens the general coupon popup.
        if (codeRule.getUseType() == 1) {
            List<String> codes = new ArrayList<>();
            codes.add(couponCode.getCustomCode());
            ThirdPartyCouponHelper.useCouponCodes(codes, s -> onCouponCodeInput(s));
        } else {
            PopGeneralCouponUseFragment popGeneralCouponUseFragment = PopGeneralCouponUseFragment.newInstance(new CustomerPromotionCoupon.Builder(couponCode.getCustomCode(), couponCode).create());
            ((BaseActivity) getActivity()).showFragment(popGeneralCouponUseFragment);
        }
    }

    private void showOnlineCancelWarning() {
        warningDialog = WarningDialogFragment.newInstance(R.string.online_cancel_warning);
        warningDialog.setCancelableOnTouchOutside(false);
        warningDialog.setNegativeText(getString(R.string.online_pay_cancel));
        warningDialog.setPositiveText(getString(R.string.online_pay_continue));
        warningDialog.setDialogCallback(new OnlinePayCancelListener(this));
        warningDialog.setCancelable(true);
        warningDialog.show(this);
    }

    private BigDecimal getPayMethodAmount(SdkCustomerPayMethod payMethod) {
        // Starts at the maximum payable. Only a card-pay item with the same code replaces it with
        // its own money, where null counts as 0.
        BigDecimal result = getMaxPayAmount();
        Integer codeStored = payMethod.getCode();
        for (PaymentItem paymentItem : payItems) {
            if (paymentItem == null || paymentItem.getPayMethod() == null) {
                continue;
            }
            Integer code = paymentItem.getPayMethod().getCode();
            if (paymentItem.getPayMethod().isCardPay() && code != null && code.equals(codeStored)) {
                result = paymentItem.getMoney() == null ? BigDecimal.ZERO : paymentItem.getMoney();
                break;
            }
        }
        // In single-pay mode the shown change is taken off. For example, a maximum of 100 with
        // change 5 gives 95. The result is never negative.
        if (!combinePayCb.isChecked() || payItems.size() <= 1) {
            result = result.subtract(NumberUtil2.toBigDecimal(changeTv.getText().toString()));
        }
        return result.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : result;
    }

    //抹零方式 不抹零
    private void onRoundingNone(MakeZeroPopup dialog, View popMakeZero) {
        // Choosing no rounding clears the manual flag, unlike the yuan, jiao and fen choices.
        AppState.sellingManager.manualRounding = false;
        AppState.roundingType = RoundingType.NONE;
        CheckoutDiscountKt.wipeZero(this);
        CheckoutDiscountKt.afterDiscountSet(this, 3);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    final void updateCouponUseCount(int couponCount) {
        // Third-party coupons already used are counted too. A total of 0 clears the field instead
        // of showing a count.
        int totalCount = couponCount + ThirdPartyCouponHelper.getUsedCouponCount();
        if (totalCount == 0) {
            couponEt.setText("");
        } else {
            couponEt.setText(getString(R.string.coupon_use_num, Integer.valueOf(totalCount)));
        }
    }

    //抹零方式 抹至元
    private void onRoundingWipeYuan(MakeZeroPopup dialog, View popMakeZero) {
        AppState.sellingManager.manualRounding = true;
        AppState.roundingType = RoundingType.WIPE_ZERO_YUAN;
        CheckoutDiscountKt.wipeZero(this);
        CheckoutDiscountKt.afterDiscountSet(this, 3);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // 加载自助收银参数
    private void loadSelfCashiering() {
        SyncUserConfig config = UserConfigTable.getInstance().findConfig(1098);
        if (config != null) {
            // Only the first matching config row is read. A non-numeric value leaves the current
            // setting unchanged, and the value is logged either way.
            if (StringUtil.isNumeric(config.getConfigValue())) {
                AppConfig.selfCashiering = Integer.parseInt(config.getConfigValue());
            }
        }
        AppLogger.getInstance().info("isSelfCashiering = " + AppConfig.selfCashiering);
    }

    //抹零方式 按配置抹零
    private void onRoundingDefault(MakeZeroPopup dialog, View popMakeZero) {
        // Configured rounding clears the manual flag and takes the type from roundingConfig before
        // the amount is wiped again.
        AppState.sellingManager.manualRounding = false;
        AppState.roundingType = AppState.toRoundingType(AppState.syncUserOption);
        CheckoutDiscountKt.wipeZero(this);
        CheckoutDiscountKt.afterDiscountSet(this, 3);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void setCurrencySymbols(String symbol) {
        afterAmountSymbolTv.setText(symbol);
        realTakeSymbolTv.setText(symbol);
        changeSymbolTv.setText(symbol);
        payMethod1SymbolTv.setText(symbol);
        payMethod2SymbolTv.setText(symbol);
        debtRepaymentSymbolTv.setText(symbol);
    }

    private void refreshSurchargeView() {
        // The panel is hidden and the composites are cleared before any early return, so nothing
        // from an earlier selection stays visible.
        paymentInfoLl.setVisibility(View.GONE);
        payFlowHandler.clearComposites();
        boolean afd = true;
        if (payItems.size() < 1) {
            return;
        }
        boolean surcharge = false;
        PaymentItem payItem = null;
        for (PaymentItem item : payItems) {
            if (item.getPayMethod().getSurcharge() != null && item.getPayMethod().getSurcharge().compareTo(BigDecimal.ZERO) != 0) {
                surcharge = true;
            }
            // Only the first payment item whose method code supports a payment discount is used.
            if (payItem == null && PaymentDiscountCalculator.SurchargeHelper.isSurchargeCode(item.getPayMethod().getCode())) {
                payItem = item;
            }
        }

        if (surcharge) {
            paymentInfoLl.setVisibility(View.VISIBLE);
            // The surcharge row is shown only in single-pay mode.
            paymentSurchargeLl.setVisibility(!combinePayCb.isChecked() ? View.VISIBLE : View.GONE);

            if (payItem != null) {
                // In pay mode 7, or when promotions may not run, the discount is based on that
                // item's own money rather than the sale total, and the methods are refilled first.
                if (payMode == 7) {
                    afd = false;
                }
                if (CheckoutPromotionKt.isNoAllowRunPromotion(this)) {
                    afd = false;
                }

                if (!afd) {
                    fillPaymethods();
                }

                BigDecimal total = (!afd ? payItem.getMoney() : (checkoutState2.totalAmount));
                // A null or non-positive base shows zeros and skips the recalculation.
                if (total == null || total.compareTo(BigDecimal.ZERO) <= 0) {
                    afterAmountTv.setText("0");
                    prepayAmountTv.setText("");
                    paymentTakeTv.setText("0");
                    // The surcharge rate shown always comes from the first payment method.
                    showDiscountRate(paymentSurchargeTv, paymentSurchargeTip, getPayMethod(0).getSurcharge());
                    return;
                }
                // On the sale total the discount is charged against what is left to pay, worked out first.
                if (afd) {
                    payFlowHandler.recalculate();
                } else {
                    payFlowHandler.recalculatePaymentDiscounts(false);
                }
                // The shown amount is the base minus the discount recorded for this method code.
                // For example, 100 with a discount of 5 shows "95", and a missing entry counts as
                // 0.
                BigDecimal paidAmount = AppState.sellingManager.state.paymentDiscountResult.get((long) payItem.getPayMethod().getCode());
                String realText = NumberUtil2.formatDecimal(total.subtract(paidAmount == null ? BigDecimal.ZERO : paidAmount));
                afterAmountTv.setText(realText);
                paymentTakeTv.setText(realText);
                showDiscountRate(paymentSurchargeTv, paymentSurchargeTip, getPayMethod(0).getSurcharge());
            } else {
                showDiscountRate(paymentSurchargeTv, paymentSurchargeTip, getPayMethod(0).getSurcharge());
                if (CheckoutPromotionKt.isNoAllowRunPromotion(this)) {
                    paymentInfoLl.setVisibility(View.GONE);
                }
            }
        }

    }


    private void checkCustomerBalance() {
        final SdkCustomer customer = checkoutState2.customer;
        if (customer == null) {
            return;
        }

        final BigDecimal customerMoney = customer.getMoney();
        // Nothing is shown when the balance covers the prepay amount. Otherwise the shortfall is
        // offered as a recharge; for example, prepay 50 with balance 30 asks for 20.
        if (customerMoney.compareTo(prepayAmount) >= 0) {
            return;
        }

        BigDecimal rechargeAmount = prepayAmount.subtract(customerMoney);
        AppLog.i("rechargeAmount = " + rechargeAmount);

        String warning = ResourceHelper.getString(R.string.customer_balance_need_recharge,
                CurrencyConfig.symbol + (NumberUtil2.formatDecimal(rechargeAmount)));
        final WarningDialogFragment fragment = WarningDialogFragment.newInstance(warning);
        fragment.setNegativeText(getString(R.string.other_payment));
        fragment.setPositiveText(getString(R.string.customer_detail_recharge));
        fragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancel() {
                int moneyPosition = -1;
                int balancePosition = -1;
                for (int i = 0; i < payMethods.size(); i++) {
                    SdkCustomerPayMethod payMethod = payMethods.get(i);
                    // Code 1 wins as soon as it is found and ends the loop. Code 2 only records
                    // the neighbouring position: the next one when it is first, otherwise the
                    // previous one.
                    if (payMethod.getCode() == 1) {
                        moneyPosition = i;
                        break;
                    }
                    if (payMethod.getCode() == PayMethodCodes.CUSTOMER_BALANCE) {
                        if (payMethods.size() > 1) {
                            if (i == 0) {
                                balancePosition = i + 1;
                            } else {
                                balancePosition = i - 1;
                            }
                        }
                    }
                }
                // The code 1 position takes precedence over the code 2 neighbour, even when code 2
                // appeared earlier in the list.
                if (moneyPosition > -1) {
                    setPayMethodIndex(moneyPosition);
                } else if (balancePosition > -1) {
                    setPayMethodIndex(balancePosition);
                }
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onConfirm(Intent data) {
                // The member's balance is short: the store's recharge offers show on the pay screen.
                RecommendedRechargeHelper.handleRecommendedRecharge(PayFragment.this);
            }
        });
        fragment.show(PayFragment.this);
    }

    //抹零方式 抹至分位
    private void onRoundingWipeFen(MakeZeroPopup dialog, View popMakeZero) {
        AppState.sellingManager.manualRounding = true;
        AppState.roundingType = RoundingType.WIPE_ZERO_FEN;
        CheckoutDiscountKt.wipeZero(this);
        CheckoutDiscountKt.afterDiscountSet(this, 3);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void printOrderTicket() {
        // The table order is saved before the table status is updated, and both happen only when
        // table orders are enabled.
        if (FeatureSwitch.isTableOrderEnabled()) {
            TableOrderActions tableOrderActions = new TableOrderActions();
            tableOrderActions.saveTableOrder(checkoutState2.tableInfo, AppState.sellingManager.ticketUid, orderRemark);
            TableStatusDao.getInstance().insertOrUpdate((TableStatus) checkoutState2.tableInfo);
        }
    }

    private void refreshPayState() {
        updateCouponCount();
        showCouponMaxQuantityWarning();
    }

    //抹零方式 抹至角位
    private void onRoundingWipeJiao(MakeZeroPopup dialog, View popMakeZero) {
        AppState.sellingManager.manualRounding = true;
        AppState.roundingType = RoundingType.WIPE_ZERO_JIAO;
        CheckoutDiscountKt.wipeZero(this);
        CheckoutDiscountKt.afterDiscountSet(this, 3);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void onWxFacePayResult(boolean payResult) {
        SdkCustomerPayMethod payMethod = payMethod2;
        // Only a WeChat face-pay method reports the result and updates the presentation display.
        if (payMethod != null && payMethod.isWxFacePay()) {
            if (payResult) {
                WxApiHelper.updateWxpayfacePaySuccess();
            } else {
                WxApiHelper.updateWxpayfacePayError();
            }
            PresentationKt.showPresentation(this, 13, false);
        }
    }
    private BigDecimal customerDiscount;
    private boolean balanceWiped;
    private boolean amountLocked;

    private BigDecimal exchangeAmountA;
    private BigDecimal exchangeAmountB;
    private SdkTicketPayment exchangePayment;

    /**
     * Moves the debt repayment row up so it sits just before the first discount-related view in
     * the shared parent. The anchor is discountDv, falling back to discountLl, then
     * discountCouponLl. Nothing happens if the two rows have different parents, no anchor is
     * found, or debt is already above it. Example: anchor at 2 and debt at 5 means debt is removed
     * and re-added at 2, and the anchor shifts to 3. Removing first is harmless because debt comes
     * after the anchor, so the anchor index does not move.
     */
    private void reorderDebtRepaymentView() {
        ViewParent debtParent = debtRepaymentLl.getParent();
        ViewParent couponParent = discountCouponLl.getParent();
        if (!(debtParent instanceof LinearLayout)) return;
        if (debtParent != couponParent) return;

        LinearLayout parent = (LinearLayout) debtParent;
        int discountIndex = parent.indexOfChild(discountDv);
        if (discountIndex < 0) {
            discountIndex = parent.indexOfChild(discountLl);
        }
        if (discountIndex < 0) {
            discountIndex = parent.indexOfChild(discountCouponLl);
        }
        int debtIndex = parent.indexOfChild(debtRepaymentLl);
        if (discountIndex >= 0 && debtIndex > discountIndex) {
            parent.removeView(debtRepaymentLl);
            parent.addView(debtRepaymentLl, discountIndex);
        }
    }


    /**
     * Builds products from the current selling data and may append an exchange payment to the
     * caller's list. For an exchange receipt, the note gets a prefix and the product list depends
     * on which side is empty. If both sides have items, a payment for the smaller of the two
     * exchange amounts is added.
     */
    private void fillProducts(List<SdkTicketPayment> payments) {
        List<Product> sourceProducts = checkoutState2.products;

        if (cardPayPending) {
            if (AppState.sellingManager.state.remark == null) {
                AppState.sellingManager.state.remark = getString(R.string.exchange_receipt);
            } else {
                AppState.sellingManager.state.remark = getString(R.string.exchange_receipt) + ", " + AppState.sellingManager.state.remark;
            }

            if (AppState.sellingManager.state.oldProducts.size() == 0) {
                amountEdited = false;
                sourceProducts = checkoutState2.newProducts;
            } else if (AppState.sellingManager.state.newProducts.size() == 0) {
                amountEdited = true;
                sourceProducts = checkoutState2.oldProducts;
            } else {
                balanceWiped = true;
                exchangePayment = new SdkTicketPayment();
                // Ties take the else branch, using the new products and swapping the discount
                // results.
                if (exchangeAmountA.compareTo(exchangeAmountB) > 0) {
                    exchangePayment.setAmount(exchangeAmountB);
                    amountEdited = true;
                    sourceProducts = checkoutState2.oldProducts;
                } else {
                    exchangePayment.setAmount(exchangeAmountA);
                    amountEdited = false;
                    sourceProducts = checkoutState2.newProducts;
                    // 交换两组折扣结果
                    DiscountResult dr = checkoutState2.discountResult;
                    checkoutState2.discountResult = checkoutState2.savedDiscountResult;
                    checkoutState2.savedDiscountResult = dr;
                }
                exchangePayment.setPayMethod("退换货");
                exchangePayment.setName("退换货");
                exchangePayment.setPayMethodCode(-119);
                payments.add(exchangePayment);
            }
        }

        // Rebuilt on every call from the same Product objects, so setting the promotion-pass uid
        // changes the shared items.
        products = new ArrayList<>(sourceProducts.size());
        for (Product p : sourceProducts) {
            if (allowCredit && checkoutState2.promotionPass != null) {
                p.setPromotionPassProductUid(PromotionPassUtil.getPromotionPassUid(p.getSdkProduct().getUid()));
            }
            products.add(p);
            AppLog.i("product = " + p.getSdkProduct().getName() + ", amount = " + p.getAmount());
        }
    }

    /**
     * Returns true at the first non-null entry whose amount is not zero, negatives included.
     * compareTo treats 0.00 as zero. An empty list gives false.
     */
    private boolean hasValidPayment(List<SdkTicketPayment> payments) {
        for (SdkTicketPayment payment : payments) {
            if (payment != null && payment.getAmount() != null && payment.getAmount().compareTo(BigDecimal.ZERO) != 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Joins names with commas and drops the trailing one, so "A,B," becomes "A,B". A null or empty
     * guider list shows null_str.
     */
    private void setGuiderTv() {
        String guiderStr = "";
        if (CollectionUtil.isNotEmpty(guiders)) {
            for (SdkGuider g : guiders) {
                guiderStr += g.getName() + ",";
            }
        }
        if (guiderStr.length() > 0) {
            guiderStr = guiderStr.substring(0, guiderStr.length() - 1);
        } else {
            guiderStr = getString(R.string.null_str);
        }
        guiderTv.setText(guiderStr);
    }

    /**
     * 第一个桌台是否带有桌台状态
     */
    private boolean hasTableStatus() {
        // Only the first table is checked, and a null first entry counts as no status.
        return checkoutState2 != null && CollectionUtil.isNotEmpty(checkoutState2.restaurantTables) && checkoutState2.restaurantTables.get(0) != null && checkoutState2.restaurantTables.get(0).getTableStatus() != null;
    }

    private void setNumberTv() {
        String numberStr = SellingManager.currentMarkNo();
        numberTv.setText(numberStr);
    }


    /**
     * Uses only the first custom code rule. The coupon strip appears only when that rule is
     * enabled for the POS and lists coupon uids. It also requires that the sale is not hidden,
     * promotions are allowed, and coupons have not already been shown.
     */
    private void initGeneralCoupon() {
        List<SyncPosShowCustomCodeRule> rules = CustomCodeRuleDao.INSTANCE.query(null, null);
        boolean showGeneralCoupon = false;
        SyncPosShowCustomCodeRule rule = null;
        if (CollectionUtil.isNotEmpty(rules)) {
            rule = rules.get(0);
            showGeneralCoupon = rule.getShowCodeForPos() == 1 && !TextUtils.isEmpty(rule.getPromotionCouponUserIdUids()) && !checkoutState.hidden && !CheckoutPromotionKt.isNoAllowRunPromotion(this) && !couponsShown;
        }
        if (showGeneralCoupon) {
            generalCouponLl.setVisibility(View.VISIBLE);
            String[] uids = rule.getPromotionCouponUserIdUids().split(",");

            List<SdkPromotionCoupon> coupons = PromotionCouponTable.getInstance().queryCouponsByIds(uids);

            // 顾客扫码充值推荐界面是否在显示
            boolean rechargeRecommendedShow = recommendedRechargeLl.getVisibility() == View.VISIBLE;
            // 如果没有顾客扫码充值推荐界面
            int sePayLlWidth = payLl.getWidth();
            // Default layout fits four coupons per row across the pay area with three gaps.
            // Example: 800px wide with 8dp = 16px gives (800 - 48) / 4 = 188px. getWidth is 0
            // before layout, which makes the widths 0 or negative.
            int itemSpec = ResourceHelper.dpToPx(getContext(), 8);
            int generalCoupesW = (sePayLlWidth - 3 * itemSpec) / 4;
            // 如果顾客扫码充值推荐界面在显示
            if (rechargeRecommendedShow) {
                // With the recharge panel visible, up to two coupons each take half the strip, and
                // more share it evenly. Example: 3 coupons, 300px, 4dp = 8px gives (300 - 16) / 3
                // = 94px.
                int recLlWidth = generalCouponLl.getWidth();
                itemSpec = ResourceHelper.dpToPx(getContext(), 4);
                int couponCount = coupons.size();
                generalCoupesW = couponCount <= 2 ? (recLlWidth - itemSpec) / 2 : (recLlWidth - (couponCount - 1) * itemSpec) / couponCount;
            }

            for (int index = 0; index < coupons.size(); index++) {
                SdkPromotionCoupon sdkPromotionCoupon = coupons.get(index);

                View tmpView = getLayoutInflater().inflate(R.layout.item_comment_coupon_full, generalCouponLl, false);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tmpView.getLayoutParams();
                // The last item gets no right margin so the items and gaps add up to the computed
                // width.
                if (index < coupons.size() - 1) {
                    layoutParams.rightMargin = itemSpec;
                } else {
                    layoutParams.rightMargin = 0;
                }
                layoutParams.width = generalCoupesW;
                tmpView.setLayoutParams(layoutParams);

                TextView nameTv = tmpView.findViewById(R.id.name_tv);
                nameTv.setText(sdkPromotionCoupon.getName());
                // The lambda needs an effectively final copy because rule is reassigned above.
                SyncPosShowCustomCodeRule clickRule = rule;
                tmpView.setOnClickListener(view -> useCoupon(clickRule, sdkPromotionCoupon, view));
                generalCouponLl.addView(tmpView);
            }
        } else {
            generalCouponLl.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: the customer pay check and card or discount state come first, then payments
     * are reset. After that, combine pay is switched off, subsidies are recalculated, and the
     * refresh is posted so it runs after the current UI work.
     */
    private void resetCheckout() {
        checkCustomerPay();

        if (checkoutState2.promotionPass != null) {
            ShoppingCardPayKt.initShoppingCard(this);
        } else {
            // Without a promotion pass, amounts are cleared and the discount goes back to 100,
            // meaning no discount.
            amountDue = couponAmount2 = BigDecimal.ZERO;
            customerDiscount = NumberUtil2.ONE_HUNDRED;
            discountRate = 0;
        }

        PaymentHelper.resetPayment(this);

        autoPayMode = true;
        PaymentHelper.setNeedsRefresh(true);
        if (combinePayCb.isChecked()) {
            // performClick runs the checkbox's own click handling, as if the user had unchecked
            // it.
            combinePayCb.performClick();
        }
        payMethodAdapter.setCombinePay(false);
        checkoutState2.pendingAmount = BigDecimal.ZERO;

        calculateSubsidies(false, false);
        PrivilegeCardKt.setPrivilegeCardCountTv(this);

        if (rootView != null) {
            rootView.post(() -> refreshPayView());
        }
    }

    private boolean hasCardPayment() {
        if (CollectionUtil.isEmpty(payItems)) {
            return false;
        }
        for (PaymentItem item : payItems) {
            if (item == null || item.getPayMethod() == null) {
                continue;
            }
            if (item.getPayMethod().isCardPay()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null amount is stored as zero. Only card payments react. autoSelectPay is cleared only on
     * a real change, and compareTo treats 1.0 and 1.00 as equal.
     */
    private void updatePayItemAmount(PaymentItem item, BigDecimal amount) {
        if (item == null) {
            return;
        }
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        BigDecimal oldAmount = item.getMoney() == null ? BigDecimal.ZERO : item.getMoney();
        item.setMoney(amount);
        SdkCustomerPayMethod method = item.getPayMethod();
        if (method != null && method.isCardPay()) {
            // 金额变动后不再自动选择支付方式
            if (oldAmount.compareTo(amount) != 0) {
                autoSelectPay = false;
            }
            CheckoutPayKt.getCardPayResultMap().clear();
        }
    }

    private void resetCouponViews() {
        discountCouponLl.setVisibility(View.VISIBLE);
        couponAmountOperateLl.setVisibility(View.GONE);
        couponBtn.setVisibility(View.GONE);
        couponEt.setText("");
        useCouponTv.setVisibility(View.GONE);
        generalCouponLl.setVisibility(View.GONE);
        if (!AppConfig.hideDiscount) {
            discountSwitchBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the input list itself when it is empty or no filtering applies. Otherwise it returns
     * a new list with null entries removed.
     */
    private List<SdkCustomerPayMethod> filterPayMethods(List<SdkCustomerPayMethod> payMethods) {
        if (CollectionUtil.isEmpty(payMethods)) {
            return payMethods;
        }
        SellingManager state = getPayContext();
        // Debt payment is hidden once the amount was edited, checkout started, or appointments are
        // loaded.
        boolean hideSpecialPayMethods = amountEdited || checkoutStarted || (state != null && state.appointmentsLoaded);
        if (!isPayHiddenOrExempt() && !hideSpecialPayMethods) {
            return payMethods;
        }
        List<SdkCustomerPayMethod> filtered = new ArrayList<>(payMethods.size());
        for (SdkCustomerPayMethod method : payMethods) {
            if (method == null) {
                continue;
            }
            if (hideSpecialPayMethods && method.isDebtPay()) {
                continue;
            }
            int code = method.getCode();
            boolean isHidden = state != null && state.hidden;
            boolean isExempt = state != null && state.exempt;
            // 隐藏或豁免时去掉这些支付方式和券类支付
            if ((isHidden || isExempt) && (code == PayMethodCodes.CUSTOMER_BALANCE
                    || code == PayMethodCodes.SHOPPING_CARD
                    || code == PayMethodCodes.PREPAID_CARD
                    || code == -700
                    || (isExempt && code == -701)
                    || method.isCouponPay())) {
                continue;
            }
            filtered.add(method);
        }
        return filtered;
    }

    /**
     * The display is cleared first. The value whose light is lit last is the one left active. On
     * posin LCD displays the other two values are written before it. An unknown mode shows the
     * change. A missing property counts as "lcd".
     */
    private void updateCustomerDisplay(BigDecimal change, BigDecimal paid, BigDecimal amount, String mode) {
        CustomerDisplay.send("cls", null, null);
        boolean isLcd = false;
        if (AppConfig.deviceModel.startsWith("posin")) {
            isLcd = ClickGuard.getSystemProperty("ro.customerdisplay.type", "lcd").equals("lcd");
        }
        if ("s4".equals(mode)) {
            if (isLcd) {
                CustomerDisplay.send("light", null, "s3");
                CustomerDisplay.send("num", NumberUtil2.formatAmount(paid), null);
                CustomerDisplay.send("light", null, "s2");
                CustomerDisplay.send("num", NumberUtil2.formatAmount(change), null);
            }
            CustomerDisplay.send("light", null, "s4");
            CustomerDisplay.send("num", NumberUtil2.formatAmount(amount), null);
        } else if ("s3".equals(mode)) {
            if (isLcd) {
                CustomerDisplay.send("light", null, "s4");
                CustomerDisplay.send("num", NumberUtil2.formatAmount(amount), null);
                CustomerDisplay.send("light", null, "s2");
                CustomerDisplay.send("num", NumberUtil2.formatAmount(change), null);
            }
            CustomerDisplay.send("light", null, "s3");
            CustomerDisplay.send("num", NumberUtil2.formatAmount(paid), null);
        } else {
            if (isLcd) {
                CustomerDisplay.send("light", null, "s4");
                CustomerDisplay.send("num", NumberUtil2.formatAmount(amount), null);
                CustomerDisplay.send("light", null, "s3");
                CustomerDisplay.send("num", NumberUtil2.formatAmount(paid), null);
            }
            CustomerDisplay.send("light", null, "s2");
            CustomerDisplay.send("num", NumberUtil2.formatAmount(change), null);
        }
        CustomerDisplay.showTotals(paid, amount);
    }

    void dismissPopup() {
        final PopupWindow popup = loadingPopup;
        if (popup != null && popup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    /**
     * Synchronized, and payCallback is nulled so a repeat call does not rebuild the ticket code.
     * The face-pay result and pay-closed hook run on every call.
     */
    private synchronized void finishCheckout(boolean pendingResume) {
        if (payCallback != null) {
            if (pendingResume) {
                // The current ticket is cleared only when a resume is pending.
                payCallback.clearCurrentTicket();
            }
            buildTicketCode();
            payCallback = null;
        }
        onWxFacePayResult(false);
        PaymentHelper.onCheckoutFinished(this);
    }

    /**
     * 显示折扣或附加费
     */
    private void showDiscountRate(TextView discountRateTv, TextView titleTv, BigDecimal customerDiscount) {
        if (customerDiscount.compareTo(BigDecimal.ZERO) >= 0) {
            //附加费显示
            titleTv.setText(R.string.surcharge_amount);
            discountRateTv.setText(NumberUtil2.formatPoint(customerDiscount) + "%");
        } else {
            titleTv.setText(R.string.discount);
            discountRateTv.setText(NumberUtil2.formatPoint(NumberUtil2.ONE_HUNDRED.add(customerDiscount)) + "%");
        }
    }

    /**
     * Guarded so the listener is told at most once per fragment.
     */
    private void notifyFinish() {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onAmountChanged(customerId);
        }
    }

    private static void reportDuplicateWindow() {
        ManagerApp.getInstance().recordEvent("已经打开一个收银页面");
        OperateLogUtil.logDebugMessage("同时打开了两个付款界面，时间=" + createTimeMillis);
    }

    private void updatePayMethodSelection(int position) {
        // Negative positions are clamped to 0 and stored even when there is no adapter yet.
        orderType = Math.max(0, position);
        if (payMethodAdapter == null) {
            return;
        }
        payMethodAdapter.setBadgeCount(orderType);
        int cardIndex = -1;
        if (CollectionUtil.isNotEmpty(payMethods)) {
            for (int i = 0; i < payMethods.size(); i++) {
                SdkCustomerPayMethod payMethod = payMethods.get(i);
                if (payMethod != null && payMethod.getCode() == PayMethodCodes.PREPAID_CARD) {
                    cardIndex = i;
                    break;
                }
            }
        }
        // Redraws only the first code 48 method, falling back to a full refresh if none exists.
        if (cardIndex >= 0) {
            payMethodAdapter.notifyItemChanged(cardIndex);
        } else {
            payMethodAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs only when the shop service fee rate is above zero or a service fee applies.
     * pendingPayDataRefresh is set before recalculating.
     */
    private void applyServiceFee() {
        AppLog.logWithTag("chl", "serviceFeeRate >>> " + AppState.syncUserOption.getServiceFeeRate());
        boolean needRecalcAll = checkoutState2.discountResult != null && checkoutState2.discountResult.getServiceFee() != null && checkoutState2.discountResult.getServiceFee().signum() > 0;
        if (AppState.syncUserOption.getServiceFeeRate().compareTo(BigDecimal.ZERO) > 0 || needRecalcAll) {
            pendingPayDataRefresh = true;
            recalculateServiceFee();
            // For an exchange, the basket is marked changed and fully recalculated before payment
            // methods are refilled.
            if (cardPayPending) {
                SellingManager manager = AppState.sellingManager;
                manager.cancelled = true;
                manager.basketChanged = true;
                manager.recalculateDiscount(true);
            }
            fillPaymethods();
            // deliveryType must be non-null here. Only the current delivery type triggers a full
            // refresh, and the others refresh quietly.
            if (deliveryType.equals(SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType())) {
                checkoutState.refreshSelling();
            } else {
                checkoutState.recalculate();
            }
        }
    }
    CustomerAttachedInfo.SubsidyAmountStatitis subsidyStatistics;
    /** Opened by the order-taking (DianDan) screen to collect its order. */
    boolean isFromDianDanAndShouYin;
    boolean hasSaleItems;
    boolean payAmountSet;
    int appliedCouponIndex;
    boolean wantToPay;
    /** A lost network shows the warning dialog rather than a toast. */
    boolean netWarningEnabled = true;
    /** The online pay under way: its method, amount, and whether it went through. */
    SdkCustomerPayMethod onlinePayMethod;
    BigDecimal onlinePayAmount = BigDecimal.ZERO;
    boolean onlinePaySuccess;
    String extInfo;
    /** The face-pay answer: null while none came. */
    Boolean faceResult;
    String preSn;
    /** The member confirmed paying from their account for this order. */
    private boolean customerPayConfirmed;
    /** This order is paid (partly) from the member's cards or stored value. */
    boolean customerCardPay;
    private boolean storedValuePasswordNeeded = true;
    private boolean shoppingCardPasswordNeeded = true;
    /** The scan view shown while waiting for a scanner code, if any. */
    View scanView;
    private BigDecimal maxPoint;
    private BigDecimal calPoint;
    protected boolean payStarted;
    private boolean amountInputted;
    private boolean hintShown;
    int requestNum;
    private BigDecimal lastTotalAmount;

    private void initData() {
        sellingManager = AppState.sellingManager;
        // The screen reads the sale's manager under both names.
        checkoutState = sellingManager;
        // Exchange handling applies only when the exchange feature is on and the sale mode is 2;
        // calculateExchange must run before payableTotal and refundedTotal are read, or the two
        // amounts are stale.
        cardPayPending = FeatureSwitch.isExchangeEnabled() && AppState.sellingManager.saleMode == 2;

        if (cardPayPending) {
            sellingManager.recalculate();
            exchangeAmountA = sellingManager.state.amount.add(BigDecimal.ZERO);
            exchangeAmountB = sellingManager.state.refundedTotal.add(BigDecimal.ZERO);
        }

        // In exchange mode this is true only when the payable total exceeds the refunded total;
        // otherwise it is true for every sale-mode-2 sale. It later picks the refund wording for
        // the hint text.
        amountEdited = cardPayPending ? exchangeAmountA.compareTo(exchangeAmountB) > 0 : sellingManager.saleMode == 2;

        checkoutState2 = sellingManager.state;
        // The screen reads the same sale state under both names.
        sellingData = checkoutState2;
        // A new batch uid is generated on every initData call.
        sellingManager.batchUid = NumberUtil2.generateUid();

        PayAmountResult amountResult = PayAmountHelper.calculateAmountAboutDiscount(checkoutState2);
        payableAmount = amountResult.getPayableAmount();
        debtOffset = amountResult.getDebtAmount();
        cashAmount = amountResult.getReceivableAmount();
        extraDiscount = amountResult.getExtraPayAmount();

        // Shown coupons override the calculated amounts with prepayAmount clamped at zero: a
        // prepayAmount of -5 gives total, payable and receivable of 0. prepayAmount must be
        // non-null on this path.
        if (couponsShown) {
            payableAmount = (totalAmount = prepayAmount.max(BigDecimal.ZERO)).add(BigDecimal.ZERO);
            debtOffset = BigDecimal.ZERO;
            cashAmount = totalAmount.add(BigDecimal.ZERO);
            extraDiscount = BigDecimal.ZERO;
        } else if (CheckoutPromotionKt.isNoAllowRunPromotion(this) || sellingManager.hidden) {
            totalAmount = checkoutState2.amount;
        } else {
            // The absolute value is taken, so a net amount of -30 gives a total of 30.
            totalAmount = sellingManager.getNetAmount().abs().add(BigDecimal.ZERO);
        }

        // This runs after totalAmount is chosen, so the hidden case always pays the chosen total
        // clamped at zero, with no debt.
        if (sellingManager.hidden) {
            payableAmount = totalAmount.max(BigDecimal.ZERO);
            debtOffset = BigDecimal.ZERO;
        }
        // The change, discount and second total amounts all start equal to the total and are
        // adjusted later.
        changeAmount = totalAmount.add(BigDecimal.ZERO);
        totalAmount2 = (discountAmount = totalAmount.add(BigDecimal.ZERO)).add(BigDecimal.ZERO);
        originalAmount = totalAmount.add(BigDecimal.ZERO);

        defaultLimit = NumberUtil2.DEFAULT_LIMIT;
        lastTotalAmount = sellingManager.getThirdDiscountTotal();
        if (FeatureSwitch.isVirtualProductEnabled()) {
            // Both amounts are reset before the scan. If a uid matches more than one product, the
            // last product's amount wins because it is assigned, not summed.
            lastPayAmount = discountValue = BigDecimal.ZERO;
            // 两个固定 uid 的商品金额单独记录
            for (Product product : AppState.sellingManager.state.products) {
                if (product.getSdkProduct().getUid() == 999912388869479999L) {
                    discountValue = product.getAmount();
                } else if (product.getSdkProduct().getUid() == 88881238886947888L) {
                    lastPayAmount = product.getAmount();
                }
            }
        }

        BigDecimal moneyForPayItem;
        if (isOnlyPay()) {
            moneyForPayItem = amountCalculator.getAmountLeftToPay();
        } else {
            moneyForPayItem = discountAmount.add(BigDecimal.ZERO);
        }

        // A started checkout takes precedence over both branches above for the first payment
        // item's amount.
        if (checkoutStarted) {
            moneyForPayItem = prepayAmount.add(BigDecimal.ZERO);
        }

        //初始化第一个支付项
        payItems.add(new PaymentItem(SdkCustomerPayMethod.NULL(), moneyForPayItem, -1));
        //顾客折扣与可抵扣积分
        SdkCustomer customer = checkoutState2.customer;
        // maxPoint and calPoint are set only when a customer is present; otherwise they keep their
        // previous values, which the log below prints.
        if (customer != null) {
            applyCustomerDiscount(customer);
            BigDecimal[] maxPointResult = PointUtils.splitPointAmounts(checkoutState2.customer.getPoint());
            maxPoint = maxPointResult[0];
            calPoint = maxPointResult[1];
        }

        ShoppingCardPayKt.initShoppingCard(this);
        setCurrencySymbols(CurrencyConfig.symbol);
        refreshStartNumber();
        if (!FeatureSwitch.isSimpleMode()) {
            combinePayLl.setVisibility(canCombinePay() ? View.VISIBLE : View.INVISIBLE);
            couponBtn.setVisibility(View.VISIBLE);
            discountSwitchBtn.setVisibility(View.VISIBLE);
            helpTv.setVisibility(View.VISIBLE);
        } else {
            combinePayLl.setVisibility(View.INVISIBLE);
            couponBtn.setVisibility(View.INVISIBLE);
            discountSwitchBtn.setVisibility(View.INVISIBLE);
            helpTv.setVisibility(View.INVISIBLE);
        }

        // The coupons are copied into a new list, so edits here do not change the state's list. An
        // empty or null list becomes null.
        if (CollectionUtil.isNotEmpty(checkoutState2.promotionCoupons)) {
            promotionCoupons = new ArrayList<>(checkoutState2.promotionCoupons);
        } else {
            promotionCoupons = null;
        }
        updateCouponViews();
        PrivilegeCardKt.setPrivilegeCardCountTv(this);
        // Only the first privilege card is taken; with none, privilegeCard keeps its previous
        // value.
        if (CollectionUtil.isNotEmpty(AppState.sellingManager.state.usablePrivilegeCards)) {
            privilegeCard = AppState.sellingManager.state.usablePrivilegeCards.get(0);
        }

        // Tables are cloned so local edits stay out of the state. If cloning fails, the original
        // object is added, and edits to that entry reach the state.
        restaurantTables.clear();
        if (checkoutState2.restaurantTables != null) {
            for (SdkRestaurantTable sdkRestaurantTable : checkoutState2.restaurantTables) {
                try {
                    restaurantTables.add((SdkRestaurantTable) sdkRestaurantTable.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    restaurantTables.add(sdkRestaurantTable);
                }
            }
        }

        AppLog.i("initData firstPay = " + payItems.get(0).getMoney());
        AppLog.i("initData maxPoint = " + maxPoint);

        // This measures the hint's current text, which is set only further down.
        if (realTakeHintTv.length() > 16) {
            realTakeHintTv.setVisibility(View.GONE);
            singlePayTv.setTextColor(ResourceHelper.getColor(R.color.checkout_hint));
        } else {
            realTakeHintTv.setVisibility(View.VISIBLE);
            singlePayTv.setTextColor(ResourceHelper.getColor(R.color.themeRed));
        }

        if (!amountEdited) {
            realTakeHintTv.setText(getString(R.string.pay_real_take));
        } else {
            realTakeHintTv.setText(getString(R.string.pay_real_take_refund));
        }

        lowestDiscount = AppState.cashierData.getLoginCashier().getLowestDiscount();
        lowestPrice = AppState.cashierData.getLoginCashier().getLowestPrice();
        userTicketTags = TicketTagTable.getInstance().query("enable=?", new String[]{"1"});

        cashback = AppSettings2.getMaxAmountError();
        deliveryAmount = AppSettings2.getMinDiscount();

        PayCache.clear();
        RechargeHelper.setEnabled(false);
        LabelFieldFormatter.setEnabled(false);
        PayDialogState.setShowing(false);
        PayDialogState.reset();
        PayResultState.reset();
        // The condition assigns facePayInProgress as a side effect, and only when a point rule
        // exists with exchange type 3. pointExchange is turned on only when no product is a
        // point-exchange product.
        if (AppState.customerPointRule != null && AppState.customerPointRule.getPointExchangeType() == 3 && !(facePayInProgress = ProductUtil.hasPointExchangeProduct(checkoutState2.products))) {
            checkoutState2.pointExchange = true;
        }
        PayFlowHelper.setEnabled(false);
        applyRoundingMode();
        loadSelfCashiering();
        PromoCodeState.reset();
        if (sellingManager.state.customer != null && CheckoutPromotionKt.appointmentAllowRunPromotion(this)) {
            loadShoppingCards();
        }
        debtSubject = AppState.sellingManager.state.debtSubject;
        CheckoutPayKt.getCardPayResultMap().clear();
        // The pay items and amounts are in place: a promotion rerun may work on them from now on.
        payDataReady = true;
    }

    /**
     * 不支持线上支付时，过滤掉美团买单支付方式。
     */
    private List<SdkCustomerPayMethod> filterValidPayMethods(List<SdkCustomerPayMethod> allPayMethods) {
        // A null or empty list, or online pay being available, returns the same list instance.
        // Otherwise a new list is built that also drops null entries.
        if (CollectionUtil.isEmpty(allPayMethods) || canOnlinePay()) {
            return allPayMethods;
        }

        List<SdkCustomerPayMethod> payMethods = new ArrayList<>(allPayMethods.size());
        for (SdkCustomerPayMethod payMethod : allPayMethods) {
            if (payMethod != null && !payMethod.isMeiTuanMaiDanPayMethod()) {
                payMethods.add(payMethod);
            }
        }
        return payMethods;
    }

    /**
     * 从顾客信息中提取顾客折扣。
     */
    private void applyCustomerDiscount(SdkCustomer customer) {
        // The category discount takes precedence whenever a category exists, even if its discount
        // is null.
        if (customer.getSdkCustomerCategory() != null) {
            customerDiscount = customer.getSdkCustomerCategory().getDiscount();
        } else {
            customerDiscount = customer.getDiscount();
        }
    }

    /**
     * 处理积分兑现金的提示或弹窗流程。
     */
    private void handlePointExchangeWarning() {
        // With exchange type 3 and a point-exchange product in the cart, the popup opens only
        // after the warning is confirmed; cancel and dismiss do nothing. Other rule types always
        // pass false.
        if (AppState.customerPointRule != null && AppState.customerPointRule.getPointExchangeType() == 3) {
            facePayInProgress = ProductUtil.hasPointExchangeProduct(checkoutState2.products);
            if (facePayInProgress) {
                WarningDialogFragment warnFragment = WarningDialogFragment.newInstance(R.string.point_ex_money_warn);
                warnFragment.setPositiveText(getString(R.string.customer_point_exchange_product_discount));
                warnFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm(@Nullable Intent data) {
                        showPopPointExMoney(discountRate, discountAmount, maxPoint, calPoint, facePayInProgress, pointExMoneyListener);
                    }
                });
                warnFragment.show(this);
            } else {
                showPopPointExMoney(discountRate, discountAmount, maxPoint, calPoint, facePayInProgress, pointExMoneyListener);
            }
        } else {
            showPopPointExMoney(discountRate, discountAmount, maxPoint, calPoint, false, pointExMoneyListener);
        }
    }

    /**
     * 根据支付项填充交易状态中的支付方式；合并支付拆成微信与支付宝两项，预付款放在首位。
     */
    private void fillPaymethods() {
        // Both lists are cleared first so that repeated calls do not duplicate entries. With
        // payLocked set, they are left empty.
        checkoutState2.payMethodList.clear();
        if (checkoutState2.paymethods != null) {
            checkoutState2.paymethods.clear();
        }

        Map<Integer, BigDecimal> thirdPartyCouponLimits = ThirdPartyCouponHelper.getCouponLimits(checkoutState2.promotionCoupons);
        if (!payLocked) {
            for (PaymentItem paymentItem : payItems) {
                SdkCustomerPayMethod payMethod = paymentItem.getPayMethod();
                // A merged item becomes two entries, each carrying the item's whole amount: an
                // item of 50 adds two entries of 50. With no merge setting, the item adds nothing.
                if (payMethod.getCode() == -10004) {
                    SyncPaymethodMergeSetting paymethodMergeSetting = SyncSettingHelper.getInstance().getMergeSetting();
                    if (paymethodMergeSetting != null) {
                        Paymethod wechatPay = new Paymethod();
                        wechatPay.setCode(Integer.valueOf(paymethodMergeSetting.getWxpayMethodCode()));
                        wechatPay.setAmount(paymentItem.getMoney());
                        ThirdPartyCouponHelper.applyCouponLimit(wechatPay, thirdPartyCouponLimits);
                        checkoutState2.payMethodList.add(wechatPay);

                        Paymethod alipay = new Paymethod();
                        alipay.setCode(Integer.valueOf(paymethodMergeSetting.getAlipayPayMethodCode()));
                        alipay.setAmount(paymentItem.getMoney());
                        ThirdPartyCouponHelper.applyCouponLimit(alipay, thirdPartyCouponLimits);
                        checkoutState2.payMethodList.add(alipay);
                    }
                } else {
                    Paymethod paymethod = new Paymethod();
                    paymethod.setCode(payMethod.getCode());
                    paymethod.setAmount(paymentItem.getMoney());
                    ThirdPartyCouponHelper.applyCouponLimit(paymethod, thirdPartyCouponLimits);
                    checkoutState2.payMethodList.add(paymethod);
                }

                // Whitelisted codes are added to paymethods as well as payMethodList; paymethods
                // is created on first use.
                if (!AppConfig.payMethodWhitelist.isEmpty()
                        && AppConfig.payMethodWhitelist.contains(payMethod.getCode())) {
                    Paymethod paymethod = new Paymethod();
                    paymethod.setCode(payMethod.getCode());
                    paymethod.setAmount(paymentItem.getMoney());
                    ThirdPartyCouponHelper.applyCouponLimit(paymethod, thirdPartyCouponLimits);

                    if (checkoutState2.paymethods == null) {
                        checkoutState2.paymethods = new ArrayList<>(2);
                    }
                    checkoutState2.paymethods.add(paymethod);
                }
            }

            // 预付款
            if (AppState.sellingManager.appointmentsLoaded) {
                if (FeatureSwitch.isPrepayEnabled() && CheckoutPromotionKt.appointmentAllowRunPromotion(this)) {
                    SdkTicketPayment prepayment = checkoutState2.prepayment;
                    if (prepayment != null && prepayment.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                        Paymethod paymethodPrepay = new Paymethod();
                        paymethodPrepay.setCode(checkoutState2.prepayment.getPayMethodCode());
                        paymethodPrepay.setAmount(checkoutState2.prepayment.getAmount());
                        ThirdPartyCouponHelper.applyCouponLimit(paymethodPrepay, thirdPartyCouponLimits);
                        checkoutState2.payMethodList.add(0, paymethodPrepay);
                    }
                }
            }
        }
    }

    /**
     * 满足条件时退出当前支付页面。
     */
    private void closeOnBalance(boolean keepOpen) {
        if (!AppSettings2.isCustomerBalanceNotEnoughWarning()
                || !isActive()) {
            return;
        }

        if (keepOpen) {
            return;
        }

        SyncUserOption syncUserOption = AppState.syncUserOption;
        // True when no user option exists or balanceKeepWindow is 0.
        boolean isKeepWin = syncUserOption == null || syncUserOption.getBalanceKeepWindow() == 0;
        if (backPending || isKeepWin || sellingManager.appointmentsLoaded) {
            // The loading view is hidden before leaving the page, and the take-out pay event is
            // posted after back is pressed.
            if (isPayLoading()) {
                hideLoading();
            }
            getActivity().onBackPressed();
            postTakeOutPayEvent();
        }
    }

    /**
     * 按用户配置的抹零模式设置取整方式。
     */
    private void applyRoundingMode() {
        SyncUserOption userOption = AppState.syncUserOption;
        if (userOption != null) {
            // A wipe mode of 0, or a missing option, leaves the rounding unchanged. A positive
            // balanceWipeLimit returns before anything is set.
            if (userOption.getBalanceWipeMode() > 0) {
                if (AppConfig.balanceWipeLimit > 0) {
                    return;
                }
                if (userOption.getBalanceWipeMode() == RoundingType.MEDIAN_DOWN.getTypeValue()) {
                    roundingType = RoundingType.MEDIAN_DOWN;
                } else if (userOption.getBalanceWipeMode() == RoundingType.MEDIAN.getTypeValue()) {
                    roundingType = RoundingType.MEDIAN;
                } else if (userOption.getBalanceWipeMode() == RoundingType.MEDIAN_UP.getTypeValue()) {
                    roundingType = RoundingType.MEDIAN_UP;
                } else if (userOption.getBalanceWipeMode() == RoundingType.THREE_HALF_DOWN.getTypeValue()) {
                    roundingType = RoundingType.THREE_HALF_DOWN;
                }
                // An unmatched mode keeps the previous roundingType and still copies it to
                // AppState.
                AppState.roundingType = roundingType;
            }
        }
    }

    /**
     * 打印预结单并同步台桌状态。
     */
    private void printPreTicket() {
        // At least one table is required here.
        SdkRestaurantTable sdkRestaurantTable = checkoutState2.restaurantTables.get(0);

        // The bonus must be stored on the state before checkoutPrepaid reads it.
        checkoutState2.bonusAmount = bonusAmount;
        TableOrderActions tableOrderActions = new TableOrderActions();

        BigDecimal ticketAmount = discountAmount;
        tableOrderActions.checkoutPrepaid(checkoutState2, discountAmount, guiders, ticketAmount);

        showToast(getString(R.string.pre_ticket_print_success));

        tableOrderActions.savePaymentStatus(cardNo, sdkRestaurantTable.getTableStatus(), checkoutState2);

        if (checkoutState2.restaurantTables.size() > 1) {
            List<TableStatus> tableStatusList = new ArrayList<>();
            for (SdkRestaurantTable table : checkoutState2.restaurantTables) {
                tableStatusList.add(table.getTableStatus());
            }
            tableOrderActions.preSettleTables(cardNo, checkoutState2.restaurantTables, tableStatusList);
        } else {
            tableOrderActions.preSettleTable(cardNo, sdkRestaurantTable.getTableStatus());
        }

        // 仅单台桌时
        if (checkoutState2.restaurantTables.size() == 1) {
            BigDecimal arrearsAmount;
            BigDecimal giftAmount;
            // Index 0 records the default limit as arrears; 1 or 2 record the service amount as a
            // gift. Any other value, or null, leaves the pending order amount unmodified.
            if (selectedIndex != null && (selectedIndex == 0 || selectedIndex == 1 || selectedIndex == 2)) {
                if (selectedIndex == 0) {
                    arrearsAmount = defaultLimit;
                    giftAmount = null;
                } else {
                    arrearsAmount = null;
                    giftAmount = checkoutState2.serviceAmount;
                }

                tableOrderActions.modifyPendingOrderAmount(cardNo, checkoutState2, arrearsAmount, null, giftAmount, discountAmount, guiders, checkoutState2.restaurantTables.get(0).getTableStatus());
            }
        }
    }

    /**
     * 检查并确认是否可以进行组合支付。
     */
    private boolean confirmCombinePay() {
        return PaymentHelper.checkCombinePay(this, null, new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancel() {
                // While a payment is waiting, cancel keeps it waiting instead of clearing the pay
                // status.
                if (PaymentHelper.isWaiting()) {
                    PaymentHelper.setWaiting(true);
                } else {
                    clearPayStatus();
                }
            }

            @Override
            public void onConfirm(Intent data) {
                // No data opens the shopping card selector. With data, the checkbox is ticked
                // through performClick so its click listener runs, and only if it is not already
                // ticked.
                if (data == null) {
                    ShoppingCardSelector.openCustomerDetail((BaseActivity) getActivity(), checkoutState2.customer);
                } else {
                    if (combinePayCb != null && !combinePayCb.isChecked()) {
                        combinePayCb.performClick();
                    }
                }
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * 更新附加费、预付款、储值卡、补贴与押金金额提示。
     */
    private void updateSurchargeText() {
        // The text is reset first because the later parts append to whatever is already there.
        surchargeAmountTv.setText("");
        if (surchargeAmount.compareTo(BigDecimal.ZERO) > 0) {
            String surchargeStr = getString(R.string.pay_surcharge_amount, NumberUtil2.format(surchargeAmount));
            surchargeAmountTv.setText(surchargeStr);
            surchargeAmountTv.setVisibility(View.VISIBLE);
        } else if (surchargeAmount.compareTo(BigDecimal.ZERO) < 0) {
            // A negative surcharge is shown as a discount with its sign kept.
            String surchargeStr = "(" + getString(R.string.discount) + ": " + NumberUtil2.format(surchargeAmount) + ")";
            surchargeAmountTv.setText(surchargeStr);
            surchargeAmountTv.setVisibility(View.VISIBLE);
        } else {
            surchargeAmountTv.setVisibility(View.GONE);
        }

        if (sellingManager.appointmentsLoaded) {
            if (checkoutState2.prepayment != null) {
                // The prepayment line appears only when no surcharge or discount line is showing.
                if (surchargeAmountTv.getVisibility() == View.GONE) {
                    surchargeAmountTv.setVisibility(View.VISIBLE);
                    surchargeAmountTv.setText(getString(R.string.pay_prepay_amount, CurrencyConfig.symbol + NumberUtil2.format(checkoutState2.prepayment.getAmount())));
                }
            }
        }

        // Card, subsidy and deposit amounts are appended in this order, each only when positive.
        if (prepaidCardAmount.compareTo(BigDecimal.ZERO) > 0) {
            surchargeAmountTv.setVisibility(View.VISIBLE);
            surchargeAmountTv.setText(surchargeAmountTv.getText().toString()
                    + getString(R.string.prepaid_card_amount, CurrencyConfig.symbol + NumberUtil2.format(prepaidCardAmount)));
        }

        if (subsidyAmount.compareTo(BigDecimal.ZERO) > 0) {
            surchargeAmountTv.setVisibility(View.VISIBLE);
            surchargeAmountTv.setText(surchargeAmountTv.getText().toString()
                    + getString(R.string.customer_subsidy_amount, CurrencyConfig.symbol + NumberUtil2.format(subsidyAmount)));
        }

        BigDecimal d = discountAmount;
        if (d.compareTo(BigDecimal.ZERO) > 0) {
            surchargeAmountTv.setVisibility(View.VISIBLE);
            surchargeAmountTv.setText(surchargeAmountTv.getText().toString()
                    + getString(R.string.str_deposit_pay_amount, CurrencyConfig.symbol + NumberUtil2.format(d)));
        }
    }

    /**
     * 计算补贴金额
     */
    BigDecimal computeSubsidyAmount() {
        if (subsidyStatistics != null) {
            BigDecimal subsidyAmountLimit = subsidyStatistics.subsidyAmountStatitis.get(0).remainsSubsidyAmount;
            // The subsidy is the smaller of the discount amount and the remaining amount of the
            // first statistics entry: 80 against 50 remaining gives 50, and 30 gives 30. Without
            // statistics, the current subsidyAmount is returned unchanged.
            subsidyAmount = discountAmount.compareTo(subsidyAmountLimit) >= 0 ? subsidyAmountLimit : discountAmount;
            isPaying = true;
        }

        return subsidyAmount;
    }
    protected long appointmentUid;
    BigDecimal discount = NumberUtil2.HUNDRED;
    private float scaleRatio;
    private BigDecimal amountDue2;
    boolean couponsLoaded;
    private long cardQueryCustomerUid;
    protected BigDecimal tipAmount = BigDecimal.ZERO;
    private boolean stateSaved;
    private boolean customerChanged;
    private boolean printReceipt;
    private boolean printInvoiceBarcode;
    private boolean travelerPopupShowing;
    protected boolean paying;

    private void updateTotalAmountLabel() {
        // Once checkout has started the label is left as it is.
        if (!checkoutStarted) {
            // Shows the tip only when it is strictly positive. tipAmount must not be null, because
            // compareTo would throw.
            if (BigDecimal.ZERO.compareTo(tipAmount) < 0) {
                String string = getString(R.string.amount_and_tip,
                        CurrencyConfig.symbol + NumberUtil2.format(tipAmount));
                SpannableString text = new SpannableString(string);
                // grey label part, highlighted amount part
                text.setSpan(new ForegroundColorSpan(ResourceHelper.getColor(R.color.gray02)),
                        0, 9, 33);
                text.setSpan(new ForegroundColorSpan(ResourceHelper.getColor(R.color.privilege_card_active_color)),
                        9, string.length(), 33);
                totalAmountV.setText(text);
            } else {
                totalAmountV.setText(getString(R.string.takeout_order_receivable_amount));
            }
        }
    }

    private BigDecimal getPayingAmount() {
        BigDecimal payingAmount;
        // The coupon amount is used only while coupons are shown and it is set. Otherwise the net
        // amount is used.
        if (couponsShown && couponAmount != null) {
            payingAmount = couponAmount;
        } else {
            payingAmount = checkoutState.getNetAmount();
        }

        return payingAmount;
    }

    private void loadShoppingCards() {
        // Without any shopping card rules, no request is made and no loading indicator is shown.
        long ruleCount = DatabaseHelper.count("shoppingcardrule", null, null);
        if (ruleCount <= 0) {
            return;
        }

        showLoading();

        SalesDataService.loadShoppingCards(getContext(), checkoutState.state.customer.getUid(), new ApiCallback() {

            private void handleSuccess(final ApiRespondData<?> apiRespondData) {
                PayFragment.this.hideLoading();
                if (apiRespondData.isSuccess()) {
                    final CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) apiRespondData.getResult();
                    AppState.sellingManager.state.shoppingCards = customerAttachedInfo.getSdkShoppingCards();
                    ShoppingCardPayKt.initShoppingCard(PayFragment.this);
                }else {
                    showToast(apiRespondData.getAllErrorMessage());
                }
            }

            private void hideLoading() {
                PayFragment.this.hideLoading();
            }

            @Override
            public void error(final ApiRespondData apiRespondData) {
                // Both callbacks go through rootView.post so that view and toast work runs on the
                // UI thread.
                rootView.post(() -> hideLoading());
            }

            @Override
            public void success(final ApiRespondData apiRespondData) {
                rootView.post(() -> handleSuccess(apiRespondData));
            }
        });
    }

    private void initDeliveryViews() {
        // In simple mode with simplePay, the delivery row is hidden whatever the delivery settings
        // are.
        if (FeatureSwitch.isSimpleMode() && AppState.sellingManager.simplePay) {
            deliveryLl.setVisibility(View.GONE);
        } else {
            deliveryLl.setVisibility(AppConfig.deliveryTypeEnabled && !allowCredit ? View.VISIBLE : View.GONE);
        }

        this.refreshDeliveryTypeface();
        deliveryCurrentTv.setVisibility(AppConfig.deliveryCurrentEnabled ? View.VISIBLE : View.GONE);
        deliveryTakeTv.setVisibility(AppConfig.deliveryTakeEnabled ? View.VISIBLE : View.GONE);
        deliverySendTv.setVisibility(AppConfig.deliverySendEnabled ? View.VISIBLE : View.GONE);
        // Preselects the first enabled type in the order current, take, send. performClick runs
        // that view's click listener.
        if (AppConfig.deliveryTypeEnabled) {
            if (AppConfig.deliveryCurrentEnabled) {
                deliveryCurrentTv.performClick();
            } else if (AppConfig.deliveryTakeEnabled) {
                deliveryTakeTv.performClick();
            } else if (AppConfig.deliverySendEnabled) {
                deliverySendTv.performClick();
            }
        }
    }

    private boolean isPayHiddenOrExempt() {
        SellingManager payContext = this.getPayContext();
        // A null pay context counts as neither hidden nor exempt.
        return payContext != null && (payContext.hidden || payContext.exempt);
    }

    private BigDecimal getRealTakeAmount() {
        BigDecimal payingAmount;
        // Uses the typed real-take amount when that input is active, and otherwise the prepay
        // amount.
        if (isRealTakeInput()) {
            payingAmount = NumberUtil2.toBigDecimal(realTakeEt.getText().toString());
        } else {
            payingAmount = getPrepayAmount();
        }

        return payingAmount;
    }

    private void removeZeroPayments(List<SdkTicketPayment> payments) {
        // Walks backwards so that removing index i does not shift the next item under the loop and
        // skip it.
        for (int i = payments.size() - 1; i >= 0; i--) {
            SdkTicketPayment payment = payments.get(i);
            // Null entries and table-linked-only payments are always kept, even at zero.
            if (payment != null && !payment.isTableLinkedOnlyPayPayment() && isZeroPayment(payment)) {
                payments.remove(i);
            }
        }
    }

    /**
     * All coupon state is cleared before the type-3 sale event is posted and commitPay runs, so
     * both see no coupon.
     */
    private void resetCoupons() {
        AppLogger.getInstance().info("PayFragment \u91cd\u7f6e\u4f18\u60e0\u5238\uff1a" + ClickGuard.getDateTimeStr());

        couponsLoaded = false;
        couponsDone = false;
        RechargeHelper.setCouponsApplied(false);

        // Coupons are loaded again after the reset.
        autoPayMode = true;
        couponEt.setText("");
        this.promotionCoupons = new ArrayList<>();
        checkoutState2.promotionCoupon = null;
        checkoutState2.couponAmount = BigDecimal.ZERO;
        SaleEvent saleEvent = new SaleEvent();
        saleEvent.setType(3);
        BusProvider.getInstance().post(saleEvent);

        commitPay();
    }

    private void showCouponAmountOperate() {
        // With no promotion coupons, both coupon rows are left unchanged.
        if (CollectionUtil.isNotEmpty(promotionCoupons)) {
            discountCouponLl.setVisibility(View.GONE);
            couponAmountOperateLl.setVisibility(View.VISIBLE);
            refreshCouponAmount();
        }
    }

    private boolean isAppointmentTableArrived() {
        // This is false when appointments are off or there is no selling data.
        if (!FeatureSwitch.isAppointmentEnabled() || this.checkoutState2 == null) {
            return false;
        }
        Appointment appointment = this.checkoutState2.appointment;
        if (appointment == null) {
            return false;
        }
        Integer tableState = appointment.getTableState();
        // A null table state is not arrived. Only state 20 counts.
        return (tableState != null && tableState.intValue() == 20);
    }

    private BigDecimal getCouponPayAmount() {
        BigDecimal couponMoney = BigDecimal.ZERO;
        // Returns zero when there are no pay items.
        if (!CollectionUtil.isNotEmpty(payItems)) {
            return couponMoney;
        }

        // Only non-null items whose pay method is a coupon pay and whose money is set are summed.
        for (PaymentItem item : payItems) {
            if (item != null
                    && item.getPayMethod() != null
                    && item.getPayMethod().isCouponPay()
                    && item.getMoney() != null) {
                couponMoney = couponMoney.add(item.getMoney());
            }
        }

        return couponMoney;
    }

    private boolean isZeroPayment(SdkTicketPayment payment) {
        // Uses compareTo rather than equals so that 0, 0.0 and 0.00 all count as zero whatever
        // their scale.
        return payment != null && payment.getAmount() != null && payment.getAmount().compareTo(BigDecimal.ZERO) == 0;
    }

    private BigDecimal getDiscountedAmount() {
        BigDecimal result;

        // A set entire price overrides the total and the discount completely.
        if (checkoutState2.customAmount != null) {
            result = checkoutState2.customAmount;
        } else {
            BigDecimal total = totalAmount == null ? BigDecimal.ZERO : totalAmount.add(BigDecimal.ZERO);
            // The discount is a percentage, and null means 100, which is no discount. For example,
            // total 200 at discount 85 gives 200 × 85 / 100 = 170.00, rounded half up to
            // amountScale.
            BigDecimal discount = checkoutState2.discountRate == null ? NumberUtil2.HUNDRED : checkoutState2.discountRate;
            result = total.multiply(discount).divide(NumberUtil2.HUNDRED, AppConfig.amountScale, BigDecimal.ROUND_HALF_UP);
        }

        // A negative result is clamped to zero.
        result = result.max(BigDecimal.ZERO);

        return result;
    }

    boolean isPayAllowed() {
        SellingManager payContext = getPayContext();
        if (isPayHiddenOrExempt()) {
            return false;
        }
        // Before checkout starts, paying is allowed unless hidden or exempt. After it starts, it
        // is allowed only when saleMode is 13.
        return checkoutStarted ? (payContext != null && payContext.saleMode == 13) : true;
    }

    /**
     * Returns null to satisfy the Kotlin Unit callback. A chosen customer triggers a
     * recalculation. Otherwise the traveler code info is kept and payment starts directly. paying
     * is cleared in both cases.
     */
    private Unit onTravelerConverted(MutiCodeToCustomer multiCodeCustomer, SdkCustomer sdkCustomer) {
        travelerPopupShowing = false;
        if (sdkCustomer != null) {
            this.customer = sdkCustomer;
            AppState.sellingManager.state.sdkCustomer = sdkCustomer;
            refreshCustomer();
            customerChanged = true;
            checkoutState.recalculate();
        } else {
            multiCodeInfo = multiCodeCustomer;
            startPay();
            PresentationKt.showPresentationPayData(PayFragment.this, null, 2);
        }
        paying = false;
        return null;
    }

    /**
     * Acts only when there is exactly one pending order that is not Paid. It copies that order's
     * discount, entire price, tip fee and coupons into the selling data.
     */
    private void applyPendingOrderDiscount() {
        SellingData sellingData = this.checkoutState2;
        if (sellingData != null) {
            List<PendingOrder> pendingOrders = sellingData.pendingOrders;
            if (pendingOrders != null) {
                int size = pendingOrders.size();
                boolean needRefresh = true;
                if (size == 1) {
                    List<PendingOrder> orders = this.checkoutState2.pendingOrders;
                    boolean discountApplied = false;
                    PendingOrder order = orders.get(0);
                    if (order.getState() != null && order.getState().equals(PendingOrderState.Paid)) {
                        return;
                    }
                    BigDecimal originalAmount = BigDecimal.ZERO;
                    for (Product product : this.checkoutState2.products) {
                        // Every product must have a non-null original amount, or add throws.
                        originalAmount = originalAmount.add(product.getOriginalAmount());
                    }
                    // A discount other than 100 takes precedence over an entire price.
                    // lastSelectedIndex is 0 for a discount and 1 for an entire price.
                    if (order.getDiscount() != null && !order.getDiscount().equals(NumberUtil2.HUNDRED)) {
                        this.checkoutState2.discountRate = order.getDiscount();
                        this.checkoutState2.customAmount = null;
                        discount = order.getDiscount();
                        totalAmount = originalAmount;
                        lastSelectedIndex = 0;
                        discountApplied = true;
                    } else if (order.getEntirePrice() != null) {
                        SellingData data = this.checkoutState2;
                        data.discountRate = NumberUtil2.HUNDRED;
                        data.customAmount = order.getEntirePrice();
                        discount = this.checkoutState2.discountRate;
                        totalAmount = originalAmount;
                        lastSelectedIndex = 1;
                        discountApplied = true;
                    }
                    // A positive tip fee zeroes tipPercent. needRefresh stays true when a tip is
                    // set, and otherwise follows whether a discount was applied.
                    if (order.getTipFee() != null && order.getTipFee().compareTo(BigDecimal.ZERO) > 0) {
                        this.checkoutState2.tipFee = order.getTipFee();
                        this.checkoutState2.tipPercent = BigDecimal.ZERO;
                    } else {
                        needRefresh = discountApplied;
                    }
                    // With coupon costs, commitPay is left to the query callback, which receives
                    // the refresh flag. Without them, commit happens here only if something
                    // changed.
                    List couponCosts = order.getCouponCosts();
                    if (!couponCosts.isEmpty()) {
                        List couponCodes = new ArrayList<>();
                        for (PendingOrderCouponCost cost : (List<PendingOrderCouponCost>) couponCosts) {
                            couponCodes.add(JsonUtil.getInstance().fromJson(cost.getPromotionCouponStr(), SdkPromotionCoupon.class)
                                    .getCode());
                        }
                        showLoading();
                        PayFragment fragment = this;
                        boolean refresh = needRefresh;
                        CouponHelper.queryCoupons(couponCodes, result -> fragment.onPendingCouponsLoaded(couponCosts, refresh, result));
                    } else if (needRefresh) {
                        commitPay();
                    }
                }
            }
        }
    }

    private void showCustomerSettingWarning() {
        HangWarningDialogFragment dialog = HangWarningDialogFragment.newInstance(R.string.customer_setting_desc);
        dialog.setNeutralText(getString(R.string.no_longer_prompt));
        dialog.setNegativeText(getString(R.string.use_other_pay));
        dialog.setPositiveText(getString(R.string.set_now));
        dialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onNegative() {
                // Each exit except "set now" falls back to the second pay method, which needs at
                // least two methods to exist.
                if (PayFragment.this.payMethods.size() > 1) {
                    PayFragment.this.payMethodAdapter.onPayMethodClick(1);
                }
            }

            @Override
            public void onNeutral() {
                // Turns off the customer-setting prompt before falling back.
                AppPreferences.setShowCustomerSetting(false);
                if (PayFragment.this.payMethods.size() > 1) {
                    PayFragment.this.payMethodAdapter.onPayMethodClick(1);
                }
            }

            @Override
            public void onConfirm(Intent intent) {
                PayFragment.this.startActivityForResult(new Intent(PayFragment.this.getActivity(), PaySettingActivity.class), 22222);
            }
        });
        dialog.setOnCloseListener(new HangWarningDialogFragment.OnCloseListener() {
            @Override
            public void onClose() {
                if (PayFragment.this.payMethods.size() > 1) {
                    PayFragment.this.payMethodAdapter.onPayMethodClick(1);
                }
            }
        });
        dialog.show(this);
    }

    /**
     * A null result is reported as a failure. A traveler prompts conversion only when
     * travelerToCustomerEnabled is set. Any other result looks the customer up by uid as a string.
     */
    private Unit onMultiCodeCustomerQueried(MutiCodeToCustomer multiCodeCustomer, String message) {
        if (multiCodeCustomer == null) {
            onCustomerQueryFailed("\u6563\u5ba2\u7684\u652f\u4ed8\u7801 \u67e5\u8be2\u4f1a\u5458\u4fe1\u606f\u4e3a\u7a7a");
        } else {
            AppLogger.getInstance().debug("\u6563\u5ba2\u7684\u652f\u4ed8\u7801 \u67e5\u8be2\u4f1a\u5458\u4fe1\u606f\uff1a"
                    + JsonUtil.getInstance().toJson(multiCodeCustomer));
            if (AppConfig.travelerToCustomerEnabled && multiCodeCustomer.isTravel()) {
                hideLoading();
                // This flag stays set until onTravelerConverted runs.
                travelerPopupShowing = true;
                PayFragment fragment = this;
                PopTravelerToCustomerFragment travelerFragment = PopTravelerToCustomerFragment.Companion.newInstance(multiCodeCustomer,
                        sdkCustomer -> fragment.onTravelerConverted(multiCodeCustomer, sdkCustomer));
                ((BaseActivity) getActivity()).showFragment(travelerFragment);
            } else {
                queryCustomerByUid("" + multiCodeCustomer.getUid());
            }
        }
        return null;
    }

    private void showMoreOperationPopup() {
        DropDownPopupWindow popupWindow = new DropDownPopupWindow();
        View view = getLayoutInflater().inflate(R.layout.layout_more_operation, null);
        CompoundButton printReceiptCb = (CheckBox) view.findViewById(R.id.print_receipt_cb);
        TextView printReceiptTv = (TextView) view.findViewById(R.id.print_receipt_tv);
        CheckBox printInvoiceBarcodeCb = (CheckBox) view.findViewById(R.id.print_invoice_barcode_cb);
        printReceiptCb.setChecked(printReceipt);
        PayFragment fragment = this;
        // The invoice-barcode box is passed in so the receipt handler can reach it.
        printReceiptCb.setOnCheckedChangeListener((buttonView, isChecked) -> fragment.onPrintReceiptChecked(printInvoiceBarcodeCb, buttonView, isChecked));
        printInvoiceBarcodeCb.setChecked(printInvoiceBarcode);
        printInvoiceBarcodeCb.setOnCheckedChangeListener((buttonView, isChecked) -> fragment.onPrintInvoiceBarcodeChecked(buttonView, isChecked));
        if (FeatureSwitch.isCashierReceiptMode() && !AppConfig.receiptAsInvoice) {
            printReceiptTv.setText(getString(R.string.print_cashier_receipt));
        }
        int popupWidth = ResourceHelper.dpToPx(260);
        popupWindow.setContentView(view);
        popupWindow.setWidth(popupWidth);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
        popupWindow.setHeight(-2);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ResourceHelper.getColor(android.R.color.transparent)));
        // The transparent background and outside-touchable setting let a touch outside the popup
        // dismiss it.
        popupWindow.setOutsideTouchable(true);
        // right-align the popup with the "more" button
        int xOffset = moreOperationTv.getWidth() - popupWidth;
        popupWindow.showAsDropDown(moreOperationTv, xOffset, 0);
    }

    /**
     * Callers must handle a null return.
     */
    public static PayFragment newInstance() {
        // an open pay window blocks creating another one
        if (createTimeMillis != 0L) {
            reportDuplicateWindow();
            return null;
        }
        return new PayFragment();
    }

    private void continueSelectedPay() {
        // Code -502 opens shopping card pay and every other code starts the normal pay.
        // selectedPayMethod must be set, and paying is cleared after the dispatch.
        if (selectedPayMethod.getCode() == -502) {
            ShoppingCardPayKt.go2ShoppingCardPay(this);
        } else {
            startPay();
        }
        paying = false;
    }

    /**
     * checkoutDone is set and the pay views are disabled first so the same order cannot be paid
     * twice. Every pay item must have non-null money.
     */
    private void onScanPaySaved(ScanPayResult callback) {
        AppLogger.getInstance().info(tagPrefix, " \u4e3b\u626b\u5b8c\u6210\u4fdd\u5b58\u5355\u636e\uff01\uff01");
        checkoutDone = true;

        disablePayViews();

        String text = callback.result;
        BigDecimal saleAmount = BigDecimal.ZERO;
        for (PaymentItem item : payItems) {
            saleAmount = saleAmount.add(item.getMoney());
        }

        // The customer display shows the amount due (discountAmount) against the sum of the pay
        // items, with the difference as change.
        updateCustomerDisplay(saleAmount.subtract(discountAmount), saleAmount, discountAmount, "s4");

        List<SdkTicketPayment> salePayments = collectPayments(null);

        if (checkoutStarted) {
            PrepayEvent prepayEvent = new PrepayEvent();
            prepayEvent.setType(0);
            prepayEvent.setTicketUid(AppState.sellingManager.ticketUid);
            prepayEvent.setAppointmentUid(appointmentUid);
            prepayEvent.setSdkTicketPayments(salePayments);
            SdkCustomer sdkCustomer = checkoutState2.sdkCustomer;
            prepayEvent.setCustomerUid(sdkCustomer == null ? 0L : sdkCustomer.getUid());
            prepayEvent.setTicketUsedCoupons(new CheckoutOrder().buildUsedCoupons());
            prepayEvent.setProducts(new ArrayList<>());
            // The products go into a new list, so later adds or removes on the selling list do not
            // change the event's list.
            prepayEvent.getProducts().addAll(AppState.sellingManager.state.products);
            prepayEvent.setExternalOrderNo(externalOrderNo);
            prepayEvent.setLocalOrderNo(localOrderNo);
            prepayEvent.setPrepaidCardCosts(prepaidCards);
            onPrepayEvent(prepayEvent);
            // After the prepay event is handed over, the screen is closed.
            getActivity().onBackPressed();
        } else {
            // The save is deferred to the handler and rechecks isActive when it runs, because the
            // fragment may be destroyed by then.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!PayFragment.this.isActive()) {
                        AppLogger.getInstance().info("saveFinishTicket\uff0c\u6536\u94f6\u754c\u9762\u88ab\u9500\u6bc1");
                        return;
                    }

                    PayFragment.this.finishSaveTicket();
                }
            });
        }
    }

    /**
     * Same single-window guard as newInstance. The takeout fields travel as fragment arguments,
     * with the delivery type, shipping fee and in-store time stored as serializables.
     */
    public static PayFragment newTakeoutInstance(String webOrderNo, String sourceRemark, SdkTicketDeliveryType webDeliveryType,
            String webReservationTime, BigDecimal shippingFee, String webInStoreTime, String daySeq) {
        if (createTimeMillis != 0L) {
            reportDuplicateWindow();
            return null;
        }
        PayFragment fragment = new PayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromTakeout", true);
        bundle.putString("webOrderNo", webOrderNo);
        bundle.putString("sourceRemark", sourceRemark);
        bundle.putSerializable("webDeliveryType", webDeliveryType);
        bundle.putString("webReservationTime", webReservationTime);
        bundle.putSerializable("shippingFee", shippingFee);
        bundle.putSerializable("webInStoreTime", webInStoreTime);
        bundle.putString("daySeq", daySeq);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The unchecked list replaces guiders and the view is refreshed.
     */
    private void onGuidersLoaded(List list) {
        guiders = list;
        setGuiderTv();
    }
    public BigDecimal payAmount;
    boolean facePay;
    private String sourceOrderNo;
    private String orderDatetime;
    boolean splitPayment;

    /**
     * 订单编号
     */
    private String orderNo;
    TicketExtPrintInfo ticketExtPrintInfo;
    public boolean showingDialog;
    String payCode;
    String faceMethod;
    BigDecimal totalAmount3;
    BigDecimal cardPayAmount;
    private BigDecimal exchangeAmount;
    protected boolean checkoutVip;
    protected boolean isReceiveDeposit, isFromTakeout, needFullPay, hidePromotionEntrance;
    private int payResultCode;
    private boolean autoPay;
    boolean cbUsePoint;
    protected boolean bonusEnabled;
    protected BigDecimal changeDeduction = BigDecimal.ZERO;
    private BigDecimal residueStock;
    private boolean checkAutoPay;
    private int defaultMethodIndex;
    private boolean printTicket;
    private boolean printKitchenTicket;
    protected String serviceAreaCode;
    private long customerUid;
    String invoiceNoExtra;
    protected PaymentDiscountCalculator discountCalculator;
    protected int bonusEnable;
    protected boolean isLocalPrint;
    protected boolean isNeedPrint;
    public int saveWithOriginalPath;
    private boolean roundingPending;
    private boolean epcMode;

    private void submitPayment(boolean isOnlinePay, List<SdkTicketPayment> payments, String orderSn, DataSyncCallback saveCallback) {
        // A fresh CheckoutOrder is built only for online pay or when none exists yet. An offline
        // call that finds an order already built reuses it unchanged, so products, remark, amounts
        // and customer are not recomputed; only orderSn and payments are updated below.
        if (isOnlinePay || payCallback == null) {
            discountCalculator.setProducts(products);
            discountCalculator.calculate();
            BigDecimal discountedAmount = discountCalculator.calculateRemainingAmount();
            // A null result keeps the previous payAmount.
            if (discountedAmount != null) {
                payAmount = discountedAmount;
            }
            BigDecimal change = NumberUtil2.toBigDecimal(changeTv.getText().toString());
            // In only-pay mode the change shown on screen is ignored in favour of the helper's pay
            // amount.
            if (isOnlyPay()) {
                change = amountCalculator.getAmountLeftToPay();
            }
            // The deduction is taken off only when it is positive. Example: change 10.00 with
            // deduction 0.50 gives 9.50. A zero or negative deduction leaves change as it is.
            BigDecimal netChange = changeDeduction.compareTo(BigDecimal.ZERO) > 0 ? change.subtract(changeDeduction) : change;
            BigDecimal currentPayAmount = payAmount;
            // in EPC mode the larger of the two exchange amounts is used
            BigDecimal baseAmount = epcMode ? exchangeAmountA.compareTo(exchangeAmountB) > 0 ? exchangeAmountA : exchangeAmountB : currentPayAmount;
            // payAmount plus subsidy is used only when the calculator gave no result and the
            // subsidy is positive; this bypasses the EPC exchange choice. Example: payAmount
            // 20.00, subsidy 5.00 gives 25.00. In every other case it is baseAmount.
            BigDecimal orderAmount = discountedAmount == null && subsidyAmount.compareTo(BigDecimal.ZERO) > 0 ? payAmount.add(subsidyAmount) : baseAmount;
            List<Product> payProducts = new ArrayList<>();
            Map<Long, List<String>> epcMap = new HashMap<>();
            // In EPC mode the EPC mapping walks the recognized product lists, while setProducts
            // below still receives the cart's products.
            if (epcMode) {
                if (CollectionUtil.isNotEmpty(AppState.sellingManager.state.recognizedProducts)) {
                    payProducts.addAll(AppState.sellingManager.state.recognizedProducts);
                }
                if (CollectionUtil.isNotEmpty(AppState.sellingManager.state.extraRecognizedProducts)) {
                    payProducts.addAll(AppState.sellingManager.state.extraRecognizedProducts);
                }
            } else {
                payProducts.addAll(products);
            }
            if (AppSettings2.isEpcLogEnabled()) {
                AppLogger.getInstance().logInfo("\u672c\u6b21\u6536\u94f6\u8bc6\u522bEPC:", JsonUtil.getGson().toJson(AppState.epcService.getRecognizedEpcs()));
            }
            StringBuilder mappingLog = new StringBuilder();
            if (CollectionUtil.isNotEmpty(payProducts)) {
                for (Product product : payProducts) {
                    // When epcEnabled is off, epcMap stays empty even in EPC mode.
                    if (AppConfig.epcEnabled) {
                        List<String> localEpcs = EpcMapper.getEpcs(product);
                        if (AppSettings2.isEpcLogEnabled()) {
                            mappingLog.append(product.getSdkProduct().getName());
                            mappingLog.append(product.getSdkProduct().getUid());
                            mappingLog.append("\u672c\u5730\u6620\u5c04EPC");
                            mappingLog.append(JsonUtil.getGson().toJson(localEpcs));
                            mappingLog.append('\n');
                        }
                        List<String> recognizedEpcs = AppState.epcService.filterRecognized(localEpcs);
                        if (CollectionUtil.isNotEmpty(recognizedEpcs)) {
                            // Keyed by product uid: a second entry with the same uid overwrites
                            // the first one's EPCs. Products with no recognized EPC get no key at
                            // all, not an empty list.
                            epcMap.put(product.getSdkProduct().getUid(), recognizedEpcs);
                        }
                    }
                }
            }
            if (AppSettings2.isEpcLogEnabled()) {
                AppLogger.getInstance().logInfo("\u672c\u6b21\u6536\u94f6\u5546\u54c1\u6620\u5c04:", mappingLog);
                AppLogger.getInstance().logInfo("\u672c\u6b21\u6536\u94f6EPC\u6620\u5c04\u7ed3\u679c:", JsonUtil.getGson().toJson(epcMap));
            }
            (payCallback = new CheckoutOrder(AppState.sellingManager.ticketUid, payableAmount, amountDue, orderAmount, netChange, payments)).setCashier(cashier);
            // A debt repayment (hidden) repays what the repayment row holds, as saveSecondTicket sets its exchange amount.
            if (checkoutState.hidden) {
                payCallback.setChangePay(discountAmount);
            }
            payCallback.setCardNo(cardNo);
            payCallback.setAllowCredit(allowCredit);
            payCallback.setSessionId(AppState.getSessionId());
            payCallback.setReceiveTheDeposit(isReceiveDeposit);
            payCallback.setManualMode(false);
            payCallback.setProducts(products);
            payCallback.setEpcMap(epcMap);
            payCallback.setThirdPartyPayments(thirdPartyPayments);
            payCallback.setOrderNo(orderNo);
            payCallback.setSourceOrderNo(sourceOrderNo);
            // The first pending ticket's time wins over orderDatetime whenever any pending tickets
            // exist.
            if (CollectionUtil.isNotEmpty(checkoutState.state.pendingOrders)) {
                payCallback.setDatetime(checkoutState.state.pendingOrders.get(0).getCreatedDateTime());
            } else {
                payCallback.setDatetime(orderDatetime);
            }
            // With && binding tighter than ||, a single prepaid or shopping card payment
            // qualifies, and so does a list whose first payment is customer balance, whatever its
            // length. In both cases the first payment's amount becomes the single pay amount.
            if (CollectionUtil.isNotEmpty(payments) && (payments.size() == 1
                    && (PayMethodCodes.isPrepaidCard(payments.get(0).getPayMethodCode()) || PayMethodCodes.isShoppingCard(payments.get(0).getPayMethodCode()))
                    || PayMethodCodes.isCustomerBalance(payments.get(0).getPayMethodCode()))) {
                payCallback.setSinglePayAmount(payments.get(0).getAmount());
            }
            SdkCustomer sellingCustomer = checkoutState2.customer;
            if (sellingCustomer != null) {
                SdkCustomer customer;
                try {
                    customer = (SdkCustomer) sellingCustomer.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    customer = null;
                }
                if (customer != null) {
                    // Both gratuity fields must be non-null here. The customer is a clone, and
                    // when cloning fails no customer is set on the order.
                    BigDecimal gratuity = checkoutState2.gratuity.add(BigDecimal.ZERO);
                    BigDecimal extraGratuity = checkoutState2.extraGratuity.add(BigDecimal.ZERO);
                    payCallback.setCustomer(customer, BigDecimal.ZERO, gratuity, BigDecimal.ZERO, extraGratuity);
                }
            }
            payCallback.setRestaurantTables(restaurantTables);
            payCallback.setGuiders(guiders);
            payCallback.setDeliveryType(deliveryType);
            boolean printTicketChecked = printCb.isChecked();
            // The print choice is persisted only when it differs from the current setting, so it
            // carries over to later checkouts.
            if (AppConfig.printTicket != printTicketChecked) {
                AppSettings2.savePrintTicket(printTicketChecked);
                AppConfig.printTicket = printTicketChecked;
            }
            payCallback.setPrintTicket(printTicketChecked);
            payCallback.setPrintKitchenTicket(printKitchenTicket);
            payCallback.setOrderSource(checkoutState.state.orderSource);
            payCallback.setOrderChannel(checkoutState.orderChannel);
            payCallback.setOrderType(checkoutState.state.orderType);
            String remark;
            // The two remarks are joined with two spaces. Example: "A" and "B" give "A  B". With
            // no order remark, the selling remark is used alone and may be null.
            if (!TextUtils.isEmpty(orderRemark)) {
                remark = new StringBuilder().append(orderRemark).append(AppState.sellingManager.state.remark == null ? "" : "  " + AppState.sellingManager.state.remark).toString();
            } else {
                remark = AppState.sellingManager.state.remark;
            }
            OuterCustomer outerCustomer = checkoutState2.outerCustomer;
            if (outerCustomer != null) {
                int displayMode = AppConfig.outerCustomerDisplayMode;
                String mobile;
                // Mode 1 shows the mobile and mode 2 the code. The bracketed value is appended
                // even when remark is null, which starts a new remark.
                if (displayMode == 1) {
                    mobile = outerCustomer.getMobile();
                } else if (displayMode == 2) {
                    mobile = outerCustomer.getCode();
                } else {
                    mobile = null;
                }
                if (remark != null) {
                    remark = remark + "[" + mobile + "]";
                } else {
                    remark = "[" + mobile + "]";
                }
            }
            String ticketRemark = RemarkBuilder.build(remark, payItems);
            // The electronic invoice counts when both its number and code are present. The tax
            // invoice counts when it has a number and is issued. A non-empty electronic number is
            // preferred when picking which one to print.
            if (!TextUtils.isEmpty(ElectronicInvoiceHelper.getInvoiceNo()) && !TextUtils.isEmpty(ElectronicInvoiceHelper.getInvoiceCode())
                    || !TextUtils.isEmpty(TaxInvoiceHelper.getInvoiceNo()) && TaxInvoiceHelper.isIssued()) {
                String invoiceNo;
                if (!TextUtils.isEmpty(ElectronicInvoiceHelper.getInvoiceNo())) {
                    invoiceNo = ElectronicInvoiceHelper.getInvoiceNo();
                } else {
                    invoiceNo = TaxInvoiceHelper.getInvoiceNo();
                }
                if (TextUtils.isEmpty(ticketRemark)) {
                    ticketRemark = getString(R.string.invoice_no, invoiceNo);
                } else {
                    ticketRemark = ticketRemark + "," + getString(R.string.invoice_no, invoiceNo);
                }
            }
            // The extra invoice text is joined with a comma after any invoice number, or is used
            // alone when the remark is still empty.
            if (!TextUtils.isEmpty(invoiceNoExtra)) {
                if (TextUtils.isEmpty(ticketRemark)) {
                    ticketRemark = invoiceNoExtra;
                } else {
                    ticketRemark = ticketRemark + "," + invoiceNoExtra;
                }
            }
            payCallback.setRemark(ticketRemark);
            payCallback.setSellingNo(checkoutState.sellingNo);
            DiscountResult discountResult = checkoutState2.discountResult;
            if (discountResult != null) {
                payCallback.setTaxFee(discountResult.getTaxFee());
                payCallback.setServiceFee(checkoutState2.discountResult.getServiceFee());
                // While roundingPending is set, rounding is held back here. It is applied through
                // applyRounding just before waiting for payment, and the flag is cleared at that
                // point.
                if (!roundingPending) {
                    payCallback.setRounding(checkoutState2.discountResult.getRounding());
                }
            }
            payCallback.setCustomerDiscount(customerDiscount);
            payCallback.setSurchargeAmount(surchargeAmount);
            payCallback.setExtraCode(CheckoutExtras.getExtraCode());
            payCallback.setTipAmount(tipAmount);
            payCallback.setPayResultCode(payResultCode);
            payCallback.setAutoPay(autoPay);
            payCallback.setPrepaidCardCosts(prepaidCards);
            payCallback.setChangeDeduction(changeDeduction);
            payCallback.setRemainAmount(remainAmount);
            payCallback.setBonusAmount(bonusAmount);
            if (!TextUtils.isEmpty(localOrderNo)) {
                payCallback.setLocalOrderNo(localOrderNo);
            }
            payCallback.setExternalOrderNo(externalOrderNo);
            payCallback.setShoppingCardCosts(cardCosts);
            payCallback.setExtraInfo(CheckoutExtras.getExtraInfo());
            DeliveryInfoFiller.fill(this, payCallback);
            TableInfoFiller.fill(this, payCallback);
            CartVersionChecker.check(this);
            payCallback.setTicketExtPrintInfo(ticketExtPrintInfo);
            if (AppState.invoiceEnabled) {
                TaxInvoiceHelper.applyTo(this, payCallback);
                ElectronicInvoiceHelper.applyTo(this, payCallback);
            }
            if (isReceiveDeposit) {
                payCallback.setDepositAmount(checkoutState2.depositAmount);
            }
            // This runs after the receiveTheDeposit branch, so in deposit mode the computed
            // deposit replaces checkoutState2.depositAmount.
            if (checkoutState.depositMode) {
                BigDecimal depositAmount = DepositCalculator.calculate(AppState.sellingManager.state.customer, products);
                payCallback.setDepositAmount(depositAmount);
            }
            // 1 marks the order as earning no reward points; when unchecked nothing is set.
            if (notNeedRewardPointCb.isChecked()) {
                payCallback.setNoRewardPoint(1);
            }
            payCallback.setOperator(OperatorHolder.current);
            payCallback.setDevice(AppState.clientDevice);
            CustomerAttachedInfo.SubsidyAmountStatitis statistics = subsidyStatistics;
            if (statistics != null) {
                // Only the first statistics entry is read, so the list must hold at least one. The
                // subsidy amount comes from this fragment, not from the entry.
                CustomerAttachedInfo.SubsidyAmountStatitis.SubsidyAmountStatistics firstStatistics = statistics.subsidyAmountStatitis.get(0);
                SubsidyAmount amount = new SubsidyAmount();
                amount.setTicketUid(AppState.sellingManager.ticketUid);
                amount.setSubsidyRuleUid(firstStatistics.subsidyRuleUid);
                amount.setSubsidyRuleType(firstStatistics.subsidyRuleType);
                amount.setSubsidyRuleUserId(firstStatistics.subsidyRuleUserId);
                amount.setSubsidyAmount(subsidyAmount);
                amount.setSubsidyDateTime(subsidyStatistics.subsidyDateTime);
                List<SubsidyAmount> subsidyAmounts = new ArrayList<>(1);
                subsidyAmounts.add(amount);
                payCallback.setSubsidyAmounts(subsidyAmounts);
            }
            payCallback.setMultiCodeInfo(multiCodeInfo);
            if (!TextUtils.isEmpty(orderNo)) {
                payCallback.setPackageFee(ProductOrderPackageTable.INSTANCE.sumPackageFee(orderNo));
            }
            payCallback.setCustomerName(customerName);
            payCallback.setTradeInfo(checkoutState2.tradeInfo);
            if (CollectionUtil.isNotEmpty(checkoutState2.pendingOrders)) {
                List<Long> pendingOrderUids = new ArrayList<>();
                for (PendingOrder order : checkoutState2.pendingOrders) {
                    pendingOrderUids.add(Long.valueOf(order.getUid()));
                }
                payCallback.setPendingOrderUids(pendingOrderUids);
            }
            payCallback.setOnline(!isLocalMode);
            payCallback.setStoreId(StoreContext.getStoreId());
            payCallback.setStoreName(StoreContext.getStoreName());
            payCallback.setStoreAddress(StoreContext.getStoreAddress());
        }
        // An empty orderSn leaves any previous value on the order.
        if (!TextUtils.isEmpty(orderSn)) {
            payCallback.setOrderSn(orderSn);
        }
        // The online path only saves the order through saveCallback. It takes no lock and does not
        // mark EPCs as sold.
        if (isOnlinePay) {
            payCallback.setPayments(payments);
            payCallback.saveOnline(saveCallback);
        } else {
            payCallback.setPayments(payments);
            payCallback.prepare();
            // The lock is taken before the payment is dispatched, so the checkout cannot be
            // changed while paying.
            if (PayPolicy.needLock(payCallback.isCustomerPay(), facePay)) {
                uiHandler.post(this::disablePayViews);
            }
            String terminalCode = ManagerApp.terminalCode;
            if (!CheckoutDebt.handleDebtOperations(this)) {
                if (AppConfig.company.equals("Wanyouhaima") && !TextUtils.isEmpty(AppConfig.wanYouConfig.getShopNo())) {
                    ExternalPayHelper.pay(this, payCallback, products, payableAmount, payments, AppConfig.wanYouConfig.getShopNo(), terminalCode);
                    if (roundingPending) {
                        roundingPending = false;
                        applyRounding(payCallback);
                    }
                    ManagerHangReceipt.reset();
                    // When not direct, the wait-pay loading event is kept with callback code 1
                    // instead of being posted now.
                    if (resumed) {
                        onWaitPay();
                    } else {
                        (pendingLoadingEvent = new LoadingEvent()).setTag(tagPrefix + "waitPay");
                        pendingLoadingEvent.setCallBackCode(1);
                    }
                } else if (!payCallback.isCustomerPay() && !facePay) {
                    if (QuickPayHelper.isEnabled()) {
                        QuickPayHelper.start(this, payCallback.getPayAmount(), tagPrefix);
                    } else {
                        if (roundingPending) {
                            roundingPending = false;
                            applyRounding(payCallback);
                        }
                        ManagerHangReceipt.reset();
                        if (resumed) {
                            onWaitPay();
                        } else {
                            (pendingLoadingEvent = new LoadingEvent()).setTag(tagPrefix + "waitPay");
                            pendingLoadingEvent.setCallBackCode(1);
                        }
                    }
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PayFragment.this.loadingDialog = LoadingDialog.newInstance(PayFragment.this.tagPrefix + "waitPay",
                                    PayFragment.this.getString(R.string.paying));
                            PayFragment.this.loadingDialog.show(PayFragment.this);
                            PaymentCallback resultCallback = new PaymentCallback() {
                                @Override
                                public void error(String errorMsg) {
                                    // Clearing payCallback on failure makes the next offline
                                    // submission rebuild the whole order instead of reusing this
                                    // one.
                                    PayFragment.this.payCallback = null;
                                    PayFragment.this.onPayFailed();
                                }

                                @Override
                                public void success() {
                                    // The checkout is locked again on success even if
                                    // PayPolicy.needLock did not lock it earlier.
                                    PayFragment.this.disablePayViews();
                                    PayFragment.this.onPaySucceeded();
                                }
                            };
                            if (PayFragment.this.payCallback.isCustomerPay()) {
                                PayFragment.this.payCallback.payByCustomer(resultCallback);
                            } else {
                                // After starting face pay, a type 16 client display event is
                                // posted with the card number. The second field is set only when
                                // faceMethod is non-null.
                                PayFragment.this.payCallback.payByFace(resultCallback, 1, "abcpFacePay");
                                ClientDisplayEvent event = new ClientDisplayEvent();
                                event.setType(16);
                                event.setReverse1(PayFragment.this.cardNo);
                                if (PayFragment.this.faceMethod != null) {
                                    event.setReverse2("AlipayFace");
                                }
                                BusProvider.getInstance().post(event);
                            }
                        }
                    });
                }
            }
            // This clearing and the EPC marking below run for every offline submission:
            // intercepted ones, and ones whose customer or face pay result is still pending on the
            // handler.
            payCode = null;
            if (AppState.epcService != null) {
                CheckoutOrder order = payCallback;
                if (order != null && CollectionUtil.isNotEmpty(order.getEpcList())) {
                    EpcRecorder.Companion.getInstance().markSold(payCallback.getEpcList());
                }
            }
        }
    }

    /**
     * Returns null while createTimeMillis is non-zero, so callers must handle a null fragment.
     */
    public static PayFragment newInstance(boolean receiveTheDeposit) {
        if (createTimeMillis != 0L) {
            reportDuplicateWindow();
            return null;
        }

        PayFragment newFragment = new PayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("receiveTheDeposit", receiveTheDeposit);
        newFragment.setArguments(bundle);

        return newFragment;
    }

    /**
     * changePriceRemarks is assigned inside the loop, so it stays unchanged when the product list
     * is null or empty.
     */
    private void applyChangePriceRemarks(String changePriceRemark) {
        List<Product> sellingProducts = checkoutState2.products;
        if (sellingProducts != null) {
            for (Product p : sellingProducts) {
                changePriceRemarks = changePriceRemark;
                p.setChangePriceRemarks(changePriceRemark);
            }
        }
    }

    /**
     * An offline retry with an order already built skips the order-limit query and passes an empty
     * orderSn, so no orderSn is set. Every other case waits for the query's callback before
     * continuing.
     */
    private void startPayment(boolean isOnlinePay, List<SdkTicketPayment> payments, DataSyncCallback saveCallback) {
        if (!isOnlinePay && payCallback != null) {
            submitPayment(isOnlinePay, payments, "", saveCallback);
        } else {
            // The order's number is the web order's own, or the take-a-number shown on the screen.
            submitPayment(isOnlinePay, payments, TextUtils.isEmpty(orderNo) ? numberTv.getText().toString() : orderNo, saveCallback);
        }
    }

    /**
     * Only the most recent deferred event is kept; an earlier one not yet posted is replaced.
     */
    private void postLoadingEvent(LoadingEvent loadingEvent) {
        if (resumed) {
            BusProvider.getInstance().post(loadingEvent);
        } else {
            pendingLoadingEvent = loadingEvent;
        }
    }

    /**
     * paying is reset last, after the view refresh, so a new payment can begin.
     */
    private void onPayError(String message) {
        hideLoading();
        AppLogger.getInstance().log(message);
        refreshPayView();
        paying = false;
    }

    /**
     * Loading is hidden on both outcomes, and online pay starts only after the order is saved.
     */
    private void saveOrderThenPay() {
        AppLogger.getInstance().log(tagPrefix, "saveOrderBeforeOnlinePay");
        checkPaymentMethod(new DataSyncCallback() {
            @Override
            public void error(String errorMsg) {
                PayFragment.this.hideLoading();
                PayFragment.this.showToast(errorMsg);
                AppLogger.getInstance().log(PayFragment.this.tagPrefix, "saveOrderBeforeOnlinePay error: " + errorMsg);
            }

            @Override
            public void success() {
                PayFragment.this.hideLoading();
                PayFragment.this.startOnlinePayAfterSaveOrder(AppConfig.directScanPay);
            }
        });
    }

    private boolean isVisibleReady = false;

    public boolean adyenPending;

    @Nullable
    PopupWindow popupWindow2;
    BigDecimal extAmount;
    int freeOrderMode;

    int discountMode;

    int changeNoticeCount;

    private PayRequest payRequest;

    //初始化打印相关的勾选框显示隐藏等信息
    private void initPrintVisibility() {
        // Once checkout has started, the print options are left as they are.
        if (checkoutStarted) {
            return;
        }

        int isHaveInvoice = 0;
        if (!allowCredit) {
            ArrayList<SyncInvoiceUserSetting> invoiceUserSettings = InvoiceSettingRepository.getInstance().query(null, null);
            if (CollectionUtil.isNotEmpty(invoiceUserSettings)) {
                SyncInvoiceUserSetting invoiceUserSetting = invoiceUserSettings.get(0);
                Integer invoiceEnable = invoiceUserSetting.getInvoiceEnable();
                Integer placeOrderPrintType = invoiceUserSetting.getPlaceOrderPrintType();
                // A null invoiceEnable counts as disabled. Only the first settings row is used.
                // With no rows, isHaveInvoice stays 0 and checkboxChecked keeps its previous
                // value.
                boolean invoiceEnabled = invoiceEnable != null && invoiceEnable == 1;
                // Invoice enabled with print type 1 hides the print row and shows the
                // more-operations entry instead.
                if (invoiceEnabled && placeOrderPrintType != null && placeOrderPrintType == 1) {
                    isHaveInvoice = 1;
                } else {
                    isHaveInvoice = 0;
                }
                // A null placeOrderPrintType defaults the checkbox the same way as 0.
                if (invoiceEnabled && (placeOrderPrintType == null || placeOrderPrintType == 0)) {
                    checkboxChecked = true;
                } else {
                    checkboxChecked = false;
                }
            }

        } else {
            // With allowCredit the invoice settings are never queried and the checkbox is always
            // checked.
            checkboxChecked = true;
        }
        if (isHaveInvoice == 0) {
            printLl.setVisibility(View.VISIBLE);
            moreOperationTv.setVisibility(View.GONE);
        } else {
            printLl.setVisibility(View.GONE);
            moreOperationTv.setVisibility(View.VISIBLE);
        }

        if (FeatureSwitch.isEnabled() && !AppConfig.preTicketPrintDisabled && hasTableStatus()) {
            preTicketPrintTv.setVisibility(View.VISIBLE);
            printTv.setText(getString(R.string.print_cashier_receipt));
        }
    }

    private void checkPaymentMethod(final DataSyncCallback callback){
        List<SdkTicketPayment> sdkTicketPayments = collectPayments(lastPayment);
        if(CollectionUtil.isEmpty(sdkTicketPayments) || selectedPayMethod == null){
            callback.error(getString(R.string.payment_method_cannot_be_empty));
            return;
        }

        for (SdkTicketPayment sdkTicketPayment : sdkTicketPayments) {
            // A payment with method code -10004 is rejected outright, before the selected-method
            // check.
            if (sdkTicketPayment.getPayMethodCode() != null && sdkTicketPayment.getPayMethodCode() == -10004) {
                callback.error("支付方式不能是：" + sdkTicketPayment.getName() + ",code = " + sdkTicketPayment.getPayMethodCode());
                return;
            }
        }
        boolean isExist = false;
        for (SdkTicketPayment sdkTicketPayment : sdkTicketPayments) {
            // The selected method must match one of the collected payments. A null selected code
            // never matches and ends in the empty-method error.
            if(Integer.valueOf(selectedPayMethod.getCode()).equals(sdkTicketPayment.getPayMethodCode())){
                isExist =  true;
                break;
            }
        }

        if(isExist){
            List<SdkTicketPayment> oldPayments = filterPayments(sdkTicketPayments);
            fillProducts(oldPayments);
            startPayment(true, oldPayments, callback);
        }else {
           callback.error(getString(R.string.payment_method_cannot_be_empty));
       }
    }

    //弹出折扣/折让输入框
    private void showDiscountPopup(int mode){
        String lastNum = null;
        if (discountLl.getVisibility() == View.VISIBLE) {
            // The prefilled value comes from defaultLimit when either mode is 1 or 2, otherwise
            // from the current discountValue. This happens only while the discount row is visible.
            if(discountMode == 1 || discountMode == 2){
                lastNum = defaultLimit.toPlainString();
            }else if(changeNoticeCount == 1 || changeNoticeCount == 2){
                lastNum = defaultLimit.toPlainString();
            }else {
                lastNum = checkoutState2.discountValue.toPlainString();
            }
        }

        // With nothing to prefill, the input starts at "0" or "100" depending on ClickGuard.
        if (StringUtil.isEmpty(lastNum)) {
            if (ClickGuard.isActive()) {
                lastNum = "0";
            } else {
                lastNum = "100";
            }
        }

        freeOrderMode = payMode;
        BigDecimal tempLimit = checkoutState2.discountLimit;
        // Mode 3 opens the popup as mode 2. The base amount is totalAmount plus bonusAmount, e.g.
        // 90 + 10 gives 100.
        PopCheckoutDiscountInput dis = new PopCheckoutDiscountInput(mode == 3 ? 2 : mode, totalAmount.add(bonusAmount), NumberUtil2.toBigDecimal(lastNum), tempLimit, payableAmount, debtOffset, cashAmount, extraDiscount);

        dis.setCallBack(new Function4<Integer, Integer, String, String, Boolean>() {
            @Override
            public Boolean invoke(Integer operationHint, Integer inputMode, @Nullable String data, @Nullable String rewardPoint) {
                // The last input mode is recorded even when the popup is cancelled.
                selectedIndex = inputMode;
                // operationHint 1 applies the input with the final flag true and runs
                // afterDiscountSet. Mode 4 has no such follow-up and falls through to return true.
                if (operationHint == 1) {
                    if (inputMode == 3) {
                        CheckoutDiscountKt.resetDiscount(PayFragment.this);
                        CheckoutDiscountKt.afterDiscountSet(PayFragment.this, inputMode);
                        return true;
                    } else if (inputMode == 0) {
                        boolean success = CheckoutDiscountKt.afterDiscountInput(PayFragment.this, inputMode, data, rewardPoint, true);
                        CheckoutDiscountKt.afterDiscountSet(PayFragment.this, inputMode);
                        return success;
                    } else if (inputMode == 1 || inputMode == 2) {
                        boolean success = CheckoutDiscountKt.afterAmountInput(PayFragment.this, inputMode, data, rewardPoint, true);
                        CheckoutDiscountKt.afterDiscountSet(PayFragment.this, inputMode);
                        return success;
                    } else if (inputMode == 4) {
                        CheckoutDiscountKt.freeDiscount(PayFragment.this, inputMode);
                    }
                } else {
                    // Any other hint resets rounding to the default before applying the input with
                    // the final flag false.
                    roundingType = AppState.defaultRoundingType;
                    if (inputMode == 0) {
                        CheckoutDiscountKt.afterDiscountInput(PayFragment.this, inputMode, data, rewardPoint, false);
                    } else if (inputMode == 1 || inputMode == 2) {
                        CheckoutDiscountKt.afterAmountInput(PayFragment.this, inputMode, data, rewardPoint, false);
                    }
                }
                return true;
            }
        });
        ((BaseActivity) requireActivity()).showFragment(dis);
        return;
    }

    public static PayFragment createWithDeposit(boolean receiveTheDeposit, boolean needFullPay, BigDecimal prepayAmount, long appointmentUid, boolean fixedPrepayAmount, boolean receiveEvvoVelDeposit) {
        // A nonzero createTimeMillis means a pay window is already open. Every factory then
        // reports it and returns null, so callers must handle a null fragment.
        if (createTimeMillis != 0) {
            reportDuplicateWindow();
            return null;
        }
        PayFragment payFragment = new PayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("receiveTheDeposit", receiveTheDeposit);
        // hidePromotionEntrance comes from FeatureSwitch here, not from a parameter.
        bundle.putBoolean("hidePromotionEntrance", FeatureSwitch.isEnabled());
        bundle.putSerializable("prepayAmount", prepayAmount);
        bundle.putLong("appointmentUid", appointmentUid);
        bundle.putBoolean("needFullPay", needFullPay);
        bundle.putBoolean("fixedPrepayAmount", fixedPrepayAmount);
        bundle.putBoolean("receiveEvvoVelDeposit", receiveEvvoVelDeposit);
        payFragment.setArguments(bundle);
        return payFragment;
    }

    private static void postCustomerEvent() {
        CustomerEvent customerEvent = new CustomerEvent();
        customerEvent.setType(0);
        BusProvider.getInstance().post(customerEvent);
    }

    // 保存第二单
    private void saveSecondTicket(CheckoutOrder checkoutOrder) {
        AppLog.i("xxx-->保存第二单ticket");

        SellingData sellingData = this.checkoutState2;
        // The assignment inside the call runs first, so currentTicket becomes secondTicket before
        // its tax fee is read. The service fee on the next line then comes from the same second
        // ticket.
        checkoutOrder.setTaxFee((sellingData.currentTicket = sellingData.secondTicket).getTaxFee());
        checkoutOrder.setServiceFee(this.checkoutState2.currentTicket.getServiceFee());

        List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>();
        sdkTicketPayments.add(exchangePayment);
        checkoutOrder.setSdkTicketPayments(sdkTicketPayments);

        if(amountEdited){
            checkoutOrder.setProducts(this.checkoutState2.editedProducts);
        }else {
            checkoutOrder.setProducts(this.checkoutState2.originalProducts);
        }

        // This must read amountEdited before the XOR below flips it. Edited picks exchangeAmountB;
        // unedited picks exchangeAmountA.
        discountAmount = amountEdited ? exchangeAmountB:exchangeAmountA;
        checkoutOrder.setChangePay(discountAmount);

        // The XOR flips amountEdited in place. setRefund gets the flipped value, and the field
        // keeps it for every later read in this fragment.
        checkoutOrder.setRefund(amountEdited ^= true);
        // The preceding ticket uid is initialised before it is read from AppState.sellingManager
        // on the next line.
        initPreTicketUid();
        checkoutOrder.setTicketUid(AppState.sellingManager.ticketUid);

        checkoutOrder.setSaving(false);
        checkoutOrder.setCustomerPaid(false);
        checkoutOrder.setPayDone(false);
        checkoutOrder.setChargeMoney(BigDecimal.ZERO);
        checkoutOrder.setNextConsumptionDays(RemarkHelper.getDefault());
        checkoutOrder.setSn(null);
        checkoutOrder.setCustomerRewardPoint(null);
        checkoutOrder.saveOrderNow();

    }

    /**
     * 通过权限 在弹出框
     *
     * @param type
     */
    private void showDiscountAfterAuth(final int type) {
        // Without the permission, an auth dialog is shown. On success, a non-null authorising
        // cashier's lowestDiscount and lowestPrice replace the current limits before the popup
        // opens. Cancel leaves everything unchanged.
        if (AppState.hasAuthority(1356752337446494220L)) {
            showDiscountPopup(type);
        } else {
            AuthDialogFragment adf = AuthDialogFragment.newInstance(1356752337446494220L);
            adf.setAuthListener(new AuthDialogFragment.AuthListener() {
                @Override
                public void onAuthSuccess(SdkCashier sdkCashier) {
                    if (sdkCashier != null) {
                        lowestDiscount = sdkCashier.getLowestDiscount();
                        lowestPrice = sdkCashier.getLowestPrice();
                    }

                    showDiscountPopup(type);
                }

                @Override
                public void onCancel() {
                }
            });
            adf.show(this);
        }
    }

    public static PayFragment createWithCustomPayMethods(boolean receiveTheDeposit, boolean hidePromotionEntrance, ArrayList<SdkCustomerPayMethod> customPayMethods, String backTvName, boolean needFullPay) {
        if (createTimeMillis != 0) {
            reportDuplicateWindow();
            return null;
        }
        PayFragment payFragment = new PayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("receiveTheDeposit", receiveTheDeposit);
        bundle.putBoolean("hidePromotionEntrance", hidePromotionEntrance);
        bundle.putSerializable("customPayMethods", customPayMethods);
        bundle.putString("backTvName", backTvName);
        bundle.putBoolean("needFullPay", needFullPay);
        payFragment.setArguments(bundle);
        return payFragment;
    }

    /**
     * 处理Adyen支付界面返回主界面的逻辑
     */
    private void handleAdyenReturn() {
        if (isActive()) {
            // 支付界面返回，收银界面还在
           if (!CheckoutPayKt.continueCheckoutAfterOnlinePaySuccess(this)){
               adyenPending = false;
           }
        } else {
            // 支付界面返回，收银界面已销毁
            AppLogger.getInstance().log("Adyen支付界面回到收银界面，收银界面被销毁");
            // When the fragment is no longer active, pay state is reset and the pending flag
            // cleared, so nothing further runs for this payment.
            resetPayState();
            adyenPending = false;
        }
    }

    private void loadCustomerPrivilegeCards(long customerUid) {
        showLoading();
        SalesDataService.loadShoppingCards(requireContext(), customerUid, new ApiCallback() {

            private void handleSuccess(ApiRespondData apiRespondData) {
                hideLoading();
                if (apiRespondData.isSuccess()) {
                    CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) apiRespondData.getResult();
                    //获取客户享受到的有效的权益卡
                    AppState.sellingManager.state.privilegeCards = customerAttachedInfo.getPrivilegeCards();
                    List<CustomerPrivilegeCardDto> customerPrivilegeCards = AppState.sellingManager.state.privilegeCards;
                    // A customer whose only card is excluded has that card removed before the
                    // usable cards are refreshed.
                    if (CollectionUtil.isNotEmpty(customerPrivilegeCards) && customerPrivilegeCards.size() == 1 && !PrivilegeCardKt.isPrivilegeCardAvailable(customerPrivilegeCards.get(0))) {
                        customerPrivilegeCards.removeIf(card -> !PrivilegeCardKt.isPrivilegeCardAvailable(card));
                    }
                    PrivilegeCardKt.setPrivilegeCards(AppState.sellingManager.state.privilegeCards);
                    if (CollectionUtil.isNotEmpty(AppState.sellingManager.state.usablePrivilegeCards)) {
                        // The first usable privilege card becomes the selected one.
                        privilegeCard = AppState.sellingManager.state.usablePrivilegeCards.get(0);
                    }
                    // commitPay and the customerLoading reset run after a successful response and
                    // after a request error alike.
                    commitPay();
                    customerLoading = false;
                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                hideLoading();
                commitPay();
                customerLoading = false;
            }

            @Override
            public void success(ApiRespondData apiRespondData) {
                handleSuccess(apiRespondData);
            }
        });
    }

    private void refreshStartNumber(){
        // The start number is hidden whenever the cart has been modified and still holds items.
        if (AppState.sellingManager.modified && CollectionUtil.isNotEmpty(AppState.sellingManager.state.items)) {
            startNumberTv.setVisibility(View.GONE);
        } else {
            if (StringUtil.isEmpty(AppConfig.startNumber)) {
                startNumberTv.setVisibility(View.GONE);
            } else {
                startNumberTv.setText("" + AppConfig.startNumber);
                startNumberTv.setVisibility(View.VISIBLE);
            }
        }
    }

    public static PayFragment createFromDianDan() {
        if (createTimeMillis != 0) {
            reportDuplicateWindow();
            return null;
        }
        PayFragment payFragment = new PayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromDianDanAndShouYin", true);

        payFragment.setArguments(bundle);
        return payFragment;
    }

    private void refreshPayView(){
        if (!isActive()) {
            return;
        }

        original_amount_tv.setText(NumberUtil2.formatAmount(totalAmount));
        // Taking focus on the root view lets it receive key input while in touch mode.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        if (AppConfig.outCustomerEntry > 0) {
            outCustomerIv.setVisibility(View.VISIBLE);
        } else {
            outCustomerIv.setVisibility(View.GONE);
        }

        if (AppConfig.companyCode.equals("Wanyouhaima") || AppConfig.companyCode.equals("palmLife") || AppConfig.companyCode.equals("palmLifeSx")) {
            outCustomerIv2.setVisibility(View.VISIBLE);
        } else {
            outCustomerIv2.setVisibility(View.GONE);
        }

        // Set before the promotion branch so that handlers run from here see the view as ready.
        isVisibleReady = true;

        if(promotionRerunNeeded) {
            // Cleared before the rerun so that a later refresh does not run it again.
            promotionRerunNeeded = false;
            RefreshEvent event = new RefreshEvent();
            event.setType(19);
            onRerunPromotion(event);
        } else {
            refreshPayState2();
            setPayData();

            if(checkoutStarted && CollectionUtil.isNotEmpty(promotionCoupons)) {
                CouponChecker.check(promotionCoupons, new CouponCheckCallback(PayFragment.this));
            }

            // Promotions are switched off only when they are not allowed and this is not a
            // combined payment.
            if (CheckoutPromotionKt.isNoAllowRunPromotion(this) && !confirmCombinePay()) {
                PaymentHelper.setPromotionEnabled(false);
            }

            calculateSubsidies(false, true);
        }

        reorderDebtRepaymentView();
    }

    private void showLoadingPopup(String msg, View mainView) {
        dismissPopup();
        if (loadingPopup == null) {
            View view = View.inflate(getActivity(), R.layout.pop_loading, null);
            TextView loadStrTv = (TextView) view.findViewById(R.id.load_str);
            loadStrTv.setText(msg);
            loadingPopup = new cn.valririo.www.valririo_pos_android_new.view.CustomPopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            View view = loadingPopup.getContentView();
            // The reused content view is detached from its old parent before the popup is shown
            // again.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
            TextView loadStrTv = (TextView) view.findViewById(R.id.load_str);
            loadStrTv.setText(msg);
        }

        // An empty ColorDrawable gives the full-screen popup a transparent background.
        loadingPopup.setBackgroundDrawable(new ColorDrawable());
        loadingPopup.showAtLocation(mainView, Gravity.TOP, 0, 0);
    }

    private long findGuiderUid(List<SyncEmployee> employees, long cashierUid) {
        for (SyncEmployee employee : employees) {
            // The first employee bound to this cashier with a guider wins. -1 means none was
            // found.
            if (employee.getCashierUid() != null && employee.getCashierUid() == cashierUid && employee.getGuiderUid() != null) {
                return employee.getGuiderUid();
            }
        }

        return -1;
    }
    private boolean hasSaved;
    String resultData;
    public ArrayList<PaymentItem> selectedPayItems;
    boolean allowMultiple;
    private boolean exiting;

    // Shows the wipe-zero choices below the given view
    private void showWipeZeroPopup(View view) {
        // compareTo ignores scale, so a due amount of 0.00 is refused the same as 0.
        if (discountAmount.compareTo(BigDecimal.ZERO) == 0) {
            showToast(R.string.fix_price_product_cant_discount_price);
            return;
        }

        DiscountResult discountResult = AppState.sellingManager.state.discountResult;
        DiscountContext discountContext = discountResult.getDiscountContext();
        // The auto row is disabled when rounding is off, the calculator rejects this discount
        // context, the rounding type is NONE, or a card payment is pending.
        boolean isDisabled = !AppState.isRoundingEnabled() || !RoundingCalculator.INSTANCE.canWipeZero(discountContext)
                || AppState.roundingType == RoundingType.NONE || cardPayPending;
        // A disabled auto row alone does not block the popup. The error shows only when no manual
        // wipe mode is configured either.
        if (isDisabled && (AppState.syncUserOption == null || AppState.sdkUserOptionExt.getManualBalanceWipeMode() == null)) {
            showToast(R.string.wipe_zero_error);
            return;
        }

        SdkManualBalanceWipeMode wipeZeroMode;
        SyncUserOptionExt userOption = AppState.sdkUserOptionExt;
        if (userOption != null) {
            String json = userOption.getManualBalanceWipeMode();
            wipeZeroMode = JsonUtil.gson().fromJson(json, SdkManualBalanceWipeMode.class);
        } else {
            wipeZeroMode = new SdkManualBalanceWipeMode();
        }

        boolean isManualWipe = wipeZeroMode.getManualWipe() == 1;
        boolean isFenWipe = wipeZeroMode.getBalanceWipeZeroFen() == 1;
        boolean isJiaoWipe = wipeZeroMode.getBalanceWipeZeroJiao() == 1;
        boolean isYuanWipe = wipeZeroMode.getBalanceWipeZeroYuan() == 1;

        // Each fixed-unit row stays visible when manual wipe is on or its own flag is 1. Example:
        // manual 0, fen 1, jiao 0, yuan 0 leaves only the fen row.
        boolean hideFenWipe = !isManualWipe && !isFenWipe;
        boolean hideJiaoWipe = !isManualWipe && !isJiaoWipe;
        boolean hideYuanWipe = !isManualWipe && !isYuanWipe;

        // The keys go back to the input chosen before the popup once a row is picked (afterDiscountSet).
        freeOrderMode = payMode;
        WipeZeroPopup popup = new WipeZeroPopup();
        View milestoneView = LayoutInflater.from(getContext()).inflate(R.layout.checkout_pop_wipe_zero, null);

        LinearLayout cancelLl = milestoneView.findViewById(R.id.cancel_ll);
        LinearLayout autoLl = milestoneView.findViewById(R.id.auto_ll);
        TextView autoTv = milestoneView.findViewById(R.id.auto_tv);
        LinearLayout fenLl = milestoneView.findViewById(R.id.fen_ll);
        TextView fenTv = milestoneView.findViewById(R.id.fen_tv);
        LinearLayout jiaoLl = milestoneView.findViewById(R.id.jiao_ll);
        TextView jiaoTv = milestoneView.findViewById(R.id.jiao_tv);
        LinearLayout yuanLl = milestoneView.findViewById(R.id.yuan_ll);
        TextView yuanTv = milestoneView.findViewById(R.id.yuan_tv);

        milestoneView.findViewById(R.id.cancel_dv);
        View autoDv = milestoneView.findViewById(R.id.auto_dv);
        View fenDv = milestoneView.findViewById(R.id.fen_dv);
        View jiaoDv = milestoneView.findViewById(R.id.jiao_dv);

        // Each row's divider is hidden with it. The yuan row has no divider to hide.
        if (isDisabled) {
            autoLl.setVisibility(View.GONE);
            autoDv.setVisibility(View.GONE);
        }
        if (hideFenWipe) {
            fenLl.setVisibility(View.GONE);
            fenDv.setVisibility(View.GONE);
        }
        if (hideJiaoWipe) {
            jiaoLl.setVisibility(View.GONE);
            jiaoDv.setVisibility(View.GONE);
        }
        if (hideYuanWipe) {
            yuanLl.setVisibility(View.GONE);
        }

        RoundingCalculator roundingCalculator = RoundingCalculator.INSTANCE;
        // Every row shows a preview before any choice is made. The auto row uses the configured
        // rounding setting, and the others each use their fixed unit.
        autoTv.setText(roundingCalculator.formatSigned(
                roundingCalculator.calculateRounding(discountContext, discountResult,
                        AppState.toRoundingType(AppState.syncUserOption))));
        fenTv.setText(roundingCalculator.formatSigned(
                roundingCalculator.calculateRounding(discountContext, discountResult, RoundingType.WIPE_ZERO_FEN)));
        jiaoTv.setText(roundingCalculator.formatSigned(
                roundingCalculator.calculateRounding(discountContext, discountResult, RoundingType.WIPE_ZERO_JIAO)));
        yuanTv.setText(roundingCalculator.formatSigned(
                roundingCalculator.calculateRounding(discountContext, discountResult, RoundingType.WIPE_ZERO_YUAN)));

        cancelLl.setOnClickListener(v -> onRoundingNone(popup, v));
        autoLl.setOnClickListener(v -> onRoundingDefault(popup, v));
        fenLl.setOnClickListener(v -> onRoundingWipeFen(popup, v));
        jiaoLl.setOnClickListener(v -> onRoundingWipeJiao(popup, v));
        yuanLl.setOnClickListener(v -> onRoundingWipeYuan(popup, v));

        popup.setContentView(milestoneView);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup sizes to its content.
        popup.setWidth(-2);
        popup.setHeight(-2);
        // The transparent background together with setOutsideTouchable lets a touch outside the
        // popup dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(ResourceHelper.getColor(android.R.color.transparent)));
        popup.setOutsideTouchable(true);
        popup.setElevation(10.0F);
        // Drops 4dp below the anchor view.
        popup.showAsDropDown(view, 0, ResourceHelper.dpToPx(4));
    }

    void showCardPay(SdkCustomerPayMethod method, boolean autoShow) {
        BigDecimal amount = getPayMethodAmount(method);
        // The amount is cached before the zero check, so it is cached even when the dialog is
        // refused.
        lastPayAmount = amount;

        // A zero amount is refused only when the user opens the dialog. An automatic open shows it
        // anyway.
        if (!autoShow && amount.signum() == 0) {
            showToast(R.string.amount_cannot_be_zero);
            return;
        }

        CardPayFragment.OnPaySelectListener listener = items -> selectPayMethod(method, items);
        // A null method code is passed as 0.
        CardPayFragment fragment = CardPayFragment.newInstance(amount, method.getCode(), null);
        fragment.setTitle(method.getShowName());
        fragment.setPayItems(cardPayItems);
        fragment.setListener(listener);
        ((BaseActivity) getActivity()).showFragment(fragment);
    }

    /**
     * When promotion callbacks are still pending, shows loading and waits on a pool thread before
     * starting online pay.
     */
    void waitPromotionThenPay() {
        if (SellingManager.callbacksPending) {
            showLoading();
            AppLogger.getInstance().log(tagPrefix, "跑促销中，等待促销跑完再发起支付");
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // wait at most 10 seconds for the promotion run to finish
                    long timeout = System.currentTimeMillis() + 10000L;
                    // Polls every 10ms. After the timeout, payment starts even if promotions are
                    // still pending.
                    while (System.currentTimeMillis() < timeout && SellingManager.callbacksPending) {
                        SystemClock.sleep(10L);
                    }
                    // Nothing is posted once the fragment is inactive, so a closed screen never
                    // starts a payment.
                    if (!PayFragment.this.isActive()) {
                        return;
                    }
                    PayFragment.this.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PayFragment.this.startOnlinePay();
                        }
                    });
                }
            });
        } else {
            startOnlinePay();
        }
    }

    /**
     * Routes by pay method. Code -501 goes to ServerUrlProvider, KPay codes open KPayActivity
     * (request 6037), and everything else opens PayActivity (request 6030).
     */
    public void startOnlinePayAfterSaveOrder(boolean newOnlinePay) {
        AppLogger.getInstance().log(tagPrefix, "startOnlinePayAfterSaveOrder, newOnlinePay = " + newOnlinePay + ", onlinePayCode = " + onlinePayCode);
        if (selectedPayMethod.getCode() == -501) {
            // Adyen's terminal service is not reachable from this till: the pay is refused.
            showToast(R.string.adyen_unavailable);
            resetPayState();
        } else if (OnlinePayQueryManager.INSTANCE.isKPayCode(this.selectedPayMethod.getCode())) {
            KPayRequest request = new KPayRequest(selectedPayMethod, paidTotal, String.valueOf(AppState.sellingManager.ticketUid));
            request.setOnlinePayCode(onlinePayCode);
            Intent intent = new Intent(getContext(), KPayActivity.class);
            intent.putExtra("KPayRequest", request);
            startActivityForResult(intent, 6037);
        } else {
            Intent intent = new Intent(getContext(), PayActivity.class);
            List<AliPayProductItem> products = OnlinePayApi.convertProductsToAliPayItems(sellingData.items);
            CashierData cashierData = AppState.cashierData;
            String cashierJobNumber = null;
            if (cashierData != null && cashierData.getLoginCashier() != null) {
                cashierJobNumber = AppState.cashierData.getLoginCashier().getJobNumber();
            }

            PaymentPayRequest payRequest = new PaymentPayRequest(onlinePayCode, selectedPayMethod, AppState.sellingManager.ticketUid,
                    paidTotal, products, cashierJobNumber);
            payRequest.setBillInfo(OnlinePayApi.buildOnlinePayBillInfo());
            payRequest.setNewOnlinePay(newOnlinePay);

            // Debt pay always uses the new online-pay flow, whatever newOnlinePay was, and forbids
            // forced checkout. The password is sent only when non-empty, and only encrypted.
            if (selectedPayMethod.isDebtPay()) {
                payRequest.setNewOnlinePay(true);
                payRequest.setAllowForceCheckout(false);
                if (!TextUtils.isEmpty(debtSubject.getPsw())) {
                    OnlinePayExtParams extParams = new OnlinePayExtParams();
                    extParams.setDebtPassword(SignUtil.encrypt(debtSubject.getPsw()));
                    payRequest.setExtParams(extParams);
                }
            }

            // In the hidden state with code "-701", a take-out pay event is posted off the main
            // thread and no activity is started.
            if (checkoutState.hidden && TextUtils.equals(onlinePayCode, String.valueOf(-701))) {
                AsyncTaskRunner.execute(() -> postTakeOutPayEvent());
            } else {
                intent.putExtra("paymentPayRequest", payRequest);
                startActivityForResult(intent, 6030);
            }
        }
    }

    /**
     * Type 4 input is passed straight to onKeyboardEvent, not through the bus.
     */
    public void postKeyboardInput(String value) {
        InputEvent event = new InputEvent();
        event.setType(4);
        event.setData(value);
        onKeyboardEvent(event);
    }

    /**
     * Does nothing without a loading dialog. Status 2 marks a finished request. A cancelled-fail
     * or error message ends checkout with false, and any other message with true. This happens
     * before the event is posted.
     */
    protected void showLoadingStatus(String tag, String message) {
        if (loadingDialog == null) {
            return;
        }

        LoadingEvent loadingEvent = new LoadingEvent();
        loadingEvent.setTag(tag);
        loadingEvent.setStatus(2);
        loadingEvent.setMsg(message);

        if (message != null && ResourceHelper.getString(R.string.online_pay_status_cancelled_fail).equals(message)
                || ResourceHelper.getString(R.string.online_pay_status_error).equals(message)) {
            finishCheckout(false);
        } else {
            finishCheckout(true);
        }

        postLoadingEvent(loadingEvent);
    }

    protected void startPay() {
        // For code -1121, ';' and '?' are stripped before normalizing. Example: "12;34?" becomes
        // "1234".
        if (selectedPayMethod.getCode() == -1121) {
            onlinePayCode = onlinePayCode.replace(";", "").replace("?", "");
            onlinePayCode = TextCodeUtil.normalize(onlinePayCode);
        }

        // With reuse enabled, code 13 is swapped for the first listed method with code 13, so its
        // configured settings are used.
        if ((AppConfig.reuseListedPayMethod || AppConfig.reuseListedPayMethodForScan)
                && selectedPayMethod.getCode() == 13) {
            Iterator<SdkCustomerPayMethod> iterator = AppState.sdkCustomerPayMethods.iterator();
            while (iterator.hasNext()) {
                SdkCustomerPayMethod method = iterator.next();
                if (method.getCode() == 13) {
                    selectedPayMethod = method;
                    currentPayMethod = method;
                    break;
                }
            }
        }

        // Only a single, non-combined payment with no customer attached tries to look up a
        // customer by the pay code. That path returns early and continues in the callback.
        if (!combinePayCb.isChecked() && AppState.sellingManager.state.customer == null &&
                PayCodeHelper.isAvailable() && PayCodeHelper.supportsCode(selectedPayMethod.getCode())) {
            showLoading();
            PayCodeHelper.queryCustomerByCode(selectedPayMethod.getCode(), onlinePayCode,
                    (customer, message) -> onMultiCodeCustomerQueried(customer, message));
            return;
        }
        // Posted rather than called, so onPayRequestDone runs after startPay returns.
        uiHandler.post(() -> onPayRequestDone());
    }

    /**
     * Status 1 marks a request in progress and also sets the paying state. Without a dialog,
     * neither happens.
     */
    protected void showLoadingMessage(String tag, int resId) {
        if (loadingDialog == null) {
            return;
        }

        LoadingEvent loadingEvent = new LoadingEvent();
        loadingEvent.setTag(tag);
        loadingEvent.setStatus(1);
        loadingEvent.setMsg(ResourceHelper.getString(resId));
        postLoadingEvent(loadingEvent);
        setPayingState(true);
    }

    /**
     * Returning true keeps the screen, and false lets the activity go back. The guards run first,
     * so a blocked back changes no state.
     */
    @Override
    public boolean onBackPressed() {
        if (!isActive()) {
            return true;
        }
        if (payLocked || customerLoading) {
            AppLogger.getInstance().log(tagPrefix, " 收银页面禁止返回");
            return true;
        }
        AppLogger.getInstance().log(tagPrefix, " 收银页面触发返回onBackPressed!!!");

        if (isPayLoading()) {
            showToast(R.string.return_not_allowed_during_loading);
            AppLogger.getInstance().log(tagPrefix, getString(R.string.return_not_allowed_during_loading));
            return true;
        }

        if (allowCredit && !checkoutDone) {
            showToast(R.string.takeout_order_checkout_back_tip);
            return true;
        }

        if (palmCustomer != null) {
            PalmLifeTracker.INSTANCE.notifyStatus(palmCustomer, 0, null);
        }

        if (!checkoutDone && checkoutStarted) {
            notifyFinish();
        }

        // Here the selling data is left intact and only a type 1 sale event is posted. 0 is
        // Activity.RESULT_CANCELED.
        if (!checkoutDone && checkoutState.appointmentsLoaded && !isPayLocked()) {
            SaleEvent saleEvent = new SaleEvent();
            saleEvent.setType(1);
            BusProvider.getInstance().post(saleEvent);
            setResult(0, null);
            return false;
        }

        // These global resets run even when sellingData is null.
        AppState.resetRoundingType(AppState.syncUserOption);
        AppState.sellingManager.isSelfService = false;
        AppState.sellingManager.state.tempItems.clear();
        AppState.sellingManager.state.tempGroups.clear();

        if (sellingData == null) {
            return true;
        }

        // A finished checkout returns RESULT_OK (-1) carrying resultData, after a type 5 sale
        // event.
        if (checkoutDone) {
            AllocationCalculator.clear();
            ComboGroupKeys.clear();
            PaymentHelper.onCheckoutFinished(this);

            SaleEvent saleEvent = new SaleEvent();
            saleEvent.setType(5);
            BusProvider.getInstance().post(saleEvent);

            Intent intent = new Intent();
            intent.putExtra("data", resultData);
            ActivityEventBus.reset();
            setResult(-1, intent);
            return false;
        }

        TicketSnUtil.cancelByTag(tagPrefix);

        if (isPaying) {
            clearOrderState();
        }

        AppState.sellingManager.refreshSelling();
        // The extra fee is reset only when the checkout state was not modified.
        if (!checkoutState.modified) {
            sellingData.extraFee = NumberUtil.defaultValue;
        }

        CustomerPointRule rule = AppState.customerPointRule;
        // Point discount is dropped for exchange type 1, or for type 3 when no item uses points.
        if (rule != null &&
                (rule.getPointExchangeType() == 1 ||
                        (AppState.customerPointRule.getPointExchangeType() == 3 &&
                                !ProductUtil.hasPointExchangeProduct(sellingData.items)))) {
            sellingData.pointDiscount = 0;
            sellingData.pointDiscountAmount = BigDecimal.ZERO;
        }

        sellingData.couponAmount = BigDecimal.ZERO;
        promotionCoupons = new ArrayList<>();
        sellingData.appliedCoupon = null;
        sellingData.appliedPromotion = null;
        deliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
        sellingData.deliveryInfo = null;
        sellingData.deliveryAddress = null;

        PaymentHelper.clear();

        sellingData.isStarted = false;
        sellingData.selectedItems.clear();
        exiting = true;

        // The customer's discount is reapplied and amounts recalculated, so the basket reflects
        // the customer again after the checkout changes are undone.
        if (sellingData.customer != null) {
            applyCustomerDiscount(sellingData.customer);
            updateAmounts(true);
        }

        sellingData.changeAmount = BigDecimal.ZERO;
        sellingData.paymentTotal = BigDecimal.ZERO;

        if (SellingManager.busy || sellingData.ticketDeliveryInfo != null) {
            CheckoutDebt.clearDebtOperationState(this);
        }

        printReceipt = AppConfig.printTicket;

        // Commits when the feature switch is off or the config always commits on back.
        if (!FeatureSwitch.isEnabled() || AppConfig.alwaysCommitOnBack) {
            commitPay();
        }
        setResult(0, null);

        return false;
    }

    protected void resetPayState() {
        // Skipped once inactive, because the bound views may no longer be attached.
        if (!isActive()) {
            return;
        }
        enablePayMethods();
        keyboardFragment.enableInput();
        couponBtn.setEnabled(true);
        discountSwitchBtn.setEnabled(true);
        privilegeCardLl.setEnabled(true);
        amountCalculator.setLocked(false);
        resetState();
        guiderLl.setEnabled(true);
        alipayBrushFaceIv.setEnabled(true);
        splitBtn.setEnabled(true);
    }

    @Override
    public void onFragmentResume() {
        AppLog.i("payFragment onFragmentResume");
        super.onFragmentResume();
        // Until state is ready, neither the checkout refresh nor the click guard refresh runs.
        if (SellingManager.busy) {
            return;
        }
        // The flag is cleared before the reset, so one refresh request triggers one reset.
        if (PaymentHelper.needsRefresh()) {
            PaymentHelper.setNeedsRefresh(false);
            resetCheckout();
        }
        ClickGuard.refresh();
    }

    /**
     * Returns true whenever checkout is done. If the order is not saved yet, the back is deferred
     * by setting backPending instead of navigating.
     */
    protected boolean backAfterCheckout() {
        if (checkoutDone) {
            AppLog.i("backAfterCheckout hasSaved = " + hasSaved);
            if (hasSaved) {
                getActivity().onBackPressed();
                notifyFinishAfterSave();
                return true;
            } else {
                backPending = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Sums the recorded amount for each selected method's code. Codes missing from
     * payMethodAmounts add nothing. Example: codes 1 and 2 with map {1: 10.00} give 10.00.
     */
    protected BigDecimal getSelectedPaidAmount() {
        if (CollectionUtil.isEmpty(selectedPayItems) || AppState.sellingManager.state.payMethodAmounts.isEmpty()) {
            return BigDecimal.ZERO;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentItem item : selectedPayItems) {
            Long methodCode = (long) item.getPayMethod().getCode();
            BigDecimal amount = AppState.sellingManager.state.payMethodAmounts.get(methodCode);
            if (amount != null) {
                total = total.add(amount);
            }
        }
        return total;
    }

    private boolean cardPayPending2;

    private BigDecimal lastTipFee;

    private boolean hasPendingCoupon;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.i("PayFragment onKeyDown = " + keyCode);

        // && binds tighter than ||, so isPrepaying alone lets keys through even while loading,
        // inactive or not resumed; otherwise every key falls to the final return and is swallowed.
        if (!isPayLoading() && isActive() && isVisibleReady && resumed && !CollectionUtil.isEmpty(payItems) || isPrepaying) {
            if (keyboardFragment != null && keyboardFragment.isVisible()) {
                // While the keyboard input is locked, every key is consumed; only input keys pass,
                // and only once discountApplied is set.
                if (keyboardFragment.isInputLocked() && (!discountApplied || !KeyUtil.isInputKey(keyCode))) {
                    return true;
                }
                // A key the keyboard handles also closes any open popup, so the popup never
                // outlives the edit that made it.
                if (keyboardFragment.handleKey(keyCode)) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
            }

            // Back and Enter close an open popup first; only when none is showing do they act as a
            // click on backTv.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    onClick(backTv);
                }

                return true;
            }

            return super.onKeyDown(keyCode, event);
        }

        // Keys are consumed here rather than passed on, so nothing reaches the activity while the
        // pay screen is busy or not ready.
        return true;
    }

    boolean useSelectedPayMethod() {
        if (customerSelected && selectedPayMethod != null) {
            handleOnlinePayFailure(2);
            return true;
        }
        return false;
    }

    /**
     * Zero unless a save is running; only then is the table-linked amount summed.
     */
    public BigDecimal getPayAmount() {
        if (!isOnlyPay())
            return BigDecimal.ZERO;

        return TableLinkedPayments.sumTableLinkedAmount(checkoutState2);
    }

    /**
     * Checks run in order: credit or backfill leave the views untouched, a hidden state resets
     * them, no-promotion hides the whole coupon row, and any selected coupon swaps the button for
     * the count row.
     */
    public void updateCouponViews() {
        if (allowCredit || isEnableBackfill)
            return;

        if (checkoutState.hidden) {
            resetCouponViews();
        } else if (CheckoutPromotionKt.isNoAllowRunPromotion(this)) {
            discountCouponLl.setVisibility(View.GONE);
        } else if (CollectionUtil.isNotEmpty(promotionCoupons) || !CouponCache.selected.isEmpty() || !checkoutState2.selectedCards.isEmpty()) {
            couponBtn.setVisibility(View.GONE);
            couponAmountOperateLl.setVisibility(View.VISIBLE);
            updateCouponCount();
        } else {
            couponBtn.setVisibility(View.VISIBLE);
            couponAmountOperateLl.setVisibility(View.GONE);
        }
    }

    public void updatePayUi(String tag) {
        if (!resumed)
            return;

        AppLog.i("updatePayUI originalAmount = " + totalAmount);
        AppLog.i("updatePayUI discountAmount = " + discountAmount);
        AppLog.i("updatePayUI discount = " + discountRate);
        if (payItems.size() > 0) {
            AppLog.i("updatePayUI firstPay = " + payItems.get(0).getMoney());

        }
        if (payItems.size() > 1) {
            AppLog.i("updatePayUI secondPay = " + payItems.get(1).getMoney());
        }
        AppLog.i("updatePayUI inputType = " + payMode);

        // compareTo ignores scale, so 100.00 and 100 count as equal. When the payable amount
        // differs from discountAmount, the after-amount stays enabled only if payable equals
        // discount + prepaid card + subsidy, e.g. 100 = 80 + 15 + 5.
        if (checkoutState2.amount.abs().compareTo(discountAmount) != 0) {
            if (checkoutState2.amount.compareTo(discountAmount.add(prepaidCardAmount).add(subsidyAmount)) == 0) {
                afterAmountSymbolTv.setEnabled(true);
                afterAmountTv.setEnabled(true);
            } else {
                afterAmountSymbolTv.setEnabled(false);
                afterAmountTv.setEnabled(false);
            }
            AppLog.i("updatePayUI del = " + afterAmountTv.isEnabled());
        } else {
            afterAmountSymbolTv.setEnabled(true);
            afterAmountTv.setEnabled(true);
            AppLog.i("updatePayUI no");
        }

        if (payItems.size() == 1) {
            payMethod2Ll.setVisibility(View.INVISIBLE);
        } else {
            payMethod2Ll.setVisibility(View.VISIBLE);
        }

        // Each payMode leaves one field unwritten: 0 skips afterAmountTv, 7 skips prepayAmountTv,
        // 3 skips payMethod1Et and realTakeEt, 4 skips payMethod2Et.
        if (payMode != 0 && !SellingManager.busy) {
            afterAmountTv.setText(NumberUtil2.formatAmount(discountAmount));
        }

        if (payMode != 7) {
            prepayAmountTv.setText(NumberUtil2.formatAmount(prepayAmount));
        }

        // payItems must hold at least one item here; unlike the size-checked logging above, an
        // empty list throws.
        BigDecimal firstPay = payItems.get(0).getMoney();
        if (payMode != 3) {
            AppLog.i("updatePayUI 111 firstPay = " + firstPay);
            payMethod1Et.setText(formatAmount(firstPay));

        }

        BigDecimal secondPay;
        if (payMode != 4 && payItems.size() > 1) {
            secondPay = payItems.get(1).getMoney();
            AppLog.i("updatePayUI 111 secondPay = " + secondPay);
            payMethod2Et.setText(formatAmount(secondPay));

        }

        BigDecimal realTake;
        // With combined pay and two items, the amount taken is their sum, e.g. 30 + 70 = 100;
        // while a save runs, the shown value is read back instead of recomputed.
        if (combinePayCb.isChecked() && payItems.size() > 1) {
            if (isOnlyPay()) {
                realTake = NumberUtil2.toBigDecimal(realTakeEt.getText().toString());
            } else {
                realTake = firstPay.add(payItems.get(1).getMoney());
                realTakeEt.setText(formatAmount(realTake));
            }
        } else {
            realTake = firstPay;
            if (payMode != 3) {
                realTakeEt.setText(payMethod1Et.getText());
            }

        }

        AppLog.i("realTake = " + realTake);

        BigDecimal changeAmount;
        // Change is the amount taken minus the shown prepay amount once checkout has started, else
        // minus the remaining amount, e.g. 100 - 85.50 = 14.50.
        if (checkoutStarted) {
            changeAmount = realTake.subtract(NumberUtil2.toBigDecimal(prepayAmountTv.getText().toString()));
        } else {
            changeAmount = realTake.subtract(getRemainingAmount());
        }

        // While a save runs, change is always shown as zero.
        if (isOnlyPay()) {
            changeAmount = BigDecimal.ZERO;
        }

        String formattedChange = NumberUtil2.formatAmount(changeAmount);
        AppLogger.getInstance().log(tagPrefix, "更新找零：", formattedChange, "总额：", NumberUtil2.formatAmount(totalAmount2), "实收：",
                NumberUtil2.formatAmount(realTake));
        changeTv.setText(formattedChange);

        updateCustomerDisplay(changeAmount, realTake, getRemainingAmount(), tag);
        PresentationKt.showPresentationPayData(this, tag);

        PrivilegeCardKt.setPrivilegeCardView(this);

        refreshWipeZero();
        if (FeatureSwitch.isEnabled()) {
            SellingManager.notifyClientDisplay();
            PresentationKt.showPresentationPayData(this, "s2");
        }
        refreshSurchargeView();
        RecommendedRechargeHelper.setRecommendedRechargeViews(this);
        resetState();
    }

    /**
     * Both status requests are cancelled by tag; nothing waits here.
     */
    public void waitForPayStatus() {
        cancelRequest("waitOnlinePayStatus");
        cancelRequest("waitForUserPayingStatus");
    }

    /**
     * A new point-exchange dialog is shown only if one is not already the current fragment, so
     * repeated calls do not stack dialogs.
     */
    public void showPopPointExMoney(float newRemainAmount, BigDecimal newSpareMoney,
                                    BigDecimal newAddPointMoney, BigDecimal abandonPoint, boolean allowSpareOverConsumeMoney,
                                    PopPointExMoneyFragment.Listener listener) {
        BaseFragment curFragment = this.currentFragment;
        if (curFragment == null || !(curFragment instanceof PopPointExMoneyFragment)) {
            PopPointExMoneyFragment popPointExMoneyFragment = PopPointExMoneyFragment.newInstance(newRemainAmount);
            popPointExMoneyFragment.setSpareMoney(newSpareMoney);
            popPointExMoneyFragment.setAddPointMoney(newAddPointMoney);
            popPointExMoneyFragment.setAbandonPoint(abandonPoint);
            popPointExMoneyFragment.setAllowSpareOverConsumeMoney(allowSpareOverConsumeMoney);
            popPointExMoneyFragment.setListener(listener);

            ((BaseActivity) getActivity()).showFragment(popPointExMoneyFragment);
        }
    }

    void clearPayStatus() {
        AppSettings2.setCustomerBalanceNotEnoughWarning(false);
        AppConfig.customerBalanceChecked = false;
        PaymentHelper.resetPayment(this);
    }

    /**
     * Returns true whenever the order has a customer. With customerPayMethodRequired, only a
     * single pay method with code 2 keeps customerDiscount as change and auto-prints; any other
     * mix uses the default amount without printing.
     */
    boolean checkCustomerPay() {
        SdkCustomer closeTagSdkCustomer = checkoutState2.customer;
        if (closeTagSdkCustomer != null) {
            applyCustomerDiscount(closeTagSdkCustomer);
            if (AppConfig.customerPayMethodRequired) {
                List<SdkCustomerPayMethod> payMethods = new ArrayList<>(2);
                for (PaymentItem payItem : payItems) {
                    payMethods.add(payItem.getPayMethod());
                }

                if (payMethods.size() == 1 && payMethods.get(0).getCode() == PayMethodCodes.CUSTOMER_BALANCE) {
                    changeAmount = customerDiscount;
                    autoPrint = true;
                    return true;
                } else {
                    changeAmount = NumberUtil2.DEFAULT_AMOUNT;
                    autoPrint = false;
                    return true;
                }
            } else {
                changeAmount = customerDiscount;
                autoPrint = true;
                return true;
            }
        }

        return false;
    }

    /**
     * This tag is the same one useCouponWithDiscount uses, so a response tagged with it cannot
     * show which of the two calls made it.
     */
    protected void useCoupon(CustomerPromotionCoupon coupon) {
        String tag = tagPrefix + "use_coupon";
        SalesDataService.useCoupon(coupon, tag);
        addPendingTag(tag);
        showLoading();
    }

    /**
     * 检查网络状态
     */
    protected boolean checkNetworkAvailable() {
        if (ErrorMessages.isNetworkAvailable()) {
            return true;
        }

        NetWarningDialogFragment.newInstance().show(this);
        return false;
    }

    protected void useCouponWithDiscount(CustomerPromotionCoupon coupon) {
        String tag = tagPrefix + "use_coupon";
        SalesDataService.useDiscountCoupon(coupon, checkoutState.state.discountResult.getUsedCouponDiscountMoney(), customerId, tag);
        addPendingTag(tag);
        showLoading();
    }

    void resetCouponState() {
        cardPayItems.clear();
        changeBase = BigDecimal.ZERO;
        couponSelectedIndex = null;
        autoSelectPay = false;
    }

    void restartPay() {
        checkoutDone = false;
        resetPayState();
    }

    /**
     * 禁用金额修改的按钮和支付按钮
     */
    protected void disablePayViews() {
        // Does nothing unless the fragment is active.
        if (!isActive()) {
            return;
        }
        lockPayMethods();
        keyboardFragment.setInputEnabled(false);
        couponBtn.setEnabled(false);
        discountSwitchBtn.setEnabled(false);
        privilegeCardLl.setEnabled(false);
        amountCalculator.setLocked(true);
        resetState();
        guiderLl.setEnabled(false);
        alipayBrushFaceIv.setEnabled(false);
        splitBtn.setEnabled(false);
    }

    /**
     * Order matters: the order is updated and printed, the second ticket is saved at most once
     * because balanceWiped is cleared first, pending hangs are flushed, and only then is the save
     * finished.
     */
    void onLoadingEvent2(LoadingEvent event) {
        if (payCallback != null) {
            payCallback.updateAndPrint();
            if (balanceWiped) {
                balanceWiped = false;
                saveSecondTicket(payCallback);
            }
        }

        ManagerHangReceipt.flushPendingHangs();

        if (resumed) {
            finishSaveTicket();
        } else {
            // When not resumed, the event is kept so the save can be finished later instead of
            // being lost.
            pendingLoadingEvent = event;
        }
    }

    /**
     * The loading dialog carries the same tag as the recharge request.
     */
    protected void saveCustomerChange(SdkCustomerPayMethod appraisalpayMethod, SdkCustomer closeTagSdkCustomer, BigDecimal fillingMoney) {
        String tag = tagPrefix + "customerRecharge";
        OnlinePayApi.submitCustomerRecharge(guiders, appraisalpayMethod, closeTagSdkCustomer, fillingMoney, 2, tag);

        addPendingTag(tag);
        loadingDialog = LoadingDialog.newInstance(tag, ResourceHelper.getString(R.string.customer_change_save));
        loadingDialog.show(this);
    }

    public void setPayData() {
        AppLog.i("setPayData originalAmount = " + totalAmount);

        loadingEventHandler.refreshAfterChange();
        updateSurchargeText();
        BigDecimal afterAmount = discountAmount;
        afterAmountTv.setText(NumberUtil2.formatAmount(afterAmount));
        applyBalanceToDiscountCoupons();

        realTakeEt.setText(formatAmount(getTotalAmount()));
        payMethod1Et.setText(formatAmount(payItems.get(0).getMoney()));
        payMethod2Et.setText(formatAmount(payItems.size() > 1 ? payItems.get(1).getMoney() : BigDecimal.ZERO));
        changeTv.setText(NumberUtil2.formatAmount(BigDecimal.ZERO));

        if (checkoutStarted) {
            prepaidCardAmountTv.setVisibility(View.VISIBLE);
            afterAmountTv.setVisibility(View.GONE);
            prepayAmountTv.setVisibility(View.VISIBLE);
            prepayAmountCursor.setVisibility(View.VISIBLE);
            prepayAmountTv.setText(NumberUtil2.formatAmount(prepayAmount));
            realTakeEt.setText(NumberUtil2.formatAmount(prepayAmount));

            // The prepay total and prepaid card text are filled only while the surcharge view is
            // still hidden, so later calls keep the first text.
            if (surchargeAmountTv.getVisibility() == View.GONE) {
                surchargeAmountTv.setVisibility(View.VISIBLE);
                BigDecimal totalAmount = getPrepayTotal();
                String prepayTotalAmount = getString(R.string.prepay_total_amount, CurrencyConfig.symbol + totalAmount);
                surchargeAmountTv.setText(prepayTotalAmount);

                // The prepaid card line is shown only for a positive amount; zero or negative
                // clears it.
                if (prepaidCardAmount.signum() > 0) {
                    String prepaidCardAmountStr = getString(R.string.prepaid_card_amount, CurrencyConfig.symbol + NumberUtil2.formatAmount(prepaidCardAmount));
                    prepaidCardAmountTv.setText(prepaidCardAmountStr);
                } else {
                    prepaidCardAmountTv.setText("");
                }
            }

        }

        CheckoutDiscountKt.setFreeDiscountResult(this);

        refreshPayMethodViews();

        // While checkout is busy the coupon count is always hidden.
        if (SellingManager.busy) {
            useCouponTv.setVisibility(View.GONE);
        } else {
            if (!CollectionUtil.isEmpty(cardCosts)) {
                useCouponTv.setVisibility(View.VISIBLE);
                useCouponTv.setText(getString(R.string.coupon_use_cnt, cardCosts.size()));
            } else {
                useCouponTv.setVisibility(View.GONE);
            }
        }

        updateCustomerDisplay(BigDecimal.ZERO, getTotalAmount(), getRemainingAmount(), "s2");

        PresentationKt.showPresentationPayData(this, "s2");

        PrivilegeCardKt.setPrivilegeCardView(this);

        RecommendedRechargeHelper.setRecommendedRechargeViews(this);
    }

    /**
     * The order of steps below matters: the early returns, cancelling a pending card pay, keeping
     * the old extra amount, setting the new one, filling pay methods and only then starting
     * checkout.
     */
    public void commitPay() {
        if (CheckoutPromotionKt.isNoAllowRunPromotion(this)) {
            refreshSurchargeView();
            return;
        }

        // A second commit is ignored while a card pay and its callbacks are both still pending.
        if (cardPayPending && SellingManager.callbacksPending)
            return;

        showLoading();

        if (cardPayPending) {
            AppState.sellingManager.cancelled = true;
            AppState.sellingManager.basketChanged = true;
            AppState.sellingManager.refresh();
        }

        // The previous extra amount is kept in lastTipFee before being overwritten with
        // prepaidCardAmount; null is kept as zero.
        BigDecimal previousAmount = AppState.sellingManager.state.extraAmount;
        if (previousAmount != null) {
            lastTipFee = previousAmount;
        } else {
            lastTipFee = BigDecimal.ZERO;
        }
        AppState.sellingManager.state.extraAmount = prepaidCardAmount;
        fillPaymethods();
        // A null deliveryType is treated like the current type and takes the normal checkout path.
        if (deliveryType != null && !deliveryType.equals(SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType())) {
            checkoutState.startDeliveryCheckout();
        } else {
            checkoutState.startCheckout();
        }
    }

    public boolean hasCouponsSelected() {
        return CollectionUtil.isNotEmpty(promotionCoupons) || CollectionUtil.isNotEmpty(checkoutState2.usedCoupons) || !CouponCache.selected.isEmpty() || !checkoutState2.selectedCards.isEmpty();
    }

    /**
     * finished is set before the listener and the bus see the event.
     */
    public void onPrepayEvent(PrepayEvent event) {
        finished = true;
        if (listener != null) {
            listener.onPrepayEvent(event);
        }
        BusProvider.getInstance().post(event);
    }

    void setPayMethodIndex(int index) {
        if (!isActive())
            return;
        if (payMethodAdapter != null) {
            payMethodAdapter.onPayMethodClick(index);
        }
    }

    /**
     * Deselects the previous views first and stops their cursor animations on frame 0; a null
     * argument leaves nothing selected.
     */
    void setSelectedViews(@Nullable View... views) {
        if (selectedViews != null && selectedViews.size() > 0) {
            for (View view : selectedViews) {
                view.setSelected(false);

                // Only ImageViews tagged "cursor" carry the animation.
                if (view instanceof ImageView && view.getTag() != null && view.getTag().equals("cursor")) {
                    Drawable bg = ((ImageView) view).getBackground();
                    if (bg instanceof AnimationDrawable) {
                        AppLog.i("setSelectedViews 111 stop");
                        AnimationDrawable ad = (AnimationDrawable) bg;
                        ad.stop();
                        ad.selectDrawable(0);
                    }
                }
            }
            selectedViews.clear();
            amountInput = null;
        }

        if (views == null) {
            return;
        }

        for (View view : views) {
            view.setSelected(true);
            selectedViews.add(view);
            if (view instanceof TextView) {
                // If several TextViews are passed, the last one becomes amountInput.
                amountInput = (TextView) view;
            }

            if (view instanceof ImageView && view.getTag() != null && view.getTag().equals("cursor")) {
                firstInputIcon = (ImageView) view;
                Drawable bg = firstInputIcon.getBackground();
                if (bg instanceof AnimationDrawable) {
                    AppLog.i("setSelectedViews 222 stop");
                    AnimationDrawable ad = (AnimationDrawable) bg;
                    ad.stop();
                    ad.selectDrawable(0);
                }
            }
        }

        // Reached only when views is non-null, so clearing the selection alone does not set
        // isFirstInput.
        isFirstInput = true;
    }
    private boolean autoWipeDisabled;
    protected BigDecimal changeAmount2;

    /**
     * Builds the ticket's payment list from the pay items plus any appointment, cash-change,
     * preset, deposit, subsidy and extra payments. Card cost entries and pay item methods are
     * changed in place while doing so.
     */
    protected List<SdkTicketPayment> collectPayments(SdkTicketPayment customerPayExtra) {
        BigDecimal amountChange = NumberUtil2.toBigDecimal(changeTv.getText().toString());
        // When the amount calculator is active, its covered change replaces the change parsed from
        // the on-screen text.
        if (amountCalculatorActive()) {
            amountChange = amountCalculator.getCoveredChange();
        }
        // Positive change is recorded one of two ways: as its own cash-change payment
        // (openCheckPayChange), or by deducting it from the item whose code matches
        // cashChangeCode. Never both.
        boolean openCheckPayChange = amountChange.signum() > 0 && CheckoutDebt.hasCheckPayChange(this);
        Integer cashChangeCode = null;
        if (amountChange.signum() > 0 && !openCheckPayChange) {
            cashChangeCode = CheckoutDebt.getChangePayMethodCode(this, amountChange);
        }

        List<SdkTicketPayment> ticketPayments = new ArrayList<>(2);
        // An appointment's pending payment goes first. Zero-amount items are later dropped while
        // it exists.
        if (checkoutState.appointmentsLoaded && checkoutState.state.pendingPayment != null) {
            ticketPayments.add(checkoutState.state.pendingPayment);
        }

        // 找零中尚未从支付金额里扣除的部分
        BigDecimal remainingChange = amountChange;

        // 正常payItems收款
        for (int i = 0; i < payItems.size(); i++) {
            if (payItems.get(i) == null) {
                continue;
            }

            SdkCustomerPayMethod pMethod = payItems.get(i).getPayMethod();
            Integer pMethodCode = pMethod.getCode();
            // Only the first item with one of these two codes takes currentPayMethod, because the
            // field is cleared right after. The item itself is rewritten, so later reads see the
            // new method.
            if (pMethodCode.intValue() == -10004 || pMethodCode.intValue() == 99) {
                if (currentPayMethod != null) {
                    pMethod = currentPayMethod;
                    payItems.get(i).setPayMethod(pMethod);
                    currentPayMethod = null;
                }
            }

            // The caller's prebuilt payment stands in for any item whose method is a direct-input
            // code. That item's own amount is not used.
            if (customerPayExtra != null && AppState.DIRECT_INPUT_CODES.contains(pMethod.getCode())) {
                ticketPayments.add(customerPayExtra);
            } else {
                SdkTicketPayment payment = new SdkTicketPayment();
                payment.setPayMethod(pMethod.getApiName());
                AppLogger.getInstance().info(tagPrefix, "单据选中的支付方式=", payment.getPayMethod());
                payment.setName(pMethod.getName());
                payment.setPayMethodCode(pMethod.getCode());
                BigDecimal amount = payItems.get(i).getMoney();

                // With a bound deposit, zero or negative items are skipped so only the deposit
                // payment carries that part.
                if (loadingEventHandler.hasBoundDeposit() && amount.compareTo(BigDecimal.ZERO) <= 0) {
                    continue;
                }

                // With cash preselected, zero-amount items are dropped, except for methods that
                // pass the flag check in this condition.
                if (payMethodAdapter.isCashPreselected()
                    && amount.compareTo(BigDecimal.ZERO) == 0
                    && !pMethod.isMeiTuanMaiDanPayMethod()) {
                    continue;
                }

                boolean sameCode = cashChangeCode != null && cashChangeCode.equals(pMethodCode);
                // Change is taken off the item but never below zero. Example: amount 100, change
                // 30 gives 70 with 0 change left. Amount 20, change 30 gives 0 with 10 left for a
                // later item of the same code.
                if (sameCode) {
                    if (amount.compareTo(BigDecimal.ZERO) > 0 && remainingChange.compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal deduct = amount.min(remainingChange);
                        amount = amount.subtract(deduct);
                        remainingChange = remainingChange.subtract(deduct);
                    }
                } else if (pMethodCode.intValue() == 19) { // 储值卡：按支付金额调整各卡扣款
                    BigDecimal dbAmount = BigDecimal.ZERO;
                    for (ShoppingCardCost shoppingCost : cardCosts) {
                        dbAmount = dbAmount.add(shoppingCost.getAmount());
                    }
                    if (dbAmount.compareTo(amount) != 0) {
                        if (cardCosts.size() != 1) {
                            BigDecimal xFinalCost = dbAmount.subtract(amount);
                            for (ShoppingCardCost cost : cardCosts) {
                                BigDecimal tempCost = cost.getAmount();
                                if (xFinalCost.signum() > 0) {
                                    if (tempCost.compareTo(xFinalCost) >= 0) {
                                        cost.setAmount(tempCost.subtract(xFinalCost));
                                        xFinalCost = BigDecimal.ZERO;
                                        break;
                                    } else {
                                        cost.setAmount(BigDecimal.ZERO);
                                        xFinalCost = xFinalCost.subtract(tempCost);
                                    }
                                } else {
                                    break;
                                }
                            }
                        } else {
                            cardCosts.get(0).setAmount(amount);
                        }
                    }
                } else {
                    // 扣除支付方式附加费
                    if (pMethod.getSurchargePromotionRule() != null) {
                        // The recorded amount excludes this method's surcharge, looked up by code
                        // as a long. No entry means no deduction.
                        BigDecimal surchargeAmount = checkoutState2.paymentDiscountResult.get(pMethodCode.longValue());
                        if (surchargeAmount != null) {
                            amount = amount.subtract(surchargeAmount);
                        }
                    }
                }

                // Items reduced to zero (for example, fully used as change) are dropped when an
                // appointment pending payment exists.
                if (amount.compareTo(BigDecimal.ZERO) == 0 && checkoutState.appointmentsLoaded && checkoutState.state.pendingPayment != null) {
                    continue;
                }

                // 微信优惠券金额
                if (payment.isNeedDeductWxCouponFee()) {
                    payment.setCouponFee(couponDeduct);
                }
                payment.setAmount(amount);
                if (pMethod.isOnlinePay()) {
                    payment.setLocalOrderNo(localOrderNo);
                    payment.setExternalOrderNo(externalOrderNo);
                } else if (SdkCustomerPayMethod.isLocalSerialCardPay(pMethodCode)) {
                    payment.setExternalOrderNo(externalOrderNo);
                }

                // Card pay results are attached after the amount is set and before the
                // ticket-level attach.
                if (pMethod.isCardPay()) {
                    CheckoutPayKt.attachCarPayResult(payment);
                }
                PaymentUtils.applyAmount(payment, amount);

                attachPayment(payment);

                // 补充积分支付单号
                if (pMethod.isPointPay()) {
                    // The point order number is set only when a customer point record is present.
                    // Otherwise the payment keeps whatever local order number it had.
                    CustomerPoint searchCustomerPoint = PointPayHelper.getCustomerPoint();
                    String pointPayLocalOrderNo = PointPayHelper.getPointOrderNo();
                    if (searchCustomerPoint != null) {
                        payment.setLocalOrderNo(pointPayLocalOrderNo);
                    }
                }

                ticketPayments.add(payment);
            }
        }

        // The separate change payment is appended after all pay items.
        if (openCheckPayChange) {
            SdkTicketPayment cashChange = CheckoutDebt.getCashChangeTicketPayment(this, amountChange);
            ticketPayments.add(cashChange);
        }

        // 预设支付
        boolean cashPreselected = payMethodAdapter.isCashPreselected();
        // With cash preselected, only the first method with code 48 adds a payment, carrying
        // prepaidCardAmount.
        if (cashPreselected) {
            for (SdkCustomerPayMethod tempPayMethod : payMethods) {
                if (tempPayMethod.getCode() == PayMethodCodes.PREPAID_CARD) {
                    SdkTicketPayment tempPayment = new SdkTicketPayment();

                    tempPayment.setPayMethod(tempPayMethod.getApiName());
                    tempPayment.setName(tempPayMethod.getName());
                    tempPayment.setPayMethodCode(tempPayMethod.getCode());
                    tempPayment.setAmount(prepaidCardAmount);

                    ticketPayments.add(tempPayment);
                    break;
                }
            }
        }

        loadingEventHandler.appendDepositPayment(ticketPayments);

        // 补贴余额，从余额补贴扣取的部分
        if (subsidyStatistics != null) {
            SdkTicketPayment tp = SdkTicketPayment.getTicketPayment(PaymentHelper.findSubsidyPayMethod(), subsidyAmount);
            ticketPayments.add(tp);
        }

        if (extraPayment != null) {
            ticketPayments.add(extraPayment);
        }

        // Ticket-level application and third-party coupons run only once the whole list is built.
        checkoutState2.payCount = ticketPayments.size();

        DiscountResult discountResult = checkoutState2.discountResult;
        ThirdPartyCouponHelper.applyCoupons(discountResult, ticketPayments);

        return ticketPayments;
    }

    /**
     * 初始化 preTicketUid
     */
    protected void initPreTicketUid() {
        // A non-empty orderNo yields a uid built by HangOrderHelper from it. Otherwise a fresh uid
        // is generated. daySeq is regenerated on every call.
        if (!TextUtils.isEmpty(orderNo)) {
            AppState.sellingManager.ticketUid = TextUtils.isDigitsOnly(orderNo) && orderNo.length() < 19 ? Long.parseLong(orderNo) : NumberUtil2.generateUid();
        } else {
            AppState.sellingManager.ticketUid = NumberUtil2.generateUid();
        }
        AppLog.info("onCreateView preTicketUid = " + AppState.sellingManager.ticketUid);
        daySeq = SellingManager.currentMarkNo();
    }

    /**
     * 输入处理
     */
    boolean onKeyInput(String inputText) {
        AppLog.info("inputText = " + inputText);

        boolean payFragmentLoading = isPayLoading();

        AppLogger.getInstance().info(tagPrefix, "键盘输入inputText: ", inputText, ", isPayFragmentLoading=", payFragmentLoading);

        if (payFragmentLoading) {
            return false;
        }

        if (amountInput == null) {
            return false;
        }

        if (payableAmount.compareTo(BigDecimal.ZERO) == 0) {
            if (payMode == 0) {
                showToast(R.string.fix_price_product_cant_discount_price);
                return false;
            }

            if (payMode == 1) {
                showToast(R.string.fix_price_product_cant_discount_price);
                return false;
            }
        }

        // REMARK is accepted here with no further action.
        if (inputText.equals("REMARK")) {
            return true;
        }

        if (inputText.equals("OK")) {
            // 判断必填备注
            if (AppConfig.remarkRequired) {//强制的备注
                //改价备注弹出
                if ((changePriceRemarks == null) && (checkoutState2.changedPrice.compareTo(NumberUtil2.ZERO) != 0 || checkoutState2.priceChangeInfo != null)) {
                    if (!checkoutStarted) {
                        if (!AppState.sellingManager.busy) {
                            PopupRemark popupRemark = PopupRemark.newInstance(changePriceRemarks);
                            popupRemark.setTitle(ResourceHelper.getString(R.string.str_change_price_reason));
                            popupRemark.setHint(ResourceHelper.getString(R.string.str_change_price_reason_hint));
                            popupRemark.setRequired(true);
                            popupRemark.setMaxLength(9);
                            popupRemark.setRemarkListener(PayFragment.this::applyChangePriceRemarks);
                            ((BaseActivity) getActivity()).showFragment(popupRemark);
                            return false;
                        }
                    }
                }
            }

            if (cardPayPending) {
                return false;
            }

            // && binds tighter than ||. OK proceeds if the first item has a real method, or if the
            // order is refundable with nothing left to pay.
            if (!CollectionUtil.isEmpty(payItems) && !payItems.get(0).getPayMethod().equals(SdkCustomerPayMethod.NULL())
                    || isRefundable() && getRemainingAmount().compareTo(BigDecimal.ZERO) <= 0) {
                for (PaymentItem payitem : payItems) {
                    // A point payment without a bound customer point starts binding and aborts
                    // this OK.
                    if (payitem.getPayMethod().isPointPay() && PointPayHelper.getCustomerPoint() == null) {
                        SdkCustomerPayMethod payMethod = payitem.getPayMethod();
                        String warnStr = getString(R.string.first_use_ph, payMethod.getShowName());
                        showToast(warnStr);
                        PointPayHelper.bindPoint(this, payMethod);
                        return false;
                    }
                }

                if (CheckoutPromotionKt.appointmentAllowRunPromotion(this)) {
                    // 预约预付款与折扣金额冲突
                    if (prepaidCardAmount.compareTo(BigDecimal.ZERO) > 0 && discountAmount.signum() < 0) {
                        WarningDialogFragment.newInstance(getString(R.string.appointment_prepaid_amount_error)).show(this);
                        return false;
                    }

                    // 超出主动充值
                    if (discountAmount.signum() < 0) {
                        saveCustomerChange(getPayMethod(0), checkoutState2.customer, discountAmount.abs());
                        return false;
                    }
                }
                // Promotions rerun and the prepaid card remainder is applied before handleOK, so
                // it sees the final amounts.
                checkoutState.recalculate();

                // 使用储值卡进行部分支付
                payWithPrepaidCardRemainder();

                return CheckoutPayKt.handleOK(this);
            }

            showToast(R.string.choose_at_least_one_payment_method);
            return false;
        }

        int posMode = AppConfig.appMode;
        // In posMode 3 or 4, amount keys are ignored for payMode 3.
        if ((posMode == 3 || posMode == 4) && payMode == 3) {
            return false;
        }
        // Without the calculator or combined pay, payMode 3 lets only the change pay method be
        // edited.
        if (!amountCalculatorActive() && !combinePayCb.isChecked()) {
            if (payMode == 3
                && CollectionUtil.isNotEmpty(payItems)
                && !CheckoutDebt.isChangePayMethod(this, getPayMethod(0))) {
                showToast(R.string.no_cash_pay_can_not_change);
                return false;
            }
        }

        // 团购券金额不可修改
        if ((payMode == 3 && getPayMethod(0).isCouponPay()) ||
            (payMode == 4 && getPayMethod(1).isCouponPay())) {
            showToast(R.string.tuangou_coupon_cannot_mdf);
            return false;
        }

        // 先输入，后选择支付方式
        if (isFirstInput) {
            AppLog.info("firstInput");
            amountInput.setText("");
            isFirstInput = false;
            amountInput.setSelected(false);
            if (firstInputIcon != null) {
                AppLog.info("firstInput 222");
                Drawable tempDrawable = firstInputIcon.getBackground();
                if (tempDrawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) tempDrawable).start();
                }
            }
        }

        // DEL does nothing on an empty field.
        if (inputText.equals("DEL")) {
            if (amountInput.length() > 0) {
                amountInput.setText(amountInput.getText().subSequence(0, amountInput.length() - 1));
            }
        } else if (inputText.equals("ALL_DEL")) {
            amountInput.setText("");
        } else {
            // Other keys are appended as raw text with no numeric check here.
            inputText = amountInput.getText() + inputText;
            AppLog.info("inputText = " + inputText);
            amountInput.setText(inputText);
        }

        return true;
    }


    /**
     * Drops the prefixed tag from requestTags and cancels every queued request carrying it.
     */
    void applyRequestTag(String tag) {
        String fullTag = tagPrefix + tag;
        pendingTags.remove(fullTag);
        ManagerApp.getRequestQueue().cancelAll(fullTag);
    }

    public void refreshWipeZero() {
        //刷新抹零设置
        if (!AppSettings2.isShowWipeZero() || AppState.sellingManager.saleMode != 1 || checkoutState2.discountResult == null) {
            wipeZeroTv.setVisibility(View.GONE);
            return;
        }
        String wipeZeroWord = getString(R.string.wipe_zero);
        wipeZeroTv.setVisibility(View.VISIBLE);

        DiscountResult result = checkoutState2.discountResult;
        BigDecimal wipe = result.getRounding();
        SyncUserOptionExt userOption = AppState.sdkUserOptionExt;
        // Unless all these hold, the label keeps the plain wipe_zero text.
        if (AppState.isRoundingEnabled()
                && payableAmount.compareTo(BigDecimal.ZERO) != 0
                && AppState.roundingType != RoundingType.NONE
                && AppConfig.wipeThreshold <= 0
                && (userOption != null && !TextUtils.isEmpty(userOption.getManualBalanceWipeMode()))) {
            if (AppState.sellingManager.wipeEnabled) {
                if (AppState.roundingType == RoundingType.WIPE_ZERO_FEN) {
                    wipeZeroWord = getString(R.string.wipe_zero_fen) + " " + RoundingCalculator.INSTANCE.formatSigned(wipe);
                } else if (AppState.roundingType == RoundingType.WIPE_ZERO_JIAO) {
                    wipeZeroWord = getString(R.string.wipe_zero_jiao) + " " + RoundingCalculator.INSTANCE.formatSigned(wipe);
                } else if (AppState.roundingType == RoundingType.WIPE_ZERO_YUAN) {
                    wipeZeroWord = getString(R.string.wipe_zero_yuan) + " " + RoundingCalculator.INSTANCE.formatSigned(wipe);
                }
            } else {
                // The "自动" label shows only when the context allows wiping and auto-wipe isn't
                // disabled.
                if (RoundingCalculator.INSTANCE.canWipeZero(result.getDiscountContext()) && !autoWipeDisabled) {
                    wipeZeroWord = "自动 " + RoundingCalculator.INSTANCE.formatSigned(wipe);
                }
            }
        }

        SpannableString wipeZeroSpan = new SpannableString(wipeZeroWord);
        // The first two characters are gray and the rest red, so every label must be at least two
        // characters long.
        wipeZeroSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray02)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (wipeZeroWord.length() > 2) {
            wipeZeroSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_v2)), 2, wipeZeroWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        wipeZeroTv.setText(wipeZeroSpan);
    }

    protected void showLoadingDialog(String msg) {
        // A new dialog is created only if none is attached. An attached dialog keeps its old
        // message.
        if (loadingDialog == null || !loadingDialog.isAdded()) {
            loadingDialog = LoadingDialog.newInstance(msg, ResourceHelper.getString(R.string.online_pay_ing), 1, 0);
            loadingDialog.show(PayFragment.this);
        }
    }

    boolean isPayLoading() {
        // Loading counts as true under the override, a showing loading dialog, or any dialog shown
        // by the activity.
        if ((loadingDialog == null || !loadingDialog.isShowing()) && (getActivity() == null || !isDialogShowing())) {
            return false;
        }
        return true;
    }

    // 收款执行
    public List<SdkTicketPayment> buildPaymentList(SdkTicketPayment customerPayExtra) {
        List<SdkTicketPayment> ticketPayments = collectPayments(customerPayExtra);
        boolean hasCoupon = hasValidCoupons();

        List<SdkTicketPayment> adjustedPayments = adjustTicketPayments(ticketPayments, hasCoupon);
        ticketPayments = adjustedPayments;
        if (!hasCoupon) {
            return ticketPayments;
        }

        if (!hasNonZeroPayment(ticketPayments)) {
            return ticketPayments;
        }

        removeZeroPayments(ticketPayments);
        return ticketPayments;
    }

    /**
     * Point usage, the discount rate and the point and coupon tags are cleared first, so a
     * repeated refresh never keeps an earlier point deduction.
     */
    protected void refreshPayState2() {
        discountRate = 0;
        checkoutState2.usedPointAmount = BigDecimal.ZERO;
        usePointTv.setVisibility(View.GONE);
        useCouponTv.setVisibility(View.GONE);

        CustomerPointRule customerPointRule = AppState.customerPointRule;
        // The exchange panel shows only when every check passes: exchange is enabled with type 1
        // or 3, the rule has a positive exchange amount or a nonempty exchange list, the customer
        // has positive points, and the amount was not edited by hand. None of the blocking states
        // may apply either: checkout started, credit allowed, backfill on, app mode 4, or a
        // promotion that disables exchange.
        if (!this.amountEdited
                && customerPointRule != null
                && customerPointRule.getEnablePointExchange() == 1
                && (customerPointRule.getPointExchangeType() == 1 || customerPointRule.getPointExchangeType() == 3)
                && (customerPointRule.getPointExchangeAmount().compareTo(BigDecimal.ZERO) > 0 || CollectionUtils.isNotEmpty(AppState.pointExchangeProducts))
                && (checkoutState2.customer != null && checkoutState2.customer.getPoint().signum() > 0)
                && !checkoutStarted
                && !allowCredit
                && !isEnableBackfill
                && AppConfig.appMode != 4
                && !CheckoutPromotionKt.isNoAllowRunPromotion(this)
        ) {
            exPointLl.setVisibility(View.VISIBLE);
        } else {
            exPointLl.setVisibility(View.GONE);
        }

        // A nonzero original ticket uid makes the pay method follow the original ticket's first
        // payment. ticketPayments must then hold at least one entry, or get(0) throws.
        if (checkoutState.originalTicketUid != 0) {
            SdkTicketPayment currentTicketPayment = checkoutState.payments.get(0);
            // Codes are matched with equals. If no method matches, the current selection stays as
            // it is, but the list is still locked below.
            for (int i = 0; i < payMethods.size(); i++) {
                if (Integer.valueOf(payMethods.get(i).getCode()).equals(currentTicketPayment.getPayMethodCode())) {
                    setPayMethodIndex(i);
                    break;
                }
            }
            // 锁定支付方式
            payMethodRv.setEnabled(false);
            combinePayCb.setEnabled(false);
        } else {
            // Default selection runs when the external-customer handler returns false, or when a
            // customer is already set.
            if (!OuterCustomerPriceKt.isOuterCustomerActive() || checkoutState2.customer != null) {

                // 选择默认的支付方式 (a member without a balance method listed pays as anyone else)
                if (checkoutState2.customer == null || !PaymentHelper.selectCustomerPayMethod(this)) {
                    if (payMethods != null && payMethods.size() > 0) {
                        // When a preset method is applied, the refresh ends here and the default
                        // index below is ignored.
                        if (applyPresetPayMethod()) {
                            return;
                        }

                        // A value of -1 means no stored default index.
                        if (defaultMethodIndex > -1) {
                            setPayMethodIndex(defaultMethodIndex);
                        } else {
                            AppLog.i("resetDefault = " + payMethods.get(0).getCode());
                            // 默认选第一个，第一个的编码为48时选第二个
                            if (payMethods.get(0).getCode() == PayMethodCodes.PREPAID_CARD) {
                                // When code 48 is the only method, nothing can be selected, so
                                // every way out of the dialog leaves this screen.
                                if (payMethods.size() > 1) {
                                    setPayMethodIndex(1);
                                } else {
                                    // 没有可选的支付方式，提示后返回
                                    payMethodRv.setVisibility(View.INVISIBLE);
                                    WarningDialogFragment dialogFragment = WarningDialogFragment.newInstance(R.string.payment_null_toast);
                                    dialogFragment.setSingleButton(true);
                                    // Outside taps cannot close the dialog, so it always ends
                                    // through one of the callbacks.
                                    dialogFragment.setCancelableOnTouchOutside(false);
                                    dialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                                        @Override
                                        public void onDismiss() {
                                            getActivity().onBackPressed();
                                        }

                                        @Override
                                        public void onConfirm(Intent intent) {
                                            getActivity().onBackPressed();
                                        }

                                        @Override
                                        public void onCancel() {
                                            getActivity().onBackPressed();
                                        }
                                    });
                                    dialogFragment.show(PayFragment.this);
                                }
                            } else {
                                setPayMethodIndex(0);
                            }
                        }
                    }
                }
            }
        }
    }

    protected void showOnlinePayCancelLoading() {
        // This uses the same tag as showOnlinePayCancelDialog. Both store the dialog in
        // loadingDialog, replacing any earlier reference.
        loadingDialog = LoadingDialog.newInstance(tagPrefix + "onlinePayCancel", ResourceHelper.getString(R.string.cancel_payment), 1, 3);
        loadingDialog.show(this);
    }

    /**
     * Unlike refreshPayState2, this also skips code -700 as the first method and tries no preset
     * method. With only a single skipped method it selects nothing and shows no dialog.
     */
    protected void selectDefaultPayMethod() {
        // 选择默认的支付方式 (a member without a balance method listed pays as anyone else)
        if (checkoutState2.customer == null || !PaymentHelper.selectCustomerPayMethod(this)) {
            if (payMethods != null && payMethods.size() > 0) {
                if (defaultMethodIndex > -1) {
                    setPayMethodIndex(defaultMethodIndex);
                } else {
                    // 默认选第一个，第一个的编码为48或-700时选第二个
                    if (payMethods.get(0).getCode() == PayMethodCodes.PREPAID_CARD || payMethods.get(0).getCode() == -700) {
                        if (payMethods.size() > 1) {
                            setPayMethodIndex(1);
                        }
                    } else {
                        setPayMethodIndex(0);
                    }
                }
            }
        }
    }

    protected void showOnlinePayCancelDialog() {
        loadingDialog = LoadingDialog.newInstance(tagPrefix + "onlinePayCancel", ResourceHelper.getString(R.string.cancel));
        loadingDialog.show(this);
    }

    void showWarningDialog(String payWay, String errMsg) {
        WarningDialogFragment dialogFragment = WarningDialogFragment.newInstance(payWay, errMsg);
        dialogFragment.setNegativeText(getString(R.string.checkout_direct));
        dialogFragment.setPositiveText(getString(R.string.check_again));
        // Back cannot close the dialog, so one of the two buttons always decides.
        dialogFragment.setCancelable(false);
        dialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onDismiss() {
                // A plain dismissal clears the pending flag.
                confirmPending = false;
            }

            @Override
            public void onConfirm(Intent intent) {
                confirmPending = false;
                // The dialog can close after the fragment is no longer active, and then the amount
                // reset and UI refresh are skipped.
                if (isActive()) {
                    BigDecimal realTake = discountAmount;
                    // Only the first pay item is reset to discountAmount. Coupon items and the
                    // other excluded method kind keep their amount.
                    PaymentItem amountPayItem = payItems.get(0);
                    if (!amountPayItem.getPayMethod().isCouponPay()
                            && !amountPayItem.getPayMethod().isMeiTuanMaiDanPayMethod()) {
                        setPaymentAmount(amountPayItem, realTake);
                        realTakeEt.setText(NumberUtil2.formatAmount(realTake));
                    }
                    updatePayUi("s3");
                }
            }

            @Override
            public void onCancel() {
                // The cancel button means settle directly: confirmPending is set and an "OK" key
                // press is posted to continue checkout.
                confirmPending = true;
                postKeyboardInput("OK");
            }
        });
        dialogFragment.show(PayFragment.this);
    }

    SellingManager sellingSession;
    String pendingOnlineCode;
    BigDecimal discountPercent;
    private BigDecimal inputAmount;
    boolean showNumber;
    boolean showDiscount;

    protected boolean autoCheckout;

    protected Integer payType;

    final String pageName = "PayFragment";

    private boolean keyboardShown;

    boolean needRefresh;

    /**
     * Unless a branch checks for it, data is read straight away, so those branches expect the
     * returned screen to supply an Intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.getInstance().log(tagPrefix, "onActivityResult requestCode = " + requestCode + "; resultCode = " + resultCode + "; data = " + ClickGuard.intentToString(data));

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 12356) {
            // Runs before resultCode is inspected, so every outcome of this screen restarts the
            // wait for pay status.
            waitForPayStatus();
            if (isQrShown) {
                PresentationKt.clearPresentationQrCode(this);
            }

            // 1 is a custom result code, apart from RESULT_OK (-1) and RESULT_CANCELED (0). It is
            // handled as a payment already completed on the presentation screen.
            if (resultCode == 1) {
                showToast(R.string.presentation_pay_success);
                applyOnlinePayResult(discountHelper);
                return;
            } else if (resultCode == Activity.RESULT_OK) {
                // Locked before the asynchronous group-pay query starts. The error callback is the
                // only place here that unlocks it.
                payLocked = true;
                onlinePayCode = data.getStringExtra("code");
                AppLogger.getInstance().log(tagPrefix, "onActivityResult WaitOnlinePayScannerActivity onlinePayCode=", onlinePayCode);

                if (selectedPayMethod.isGroupPay()) {
                    AppLog.debug("chl", "---------------- onlinePayCode ------ " + onlinePayCode);

                    AppState.resolveMergedPayMethod(onlinePayCode, new SdkCustomerPayMethod.PayMethodMergeSettingListener() {
                        @Override
                        public void success(SdkCustomerPayMethod payMethod) {
                            selectedPayMethod = payMethod;
                            currentPayMethod = payMethod;

                            // startPay is posted to uiHandler instead of being called directly
                            // from the listener callback.
                            uiHandler.post(this::startPayOnUiThread);
                        }

                        private void startPayOnUiThread() {
                            startPay();
                        }

                        @Override
                        public void error(String errMsg) {
                            showWarning(errMsg);
                            payLocked = false;
                            pendingOnlineCode = null;
                            onlinePayCode = null;
                            resetPayState();
                        }
                    });
                } else {
                    uiHandler.post(this::finishPayFlow);
                }
                return;
            } else {
                pendingOnlineCode = null;
                resetPayState();
                return;
            }
        } else if (requestCode == 6030) {
            AppLogger.getInstance().log(tagPrefix + "PayActivity 回调:" + resultCode);

            if (resultCode == Activity.RESULT_OK) {
                // 在线支付返回
                PaymentPayResponse paymentPayResponse = (PaymentPayResponse) data.getSerializableExtra("paymentPayResponse");

                SdkOnlinePayResult sdkOnlinePayResult = paymentPayResponse.getSdkOnlinePayResult();
                applyOnlinePayResult(sdkOnlinePayResult);
                ActivityEventBus.notifyUpdate();

                // The payment remark is appended to any existing remark with no separator.
                // payCallback gets the remark and the force-complete flag only when the payment
                // returned a non-empty remark.
                if (!TextUtils.isEmpty(paymentPayResponse.getRemark())) {
                    if (TextUtils.isEmpty(AppState.sellingManager.state.remark)) {
                        AppState.sellingManager.state.remark = paymentPayResponse.getRemark();
                    } else {
                        AppState.sellingManager.state.remark += paymentPayResponse.getRemark();
                    }

                    if (payCallback != null) {
                        payCallback.setRemark(AppState.sellingManager.state.remark);
                        payCallback.setForceComplete(paymentPayResponse.isForceComplete());
                    }
                }
                customerSelected = true;

                // The pay views are disabled before the continuation is posted, so no further
                // payment input is taken before it runs.
                disablePayViews();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be gone by the time the posted runnable runs. In that
                        // case only the pay state is reset.
                        if (isActive()) {
                            CheckoutPayKt.continueCheckoutAfterOnlinePaySuccess(PayFragment.this);
                        } else {
                            AppLogger.getInstance().log("在线支付新界面回到收银界面，收银界面被销毁");
                            resetPayState();
                        }
                    }
                });
            } else {
                // The local pre-order is cleared by default. Only a cancel that carries a response
                // can choose to keep it.
                boolean clearLocalPreOrder = true;
                if (resultCode == Activity.RESULT_CANCELED) {
                    PaymentPayResponse paymentPayResponse = (PaymentPayResponse) data.getSerializableExtra("paymentPayResponse");
                    if (paymentPayResponse != null) {
                        clearLocalPreOrder = paymentPayResponse.getClearLocalPreOrder() == 1;
                    }
                }
                onlinePayCode = null;
                resetPayState();
                initPreTicketUid();
                finishCheckout(clearLocalPreOrder);

                if (customer != null) {
                    // The customer event is sent 150 ms later, and only when a customer is
                    // attached.
                    AsyncTaskRunner.postDelayed(() -> postCustomerEvent(), 150L);
                }
            }
        } else if (requestCode == 6037) {
            AppLogger.getInstance().log(tagPrefix + "KPayActivity 回调:" + resultCode);

            KPayResponse kPayResponse = (KPayResponse) data.getSerializableExtra("KPayResponse");
            if (resultCode == Activity.RESULT_OK) {
                if (payCallback != null) {
                    payCallback.setRemark(AppState.sellingManager.state.remark);

                    if (kPayResponse != null) {
                        KPayQuery kPayQuery = kPayResponse.getKPayQuery();
                        String extInfo = JsonUtil.getGson().toJson(kPayQuery);
                        AppLog.info("jcs---->extInfo = " + extInfo);
                        payCallback.getOrCreateUpdateItem().setExtInfo(extInfo);
                        // The transaction number is preferred as the external order number, with
                        // the reference number as the fallback when it is empty.
                        if (TextUtils.isEmpty(kPayQuery.getTransactionNo())) {
                            payCallback.getOrCreateUpdateItem().setExternalOrderNo(kPayQuery.getRefNo());
                        } else {
                            payCallback.getOrCreateUpdateItem().setExternalOrderNo(kPayQuery.getTransactionNo());
                        }

                        payCallback.getOrCreateUpdateItem().setLocalOrderNo(kPayQuery.getOutTradeNO());
                    }
                }
                customerSelected = true;
                ActivityEventBus.notifyUpdate();

                disablePayViews();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive()) {
                            CheckoutPayKt.continueCheckoutAfterOnlinePaySuccess(PayFragment.this);
                        } else {
                            AppLogger.getInstance().log("在线支付新界面回到收银界面，收银界面被销毁");
                            resetPayState();
                        }
                    }
                });
            } else {
                boolean clearLocalPreOrder = true;
                // On cancel, the response may be missing, and then the pre-order is cleared.
                if (resultCode == Activity.RESULT_CANCELED && kPayResponse != null) {
                    clearLocalPreOrder = "1".equals(kPayResponse.getClearLocalPreOrder());
                }

                onlinePayCode = null;
                resetPayState();
                initPreTicketUid();
                finishCheckout(clearLocalPreOrder);
            }

        } else if (requestCode == 12357) {
            if (isQrShown) {
                PresentationKt.clearPresentationQrCode(this);

                if (resultCode == Activity.RESULT_CANCELED) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleOnlinePayFailure(0);
                        }
                    });
                }
            }
            if (resultCode == 1) {
                showToast(R.string.presentation_pay_success);
                applyOnlinePayResult(discountHelper);
                waitForPayStatus();
            } else {
                cancelRequest("waitOnlinePayStatus");
            }
        } else if (requestCode == 8668) {
            AppLogger.getInstance().log(tagPrefix + "WaitSwingCardActivity 回调:" + resultCode);
            // adyenPending is cleared on any non-OK result or missing data. A missing card result
            // below also clears it.
            if (resultCode != Activity.RESULT_OK || data == null) {
                adyenPending = false;
            }

            // Pay state is reset on every return from this screen, before success is handled.
            resetPayState();
            if (resultCode == Activity.RESULT_OK && data != null) {
                SerialCardPayResult cardPayResult = (SerialCardPayResult) data.getSerializableExtra("cardPaySuccess");
                if (cardPayResult == null) {
                    adyenPending = false;
                    return;
                }

                if (cardPayResult.getPayMethod() != null
                        && SdkCustomerPayMethod.isLocalSerialCardPay(cardPayResult.getPayMethod().getPayMethodCode())) {
                    customerSelected = true;
                    // 本地
                    externalOrderNo = cardPayResult.getOrderNo();
                }

                StringBuffer stringBuffer = new StringBuffer();
                if (StringUtil.isNotEmpty(cardPayResult.getDisplayCardNo())) {
                    stringBuffer.append("卡号：" + cardPayResult.getDisplayCardNo() + ",");
                }
                stringBuffer.append("订单编号:").append(cardPayResult.getOrderNo());

                // The remark is replaced here, not appended. An example result is "订单编号:123" when
                // no display card number is present.
                AppState.sellingManager.state.remark = stringBuffer.toString();
                // A ticket uid of 0 from the card result is treated as absent, and a new uid is
                // generated.
                if (cardPayResult.getTicketUid() != 0L) {
                    AppState.sellingManager.ticketUid = cardPayResult.getTicketUid();
                } else {
                    AppState.sellingManager.ticketUid = NumberUtil2.generateUid();
                }

                if (StringUtil.isNotEmpty(cardPayResult.getCardNo())) {
                    cardNo = cardPayResult.getCardNo();
                }

                disablePayViews();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive()) {
                            CheckoutPayKt.continueCheckoutAfterOnlinePaySuccess(PayFragment.this);
                        } else {
                            AppLogger.getInstance().log("在线支付老界面回到收银界面，收银界面被销毁");
                            resetPayState();
                        }
                    }
                });
            }
        } else if (requestCode == 16841) {
            AppLog.info("resultCode = " + resultCode);

            // SDK支付
            if (data == null) {
                AppLogger.getInstance().log(tagPrefix, "SDK支付异常data=null");
                initPreTicketUid();
                return;
            }

            PayResultData payResultData = (PayResultData) data.getSerializableExtra("payResultData");

            AppLogger.getInstance().logStatus("返回Example收银界面，payResultCode=" + payResultCode);
            if (resultCode == Activity.RESULT_OK) {
                payResultCode = payResultData.getResultCode();
                // A result code of 0 is success. Any other code shows the message or an
                // unconfirmed warning, but the flow below still continues the checkout.
                if (payResultCode == 0) {
                    showToast(R.string.pay_success);
                } else {
                    String msg = payResultData.getMessage();
                    if (msg != null) {
                        showWarning(msg);
                    } else {
                        showToast(R.string.order_pay_unconfirm_warning);
                    }
                }
                lastPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");

                PaymentHelper.setPayBusy(false);

                thirdPartyPayments = payResultData.getThirdPartyPayments();
                if (CollectionUtil.isNotEmpty(thirdPartyPayments)) {

                    String thirdPayUid = "";

                    if (AppConfig.paymentSdk.equals("landiERP")) {
                        thirdPartyPayments.get(0).getSn();
                    }

                    // tyro adds an empty uid. Other SDKs prefix the pay uid with a trace label and
                    // append reserve2 when present, giving for example "Trace No.:123, 456" for
                    // pax.
                    if (AppConfig.paymentSdk.equals("tyro")) {
                        thirdPayUid = "";
                    } else {
                        thirdPayUid = thirdPartyPayments.get(0).getPayUid();
                        String traceNo = getString(R.string.platform_payment_no);
                        if (AppConfig.paymentSdk.equals("pax") || AppConfig.paymentSdk.equals("kybiopos")) {
                            traceNo = "Trace No.:";
                        }

                        thirdPayUid = traceNo + thirdPayUid;

                        String orderNo = thirdPartyPayments.get(0).getReserve2();
                        if (StringUtil.isNotEmpty(orderNo)) {
                            thirdPayUid += ", " + orderNo;
                        }
                    }

                    AppLog.debug("chl", "thirdPayUid >>> " + thirdPayUid);

                    // With an existing remark the uid is added in parentheses, so "abc" becomes
                    // "abc(Trace No.:123)". Without a remark the uid becomes the remark.
                    AppState.sellingManager.state.remark = AppState.sellingManager.state.remark != null ? AppState.sellingManager.state.remark + "(" + thirdPayUid + ")" : thirdPayUid;
                }

                // Surcharge and gratuity overwrite the current values only when the SDK returned
                // them.
                BigDecimal surcharge = (BigDecimal) data.getSerializableExtra("surchargeAmount");
                if (surcharge != null) {
                    surchargeAmount = surcharge;
                }
                customerSelected = true;

                AppLogger.getInstance().log(tagPrefix, "SDK支付成功返回...");

                BigDecimal bonus = (BigDecimal) data.getSerializableExtra("gratuityAmount");
                if (bonus != null) {
                    bonusAmount = bonus;
                }

                disablePayViews();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive()) {
                            // A false return means the checkout did not continue, so adyenPending
                            // is released.
                            if (!CheckoutPayKt.continueCheckoutAfterOnlinePaySuccess(PayFragment.this)) {
                                adyenPending = false;
                            }
                        } else {
                            AppLogger.getInstance().log("在线支付老界面回到收银界面，收银界面被销毁");
                            resetPayState();
                            adyenPending = false;
                        }
                    }
                });
            } else {
                AppLogger.getInstance().log(tagPrefix, "SDK支付失败=" + payResultData.getMessage());
                WarningDialogFragment.newInstance(payResultData.getMessage()).show(this);

                initPreTicketUid();
            }
        } else if (requestCode == 22222) {
            // The feature switch hides the number row while online. Otherwise the config flags
            // decide.
            if (FeatureSwitch.isNumberHidden() && AppState.sellingManager.online) {
                numberLl.setVisibility(View.GONE);
            } else {
                numberLl.setVisibility((AppConfig.numberEnabled && !AppConfig.numberHidden) ? View.VISIBLE : View.GONE);
            }
            // Config may have changed on the returned screen, so pay methods, number, discount and
            // wipe-zero settings are all re-read.
            refreshPayMethods();
            showNumber = !AppConfig.hideNumber;
            showDiscount = !AppConfig.hideDiscount;
            setNumberTv();
            refreshStartNumber();
            refreshWipeZero();
        } else if (requestCode == 22223) {
            // 外部会员
            if (resultCode == Activity.RESULT_OK) {
                sellingData.outerCustomer = (OuterCustomer) data.getSerializableExtra("OUT_CUSTOMER");
                if (sellingData.outerCustomer != null) {
                    // isVipCard is only ever set to true here. Clearing the outer customer does
                    // not reset it.
                    isVipCard = true;
                    outCustomerIv.setSelected(true);
                } else {
                    outCustomerIv.setSelected(false);
                }
                OuterCustomerPriceKt.reload(this);
            }
        } else if (requestCode == 12306) {
            // 外部会员
            if (resultCode == Activity.RESULT_OK) {
                WanYouCustomerResponseData wanYouCustomer = (WanYouCustomerResponseData) data.getSerializableExtra("OUT_CUSTOMER");
                PaymentHelper.setWanYouCustomer(wanYouCustomer);
                if (wanYouCustomer != null) {
                    outCustomerIv2.setSelected(true);
                } else {
                    outCustomerIv2.setSelected(false);
                }

                WanYouCouponResponseData wanYouCoupon = (WanYouCouponResponseData) data.getSerializableExtra("OUT_COUPON");
                if (wanYouCoupon != null) {
                    // Coupon type 2 is applied as a rate. A discount of 0.85 becomes a rate of 85
                    // after the multiplication by 100 and rounding.
                    if (wanYouCoupon.getCouponType() == 2) {
                        payMode = 1;
                        discountPercent = ClickGuard.roundDiscount(NumberUtil2.toBigDecimal(wanYouCoupon.getDiscount()).multiply(NumberUtil2.HUNDRED));
                        discountEt.setText(NumberUtil2.format(discountPercent));
                        sellingData.customAmount = null;
                        sellingData.discountRate = discountPercent;
                        sellingData.payPoint = BigDecimal.ZERO;
                        AppLog.info("sellingData.payPoint = " + sellingData.payPoint);
                        recalculateAmounts();
                    } else {
                        payMode = 0;
                        final BigDecimal hundred = NumberUtil2.HUNDRED;
                        sellingData.discountRate = hundred;
                        final BigDecimal couponDiscount = NumberUtil2.toBigDecimal(wanYouCoupon.getDiscount());
                        // The amount due is clamped at zero. A total of 50 with a coupon of 60
                        // gives 0, not -10.
                        if (totalAmount.subtract(couponDiscount).signum() >= 0) {
                            amountDue = totalAmount.subtract(couponDiscount);
                        } else {
                            amountDue = BigDecimal.ZERO;
                        }
                        afterAmountTv.setText(NumberUtil2.format(amountDue));
                        // Rate = (amountDue - debtOffset) × 100 / payableAmount, at scale 9 with
                        // rounding mode 6 (HALF_EVEN). For example, 80, 0 and 100 give
                        // 80.000000000. payableAmount must be non-zero here, because divide throws
                        // ArithmeticException on zero.
                        discountPercent = amountDue.subtract(debtOffset).multiply(hundred).divide(payableAmount, 9, 6);
                        // compareTo ignores scale, so 10.0 and 10.00 count as equal and no price
                        // override is set.
                        if (amountDue.compareTo(totalAmount) != 0) {
                            sellingData.customAmount = amountDue;
                        } else {
                            sellingData.customAmount = null;
                        }
                        sellingData.payPoint = BigDecimal.ZERO;
                        recalculateAmounts();
                    }
                } else {
                    // No coupon came back but one was held from before, so the rate is reset to
                    // 100 and the previous coupon discount is dropped.
                    if (PaymentHelper.getWanYouCoupon() != null) {
                        payMode = 1;
                        discountPercent = NumberUtil2.HUNDRED;
                        discountEt.setText(NumberUtil2.format(discountPercent));
                        sellingData.customAmount = null;
                        sellingData.discountRate = discountPercent;
                        sellingData.payPoint = BigDecimal.ZERO;
                        AppLog.info("sellingData.payPoint = " + sellingData.payPoint);
                        recalculateAmounts();
                    }
                }
                // Stored after the branch above, because that branch reads the previously held
                // coupon before it is replaced.
                PaymentHelper.setWanYouCoupon(wanYouCoupon);
            }
        } else if (requestCode == 12307) {
            // 外部会员
            if (resultCode == Activity.RESULT_OK) {
                palmCustomer = (PalmLifeCustomer) data.getSerializableExtra("outCustomer");
                palmLifeOrderResponse = (PalmLifeUploadOrderResponse) data.getSerializableExtra("outData");

                if (palmCustomer != null) {
                    outCustomerIv2.setSelected(true);
                } else {
                    outCustomerIv2.setSelected(false);
                }
                if (palmCustomer != null) {
                    payMode = 0;
                    final BigDecimal hundred = NumberUtil2.HUNDRED;
                    sellingData.discountRate = hundred;
                    final BigDecimal payMoney = palmLifeOrderResponse.getMemberPayMoney();
                    // The member pay money is divided by 100, so 1250 becomes 12.5. The division
                    // is exact because dividing by 100 always terminates. Zero skips it.
                    amountDue = payMoney.signum() != 0 ? payMoney.divide(hundred) : payMoney;
                    amountDue = amountDue.add(BigDecimal.ZERO);
                    afterAmountTv.setText(NumberUtil2.format(amountDue));
                    // A zero payable amount would make the division throw, so the rate falls back
                    // to 100.
                    if (payableAmount.signum() != 0) {
                        discountPercent = amountDue.subtract(debtOffset).multiply(hundred).divide(payableAmount, 9, 6);
                    } else {
                        discountPercent = hundred;
                    }

                    if (amountDue.compareTo(totalAmount) != 0) {
                        sellingData.customAmount = amountDue;
                    } else {
                        sellingData.customAmount = null;
                    }
                    sellingData.payPoint = BigDecimal.ZERO;
                    recalculateAmounts();
                } else {
                    // Without a member, the rate is reset to 100 and any price override is
                    // removed.
                    payMode = 1;
                    discountPercent = NumberUtil2.HUNDRED;
                    discountEt.setText(NumberUtil2.format(discountPercent));
                    sellingData.customAmount = null;
                    sellingData.discountRate = discountPercent;
                    sellingData.payPoint = BigDecimal.ZERO;
                    AppLog.info("sellingData.payPoint = " + sellingData.payPoint);
                    recalculateAmounts();
                }
            }
        } else if (requestCode == 6032) {
            if (resultCode == Activity.RESULT_OK) {
                SdkTicketPayment sdkTicketPayment = (SdkTicketPayment) data.getSerializableExtra("adyenPayResponse");
                AdyenOrderDO adyenOrderDO = sdkTicketPayment.getAdyenOrderDO();
                localOrderNo = adyenOrderDO.getAdyenOrderNo();

                // The surcharge is updated before the online result is applied to payCallback.
                surchargeAmount = adyenOrderDO.getSurchargeAmount();
                updateSurchargeText();
                if (payCallback != null) {
                    SdkOnlinePayResult sdkOnlinePayResult = new SdkOnlinePayResult();
                    sdkOnlinePayResult.setPaymentCode(sdkTicketPayment.getPayMethodCode());
                    sdkOnlinePayResult.setLocalOrderNo(sdkTicketPayment.getLocalOrderNo());
                    sdkOnlinePayResult.setExternalOrderNo(sdkTicketPayment.getExternalOrderNo());
                    sdkOnlinePayResult.setCouponFee(sdkTicketPayment.getCouponFee());
                    payCallback.applyOnlinePayResult(sdkOnlinePayResult, sdkTicketPayment.getPayMethodCode());
                    // The extra payment is added after the online result, so it sits beside the
                    // online payment.
                    if (extraPayment != null) {
                        payCallback.addExtraPayment(extraPayment);
                    }
                }

                customerSelected = true;
                disablePayViews();
                // The posted return handler runs only after this method finishes, so the receipt
                // below prints first.
                uiHandler.post(() -> handleAdyenReturn());

                if (AppConfig.printAdyenReceipt) {
                    PayResultPrinter printer = new PayResultPrinter(adyenOrderDO.getPayRes());
                    AppConfig2.printerManager.printReceipt(printer);
                }
            } else {
                // If the screen did not report deletion, finishCheckout receives false.
                finishCheckout(data.getBooleanExtra("adyenPayDel", false));

                resetPayState();
                initPreTicketUid();
                // The online order numbers and pay code are cleared so the next payment attempt
                // does not reuse them.
                localOrderNo = null;
                externalOrderNo = null;
                thirdPartUserId = null;
                onlinePayCode = null;
            }

        }
    }

    @OnClick({R.id.back_tv, R.id.help_tv, R.id.discount_tv, R.id.free_order_tv, R.id.discount_switch_btn,
            R.id.real_take_ll, R.id.guider_ll, R.id.pay_method_1_ll, R.id.pay_method_2_ll, R.id.combine_pay_ll,
            R.id.only_pay_paid_amount_ll, R.id.coupon_btn, R.id.coupon_tv, R.id.after_amount_ll, R.id.number_ll,
            R.id.delivery_current_tv, R.id.delivery_take_tv, R.id.delivery_send_tv, R.id.ex_point_ll, R.id.print_ll,
            R.id.out_customer_iv, R.id.alipay_brush_face_iv, R.id.out_customer_iv2, R.id.no_need_reward_point_ll,
            R.id.prepay_amount_tv, R.id.more_operation_tv, R.id.privilege_card_ll, R.id.privilege_card_operate_ll,
            R.id.privilege_card_clear_ib, R.id.split_btn, R.id.tip_btn, R.id.wipe_zero_tv, R.id.pre_ticket_print_tv,
            R.id.use_coupon_tv, R.id.debt_repayment_ll, R.id.surcharge_amount_tv})
    public void onClick(View v) {
        // Clicks are dropped only when both readiness flags are false; either one alone is enough
        // to let the click through.
        if (!isFragmentReady() && !isVisibleReady) {
            return;
        }

        AppLogger.getLogger().debug(tagPrefix, "onClick: " + TextUtil.describeView(v));
        switch (v.getId()) {
            case R.id.combine_pay_ll:
                combinePayCb.performClick();
                break;
            case R.id.only_pay_paid_amount_ll:
                amountCalculator.showOnlyPayRecordsDialog();
                break;
            case R.id.back_tv:
                // When backAfterCheckout returns true it has handled the back press itself.
                // Otherwise a chosen coupon is discarded on leaving, so the user is warned and a
                // type 3 SaleEvent is posted before the activity goes back.
                if (!backAfterCheckout()) {
                    if (isCouponSelected) {
                        showToast(R.string.re_select_coupon_warning);
                        SaleEvent event = new SaleEvent();
                        event.setType(3);
                        BusProvider.getInstance().post(event);
                    }
                    getActivity().onBackPressed();
                }

                break;
            case R.id.out_customer_iv:
                ActivityNavigator.openOutCustomer(this, checkoutState2.outerCustomer);
                break;
            case R.id.coupon_tv:
            case R.id.coupon_btn:
                // In mode 2 with support mode on, coupon selection is refused before any selector
                // opens.
                if (AppState.sellingManager.saleMode == 2 && FeatureSwitch.isSupportMode()) {
                    showToast(getString(R.string.error_support_mode));
                    return;
                }
                ShoppingCardSelector.openCouponSelect((BaseActivity) requireActivity(), 1, couponSelectListener, cardNo);
                break;
            case R.id.real_take_ll:
                AppLog.info("real_take_ll");
                // A card-pay method in the first slot goes straight to onPayMethodSelected and
                // skips the field selection below.
                if (!CollectionUtil.isEmpty(payItems)) {
                    SdkCustomerPayMethod payMethod = payItems.get(0).getPayMethod();
                    if (payMethod != null && payMethod.isCardPay()) {
                        onPayMethodSelected(payMethods.indexOf(payMethod));
                        return;
                    }
                }

                payMode = 3;
                setSelectedViews(realTakeEt, realTakeCursor);

                // The MeiTuan maidan check comes before the coupon-pay check, so a method matching
                // both starts only the MeiTuan flow.
                if (payItems.get(0).getPayMethod().isMeiTuanMaiDanPayMethod()) {
                    MeiTuanMaiDanHelper.startPay(this, payItems.get(0).getPayMethod().getCode());
                } else if (payItems.get(0).getPayMethod().isCouponPay()) {
                    // currentPayLayout is set before coupon pay starts, so the field points at the
                    // row that began the coupon payment.
                    currentPayLayout = (LinearLayout) singlePayLl.getChildAt(1);
                    if (currentPayLayout != null) {
                        CouponPayHelper.startCouponPay(this, payItems.get(0).getPayMethod().getCode());
                    }
                }
                break;
            case R.id.pay_method_1_ll:
                AppLog.info("pay_method_1_ll");
                if (!CollectionUtil.isEmpty(payItems)) {
                    SdkCustomerPayMethod payMethod = payItems.get(0).getPayMethod();
                    if (payMethod != null && payMethod.isCardPay()) {
                        onPayMethodSelected(payMethods.indexOf(payMethod));
                        return;
                    }
                }

                payMode = 3;
                setSelectedViews(payMethod1Et, payMethod1Cursor);
                if (payItems.get(0).getPayMethod().isMeiTuanMaiDanPayMethod()) {
                    MeiTuanMaiDanHelper.startPay(this, payItems.get(0).getPayMethod().getCode());
                } else if (payItems.get(0).getPayMethod().isCouponPay()) {
                    currentPayLayout = (LinearLayout) first_pay_ll.getChildAt(1);
                    CouponPayHelper.startCouponPay(this, payItems.get(0).getPayMethod().getCode());
                }
                break;
            case R.id.pay_method_2_ll:
                // A second slot exists only when payItems holds at least two entries. Every access
                // to index 1 below repeats that size check.
                if (payItems.size() > 1) {
                    SdkCustomerPayMethod payMethod = payItems.get(1).getPayMethod();
                    if (payMethod != null && payMethod.isCardPay()) {
                        onPayMethodSelected(payMethods.indexOf(payMethod));
                        return;
                    }
                }

                payMode = 4;
                setSelectedViews(payMethod2Et, payMethod2Cursor);
                if (payItems.size() > 1 && payItems.get(1).getPayMethod().isMeiTuanMaiDanPayMethod()) {
                    MeiTuanMaiDanHelper.startPay(this, payItems.get(1).getPayMethod().getCode());
                } else if (payItems.size() > 1 && payItems.get(1).getPayMethod().isCouponPay()) {
                    currentPayLayout = (LinearLayout) second_pay_ll.getChildAt(1);
                    CouponPayHelper.startCouponPay(this, payItems.get(1).getPayMethod().getCode());
                }
                break;
            case R.id.prepay_amount_tv:
                // Once checkout has started on a replace-type order, the prepay amount is locked.
                // The message depends on whether a customer id is set (greater than 0).
                if (checkoutStarted && isReplaceTypeOrder) {
                    showToast(customerId > 0L
                            ? R.string.delivery_type_cant_discount_price
                            : R.string.replace_type_cant_discount_price);
                    return;
                }

                payMode = 7;
                setSelectedViews(prepayAmountTv, prepayAmountCursor);
                break;
            case R.id.number_ll:
                setSelectedViews(numberTv, numberCursor);
                payMode = 5;
                break;
            case R.id.no_need_reward_point_ll:
                notNeedRewardPointCb.setChecked(!notNeedRewardPointCb.isChecked());
                break;
            case R.id.print_ll:
                // combineChecked holds the print checkbox's new state after the toggle.
                combineChecked = !printCb.isChecked();
                printCb.setChecked(combineChecked);
                break;
            case R.id.out_customer_iv2:
                Intent intent;
                // Both palmLife types open the PalmLife customer screen, and every other type
                // opens the WanYou screen. The two request codes, 12307 and 12306, keep their
                // results apart when they come back.
                if (AppConfig.type.equals("palmLife") || AppConfig.type.equals("palmLifeSx")) {
                    intent = new Intent(getActivity(), PalmLifeCustomerActivity.class);
                    intent.putExtra("outCustomer", palmCustomer);
                    intent.putExtra("outData", palmLifeOrderResponse);
                    startActivityForResult(intent, 12307);
                } else {
                    // The Wanyouhaima type cannot continue without its config, so the WanYou
                    // screen is never opened without it.
                    if (AppConfig.type.equals("Wanyouhaima") && TextUtils.isEmpty(AppConfig.wanYouConfig.getShopNo())) {
                        showToast(R.string.wanyou_config_error);
                        return;
                    }

                    intent = new Intent(getActivity(), WanYouCustomerOrCouponActivity.class);
                    intent.putExtra("OUT_COUPON", PaymentHelper.getOutCoupon());
                    intent.putExtra("OUT_CUSTOMER", PaymentHelper.getOutCustomer());
                    startActivityForResult(intent, 12306);
                }
                break;
            case R.id.split_btn:
                onSplitClick();
                break;
            case R.id.help_tv:
                startActivityForResult(new Intent(getActivity(), PaySettingActivity.class), 22222);
                break;
            case R.id.guider_ll:
                showGuiderSelect();
                break;
            case R.id.more_operation_tv:
                showMoreOperationPopup();
                break;
            case R.id.privilege_card_ll:
            case R.id.privilege_card_operate_ll:
                PrivilegeCardKt.go2PrivilegeCardUseFragment(this);
                break;
            case R.id.privilege_card_clear_ib:
                PrivilegeCardKt.clearPrivilegeCards(this);
                break;
            case R.id.tip_btn:
                TipHelper.showTip(this);
                break;
            case R.id.discount_tv:
            case R.id.free_order_tv:
                // Discount entry is refused whenever promotions are not allowed. The toast shows
                // only when appointments are loaded; otherwise the click is ignored without a
                // message. These buttons use the current discountMode, the switch button forces 0
                // and the after-amount row forces 1.
                if (CheckoutPromotionKt.isNoAllowRunPromotion(this)) {
                    if (checkoutState.appointmentsLoaded) {
                        showToast(R.string.appointment_cant_discount_price);
                    }
                    return;
                }

                showDiscountAfterAuth(discountMode);
                break;
            case R.id.discount_switch_btn:
                if (CheckoutPromotionKt.isNoAllowRunPromotion(this)) {
                    if (checkoutState.appointmentsLoaded) {
                        showToast(R.string.appointment_cant_discount_price);
                    }
                    return;
                }

                showDiscountAfterAuth(0);
                break;
            case R.id.after_amount_ll:
                if (CheckoutPromotionKt.isNoAllowRunPromotion(this)) {
                    if (checkoutState.appointmentsLoaded) {
                        showToast(R.string.appointment_cant_discount_price);
                    }
                    return;
                }

                showDiscountAfterAuth(1);
                break;
            case R.id.ex_point_ll:
                // couponAmount2 is logged as the maximum point amount. Point exchange is offered
                // only when it is above zero and exchange is allowed right now.
                if (couponAmount2.compareTo(BigDecimal.ZERO) > 0) {
                    AppLog.info("ex_point_ll maxPoint = " + couponAmount2);
                    if (!PointUtils.isPointExchangeAllowed()) {
                        showToast(R.string.can_not_exchange_point_now);
                        return;
                    }

                    handlePointExchangeWarning();
                } else {
                    showToast(R.string.this_order_can_not_use_point);
                }
                break;
            case R.id.delivery_take_tv:
                // Each delivery button acts only when the type actually changes, so tapping the
                // current choice again does not reapply the service fee. The fee is applied only
                // when credit is not allowed. The deliveryMode values are 1 current, 2 take and 3
                // send.
                if (deliveryType == null || !deliveryType.equals(SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType())) {
                    deliveryType = SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType();
                    deliveryCurrentTv.setSelected(false);
                    deliveryTakeTv.setSelected(true);
                    deliverySendTv.setSelected(false);

                    if (!allowCredit) {
                        applyServiceFee();
                    }
                    checkoutState2.deliveryMode = 2;
                }
                break;
            case R.id.delivery_send_tv:
                if (deliveryType == null || !deliveryType.equals(SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType())) {
                    deliveryType = SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType();
                    deliveryCurrentTv.setSelected(false);
                    deliveryTakeTv.setSelected(false);
                    deliverySendTv.setSelected(true);

                    if (!allowCredit) {
                        applyServiceFee();
                    }
                    checkoutState2.deliveryMode = 3;
                }
                break;
            case R.id.delivery_current_tv:
                if (deliveryType == null || !deliveryType.equals(SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType())) {
                    deliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
                    deliveryCurrentTv.setSelected(true);
                    deliveryTakeTv.setSelected(false);
                    deliverySendTv.setSelected(false);

                    if (!allowCredit) {
                        applyServiceFee();
                    }
                    checkoutState2.deliveryMode = 1;
                }
                break;
            case R.id.debt_repayment_ll:
                payMode = 8;
                setSelectedViews(debtRepaymentEt, debtRepaymentCursor);
                break;
            case R.id.use_coupon_tv:
                ShoppingCardPayKt.go2ShoppingCardPay(this);
                break;
            case R.id.wipe_zero_tv:
                showWipeZeroPopup(wipeZeroTv);
                break;
            case R.id.pre_ticket_print_tv:
                printPreTicket();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onAuthCodeToCustomerResult(final AuthCodeToCustomerResultEvent event) {
        // Events on the bus carry a tag, and only those addressed to this fragment's TAG are
        // handled.
        if (!TextUtils.equals(tagPrefix, event.tag)) {
            return;
        }
        // 特权卡
        boolean showPrivilegeCard = false;
        // Type -1 is a full reset: customer, online pay code, pay state and pre-ticket uid are all
        // cleared. Type 0 clears only the customer. Type 1 opens the privilege card list and picks
        // the first card the POS holds, if there is one.
        switch (event.type) {
            case -1:
                customerLoaded = false;
                customer = null;
                onlinePayCode = null;

                resetPayState();
                initPreTicketUid();
                clearCustomerData();

                break;
            case 0:
                customer = null;

                clearCustomerData();
                break;
            case 1:
                PrivilegeCardKt.go2PrivilegeCardUseFragment(this);
                if (CollectionUtil.isNotEmpty(AppState.sellingManager.state.usablePrivilegeCards)) {
                    privilegeCard = AppState.sellingManager.state.usablePrivilegeCards.get(0);
                }
                break;
            default:
                break;
        }

        // A member lookup that returns a card amount rebuilds payItems around the pay method with
        // code 2.
        if (event.type == 1 && event.customerPayMoney != null) {
            //添加会员卡金额支付方式
            showPrivilegeCard = true;
            // With no online amount, the member card pays alone. With one, the existing first item
            // carries the online amount and the card is appended as a second item.
            boolean isOnlyVipPay = event.onlinePayMoney == null;

            PaymentHelper.clearPayItems(this);

            SdkCustomerPayMethod vipCardPayMethod = null;
            int position = -1;
            for (int i = 0; i < payMethods.size(); i++) {
                SdkCustomerPayMethod temp = payMethods.get(i);
                if (temp.getCode() == PayMethodCodes.CUSTOMER_BALANCE) {
                    vipCardPayMethod = temp;
                    position = i;
                    break;
                }
            }

            // When no code-2 method is configured, nothing is added here and showPrivilegeCard
            // still stays true.
            if (vipCardPayMethod != null) {
                if (!isOnlyVipPay) {
                    // Example: card 30 and online 20 give payItems = [first method 20, member card
                    // 30].
                    setPaymentAmount(payItems.get(0), event.onlinePayMoney);
                } else {
                    payItems.clear();
                }

                // position is the method's index in payMethods, not in payItems.
                PaymentItem paymentItem = new PaymentItem(vipCardPayMethod, event.customerPayMoney, position);
                payItems.add(paymentItem);
            }

        }

        // A type 1 event carrying neither amount falls back to a single zero-amount item. Type 1
        // with only an online amount matches neither branch, leaves payItems as they were and
        // hides the privilege card.
        if (event.type == 1 && event.customerPayMoney == null && event.onlinePayMoney == null) {
            // 从支付方式中添加编码为 1 的支付方式
            SdkCustomerPayMethod mainPayMethod = null;
            int position = -1;
            for (int i = 0; i < payMethods.size(); i++) {
                SdkCustomerPayMethod temp = payMethods.get(i);
                if (temp.getCode() == 1) {
                    mainPayMethod = temp;
                    position = i;
                    break;
                }
            }

            if (mainPayMethod != null) {
                payItems.clear();
                PaymentItem paymentItem = new PaymentItem(mainPayMethod, BigDecimal.ZERO, position);
                payItems.add(paymentItem);

                showPrivilegeCard = true;
            }
        }

        // Commit and view refresh run for every event type that passes the tag check, including
        // resets. The privilege card stays visible only if one of the type 1 branches above built
        // pay items for it.
        commitPay();
        updateCouponViews();
        refreshPayViews();
        if (!showPrivilegeCard) {
            hidePrivilegeCard();
        }
    }

    BigDecimal undiscountedAmount;
    BigDecimal undiscountedTotal;

    private String webReservationTime;

    private String webInStoreTime;
    BigDecimal initialPrepayAmount;
    private boolean fixedPrepayAmount;
    Integer savedPayIndex;

    protected boolean isReturnGoods;

    private BigDecimal shippingFee;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both early exits return no view and leave createTimeMillis and the shared state below
        // untouched.
        if (finished) {
            return null;
        }

        if (AppState.isNotReady()) {
            return null;
        }
        // Thread CPU time from SystemClock.currentThreadTimeMillis(), not wall-clock time. The
        // field is static, so every new instance overwrites the value for all of them.
        createTimeMillis = SystemClock.currentThreadTimeMillis();

        rootView = inflater.inflate(R.layout.fragment_pay_new, container, false);

        ButterKnife.bind(this, rootView);

        initData();
        registerEventBus();

        AppLogger.getInstance().log(tagPrefix, "打开收银页面" + this.toString());
        // Clears helper and event-bus state before the arguments are read, so values left by an
        // earlier pay screen are not picked up by this one.
        PaymentHelper.clear();
        ActivityEventBus.reset();

        if (getArguments() != null) {
            isFromTakeout = getArguments().getBoolean("isFromTakeout");
            orderNo = getArguments().getString("webOrderNo");
            payTag = getArguments().getString("sourceRemark");
            webReservationTime = getArguments().getString("webReservationTime");

            // getSerializable returns null when the key is absent, so shippingFee may stay null.
            shippingFee = (BigDecimal) getArguments().getSerializable("shippingFee");

            webInStoreTime = getArguments().getString("webInStoreTime");
            daySeq = getArguments().getString("daySeq");
            SdkTicketDeliveryType sdkTicketDeliveryType = (SdkTicketDeliveryType) getArguments().getSerializable("webDeliveryType");
            // deliveryType is overwritten only when the argument is present; otherwise its
            // existing value is kept.
            if (sdkTicketDeliveryType != null) {
                deliveryType = sdkTicketDeliveryType;
            }
            isReceiveDeposit = getArguments().getBoolean("receiveTheDeposit", false);
            //中餐预点餐
            loadingEventHandler.setEvvoVelDeposit(getArguments().getBoolean("receiveEvvoVelDeposit", false));
            hidePromotionEntrance = getArguments().getBoolean("hidePromotionEntrance", false);
            customPayMethods = (List<SdkCustomerPayMethod>) getArguments().getSerializable("customPayMethods");
            changeRemarkHolder = getArguments().getString("backTvName");
            // Takeout orders and callers that hide promotions get no discount/coupon row, and the
            // amount area stops taking clicks.
            if (isFromTakeout || hidePromotionEntrance) {
                discountCouponLl.setVisibility(View.GONE);
                afterAmountLl.setClickable(false);
            }

            needFullPay = getArguments().getBoolean("needFullPay");
            prepayAmount = (BigDecimal) getArguments().getSerializable("prepayAmount");
            // Falls back to the session default when the caller passed no prepay amount.
            if (prepayAmount == null) {
                prepayAmount = AppState.sellingManager.state.presetAmount;
            }
            // BigDecimal is immutable, so later reassignments of prepayAmount leave this opening
            // value unchanged.
            initialPrepayAmount = prepayAmount;

            appointmentUid = getArguments().getLong("appointmentUid");
            fixedPrepayAmount = getArguments().getBoolean("fixedPrepayAmount");
            isFromDianDanAndShouYin = getArguments().getBoolean("isFromDianDanAndShouYin");
            // Deposit mode hides the function, help and print rows. The discount row stays only if
            // the feature switch allows it. Combine pay uses INVISIBLE rather than GONE, so its
            // space is kept.
            if (isReceiveDeposit) {
                funLl.setVisibility(View.GONE);
                if (!FeatureSwitch.allowDepositDiscount()) {
                    discountCouponLl.setVisibility(View.GONE);
                }
                helpTv.setVisibility(View.GONE);
                printLl.setVisibility(View.GONE);
                if (canCombinePay()) {
                    combinePayLl.setVisibility(View.VISIBLE);
                } else {
                    combinePayLl.setVisibility(View.INVISIBLE);
                }
            }
            // Set only when arguments exist; without arguments the field keeps its previous value.
            hasSaleItems = CollectionUtil.isNotEmpty(AppState.sellingManager.state.items);
        }
        initPreTicketUid();
        updateTotalAmountLabel();

        setupCustomerArea();

        setupDiscountArea();

        keyboardFragment = new CheckoutKeyboardFragment();
        // commit() only schedules the transaction, so the keyboard fragment is not attached when
        // this line returns.
        getChildFragmentManager().beginTransaction().add(R.id.keyboard_ll, keyboardFragment, keyboardFragment.getClass().getName()).commit();

        // Title priority: explicit backTvName argument, then the deposit text (which also relabels
        // the total), then return-goods or checkout.
        if (!TextUtils.isEmpty(changeRemarkHolder)) {
            backTv.setText(changeRemarkHolder);
        } else if (isReceiveDeposit) {
            int backText = loadingEventHandler.isEvvoVelDeposit() ? R.string.str_receive_deposit : R.string.receive_prepayAount;
            backTv.setText(backText);
            totalAmountV.setText(backText);
        } else {
            backTv.setText(isReturnGoods ? R.string.return_goods : R.string.check_out);
        }

        //营业员相关
        if (AppState.guiders.size() > 1 && AppConfig.guiderMode != 4) {
            guiderTv.setText(AppState.guiders.get(0).getName());
            guiderLl.setVisibility(View.VISIBLE);
        } else {
            guiderLl.setVisibility(View.GONE);
        }
        // A guider already on the session wins: the list then holds exactly that one entry.
        if (AppState.sellingManager.state.guider != null) {
            guiders = new ArrayList<>();
            guiders.add(AppState.sellingManager.state.guider);
            setGuiderTv();
        }

        setNumberTv();

        // In self-order mode an already assigned number hides the row whatever the take-number
        // config says.
        if (FeatureSwitch.isSelfOrderMode() && AppState.sellingManager.numberAssigned) {
            numberLl.setVisibility(View.GONE);
        } else {
            numberLl.setVisibility((AppConfig.takeNumberEnabled && !AppConfig.takeNumberHidden) ? View.VISIBLE : View.GONE);
        }

        // On reorder the number row can still be visible but is disabled.
        if (checkoutState.reorder) {
            numberLl.setEnabled(false);
        }

        if (cardPayPending) {
            // Discounting is blocked only when both the discount and the exchange item lists are
            // non-empty.
            boolean disableDiscount = checkoutState2.discountItems.size() != 0 && checkoutState2.exchangeItems.size() != 0;
            discountSwitchBtn.setEnabled(!disableDiscount);
            afterAmountLl.setClickable(!disableDiscount);
        }

        // A pay-method list passed in the arguments wins over the app-wide lists.
        if (CollectionUtil.isNotEmpty(customPayMethods)) {
            payMethods = customPayMethods;
        } else {
            if ("tyro".equals(AppConfig.company)) {
                List<Integer> excludePayMethodIds = null;
                // For this company, -501 is excluded only when receiving a deposit; otherwise no
                // exclusion list is built.
                if (isReceiveDeposit) {
                    excludePayMethodIds = new ArrayList<>();
                    excludePayMethodIds.add(-501);
                }
                payMethods = AppState.getPayMethodsExcluding(isReturnGoods, excludePayMethodIds);
            } else {
                // With a card payment pending, the refund-style list is chosen when refundAmount
                // exceeds receiveAmount; otherwise the return-goods flag decides.
                payMethods = AppState.getCustomerPayMethods(cardPayPending ? exchangeAmountB.compareTo(cashAmount) > 0 : isReturnGoods);
            }
        }
        // The three filters run in this order, and each result replaces payMethods.
        payMethods = filterPayMethods(payMethods);
        payMethods = loadingEventHandler.filterPayMethods(payMethods);
        payMethods = filterValidPayMethods(payMethods);
        resetState();

        if (FeatureSwitch.useEmployeeTerm()) {
            guider_str_tv.setText(R.string.employee);
        }

        AppLog.info("payFragment onCreateView");

        // Runs after all filters, so card-only mode always ends with the single -2009 method in
        // the list.
        if (AppSettings2.hasSerialChargingMachinePort()) {
            payMethods.clear();
            payMethods.add(SdkCustomerPayMethod.getSdkCustomerPayMethodWithCode(-2009));
        }

        payMethodAdapter = new PayMethodAdapter(payMethods, new PayMethodAdapter.PayMethodListener() {
            // Holds payItems.size() as recorded by onItemClick. canSelect uses it to tell whether
            // two methods were already chosen when the item was clicked.
            private int selectCount = 1;

            @Override
            public boolean canSelect(int pos) {
                if (isPayMethodLocked) {
                    return false;
                }
                ShoppingCardPayKt.clearShoppingCardPay(PayFragment.this);
                if (!hasCardPayment()) {
                    resetCouponState();
                }
                AppLogger.getInstance().log(tagPrefix, "afterItemClick paymethod=", payMethods.get(pos).getCode());

                // Requires at least one pay item; get(0) throws on an empty list.
                PaymentItem firstPay = payItems.get(0);
                if (combinePayCb.isChecked()) {
                    // One item in combine mode: coupon and MeiTuan methods show their own views.
                    // Any other method takes the calculator amount while saving, or the prepay
                    // amount otherwise.
                    if (payItems.size() == 1) {
                        SdkCustomerPayMethod sdkPayMethod = firstPay.getPayMethod();
                        if (sdkPayMethod.isCouponPay() || sdkPayMethod.isMeiTuanMaiDanPayMethod()) {
                            payMethod1NameTv.setText(sdkPayMethod.getDisplayName());
                            if (sdkPayMethod.isMeiTuanMaiDanPayMethod()) {
                                MeiTuanPayViews.bindMeiTuanView(PayFragment.this, sdkPayMethod, first_pay_ll, true);
                            } else {
                                CouponPayViews.showCouponView(PayFragment.this, first_pay_ll, sdkPayMethod.getCode());
                            }
                        } else {
                            payMethod1NameTv.setText(sdkPayMethod.getDisplayName());
                            payAmountSet = true;
                            BigDecimal prepayAmount = getPrepayAmount();
                            setPaymentAmount(firstPay, isOnlyPay() ? amountCalculator.getAmountLeftToPay() : prepayAmount);
                            payMode = 6;
                            payMethod2Ll.setVisibility(View.INVISIBLE);
                            CouponPayViews.removeCouponView(PayFragment.this, first_pay_ll);
                        }
                        if (sdkPayMethod.isPointPay()) {
                            PointPayHelper.showPointPay(PayFragment.this, sdkPayMethod);
                        }
                        updatePayUi("s2");
                        // The keyboard gets a "0" only for plain methods outside saving, deposit
                        // and takeout.
                        if (!isOnlyPay() && !isReceiveDeposit && !isFromTakeout && !sdkPayMethod.isCouponPay() && !sdkPayMethod.isMeiTuanMaiDanPayMethod()) {
                            postKeyboardInput("0");
                        }

                        // A tap on a different position than the first item resets the second
                        // coupon view and switches point pay off.
                        if (firstPay.getShowPosition() != pos) {
                            CouponPayViews.resetCouponView(PayFragment.this, second_pay_ll,
                                    !(sdkPayMethod.isCouponPay() || sdkPayMethod.isMeiTuanMaiDanPayMethod()));
                            if (payMethods.get(pos).isPointPay()) {
                                PaymentHelper.setPointPayActive(false);
                            }
                        }

                        // isLocked is true only when the first method carries a surcharge
                        // promotion rule.
                        isLocked = sdkPayMethod.getSurchargePromotionRule() != null;
                    } else if (payItems.size() == 2) {
                        PaymentItem secondPay = payItems.get(1);

                        final SdkCustomerPayMethod sdkPayMethod1 = firstPay.getPayMethod();
                        payMethod1NameTv.setText(sdkPayMethod1.getDisplayName());
                        final SdkCustomerPayMethod sdkPayMethod2 = secondPay.getPayMethod();
                        payMethod2NameTv.setText(sdkPayMethod2.getDisplayName());
                        payMethod2Ll.setVisibility(View.VISIBLE);

                        // selectCount == 2 means two methods were already selected before this
                        // tap.
                        if (selectCount == 2) {
                            isSettled = sdkPayMethod1.getSurchargePromotionRule() != null
                                    && sdkPayMethod1.getCode() == startTime;

                            payMode = 6;
                            if (sdkPayMethod1.isCouponPay() || sdkPayMethod1.isMeiTuanMaiDanPayMethod()) {
                                // A View can have only one parent, so the layout is removed from
                                // the second container before being added to the first. addView
                                // would throw otherwise.
                                if (second_pay_ll.getChildCount() == 2) {
                                    currentPayLayout = (LinearLayout) second_pay_ll.getChildAt(1);
                                    //原来的优惠券移出
                                    second_pay_ll.removeViewAt(1);
                                    //移到第一个优惠券
                                    first_pay_ll.addView(currentPayLayout);
                                }
                                if (sdkPayMethod1.isMeiTuanMaiDanPayMethod()) {
                                    MeiTuanPayViews.bindMeiTuanView(PayFragment.this, sdkPayMethod1, first_pay_ll, true);
                                }
                            } else if (sdkPayMethod2.isCouponPay()) {
                                CouponPayViews.showCouponView(PayFragment.this, second_pay_ll, sdkPayMethod2.getCode());
                            } else if (sdkPayMethod2.isMeiTuanMaiDanPayMethod()) {
                                MeiTuanPayViews.bindMeiTuanView(PayFragment.this, sdkPayMethod2, second_pay_ll, true);
                            } else {
                                CouponPayViews.removeCouponView(PayFragment.this, first_pay_ll);
                                CouponPayViews.removeCouponView(PayFragment.this, second_pay_ll);
                                updatePayUi("s2");
                            }
                        } else {
                            if (sdkPayMethod2.isCouponPay()) {
                                CouponPayViews.showCouponView(PayFragment.this, second_pay_ll, sdkPayMethod2.getCode());
                            } else if (sdkPayMethod2.isMeiTuanMaiDanPayMethod()) {
                                MeiTuanPayViews.bindMeiTuanView(PayFragment.this, sdkPayMethod2, second_pay_ll, true);
                            }
                        }
                        if (sdkPayMethod2.isPointPay()) {
                            PointPayHelper.showPointPay(PayFragment.this, sdkPayMethod2);
                        }

                        // Change is read back from the displayed text; a negative value means the
                        // first payment is still short.
                        BigDecimal change = NumberUtil2.toBigDecimal(changeTv.getText().toString());
                        if (isOnlyPay()) {
                            payMode = 6;
                            updatePayUi("s2");
                            setSelectedViews(payMethod2Et, payMethod2Cursor);
                            payMode = 4;
                        } else {
                            // Example: prepay 100, first 70, change -30 gives the second payment
                            // 30. Coupon and MeiTuan second methods always get 0.
                            if (change.signum() == -1) {

                                if (secondPay.getPayMethod().isCouponPay() || secondPay.getPayMethod().isMeiTuanMaiDanPayMethod()) {
                                    setPaymentAmount(secondPay, BigDecimal.ZERO);
                                } else {
                                    setPaymentAmount(secondPay, change.abs());
                                }
                                updatePayUi("s2");
                            } else {
                                BigDecimal prepayAmount = getPrepayAmount();
                                AppLog.info("firstPay = " + firstPay.getMoney() + ", compareAmount = " + prepayAmount);
                                // Example: prepay 100 and first 120 caps the first at 100 unless
                                // keepFirstPayAmount is set, and the second gets 0. First 60
                                // instead gives the second 100 - 60 = 40.
                                if (firstPay.getMoney().compareTo(prepayAmount) > 0) {
                                    if (!AppConfig.keepFirstPayAmount) {
                                        setPaymentAmount(firstPay, prepayAmount.add(BigDecimal.ZERO));
                                    }
                                    setPaymentAmount(secondPay, BigDecimal.ZERO);
                                } else {
                                    if (secondPay.getPayMethod().isCouponPay() || secondPay.getPayMethod().isMeiTuanMaiDanPayMethod()) {
                                        setPaymentAmount(secondPay, BigDecimal.ZERO);
                                    } else {
                                        setPaymentAmount(secondPay, prepayAmount.subtract(firstPay.getMoney()));
                                    }
                                }

                                AppLog.info("secondPay = " + secondPay.getMoney());

                                // updatePayUi runs while payMode is 6; the field is then left at 4
                                // with the second amount field selected.
                                payMode = 6;
                                updatePayUi("s2");
                                setSelectedViews(payMethod2Et, payMethod2Cursor);
                                payMode = 4;
                            }
                        }

                        //美团支付
                        if (sdkPayMethod1.isMeiTuanMaiDanPayMethod() || sdkPayMethod2.isMeiTuanMaiDanPayMethod()) {
                            MeiTuanPayViews.syncMeiTuanAmounts(PayFragment.this);
                        }
                    }
                    // Deposit and takeout flows do not commit here; the amounts are only laid out.
                    if (!isReceiveDeposit && !isFromTakeout) {
                        checkCustomerPay();
                        isPaying = true;
                        commitPay();
                    }
                } else {
                    SdkCustomerPayMethod sdkPayMethod = payMethods.get(pos);
                    // Coupon, point and MeiTuan methods start at 0. Other methods take the full
                    // amount in priority: save calculator, then deposit prepay, then total.
                    if (sdkPayMethod.isCouponPay() || sdkPayMethod.isPointPay() || sdkPayMethod.isMeiTuanMaiDanPayMethod()) {
                        setPaymentAmount(firstPay, BigDecimal.ZERO);
                        realTakeEt.setText("0.00");
                    } else {
                        if (isOnlyPay()) {
                            BigDecimal amount = amountCalculator.getAmountLeftToPay();
                            setPaymentAmount(firstPay, amount);
                            realTakeEt.setText(NumberUtil2.format(amount));
                        } else if (isReceiveDeposit) {
                            setPaymentAmount(firstPay, prepayAmount);
                            // In deposit mode the balance is applied to discount coupons right
                            // after the prepay amount is set.
                            applyBalanceToDiscountCoupons();
                            realTakeEt.setText(NumberUtil2.format(prepayAmount));
                        } else {
                            setPaymentAmount(firstPay, totalAmount);
                            realTakeEt.setText(NumberUtil2.format(totalAmount));
                        }
                    }
                    changeTv.setText("0");
                    singlePayTv.setText(sdkPayMethod.getDisplayName());
                    payMode = 3;

                    // A partial deposit (needFullPay false) puts focus on the prepay field with
                    // payMode 7; all other cases focus the real-take field.
                    if (isReceiveDeposit && !needFullPay && !sdkPayMethod.isCouponPay() && !sdkPayMethod.isMeiTuanMaiDanPayMethod()) {
                        payMode = 7;
                        setSelectedViews(prepayAmountTv, prepayAmountCursor);
                    } else {
                        setSelectedViews(realTakeEt, realTakeCursor);
                    }

                    // Deposit (session mode not 13) and takeout skip surcharge and commit. Among
                    // them, only code 2 outside session mode 2 triggers a balance check.
                    if ((isReceiveDeposit && AppState.sellingManager.saleMode != 13) || isFromTakeout) {
                        if (isReceiveDeposit && AppState.sellingManager.saleMode != 2 && payMethods.get(pos).getCode() == PayMethodCodes.CUSTOMER_BALANCE) {
                            checkCustomerBalance();
                        }
                    } else {
                        // Surcharge is always reassigned, to the method's own value or to zero, so
                        // a previous method's surcharge does not carry over.
                        if (sdkPayMethod.hasSurcharge()) {
                            checkoutState2.surcharge = sdkPayMethod.getSurcharge();
                        } else {
                            checkoutState2.surcharge = BigDecimal.ZERO;
                        }
                        checkCustomerPay();
                        isPaying = true;
                        commitPay();
                    }

                    //封装美团支付
                    if (!MeiTuanPayViews.bindMeiTuanView(PayFragment.this, sdkPayMethod, singlePayLl, true)) {
                        CouponPayViews.bindPayView(PayFragment.this, sdkPayMethod, singlePayLl, true);
                    }
                    PointPayHelper.onSinglePayMethodSelected(PayFragment.this, sdkPayMethod);
                }
                // Runs after both branches: a card method with an existing card payment is passed
                // on to onPayMethodSelected.
                SdkCustomerPayMethod foodsPayMethod = payMethods.get(pos);
                if (foodsPayMethod.isCardPay() && hasCardPayment()) {
                    onPayMethodSelected(payMethods.indexOf(foodsPayMethod));
                }
                return true;
            }

            private void setDebtSubject(PersonDebtSubject subject) {
                // Null clears both copies and falls back to the default method.
                if (subject == null) {
                    debtSubject = null;
                    checkoutState2.debtSubject = null;
                    selectDefaultPayMethod();
                } else {
                    // The fragment and the checkout state each get their own deep copy, so neither
                    // shares an instance with the selector's subject.
                    debtSubject = subject.deepCopy();
                    checkoutState2.debtSubject = debtSubject.deepCopy();
                }
            }

            @Override
            public boolean onItemClick(int pos) {
                if (isPayMethodLocked) {
                    return false;
                }
                if (adyenPending) {
                    return false;
                }
                if (isPayLoading()) {
                    return false;
                }
                SdkCustomerPayMethod method = payMethods.get(pos);

                AppLogger.getInstance().log(tagPrefix, "点击支付方式=", method.getCode());

                if (method.isMeiTuanMaiDanPayMethod() && MeiTuanPayViews.isMeiTuanUnavailable(PayFragment.this)) {
                    MeiTuanPayViews.showMeiTuanUnavailable(PayFragment.this);
                    return false;
                }

                if (method.isMeiTuanMaiDanPayMethod()) {
                    if (MeiTuanPayViews.isMeiTuanLocked(PayFragment.this)) {
                        MeiTuanPayViews.showMeiTuanLocked(PayFragment.this);
                        return false;
                    }
                }

                //收定金和预约时不能用积分支付
                if (method.isPointPay()) {
                    if (isReceiveDeposit) {
                        showToast(R.string.deposit_can_not_use_customer_point);
                        return false;
                    }

                    if (checkoutState.appointmentsLoaded) {
                        showToast(R.string.appoint_can_not_use_customer_point);
                        return false;
                    }
                }

                // Per-tap resets run before any method-specific handling, so a rejected point or
                // MeiTuan tap above leaves them untouched.
                bonusEnabled = false;

                appliedCouponIndex = 0;
                updatePayUi("s2");

                selectCount = payItems.size();

                wantToPay = false;

                // With a zero total and a third-party coupon on the order, the tap is accepted
                // with no further handling.
                if (totalAmount.signum() == 0 && ThirdPartyCouponHelper.find(checkoutState2.thirdPartyOrder) != null) {
                    return true;
                }

                // Codes 2 and 19 need a customer. Quick card login is used only for position 0
                // with the setting on; otherwise the card selector opens.
                if (method.getCode() == PayMethodCodes.CUSTOMER_BALANCE || method.getCode() == PayMethodCodes.SHOPPING_CARD) {
                    if (checkoutState2.customer == null) {
                        if (pos == 0 && AppSettings2.isQuickCardLoginEnabled()) {
                            quickSelectCustomer();
                        } else {
                            ShoppingCardSelector.openCustomerSearch((BaseActivity) getActivity());
                        }
                    } else if (method.getCode() == PayMethodCodes.SHOPPING_CARD) {
                        queueIndex = pos;
                        // In combine mode the shopping card picker opens only if no pay item
                        // already uses code 19.
                        if (combinePayCb.isChecked()) {
                            boolean isCardPaySelected = false;
                            for (PaymentItem payItem : payItems) {
                                if (payItem.getPayMethod() != null && payItem.getPayMethod().getCode() == PayMethodCodes.SHOPPING_CARD) {
                                    isCardPaySelected = true;
                                }
                            }
                            if (!isCardPaySelected) {
                                ShoppingCardPayKt.preShoppingCardPay(PayFragment.this);
                            }
                        } else {
                            ShoppingCardPayKt.preShoppingCardPay(PayFragment.this);
                        }
                    } else if (!combinePayCb.isChecked()) {
                        wantToPay = true;
                    }
                } else if (method.getCode() == PayMethodCodes.PREPAID_CARD) {
                    // Code 48 acts as a toggle: existing prepaid cards are cleared and the payment
                    // recommitted, otherwise the picker opens. Either way the tap returns false.
                    if (prepaidCards != null && prepaidCards.size() > 0) {
                        debtSettled = false;
                        prepaidCardAmount = BigDecimal.ZERO;
                        prepaidCards.clear();
                        checkoutState2.prepaidCardCosts.clear();
                        payMethodAdapter.setCashPreselected(false);
                        payMethodAdapter.notifyItemChanged(pos);
                        isPaying = true;
                        commitPay();
                        PrepaidCardPayHelper.onCardsSelected(PayFragment.this);
                    } else {
                        queueIndex = pos;
                        showPrepaidCardPicker();
                    }
                    return false;
                } else if (method.isCardPay()) {
                    queueIndex = pos;
                } else if (AppConfig.company.equals("Wanyouhaima") && "会员余额".equals(method.getName())) {
                    // Company-specific member balance cannot be combined. Without a customer it
                    // triggers the customer button; a canBalance of 0 is refused.
                    if (combinePayCb.isChecked()) {
                        showToast(getString(R.string.third_party_payment_can_not_combine));
                        return false;
                    }
                    if (PaymentHelper.getCustomer() == null) {
                        outCustomerIv2.performClick();
                    } else {
                        WanYouCouponResponseData wy = PaymentHelper.getCouponData();
                        if (wy != null && wy.getCanBalance() == 0) {
                            showToast(R.string.can_no_choose_wanyou_customer);
                            return false;
                        }
                    }

                } else if (method.isDebtPay() && !checkoutState.isHiddenOrExempt()) {
                    PopPersonDebtSubjectSelector selector = new PopPersonDebtSubjectSelector();
                    ((BaseActivity) getActivity()).showFragment(selector);
                    selector.setOnSelectedListener(subject -> setDebtSubject(subject));
                } else if (method.getCode() == -1296) {
                    loadingEventHandler.toggleDeposit(pos);
                    return false;
                }

                return true;
            }
        });

        payMethodAdapter.setCombinePayListener(new PayMethodAdapter.CombinePayListener() {
            @Override
            public void onCombinePayChanged(boolean isEnter) {
                AppLog.info("onlinePayEnter");
                // The combine row is hidden on both enter and exit; entering also unchecks it.
                combinePayLl.setVisibility(View.INVISIBLE);
                if (isEnter) {
                    combinePayCb.setChecked(false);
                    combinePayLl.setSelected(false);
                }
            }

            @Override
            public void onCombinePayRequested() {
                AppLog.info("onlinePayExit");
                // After exit the row returns only when config allows, and is visible only if
                // canCombinePay().
                if (!FeatureSwitch.isSimpleMode()) {
                    combinePayLl.setVisibility(canCombinePay() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });

        payMethodAdapter.setSelectedItems(payItems);
        payMethodAdapter.setFilterEnabled(isReturnGoods);
        payMethodRv.setAdapter(payMethodAdapter);
        payMethodRv.addItemDecoration(new PayMethodAdapter.Decoration(payMethods));

        // Posted so refreshPayMethods runs after this method returns and the views are attached.
        if (rootView != null)
            rootView.post(() -> refreshPayMethods());


        loadingEventHandler.queryBoundDeposit();
        combinePayCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles before OnClickListener runs, so isChecked is already the new
                // state. Every rejection below resets it to unchecked.
                if (payItems.size() == 0) return;

                if (!canCombinePay()) {
                    combinePayCb.setChecked(false);
                    return;
                }

                boolean isChecked = combinePayCb.isChecked();
                combinePayCb.setChecked(isChecked);
                AppLog.info("combinePayCb setOnClickListener isChecked = " + isChecked);
                if (isChecked && hasMeiTuanPayMethod()) {
                    showToast(R.string.third_party_payment_can_not_combine);
                    combinePayCb.setChecked(false);
                    return;
                }

                if (isChecked && AppConfig.company.equals("Wanyouhaima")) {
                    if (PaymentHelper.isCombineBlocked(PayFragment.this)) {
                        showToast(R.string.third_party_payment_can_not_combine);
                        combinePayCb.setChecked(false);
                        return;
                    }
                }

                // Appointments with a payAmount of zero or less cannot be combined.
                if (isChecked && checkoutState.appointmentsLoaded && checkoutState2.payAmount.compareTo(BigDecimal.ZERO) <= 0) {
                    showToast(R.string.appointment_refund_money_can_not_combine);
                    combinePayCb.setChecked(false);
                    return;
                }

                if (isChecked) {
                    AppLog.info("combinePayMethodLl.getHeight() = " + combinePayMethodLl.getHeight());

                    combinePayLl.setSelected(true);
                    payMethodAdapter.setCombinePay(true);
                    combinePayMethodLl.setVisibility(View.VISIBLE);
                    combinePayMethodDv.setVisibility(View.VISIBLE);
                    ResourceHelper.crossFade(null, combinePayMethodLl, 0.8f, View.INVISIBLE);

                    singlePayLl.setVisibility(View.GONE);

                    alipayBrushFaceIv.setEnabled(false);

                    realTakeHintTv.setVisibility(View.VISIBLE);
                    realTakeLl.setEnabled(false);
                    setSelectedViews(payMethod1Et, payMethod1Cursor);
                    payMode = 3;
                    // Auto-selection applies only with no items or a NULL placeholder first item;
                    // if no method matches, nothing is selected.
                    if (payItems.size() <= 0 || payItems.get(0).getPayMethod().equals(SdkCustomerPayMethod.NULL())) {
                        // 有会员时选第一个编码为2的支付方式，否则选第一个编码不为48的
                        int localPayMethodIndex = -1;
                        for (int payMethodIndex = 0; payMethodIndex < payMethods.size(); ++payMethodIndex) {
                            int code = payMethods.get(payMethodIndex).getCode();
                            if (checkoutState2.customer != null ? code == PayMethodCodes.CUSTOMER_BALANCE : code != PayMethodCodes.PREPAID_CARD) {
                                localPayMethodIndex = payMethodIndex;
                                break;
                            }
                        }
                        if (localPayMethodIndex > -1) {
                            setPayMethodIndex(localPayMethodIndex);
                        }
                    } else {
                        final SdkCustomerPayMethod leftSdkPayMethod = getPayMethod(0);
                        if (payItems.size() == 1) {
                            isLocked = leftSdkPayMethod.getSurchargePromotionRule() != null;
                        }
                        if (!MeiTuanPayViews.bindMeiTuanView(PayFragment.this, leftSdkPayMethod, first_pay_ll, true)) {
                            CouponPayViews.bindPayView(PayFragment.this, leftSdkPayMethod, first_pay_ll, true);
                        }

                        payMethod1NameTv.setText(leftSdkPayMethod.getDisplayName());
                        payMethod1Et.setText(formatAmount(payItems.get(0).getMoney()));

                        // Simulates a tap on the first row to focus its amount field.
                        payMethod1Ll.performClick();
                    }
                } else {
                    combinePayLl.setSelected(false);
                    payMethodAdapter.setCombinePay(false);
                    if (!MeiTuanPayViews.bindMeiTuanView(PayFragment.this, payItems.get(0).getPayMethod(), singlePayLl, true)) {
                        CouponPayViews.bindPayView(PayFragment.this, payItems.get(0).getPayMethod(), singlePayLl, true);
                    }

                    ResourceHelper.crossFade(combinePayMethodLl, null, 0.8f, View.GONE);
                    combinePayMethodDv.setVisibility(View.INVISIBLE);

                    SdkCustomerPayMethod payMethod = getPayMethod(0);

                    singlePayTv.setText(payMethod.getDisplayName());
                    singlePayLl.setVisibility(View.VISIBLE);

                    alipayBrushFaceIv.setEnabled(true);

                    // TextView.length() is the text length; hint text longer than 16 characters is
                    // hidden and the method label greyed.
                    if (realTakeHintTv.length() > 16) {
                        realTakeHintTv.setVisibility(View.GONE);
                        singlePayTv.setTextColor(ResourceHelper.getColor(R.color.checkout_hint));
                    } else {
                        realTakeHintTv.setVisibility(View.VISIBLE);
                        singlePayTv.setTextColor(ResourceHelper.getColor(R.color.themeRed));
                    }
                    realTakeLl.setEnabled(true);
                    // Posted so the click runs after the visibility changes above. It is skipped
                    // for a coupon method with coupons selected, or for MeiTuan.
                    realTakeLl.post(new Runnable() {
                        @Override
                        public void run() {
                            if ((payItems.get(0).getPayMethod().isCouponPay() && !CouponCache.selected.isEmpty())
                                    || payItems.get(0).getPayMethod().isMeiTuanMaiDanPayMethod()) {
                                return;
                            }
                            realTakeLl.performClick();
                        }
                    });

                    // Plain methods are reset to the shopping card remainder when one applies,
                    // otherwise to the prepay amount.
                    if (!payMethod.isCouponPay() && !payMethod.isMeiTuanMaiDanPayMethod()) {
                        if (ShoppingCardPayKt.clearShoppingCardPay(PayFragment.this)) {
                            setPaymentAmount(payItems.get(0), remainAmount);
                        } else {
                            BigDecimal prepayAmount = getPrepayAmount();
                            setPaymentAmount(payItems.get(0), prepayAmount);
                        }
                    }
                    payMode = 6;
                    updatePayUi("s2");
                }
                // isPaying is set only when checkCustomerPay() returns true.
                if (checkCustomerPay()) {
                    isPaying = true;
                }
            }
        });


        pointExMoneyListener = new PopPointExMoneyFragment.Listener() {
            @Override
            public void onCancel() {
                exPointTv.setText(R.string.use_point);
                exPointLl.setActivated(false);
                pointEditIv.setVisibility(View.GONE);
                usePointTv.setVisibility(View.GONE);
                // Cancelling during face pay keeps usePointState at 1 and suppresses the point
                // tip; otherwise points are switched off.
                if (facePayInProgress) {
                    checkoutState2.usePointState = 1;
                    checkoutState2.showPointTip = false;
                } else {
                    checkoutState2.usePointState = 0;
                }
                needRecalculate = true;
                commitPay();
            }

            @Override
            public void onExchange(boolean forceUpdate, float discountRate) {
                if (discountRate > 0.0f) {
                    // Building from the float's string keeps its decimal form, e.g. 0.5f becomes
                    // 0.5, instead of the binary expansion new BigDecimal(double) would give.
                    checkoutState2.exchangePoint = new BigDecimal("" + discountRate);
                    BigDecimal discount = checkoutState2.exchangeMoney.add(BigDecimal.ZERO);
                    StringBuilder builder = new StringBuilder(10)
                            .append('-')
                            .append(CurrencyConfig.symbol)
                            .append(NumberUtil2.format(discount));
                    exPointTv.setText(builder.toString());
                    exPointLl.setActivated(true);
                    pointEditIv.setVisibility(View.VISIBLE);
                    usePointTv.setVisibility(View.VISIBLE);
                    checkoutState2.usePointState = 1;
                } else {
                    exPointTv.setText(R.string.use_point);
                    exPointLl.setActivated(false);
                    pointEditIv.setVisibility(View.GONE);
                    usePointTv.setVisibility(View.GONE);
                    checkoutState2.usePointState = 0;
                }

                // Only a forced update stores the rate on the fragment and as the fixed exchange
                // point.
                if (forceUpdate) {
                    PayFragment.this.discountRate = discountRate;
                    checkoutState2.fixedExchangePoint = new BigDecimal("" + discountRate);
                }

                needRecalculate = true;
                commitPay();
            }
        };

        printCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                printLl.setSelected(isChecked);
            }
        });
        // Set after the listener is attached. The listener fires only when the state actually
        // changes, so an unchanged default leaves printLl as laid out.
        printCb.setChecked(AppConfig.printByDefault);

        // 按折扣反算折前金额
        if (checkoutState2.discountRate != null && checkoutState2.discountRate.compareTo(NumberUtil2.BASE_RATE) != 0) {
            defaultLimit = checkoutState2.discountRate;

            // Example: payable 80 with a discount equal to 80% of BASE_RATE gives 80 × BASE_RATE /
            // discount = 100, rounded half-up to amountScale. debtOffset is then added.
            if (payableAmount.compareTo(BigDecimal.ZERO) > 0) {
                undiscountedAmount = payableAmount.multiply(NumberUtil2.BASE_RATE).divide(defaultLimit, AppConfig.amountScale, BigDecimal.ROUND_HALF_UP);
                undiscountedAmount = undiscountedAmount.add(debtOffset);
                undiscountedTotal = undiscountedAmount.add(BigDecimal.ZERO);
            }
        }

        // Posted so the pay view refresh runs after the layout above is attached.
        rootView.post(() -> refreshPayView());

        if (AppSettings2.isGuiderRequired() && CollectionUtil.isEmpty(guiders)) {
            initGuiders();
        }

        AppState.payScreenShown = true;
        if (AppConfig.noRewardPointOptionEnabled) {
            notNeedRewardPointLl.setVisibility(View.VISIBLE);
        } else {
            notNeedRewardPointLl.setVisibility(View.GONE);
        }
        notNeedRewardPointCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notNeedRewardPointLl.setSelected(isChecked);
            }
        });

        initPrintVisibility();

        // Split bill and tips appear only for a plain sale: no return, pending card payment,
        // deposit, appointment, takeout or restriction. Otherwise they keep their layout
        // visibility.
        if (AppConfig.splitBillEnabled && !isReturnGoods && !cardPayPending && !isReceiveDeposit && !checkoutState.appointmentsLoaded && !isFromTakeout && !checkoutState.isHiddenOrExempt()) {
            splitBtn.setVisibility(View.VISIBLE);
        }

        if (GratuitySettings.instance.isEnabled() && !isReturnGoods && !cardPayPending && !isReceiveDeposit && !checkoutState.appointmentsLoaded && !isFromTakeout && !checkoutState.isHiddenOrExempt()) {
            tipBtn.setVisibility(View.VISIBLE);
        }

        rootView.post(new Runnable() {
            @Override
            public void run() {
                initGeneralCoupon();
            }
        });

        // This company never shows the coupon button or field.
        if ("jpJiYong".equals(AppConfig.company)) {
            couponBtn.setVisibility(View.GONE);
            couponEt.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Types 0, 1 and 7 restart the checkout, or only flag payment as ready while the fragment is
     * hidden. Type 6 carries shopping cards for a customer.
     */
    @Subscribe
    public void onCustomerEvent(CustomerEvent ce) {
        switch (ce.getType()) {
            case 0:
            case 1:
            case 7:
                AppLog.info("onCustomerEvent = " + ce.getType() + ", isVisible = " + showing);
                // Blocks the "CheckoutKeyboardFragment" click key before the reset, so the
                // keyboard is not acted on while the checkout state is being rebuilt.
                ClickGuard.block("CheckoutKeyboardFragment");
                if (showing) {
                    resetCheckout();
                } else {
                    PaymentHelper.setPaymentReady(true);
                }
                PaymentHelper.setAutoPay(ce.getAutoPay());
                break;
            case 6:
                if (checkoutState2.customer != null) {
                    SdkCustomer customer = ce.getSdkCustomer();
                    // Cards are applied only when the event's customer equals the current one.
                    // Cards from an earlier or different customer lookup are dropped.
                    if (checkoutState2.customer.equals(customer)) {
                        checkoutState2.shoppingCards = ce.getSdkShoppingCards();
                        if (checkoutState2.customer != null && CollectionUtil.isNotEmpty(checkoutState2.shoppingCards)) {
                            ShoppingCardPayKt.initShoppingCard(this);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {

        // Drops every pending runnable and message. Delayed work posted earlier would otherwise
        // run against a destroyed view.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        resetCouponState();
        customerSelected = false;

        discountRate = 0;
        // Chained assignment: both payableTotal and totalAmount become ZERO.
        checkoutState2.amount = checkoutState2.totalAmount = BigDecimal.ZERO;

        AppState.clearOrderCache(AppState.orderCache);

        AppState.sellingManager.checkoutOpen = false;
        createTimeMillis = 0;
        dismissPopup();

        AppLogger.getInstance().log(tagPrefix, "收银界面销毁onDestroyView!!!" + toString());
        super.onDestroyView();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        AppLogger.getInstance().log(tagPrefix, "onHttpRespond: " + apiRespondData.getRaw());

        // Responses carrying tags this fragment did not register are ignored entirely, including
        // other screens' requests with the same bus event type.
        if (!pendingTags.contains(respondTag)) {
            return;
        }
        AppLog.info("data.isSuccess() = " + apiRespondData.isSuccess());

        // Checked before isSuccess, so a failed delete also counts down. Loading only closes, and
        // "OK" is only posted, after the last of the batch returns.
        if (respondTag.equals(tagPrefix + "delHangOrderTemp")) {
            requestCounter.decrementAndGet();
            if (requestCounter.get() == 0) {
                dismissLoading();
                hangOrderIds.clear();
                postKeyboardInput("OK");
            }

            return;
        }

        dismissLoading();
        if (apiRespondData.isSuccess()) {
            // Coupons are used one per request. On success the head of the list is removed and the
            // next one is sent. With 3 coupons there are three round trips before couponsDone
            // becomes true.
            if (respondTag.equals(tagPrefix + "use_coupon")) {
                if (promotionCoupons.size() > 0) {
                    promotionCoupons.remove(0);
                }

                if (promotionCoupons.size() > 0) {
                    // Once checkout has started, the next coupon goes through
                    // useCouponWithDiscount, otherwise through useCoupon.
                    if (checkoutStarted) {
                        useCouponWithDiscount(promotionCoupons.get(0));
                    } else {
                        useCoupon(promotionCoupons.get(0));
                    }
                } else {
                    couponsLoaded = false;
                    couponsDone = true;
                    RecommendedRechargeHelper.setRecommendedRechargeViews(this);
                    adyenPending = false;
                }
            }

            if (respondTag.equals(tagPrefix + "getPayCode") || respondTag.equals(tagPrefix + "generalGetPayCode")) {
                PayQrCodeData payQrCodeData;
                // With hasLocalOrder the result is the newer PayQrCodeDataNew shape. It is copied
                // into a PayQrCodeData with at most one QR entry, so the code below handles a
                // single shape.
                if (hasLocalOrder) {
                    PayQrCodeDataNew newPayQrCodeData = (PayQrCodeDataNew) apiRespondData.getResult();
                    payQrCodeData = new PayQrCodeData();
                    payQrCodeData.setLocalOrderNo(newPayQrCodeData.getLocalOrderNo());
                    // An empty QR code leaves the list unset. The check further down then shows
                    // customer_pay_none and no status polling starts.
                    if (StringUtil.isNotEmpty(newPayQrCodeData.getQrCode())) {
                        SdkQrCodeData sdkQrCodeData = new SdkQrCodeData();
                        sdkQrCodeData.setQrCodeData(newPayQrCodeData.getQrCode());
                        sdkQrCodeData.setPaymethod(PayQrCodeKt.getCurrentPayMethod().getDisplayName());
                        ArrayList<SdkQrCodeData> list = new ArrayList<>(1);
                        list.add(sdkQrCodeData);
                        payQrCodeData.setSdkQrCodeDatas(list);
                    }
                } else {
                    payQrCodeData = (PayQrCodeData) apiRespondData.getResult();
                }
                localOrderNo = payQrCodeData.getLocalOrderNo();
                // The local order number is stored before the QR check, so a later cancel can
                // still refer to this order even when no QR code came back.
                if (payCallback != null) {
                    payCallback.setLocalOrderNo(localOrderNo);
                }
                List<SdkQrCodeData> sdkQrCodeDatas = payQrCodeData.getSdkQrCodeDatas();
                if (!CollectionUtil.isNotEmpty(sdkQrCodeDatas)) {
                    showToast(R.string.customer_pay_none);
                    return;
                }

                ClientDisplayEvent event = new ClientDisplayEvent(8);
                CDQrCodeData cdQrCodeData = new CDQrCodeData();
                SdkQrCodeData sdkQrCodeData = sdkQrCodeDatas.get(0);
                cdQrCodeData.setPaymethod(sdkQrCodeData.getPaymethod());
                cdQrCodeData.setQrCodeData(sdkQrCodeData.getQrCodeData());
                // The displayed amount is the money of the first pay item whose method code
                // matches the current pay method. Items without a method are skipped. If nothing
                // matches, the amount stays unset.
                for (PaymentItem payItem : payItems) {
                    if (payItem.getPayMethod() == null) {
                        continue;
                    }
                    if (PayQrCodeKt.getCurrentPayMethod() != null && payItem.getPayMethod().getCode() == PayQrCodeKt.getCurrentPayMethod().getCode()) {
                        cdQrCodeData.setAmount(payItem.getMoney());
                        break;
                    }
                }
                event.setCDQrCodeData(cdQrCodeData);
                BusProvider.getInstance().post(event);
                ClientDisplayForwarder.forward(event);

                PaymentDispatcher.dispatch("lcd_bitmap", cdQrCodeData.getQrCodeData(), null);

                if (selectedPayMethod != null) {
                    // Codes 14 and 15, or a name containing "clientscanpos", also open the QR code
                    // in a popup activity. Its result arrives with request code 12357.
                    if (selectedPayMethod.getCode() == 14 || selectedPayMethod.getCode() == 15 || selectedPayMethod.getName().contains("clientscanpos")) {
                        Intent intent = new Intent(
                                getActivity(),
                                PopupPayQrCodeActivity.class
                        );
                        intent.putExtra("qrcode", sdkQrCodeDatas.get(0).getQrCodeData());
                        intent.putExtra("paymethodCode", selectedPayMethod.getCode());
                        startActivityForResult(intent, 12357);
                    }
                }

                isQrShown = true;
                // Each pay-code request has its own wait call. getPayCode polls through
                // confirmOnlinePay, and generalGetPayCode through waitForUserPayingStatus with the
                // default policy.
                if (respondTag.equals(tagPrefix + "getPayCode")) {
                    String waitTag = tagPrefix + "waitOnlinePayStatus";
                    confirmOnlinePay(localOrderNo, waitTag);
                } else if (respondTag.equals(tagPrefix + "generalGetPayCode")) {
                    String waitTag = tagPrefix + "waitForUserPayingStatus";
                    OnlinePayApi.waitForUserPayingStatus(localOrderNo, waitTag, ApiRequest.defaultRetryPolicy());
                    startOnlinePayWait(waitTag);
                }

                AppLog.info("waitOnlinePayStatus localOrderNo = " + localOrderNo);
            }

            if (respondTag.equals(tagPrefix + "waitOnlinePayStatus") || respondTag.equals(tagPrefix + "waitForUserPayingStatus")) {
                // With hasLocalOrder the status result is handed to handleOnlinePayResult as kind
                // 2 and the older result handling below is skipped.
                if (hasLocalOrder) {
                    handleOnlinePayResult(apiRespondData, respondTag, 2);
                    return;
                }
                discountHelper = (SdkOnlinePayResult) apiRespondData.getResult();
                PayQrCodeKt.showOnlinePayPrompt();
                // the polled status goes on as the new QR's does: paid saves the sale, pending polls again
                handleOnlinePayResult(apiRespondData, respondTag, 2);
            }

            if (respondTag.equals(tagPrefix + "searchCustomers")) {
                dismissLoading();
                SdkCustomer customer = (SdkCustomer) apiRespondData.getResult();
                if (customer == null) {
                    dismissLoading();
                    showToast(R.string.search_no_customers);
                    return;
                }

                checkoutState2.customer = customer;
                applyCustomerDiscount(customer);
                PaymentHelper.setCustomerSearching(false);
                postKeyboardInput("OK");
            }

            if (respondTag.equals(tagPrefix + "onlinePayCancel")) {
                // The tag is unregistered first, so any later response carrying it is ignored by
                // the filter at the top.
                pendingTags.remove(respondTag);
                PaymentDispatcher.dispatch("lcd_string", null, null);
                if (hasLocalOrder) {
                    handleOnlinePayResult(apiRespondData, respondTag, 1);
                    // Clears all order identifiers after the cancel is handled, so the next
                    // payment cannot reuse them.
                    localOrderNo = externalOrderNo = thirdPartUserId = onlinePayCode = null;
                    return;
                }
                SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                AppLog.info("cancelResult = " + cancelResult);
                // A cancel can find the order already paid. That case reports success instead of
                // cancellation. A null result is treated as cancelled.
                if (cancelResult != null) {
                    if (cancelResult.isPayed()) {
                        finishLoading(respondTag, ResourceHelper.getString(R.string.pay_success_already));
                    } else {
                        showLoadingMessage(respondTag, R.string.pay_cancel_already);
                    }
                } else {
                    showLoadingMessage(respondTag, R.string.pay_cancel_already);
                }

                return;
            }

            if (respondTag.equals(tagPrefix + "customerRecharge")) {
                showLoadingMessage(respondTag, R.string.change_save_success);
                if (CheckoutPromotionKt.appointmentAllowRunPromotion(this)) {
                    if (ticketPayment != null) {
                        // The ticket payment amount is added to the discount, and totalAmount2
                        // takes the same value. For example, 5.00 plus 10.00 gives 15.00 for both.
                        discountAmount = discountAmount.add(ticketPayment.getAmount());
                        totalAmount2 = discountAmount.add(BigDecimal.ZERO);
                        CheckoutPromotionKt.setPayInfoMoneyAfterPromotion(this);
                        setPayData();
                    }
                }
                return;
            }

            // This tag has no requestTagPrefix, unlike the others. It still has to be in
            // requestTags to get past the filter.
            if (respondTag.equals("uploadTicketExt")) {
                PresentationKt.showPresentationPayData(this, "s2", 17);
                return;
            }

            if (respondTag.equals(tagPrefix + "onlinePayScanCancel")) {
                if (apiRespondData.getResult() != null) {
                    AppLogger.getInstance().log(respondTag, "在线退款返回成功：", JsonUtil.getGson().toJson(apiRespondData.getResult()));
                    if (apiRespondData.getResult() != null) {
                        SdkOnlinePayResult sdkOnlinePayResult = (SdkOnlinePayResult) apiRespondData.getResult();
                        localOrderNo = sdkOnlinePayResult.getLocalOrderNo();
                        externalOrderNo = sdkOnlinePayResult.getExternalOrderNo();
                    }
                } else {
                    AppLogger.getInstance().log(respondTag, "在线退款返回成功：", apiRespondData.getRaw());
                }

                showLoadingMessage(respondTag, R.string.refund_success);
            }

        } else {
            VolleyError volleyError = apiRespondData.getVolleyError();
            AppLog.info("respondTag = " + respondTag + ", volleyError = " + volleyError);
            if (volleyError != null) {
                // Status polls return here before dismissLoading, so the loading view stays up. A
                // timeout re-issues the same wait, with the long policy for
                // waitForUserPayingStatus. Any other network error switches the client display to
                // event 6.
                if (respondTag.equals(tagPrefix + "waitOnlinePayStatus") || respondTag.equals(tagPrefix + "waitForUserPayingStatus")) {
                    if (volleyError.getClass() == TimeoutError.class) {
                        if (respondTag.equals(tagPrefix + "waitOnlinePayStatus")) {
                            confirmOnlinePay(localOrderNo, respondTag);
                        } else if (respondTag.equals(tagPrefix + "waitForUserPayingStatus")) {
                            String waitTag = tagPrefix + "waitForUserPayingStatus";
                            OnlinePayApi.waitForUserPayingStatus(localOrderNo, waitTag, ApiRequest.longRetryPolicy());
                            startOnlinePayWait(waitTag);
                        }
                    } else {
                        PayQrCodeKt.showClientDisplayEvent(6);
                    }
                    return;
                }

                dismissLoading();
                // A failed cancel or recharge closes the loading dialog, resets pay state,
                // prepares a new ticket uid and ends the checkout as not completed.
                if (respondTag.equals(tagPrefix + "onlinePayCancel") || respondTag.equals(tagPrefix + "customerRecharge")) {
                    if (loadingDialog != null) {
                        loadingDialog.dismissAllowingStateLoss();
                        resetPayState();
                    }
                    initPreTicketUid();

                    finishCheckout(false);
                } else if (respondTag.equals(tagPrefix + "use_coupon")) {
                    // With a customer selected, a failed coupon drops every queued coupon, zeroes
                    // the total and posts "OK" so checkout continues without coupons. It returns
                    // before the network warning.
                    if (customerSelected) {
                        couponsLoaded = false;
                        couponsDone = false;
                        autoPayMode = true;
                        couponEt.setText("");
                        promotionCoupons = new ArrayList<>();
                        checkoutState2.promotionCoupon = null;
                        checkoutState2.totalAmount = BigDecimal.ZERO;
                        postKeyboardInput("OK");
                        return;
                    } else {
                        resetCoupons();
                    }
                } else if (respondTag.equals(tagPrefix + "getPayCode")) {
                    initPreTicketUid();
                } else if (respondTag.equals(tagPrefix + "onlinePayScanCancel")) {
                    AppLogger.getInstance().log(tagPrefix, "在线退货返回失败：", "ticketUid: " + AppState.sellingManager.ticketUid, ", VolleyError");
                    if (loadingDialog != null) {
                        loadingDialog.dismissAllowingStateLoss();
                    }
                }

                // The network warning is shown as a dialog when netWarningEnabled is set,
                // otherwise as a plain message.
                if (netWarningEnabled) {
                    NetWarningDialogFragment.newInstance().show(this);
                } else {
                    showToast(R.string.net_error_warning);
                }
                if (respondTag.equals("uploadTicketExt")) {
                    ClientDisplayEvent event = new ClientDisplayEvent();
                    event.setReverse1(apiRespondData.getRaw());
                    event.setType(18);
                    BusProvider.getInstance().post(event);
                }
            } else {
                // No VolleyError means the server answered with an error. Its message comes from
                // getAllErrorMessage.
                if (respondTag.equals(tagPrefix + "onlinePayCancel") || respondTag.equals(tagPrefix + "customerRecharge")) {
                    if (respondTag.equals(tagPrefix + "onlinePayCancel")) {
                        AppLogger.getInstance().log(tagPrefix,
                                "在线支付取消失败：ticketUid= ",
                                AppState.sellingManager.ticketUid,
                                ", " + apiRespondData.getAllErrorMessage());
                        initPreTicketUid();
                    }

                    // The error goes to whichever dialog is showing: through a LoadingEvent with
                    // status 2 to the loading dialog, or by replacing the warning dialog.
                    if (loadingDialog != null && loadingDialog.isAdded()) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(respondTag);
                        loadingEvent.setStatus(2);
                        loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                        BusProvider.getInstance().post(loadingEvent);
                    } else if (warningDialog != null && warningDialog.isAdded()) {
                        warningDialog.dismissAllowingStateLoss();
                        showWarning(apiRespondData.getAllErrorMessage());
                    }

                    finishCheckout(false);
                    // The order identifiers are cleared after finishCheckout(false), so a retry
                    // starts without this order's numbers.
                    localOrderNo = externalOrderNo = thirdPartUserId = onlinePayCode = null;
                    resetPayState();
                } else if (respondTag.equals("uploadTicketExt")) {
                    ClientDisplayEvent event = new ClientDisplayEvent();
                    event.setType(18);
                    event.setReverse1(apiRespondData.getRaw());
                    BusProvider.getInstance().post(event);
                } else if (respondTag.equals(tagPrefix + "onlinePayScanCancel")) {
                    AppLogger.getInstance().log(respondTag, "在线退款返回失败：", JsonUtil.getGson().toJson(apiRespondData.getResult()));
                    showLoadingStatus(respondTag, apiRespondData.getAllErrorMessage());
                } else {
                    showWarning(apiRespondData.getAllErrorMessage());
                    if (respondTag.equals(tagPrefix + "use_coupon")) {
                        if (customerSelected) {
                            couponsLoaded = false;
                            couponsDone = false;
                            autoPayMode = true;
                            couponEt.setText("");
                            promotionCoupons = new ArrayList<>();
                            checkoutState2.promotionCoupon = null;
                            checkoutState2.totalAmount = BigDecimal.ZERO;
                            postKeyboardInput("OK");
                        } else {
                            resetCoupons();
                        }
                    } else if (respondTag.equals(tagPrefix + "waitOnlinePayStatus") || respondTag.equals(tagPrefix + "waitForUserPayingStatus")) {
                        PayQrCodeKt.showClientDisplayEvent(6);
                    } else if (respondTag.equals(tagPrefix + "searchCustomers")) {
                        dismissLoading();
                        PaymentHelper.setAutoPay(false);
                    } else if (respondTag.equals(tagPrefix + "getPayCode")) {
                        initPreTicketUid();
                    }
                }
            }
        }
    }
    private boolean hasPendingPay;
    private boolean isRefreshing;
    private BigDecimal extraAmount;
    private boolean needRecalculate;

    /**
     * Handles keyboard, scan and key-type input for the pay screen, then spreads the typed amount
     * over payItems according to payMode.
     */
    @Subscribe
    public void onKeyboardEvent(InputEvent inputEvent) {
        AppLog.i("onKeyboardEvent isFront = " + resumed);
        AppLog.i("onKeyboardEvent isVisible = " + isVisible());
        AppLog.i("onKeyboardEvent isCalculating = " + SellingManager.callbacksPending);

        if (inputEvent.getData() == null) {
            return;
        }

        if (inputEvent.getData().equals("OK")) {
            AppLogger.getInstance().log("onKeyboardEvent Ok Key trace = " + ClickGuard.stackTrace());
        }

        if (keyboardFragment.interceptInput(payItems, inputEvent.getData())) {
            return;
        }

        // Input is processed only when customerSelected is set, or when the fragment is visible
        // and in front. It is also dropped while selling callbacks are pending or a pay is
        // loading, so amounts are not changed during recalculation.
        if (!(customerSelected || (isVisible() && resumed)) || SellingManager.callbacksPending || isPayLoading()) {
            return;
        }

        // The keyboard fragment gets the first chance to consume the key for the current items.
        if (keyboardFragment != null && keyboardFragment.interceptInput(payItems, inputEvent.getData())) {
            return;
        }

        // Scanned code results go through the same path as a scan activity result
        if (inputEvent.getResultType() == 2) {
            Intent intent = new Intent();
            intent.putExtra("code", inputEvent.getData());
            // A result code of -1 is Activity.RESULT_OK, so a scan is treated as a successful scan
            // result.
            onActivityResult(12356, -1, intent);
            return;
        }

        int inputEventType = inputEvent.getType();
        // Only types 4, 11 and 12 continue. Types 11 and 12 skip onKeyInput and always trigger the
        // amount recalculation below.
        if (inputEventType != 4 && inputEventType != 11 && inputEventType != 12) {
            return;
        }

        if (getActivity() != null) {
            Fragment topFragment = getActivity().getSupportFragmentManager().findFragmentById(android.R.id.content);
            BaseFragment currentFragment = topFragment instanceof BaseFragment ? (BaseFragment) topFragment : null;
            // Another non-pay fragment in front of the activity owns the input.
            if (currentFragment != null
                    && !(currentFragment instanceof PayFragment)) {
                return;
            }
        }

        // Every branch below reads payItems.get(0), so an empty list returns here.
        if (payItems.size() == 0) {
            return;
        }

        String data = inputEvent.getData();

        // OK is handled here but does not return, so the amounts below are still recomputed. The
        // data.equals("OK") checks further down keep a confirm from reshuffling a combined-pay
        // split.
        if (TextUtils.equals(data, "OK")) {
            handleInputEvent(inputEvent);
        }

        AppLog.i("onKeyboardEvent = " + data);

        if (data.equals("REMARK")) {
            RemarkHelper.showRemarkDialog(this, 2, 0);
            return;
        }

        // Any accepted key clears the settled and locked flags before amounts change.
        isSettled = false;
        isLocked = false;

        boolean triggleKeyInput = false;

        if (inputEventType == 11 || inputEventType == 12) {
            triggleKeyInput = true;
        } else {
            boolean keyHandled = onKeyInput(data);

            if (keyHandled) {
                triggleKeyInput = true;
            }
        }

        if (triggleKeyInput) {
            if (payMode == 0) {
                BigDecimal previousAmount = discountAmount;
                String text = amountInput.getText().toString();
                // discountAmount is reassigned inside the compareTo, so the old value is compared
                // before it is overwritten. For example, a previous 10.00 and typed "12" give
                // amountChanged true and a new discountAmount of 12 before afterAmountInput2 runs.
                amountChanged = previousAmount.compareTo(discountAmount = NumberUtil2.toBigDecimal(text)) != 0;
                CheckoutDiscountKt.afterAmountInput(this, 1, null, text, false);
            }

            // Types 11 and 12 skip prepay handling; only typed keys change the prepay amount.
            if (payMode == 7 && inputEventType != 11 && inputEventType != 12) {
                BigDecimal prepayAmount = NumberUtil2.toBigDecimal(prepayAmountTv.getText().toString());
                // Changing the prepay amount drops the selected prepaid cards and returns their
                // sum to discountAmount. For example, discount 80 and card 20 become discount 100,
                // totalAmount2 100 and card amount 0.
                if (prepayAmount.compareTo(this.prepayAmount) != 0) {
                    this.prepayAmount = prepayAmount;

                    if (prepaidCards != null && prepaidCards.size() > 0) {
                        discountAmount = discountAmount.add(prepaidCardAmount);
                        totalAmount2 = discountAmount.add(BigDecimal.ZERO);

                        prepaidCardAmount = BigDecimal.ZERO;
                        prepaidCards.clear();
                        payMethodAdapter.setCashPreselected(false);
                        payMethodAdapter.notifyDataSetChanged();
                        prepaidCardAmountTv.setText("");

                        backPending = false;
                    }
                }

                // performClick toggles the box, and since it is checked this unchecks combined
                // pay.
                if (this.prepayAmount.compareTo(couponAmount) != 0 && combinePayCb.isChecked() && payItems.size() == 2) {
                    // 选择了组合支付
                    combinePayCb.performClick();
                }

                CheckoutPromotionKt.setPayInfoMoneyAfterPromotion(this);
                applyBalanceToDiscountCoupons();

                updatePayUi("s2");
            }

            boolean isSelectShopCard = ShoppingCardPayKt.checkSelectShoppingCardPay(this);
            boolean hasCoupon = PaymentHelper.hasShoppingCardCoupon(this);
            BigDecimal customerMoney = PaymentHelper.getCustomerMoney(this);

            // With a shopping card selected and a shopping-card coupon present, caps compare
            // against the shopping card money instead of the customer money.
            if (isSelectShopCard && hasCoupon) {
                customerMoney = PaymentHelper.getShoppingCardMoney(this);
            }

            if (payMode == 3) {
                AppLog.i("payAfterPointEx = " + totalAmount2);

                SdkCustomerPayMethod sdkCustomerPayMethod = getPayMethod(0);
                if (AppConfig.payAmountModeV2) {
                    BigDecimal retailAmount = getRemainingAmount();
                    BigDecimal amount = NumberUtil2.toBigDecimal(amountInput.getText().toString());
                    int payMethodCode = sdkCustomerPayMethod.getCode();

                    // Code-2 cap: a positive amount above customerMoney is lowered to the
                    // customer's money. This happens only with no shopping card selected, the
                    // balance limit not skipped, and the amount not edited by hand. For example,
                    // typed 50 with money 30 shows 30.
                    if (payMethodCode == 2
                            && checkoutState2.customer != null
                            && amount.compareTo(BigDecimal.ZERO) > 0
                            && amount.compareTo(customerMoney) > 0
                            && !isSelectShopCard
                            && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                        amount = checkoutState2.customer.getMoney();
                        amountInput.setText(NumberUtil2.formatDecimal(amount));
                    }

                    // An amount above the remainder is clamped unless isChangePayMethod accepts
                    // the method, which may exceed it. For example, remaining 45.50 and typed 50
                    // show 45.50.
                    if (amount.compareTo(retailAmount) > 0 && payItems.size() > 0) {
                        if (!CheckoutDebt.isChangePayMethod(this, sdkCustomerPayMethod)) {
                            amount = retailAmount;
                            amountInput.setText(NumberUtil2.formatDecimal(amount));
                        }
                    }

                    PaymentItem payItem = payItems.get(0);
                    setPaymentAmount(payItem, amount);

                    // Combined pay: the second item gets the remainder after the first, or zero
                    // when the first covers it all. For example, remaining 100 and first 60 give a
                    // second of 40. If the second uses code 2 and the customer balance is 25, it
                    // gets 25 instead.
                    if (!data.equals("OK") && combinePayCb.isChecked() && payItems.size() > 1) {
                        SdkCustomerPayMethod sdkCustomerPayMethod2 = payItems.get(1).getPayMethod();
                        // In this mode the split is redone while a save is running, or when
                        // neither method passes isChangePayMethod. Otherwise the second item keeps
                        // its amount.
                        if (isOnlyPay()
                                || (!CheckoutDebt.isChangePayMethod(this, sdkCustomerPayMethod)
                                && !CheckoutDebt.isChangePayMethod(this, sdkCustomerPayMethod2))) {
                            if (!sdkCustomerPayMethod2.isCouponPay() && !sdkCustomerPayMethod2.isMeiTuanMaiDanPayMethod()) {
                                BigDecimal otherAmount = retailAmount;

                                if (amount.compareTo(otherAmount) < 0) {
                                    otherAmount = otherAmount.subtract(amount);

                                    if (sdkCustomerPayMethod2.getCode() == PayMethodCodes.CUSTOMER_BALANCE) {
                                        if (checkoutState2.customer != null
                                                && otherAmount.compareTo(BigDecimal.ZERO) > 0
                                                && otherAmount.compareTo(customerMoney) > 0
                                                && !isSelectShopCard
                                                && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                                            otherAmount = checkoutState2.customer.getMoney();
                                        }
                                    }

                                    setPaymentAmount(payItems.get(1), otherAmount);
                                } else {
                                    setPaymentAmount(payItems.get(1), BigDecimal.ZERO);
                                }
                            }
                        }
                    }

                    updatePayUi("s3");
                } else {
                    BigDecimal amount = NumberUtil2.toBigDecimal(amountInput.getText().toString());
                    int payMethodCode = sdkCustomerPayMethod.getCode();

                    // Unlike the V2 branch, the cap also applies when a shopping card is selected
                    // together with a coupon.
                    if (payMethodCode == 2
                            && checkoutState2.customer != null
                            && amount.compareTo(BigDecimal.ZERO) > 0
                            && amount.compareTo(customerMoney) > 0
                            && (!isSelectShopCard || isSelectShopCard && hasCoupon)
                            && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                        amount = checkoutState2.customer.getMoney();
                        amountInput.setText(NumberUtil2.formatDecimal(amount));
                    }

                    BigDecimal retailAmount = getRemainingAmount();
                    if (amount.compareTo(retailAmount) > 0 && payItems.size() > 0) {
                        if (!CheckoutDebt.isChangePayMethod(this, getPayMethod(0))) {
                            amount = retailAmount;
                            amountInput.setText(NumberUtil2.formatDecimal(amount));
                        }
                    }

                    // On that one channel and method name, the amount is also capped to the
                    // balance from getWanYouCustomer. No cap applies when that call returns null.
                    if (AppConfig.channelName.equals("Wanyouhaima") && "\u4f1a\u5458\u4f59\u989d".equals(sdkCustomerPayMethod.getName())) {
                        WanYouCustomerResponseData customerResponseData = PaymentHelper.getWanYouCustomer();
                        if (customerResponseData != null) {
                            BigDecimal balance = NumberUtil2.toBigDecimal(customerResponseData.getBalance());
                            if (amount.compareTo(BigDecimal.ZERO) > 0 && amount.compareTo(balance) > 0 && !this.amountEdited) {
                                amount = balance;
                                amountInput.setText(NumberUtil2.formatDecimal(amount));
                            }
                        }
                    }

                    PaymentItem payItem = payItems.get(0);
                    setPaymentAmount(payItem, amount);

                    if (!data.equals("OK") && combinePayCb.isChecked() && payItems.size() > 1) {
                        // When the first amount meets or exceeds the remainder, the second item is
                        // set to zero.
                        if (amount.compareTo(retailAmount) < 0) {
                            BigDecimal otherAmount = retailAmount.subtract(amount);

                            SdkCustomerPayMethod sdkCustomerPayMethod2 = payItems.get(1).getPayMethod();
                            if (sdkCustomerPayMethod2.getCode() == PayMethodCodes.CUSTOMER_BALANCE) {
                                if (checkoutState2.customer != null
                                        && otherAmount.compareTo(BigDecimal.ZERO) > 0
                                        && otherAmount.compareTo(customerMoney) > 0
                                        && !isSelectShopCard
                                        && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                                    otherAmount = checkoutState2.customer.getMoney();
                                }
                            } else {
                                if (AppConfig.channelName.equals("Wanyouhaima") && "\u4f1a\u5458\u4f59\u989d".equals(sdkCustomerPayMethod.getName())) {
                                    WanYouCustomerResponseData customerResponseData = PaymentHelper.getWanYouCustomer();
                                    if (customerResponseData != null) {
                                        BigDecimal balance = NumberUtil2.toBigDecimal(customerResponseData.getBalance());
                                        if (otherAmount.compareTo(BigDecimal.ZERO) > 0 && otherAmount.compareTo(balance) > 0 && !this.amountEdited) {
                                            otherAmount = balance;
                                        }
                                    }
                                }
                            }

                            if (!sdkCustomerPayMethod2.isCouponPay() && !sdkCustomerPayMethod2.isMeiTuanMaiDanPayMethod()) {
                                setPaymentAmount(payItems.get(1), otherAmount);
                            }

                        } else {
                            setPaymentAmount(payItems.get(1), BigDecimal.ZERO);
                        }
                    }

                    updatePayUi("s3");
                }
            }

            // Pay mode 4 edits the second item through amountInput, and the first item takes the
            // rest. For example, remaining 100 and typed 30 give 70 and 30. Typed 120 gives 0 for
            // the first and 100 for the second, and the input shows 100.
            if (payMode == 4) {
                SdkCustomerPayMethod sdkCustomerPayMethod = getPayMethod(0);
                if (AppConfig.payAmountModeV2) {
                    if (payItems.size() == 2) {
                        PaymentItem paymentItem1 = payItems.get(0);
                        BigDecimal paymentItem1Money = paymentItem1.getMoney();

                        PaymentItem paymentItem2 = payItems.get(1);
                        SdkCustomerPayMethod sdkCustomerPayMethod2 = paymentItem2.getPayMethod();
                        BigDecimal paymentItem2Money = NumberUtil2.toBigDecimal(amountInput.getText().toString());
                        BigDecimal remainAmount = getRemainingAmount();

                        int paymentItem2Code = sdkCustomerPayMethod2.getCode();
                        if (paymentItem2Code == 2
                                && this.checkoutState2.customer != null
                                && paymentItem2Money.compareTo(BigDecimal.ZERO) > 0
                                && paymentItem2Money.compareTo(customerMoney) > 0
                                && !isSelectShopCard
                                && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                            paymentItem2Money = this.checkoutState2.customer.getMoney();
                            amountInput.setText(NumberUtil2.formatDecimal(paymentItem2Money));
                        }

                        // When either method passes isChangePayMethod and no save runs, only the
                        // second item is updated. If the typed amount exceeds the remainder, it is
                        // clamped unless the second method itself passes, in which case typed 120
                        // stays 120.
                        if (!isOnlyPay()
                                && (CheckoutDebt.isChangePayMethod(this, sdkCustomerPayMethod) || CheckoutDebt.isChangePayMethod(this, sdkCustomerPayMethod2))) {
                            if (paymentItem2Money.compareTo(remainAmount) > 0) {
                                if (CheckoutDebt.isChangePayMethod(this, sdkCustomerPayMethod2)) {
                                    remainAmount = paymentItem2Money;
                                }

                                setPaymentAmount(paymentItem2, remainAmount);
                                amountInput.setText(NumberUtil2.formatDecimal(remainAmount));
                            } else {
                                setPaymentAmount(paymentItem2, paymentItem2Money);
                            }
                        } else {
                            if (paymentItem2Money.compareTo(remainAmount) > 0) {
                                paymentItem1Money = BigDecimal.ZERO;
                                amountInput.setText(NumberUtil2.formatDecimal(remainAmount));
                            } else {
                                paymentItem1Money = remainAmount.subtract(paymentItem2Money);

                                int code = sdkCustomerPayMethod.getCode();
                                if (code == PayMethodCodes.CUSTOMER_BALANCE
                                        && this.checkoutState2.customer != null
                                        && paymentItem1Money.compareTo(BigDecimal.ZERO) > 0
                                        && paymentItem1Money.compareTo(customerMoney) > 0
                                        && !isSelectShopCard
                                        && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                                    paymentItem1Money = this.checkoutState2.customer.getMoney();
                                }

                                remainAmount = paymentItem2Money;
                            }

                            if (!sdkCustomerPayMethod.isCouponPay() && !sdkCustomerPayMethod.isMeiTuanMaiDanPayMethod()) {
                                setPaymentAmount(paymentItem1, paymentItem1Money);
                            }
                            setPaymentAmount(paymentItem2, remainAmount);
                        }
                    } else {
                        // With a single item, the typed text is ignored and the amount comes from
                        // getPrepayAmount, still subject to the code-2 cap.
                        BigDecimal retailAmount = getPrepayAmount();
                        int payMethodCode = sdkCustomerPayMethod.getCode();
                        if (payMethodCode == 2
                                && checkoutState2.customer != null
                                && retailAmount.compareTo(BigDecimal.ZERO) > 0
                                && retailAmount.compareTo(customerMoney) > 0
                                && !isSelectShopCard
                                && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                            retailAmount = checkoutState2.customer.getMoney();
                        }

                        if (!sdkCustomerPayMethod.isCouponPay() && !sdkCustomerPayMethod.isMeiTuanMaiDanPayMethod()) {
                            setPaymentAmount(payItems.get(0), retailAmount);
                        }
                    }

                    updatePayUi("s3");
                } else {
                    if (payItems.size() == 2) {
                        PaymentItem paymentItem1 = payItems.get(0);
                        BigDecimal paymentItem1Money = paymentItem1.getMoney();

                        PaymentItem paymentItem2 = payItems.get(1);
                        SdkCustomerPayMethod sdkCustomerPayMethod2 = paymentItem2.getPayMethod();
                        BigDecimal paymentItem2Money = NumberUtil2.toBigDecimal(amountInput.getText().toString());

                        int paymentItem2Code = sdkCustomerPayMethod2.getCode();
                        if (paymentItem2Code == 2
                                && this.checkoutState2.customer != null
                                && paymentItem2Money.compareTo(BigDecimal.ZERO) > 0
                                && paymentItem2Money.compareTo(customerMoney) > 0
                                && (!isSelectShopCard || isSelectShopCard && hasCoupon)
                                && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                            paymentItem2Money = this.checkoutState2.customer.getMoney();
                            amountInput.setText(NumberUtil2.formatDecimal(paymentItem2Money));
                        }

                        BigDecimal remainAmount = getRemainingAmount();
                        if (paymentItem2Money.compareTo(remainAmount) > 0) {
                            paymentItem1Money = BigDecimal.ZERO;
                            amountInput.setText(NumberUtil2.formatDecimal(remainAmount));
                        } else {
                            paymentItem1Money = remainAmount.subtract(paymentItem2Money);

                            int code = sdkCustomerPayMethod.getCode();
                            if (code == PayMethodCodes.CUSTOMER_BALANCE
                                    && this.checkoutState2.customer != null
                                    && paymentItem1Money.compareTo(BigDecimal.ZERO) > 0
                                    && paymentItem1Money.compareTo(customerMoney) > 0
                                    && (!isSelectShopCard || isSelectShopCard && hasCoupon)
                                    && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                                paymentItem1Money = this.checkoutState2.customer.getMoney();
                            }

                            remainAmount = paymentItem2Money;
                        }

                        if (!sdkCustomerPayMethod.isCouponPay() && !sdkCustomerPayMethod.isMeiTuanMaiDanPayMethod()) {
                            setPaymentAmount(paymentItem1, paymentItem1Money);
                        }
                        setPaymentAmount(paymentItem2, remainAmount);
                    } else {
                        BigDecimal retailAmount = getPrepayAmount();
                        int code = sdkCustomerPayMethod.getCode();
                        if (code == PayMethodCodes.CUSTOMER_BALANCE
                                && this.checkoutState2.customer != null
                                && retailAmount.compareTo(BigDecimal.ZERO) > 0
                                && retailAmount.compareTo(customerMoney) > 0
                                && !isSelectShopCard
                                && !PaymentHelper.skipBalanceLimit() && !this.amountEdited) {
                            retailAmount = this.checkoutState2.customer.getMoney();
                        }
                        if (!sdkCustomerPayMethod.isCouponPay() && !sdkCustomerPayMethod.isMeiTuanMaiDanPayMethod()) {
                            setPaymentAmount(payItems.get(0), retailAmount);
                        }
                    }

                    updatePayUi("s3");
                }
            }

            if (payMode == 8) {
                BigDecimal repaymentAmount = NumberUtil2.toBigDecimal(debtRepaymentEt.getText().toString());

                // Totals are rebuilt only when the typed repayment differs from discountAmount.
                // For example, typed 200 against 150 sets totals and payAmount to 200, with no
                // promotion result, the default rate and debtOffset zero.
                if (discountAmount.compareTo(repaymentAmount) != 0) {
                    totalAmount = repaymentAmount.add(BigDecimal.ZERO);
                    changeAmount = totalAmount.add(BigDecimal.ZERO);
                    // The payable amount is never negative even if the repayment text parses below
                    // zero.
                    payableAmount = totalAmount.max(BigDecimal.ZERO);
                    debtOffset = BigDecimal.ZERO;
                    checkoutState2.payAmount = totalAmount.add(debtOffset);
                    checkoutState2.promotionResult = null;
                    checkoutState2.discountRate = NumberUtil2.DEFAULT_RATE;

                    discountAmount = repaymentAmount;
                    totalAmount2 = repaymentAmount.add(BigDecimal.ZERO);

                    setPaymentAmount(payItems.get(0), discountAmount);
                    updatePayUi("s3");
                }
            }
        }

        {
            // Both checks run as separate ifs, so a type-11 event can adjust the shopping card and
            // also apply the prepaid-card remainder. The block runs for every accepted event, not
            // just those that set triggleKeyInput. Only event type 11 can set either flag.
            boolean needScanShopCard = false, needScanPrepaidCard = false;

            if (inputEventType == 11
                    && ShoppingCardPayKt.adjustShoppingCardByCouponPay(this)) {
                needScanShopCard = true;
            }

            if (inputEventType == 11
                    && payWithPrepaidCardRemainder()) {
                needScanPrepaidCard = true;
            }

            if (needScanShopCard || needScanPrepaidCard) {
                updatePayUi("s2");
            }
        }

        // The pending flag is cleared last so the handlers above still see it during this OK.
        if (data.equals("OK")) {
            adyenPending = false;
        }
    }

    /**
     * Routes loading callbacks by tag: a callback code of 1 means success and 2 means failure. An
     * action code of 1, checked only otherwise, is a user request.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent callBack) {
        // 若当前Loading Tag 为空，则不处理
        String tag = callBack.getTag();
        int code = callBack.getCallBackCode();
        int locState = callBack.getActionCode();

        AppLogger.getInstance().log(tagPrefix, "PayFragment onLoadingEvent tag: " + tag + "; code: " + code + "; actionCode: " + locState);

        if (tag == null) {
            return;
        }

        // Events the deposit helper handles never reach the tag checks below.
        if (loadingEventHandler.handleLoadingEvent(callBack)) {
            return;
        }

        // For waitPay, any code other than 1 or 2 is ignored.
        if (tag.equals(tagPrefix + "waitPay")) {
            if (code == 1) {
                onLoadingEvent2(callBack);
            } else if (code == 2) {
                restartPay();
            }
        } else if (tag.equals(tagPrefix + "AdyenCardPayV2") ||
                tag.equals(tagPrefix + "AdyenScanPayV2") ||
                tag.equals(tagPrefix + "AdyenQrCodePayV2") ||
                tag.equals(tagPrefix + "onlinePayScanCancel")) {
            if (code == 1) {
                customerSelected = true;

                AppLogger.getInstance().log(tagPrefix, "onLoadingEvent loadingTag1 ...", tag);

                // The first item with method code -501 gets the bonus, and discountAmount and the
                // selling payAmount rise with it. Only that item is changed. For example, an item
                // of 50 with a bonus of 5 becomes 55.
                if (bonusEnabled) {
                    for (int i = 0; i < payItems.size(); i++) {
                        PaymentItem payItem = payItems.get(i);
                        SdkCustomerPayMethod payMethod = payItem.getPayMethod();
                        if (payMethod != null && payMethod.getCode() == -501) {
                            BigDecimal amount = payItem.getMoney().add(this.bonusAmount);
                            setPaymentAmount(payItem, amount);

                            discountAmount = discountAmount.add(this.bonusAmount);
                            totalAmount2 = discountAmount.add(BigDecimal.ZERO);
                            AppState.sellingManager.state.payAmount = discountAmount.add(BigDecimal.ZERO);

                            break;
                        }
                    }
                }

                // The pay flags are released only when continuing the checkout reports no debt
                // repayment. Otherwise they stay set for that flow.
                boolean hasDebtRepayment = CheckoutPayKt.continueCheckoutAfterOnlinePaySuccess(this);

                if (!hasDebtRepayment) {
                    adyenPending = false;
                    payLocked = false;
                }
            } else if (code == 2) {
                onlinePayCode = null;
                resetPayState();
            } else if (locState == 1) {
                ManagerApp.getRequestQueue().cancelAll(tag);
                pendingTags.remove(tag);

                warningDialog = WarningDialogFragment.newInstance(R.string.online_cancel_warning);
                // Outside touches cannot close the dialog, and every exit goes through
                // onCancelDialogClosed.
                warningDialog.setCancelableOnTouchOutside(false);
                warningDialog.setNegativeText(getString(R.string.online_pay_cancel));
                warningDialog.setPositiveText(getString(R.string.online_pay_continue));
                warningDialog.setDialogCallback(new BaseDialogFragment.ResultCallback() {
                    @Override
                    public void onConfirm() {
                        PayFragment.this.warningDialog = null;
                    }

                    @Override
                    public void onCancel() {
                        PayFragment.this.warningDialog = null;
                    }

                    @Override
                    public void onResult(Intent data) {
                        PayFragment.this.warningDialog = null;
                    }
                });
                warningDialog.setAutoDismiss(true);
                warningDialog.show(this);
            }
        } else if (tag.equals(tagPrefix + "onlinePayCancel")) {
            AppLog.i("TAG_ONLINE_PAY_CANCEL = " + callBack);

            // The cancel succeeded: a new pre-ticket uid is taken and checkout finishes. If
            // lastPayIndex was 1, OK is reposted to pay again.
            if (code == 1) {
                initPreTicketUid();
                resetPayState();
                onlinePayCode = null;
                this.finishCheckout(true);
                if (lastPayIndex == 1) {
                    postKeyboardInput("OK");
                }
                lastPayIndex = 0;
            } else if (code == 2) {
                resetPayState();
                this.finishCheckout(false);
                onlinePayCode = null;
                lastPayIndex = 0;
            } else if (code == 4) {
                customerSelected = true;
                onlinePayCode = null;
                AppLogger.getInstance().log(tagPrefix, "onLoadingEvent loadingTag2 ...", tag);
                postKeyboardInput("OK");
            } else if (locState == 1) {
                PresentationKt.clearPresentationQrCode(this);
                handleOnlinePayFailure(0);
            }
        } else if (tag.equals(tagPrefix + "customerRecharge")) {
            if (code == 1) {
                // Recharge success raises the local customer money by changeAmount2. The customer
                // must be non-null here because it is dereferenced.
                SdkCustomer customer = checkoutState2.customer;
                customer.setMoney(customer.getMoney().add(changeAmount2));

                SdkCustomerPayMethod payMethod = new SdkCustomerPayMethod();
                payMethod.setName("\u73b0\u91d1");
                payMethod.setDisplayNameId(getString(R.string.pay_type_cash));
                payMethod.setApiName("\u73b0\u91d1");
                payMethod.setCode(1);

                AppState.cashierData.addChangeSaveAmount(changeAmount2);
                this.isLocalMode = true;
                onWaitPay();
            }
        } else if (tag.equals("AllInHKPay")) {
            // Code 0 counts as success only while the warning dialog is showing and the status is
            // 1. The dialog is closed after continuing.
            boolean isConfirmTimes0 = (code == 0 && warningDialog != null && warningDialog.isShowing() && callBack.getStatus() == 1);

            if (code == 1 || isConfirmTimes0) {
                customerSelected = true;

                AppLogger.getInstance().log(tagPrefix, "onLoadingEvent loadingTag1 ...", tag);

                boolean hasDebtRepayment = CheckoutPayKt.continueCheckoutAfterOnlinePaySuccess(this);

                if (!hasDebtRepayment) {
                    adyenPending = false;
                    payLocked = false;
                }

                if (isConfirmTimes0) {
                    // dismissAllowingStateLoss avoids an IllegalStateException if the fragment
                    // state was already saved.
                    warningDialog.dismissAllowingStateLoss();
                }
            } else if (code == 2) {
                onlinePayCode = null;
                resetPayState();
            } else if (locState == 1) {
                scheduleRefresh();
            }
        }
    }
    BigDecimal depositAmount;
    private List<Product> purchaseItems;
    protected BigDecimal prepaidAmount;
    private boolean useDepositAmount;
    BigDecimal customerBalance;
    private boolean initialized;
    private BigDecimal orderMaxPoint;
    public boolean adyenSelected;
    BigDecimal selectedCardAmount;
    private float pointRate;
    private BigDecimal availablePoint;
    private BigDecimal availablePointMoney;
    protected boolean waitingPay;
    private boolean payDataReady;
    private boolean payErrorHappened;
    protected boolean checkoutEnabled;
    boolean payBlocked;
    protected BigDecimal couponUsedAmount;
    private BigDecimal pointMoney;
    private boolean defaultAutoCheckout;
    private int newMemberSelectedCard;
    private boolean payResumed;
    private boolean payDataOnly;
    protected CustomerPrivilegeCard customerPrivilegeCard;
    protected boolean nullPayFlag;
    private BigDecimal recordedPayAmount;
    private BigDecimal recordedTotalAmount;
    private boolean recordAmounts;
    private boolean clearPrePaidDiscount;
    boolean prepaidCardDeducted;
    private BigDecimal lastThirdDiscountTotal;
    private BigDecimal lastRounding;
    private BigDecimal lastAdjustAmount;
    private boolean payMethodChosen;
    private Integer pendingDiscountType;

    @Subscribe
    public void onPrivilegeCardRuleEvent(PrivilegeCardRuleEvent event) {
        // The privilege cards are reset only when a card is set and the prepaid discount is not
        // being cleared.
        if (customerPrivilegeCard != null && !clearPrePaidDiscount) {
            PrivilegeCardKt.resetPrivilegeCards(this);
        }
    }

    // Refreshes the pay page after a promotion re-run (RefreshEvent type 19).
    @Subscribe
    public void onRerunPromotion(final RefreshEvent refreshEvent) {
        if (!isActive()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The full recalculation below runs only for a type 19 event once pay data is
                // ready. Any other case just marks that a rerun is still owed and redraws.
                if (!PayFragment.this.payDataReady || refreshEvent.getType() != 19) {
                    PayFragment.this.promotionRerunNeeded = true;
                    PayFragment.this.refreshPayViews();
                    return;
                }
                // This runnable runs later on the UI thread, so the fragment may have detached
                // since the check at the top of the method.
                if (!PayFragment.this.isActive()) {
                    return;
                }
                // An empty product list skips all amount work. The log records the selling item
                // count against zero, and the pay is committed unless
                // SellingManager.autoCommitDisabled is set.
                if (PayFragment.this.isProductListEmpty()) {
                    AppLogger.getInstance().log(PayFragment.this.tagPrefix, "onRerunPromotion inconsistent products",
                            "salingPlus=", PayFragment.this.checkoutState2.items.size(), "resultPlus=0");
                    if (!SellingManager.autoCommitDisabled) {
                        PayFragment.this.commitPay();
                    }
                    PayFragment.this.refreshPayViews();
                    return;
                }
                // The dirty flag is cleared before the handlers run, so appointment and remark
                // handling fire once per customer change. If either one takes over, the rest of
                // this refresh is skipped.
                if (AppState.sellingManager.customerChanged) {
                    AppState.sellingManager.customerChanged = false;
                    if (PayFragment.this.handleAppointmentPay()) {
                        return;
                    }
                    if (PayFragment.this.handleRemark()) {
                        return;
                    }
                }
                if (OuterCustomerPriceKt.handleMaxCustomerPrice(PayFragment.this)) {
                    return;
                }
                if (CheckoutPromotionKt.isNoAllowRunPromotion(PayFragment.this)) {
                    return;
                }
                if (CheckoutPromotionKt.appointmentAllowRunPromotion(PayFragment.this)) {
                    PayFragment.this.payFlowHandler.recalculate();
                }
                if (PayFragment.this.recordAmounts) {
                    PayFragment.this.recordedPayAmount = PayFragment.this.checkoutState.state.payAmount.add(BigDecimal.ZERO);
                    PayFragment.this.recordedTotalAmount = PayFragment.this.checkoutState.state.totalAmount.add(BigDecimal.ZERO);
                }
                AppLog.info("onRerunPromotion sellingData.amount = " + PayFragment.this.checkoutState2.amount);
                // The old discount is kept before it is overwritten, because the change check
                // further down compares it with the new one.
                BigDecimal previousDiscountAmount = PayFragment.this.discountAmount;
                if (CheckoutPromotionKt.isNoAllowRunPromotion(PayFragment.this) || PayFragment.this.checkoutState.hidden) {
                    // With a fixed amount, the discount comes from computeDiscountBase and the
                    // selling amount is put back to originalAmount, so the promotion result cannot
                    // move the fixed total.
                    if (PayFragment.this.checkoutState.hidden) {
                        PayFragment.this.discountAmount = PayFragment.this.getDiscountedAmount();
                        PayFragment.this.checkoutState2.amount = PayFragment.this.originalAmount.add(BigDecimal.ZERO);
                    } else {
                        PayFragment.this.discountAmount = PayFragment.this.checkoutState2.amount;
                    }
                } else if (PayFragment.this.useDepositAmount) {
                    PayFragment.this.discountAmount = PayFragment.this.depositAmount.add(BigDecimal.ZERO);
                    PayFragment.this.discountAmount = PayFragment.this.discountAmount.subtract(PayFragment.this.selectedCardAmount);
                    PayFragment.this.discountAmount = PayFragment.this.discountAmount.subtract(PayFragment.this.computeSubsidyAmount());
                } else {
                    PayFragment.this.discountAmount = PayFragment.this.checkoutState.getNetAmount();
                    // Unless keepSign is set, a negative net amount such as −50 becomes 50 before
                    // the card and subsidy are taken off.
                    if (!PayFragment.this.checkoutState.keepSign) {
                        PayFragment.this.discountAmount = PayFragment.this.discountAmount.abs();
                    }
                    PayFragment.this.discountAmount = PayFragment.this.discountAmount.subtract(PayFragment.this.selectedCardAmount);
                    PayFragment.this.discountAmount = PayFragment.this.discountAmount.subtract(PayFragment.this.computeSubsidyAmount());
                }
                int mode = PayFragment.this.payMode;
                // With payMode 0, amountChanged is not touched and lastThirdDiscountTotal and
                // lastRounding keep their old values.
                if (mode != 0) {
                    // Coupon-style pay applies in two cases: mode 3 with a coupon or MeiTuan
                    // MaiDan method on the first item, or mode 4 with at least two items and such
                    // a method on the second. In both cases amountChanged keeps its previous
                    // value.
                    boolean couponPay;
                    if (mode == 3 && (PayFragment.this.payItems.get(0).getPayMethod().isCouponPay()
                            || PayFragment.this.payItems.get(0).getPayMethod().isMeiTuanMaiDanPayMethod())) {
                        couponPay = true;
                    } else {
                        couponPay = PayFragment.this.payItems.size() > 1 && PayFragment.this.payMode == 4
                                && (PayFragment.this.payItems.get(1).getPayMethod().isCouponPay()
                                || PayFragment.this.payItems.get(1).getPayMethod().isMeiTuanMaiDanPayMethod());
                    }
                    BigDecimal thirdDiscountTotal = PayFragment.this.checkoutState.getThirdDiscountTotal();
                    BigDecimal bigDecimalRounding = BigDecimal.ZERO;
                    if (PayFragment.this.checkoutState2.discountResult != null) {
                        bigDecimalRounding = PayFragment.this.checkoutState2.discountResult.getRounding();
                    }
                    if (!couponPay) {
                        // The old total (old discount + lastAdjustAmount + lastThirdDiscountTotal
                        // + lastRounding) is compared with the new one (discount +
                        // selectedCardAmount + third discount + rounding). For example, 90+10+0+0
                        // against 90+10+0+0 gives no change.
                        BigDecimal lastTotal = previousDiscountAmount.add(PayFragment.this.lastAdjustAmount)
                                .add(PayFragment.this.lastThirdDiscountTotal).add(PayFragment.this.lastRounding);
                        PayFragment.this.amountChanged = lastTotal.compareTo(PayFragment.this.discountAmount
                                .add(PayFragment.this.selectedCardAmount).add(thirdDiscountTotal).add(bigDecimalRounding)) != 0;
                    }
                    PayFragment.this.lastThirdDiscountTotal = thirdDiscountTotal;
                    // lastRounding is stored before the early return, so the next event compares
                    // against the new rounding and does not trigger the appointment handling
                    // again. A null rounding counts as zero.
                    if (bigDecimalRounding != null) {
                        if (PayFragment.this.lastRounding.compareTo(bigDecimalRounding) != 0 && AppState.cashierData.getLoginCashier() != null && PayFragment.this.handleAppointmentPay()) {
                            PayFragment.this.lastRounding = bigDecimalRounding;
                            return;
                        }
                        PayFragment.this.lastRounding = bigDecimalRounding;
                    } else {
                        PayFragment.this.lastRounding = BigDecimal.ZERO;
                    }
                }
                // With no discount result, the earlier tip fee and surcharge stay as they were.
                if (PayFragment.this.checkoutState2.discountResult != null) {
                    PayFragment.this.bonusAmount = PayFragment.this.checkoutState2.discountResult.getTipFee();
                    PayFragment.this.updateTipFeeText();
                }
                if (PayFragment.this.checkoutEnabled) {
                    if (FeatureSwitch.isPrepayEnabled()) {
                        // The selected card amount comes off prepaidAmount only once.
                        // prepaidCardDeducted stops repeated reruns from taking it off again: 200
                        // with a 50 card becomes 150 the first time and stays 150 afterwards.
                        if (PayFragment.this.selectedCardAmount.signum() > 0) {
                            if (!PayFragment.this.prepaidCardDeducted) {
                                PayFragment.this.prepaidCardDeducted = true;
                                PayFragment.this.prepaidAmount = PayFragment.this.prepaidAmount.subtract(PayFragment.this.selectedCardAmount);
                            }
                        } else {
                            PayFragment.this.prepaidAmount = PayFragment.this.discountAmount.add(BigDecimal.ZERO);
                        }
                    } else if (PayFragment.this.depositAmount.compareTo(PayFragment.this.discountAmount) <= 0) {
                        PayFragment.this.prepaidAmount = PayFragment.this.depositAmount;
                    } else {
                        PayFragment.this.prepaidAmount = PayFragment.this.discountAmount.add(BigDecimal.ZERO);
                        PayFragment.this.showToast("预定金超过最大金额，最多只能" + CurrencyConfig.symbol + NumberUtil2.formatNumber(PayFragment.this.prepaidAmount));
                    }
                }
                if (PaymentHelper.isPointPayActive()) {
                    PayFragment.this.originalAmount = PayFragment.this.checkoutState2.amount.add(BigDecimal.ZERO);
                    if (PayFragment.this.checkoutState2.customer != null) {
                        // Index 0 holds the usable points and index 1 their money value. With no
                        // customer, both are zero.
                        BigDecimal[] pointAmounts = PointUtils.splitPointAmounts(PayFragment.this.checkoutState2.customer.getPoint());
                        PayFragment.this.availablePoint = pointAmounts[0];
                        PayFragment.this.availablePointMoney = pointAmounts[1];
                    } else {
                        PayFragment.this.availablePoint = BigDecimal.ZERO;
                        PayFragment.this.availablePointMoney = BigDecimal.ZERO;
                    }
                }
                AppLog.info("onRerunPromotion discountAmount = " + PayFragment.this.discountAmount);
                // A pay screen opened while the sale read 0.00 (a retried checkout, before its calculation came back)
                // takes its original amount from this calculation, as initData takes it
                if (PayFragment.this.totalAmount.signum() == 0) {
                    PayFragment.this.totalAmount = PayFragment.this.checkoutState.getNetAmount().abs();
                    PayFragment.this.original_amount_tv.setText(NumberUtil2.formatAmount(PayFragment.this.totalAmount));
                }
                // totalAmount2 (the amount to pay) is taken from discountAmount at this point, before the promotion,
                // shopping card and prepaid steps below change the pay money; so is payAmount, the order amount the
                // save takes when no pay method surcharge recalculates it (submitPayment adds the subsidy to it).
                PayFragment.this.totalAmount2 = PayFragment.this.payAmount = PayFragment.this.discountAmount.add(BigDecimal.ZERO);
                AppLog.info("onRerunPromotion firstPay = " + PayFragment.this.payItems.get(0).getMoney());
                // 附加费
                if (PayFragment.this.checkoutState2.discountResult != null) {
                    PayFragment.this.surchargeAmount = PayFragment.this.checkoutState2.discountResult.getTotalAdditionalFee("surcharge");
                    PayFragment.this.updateSurchargeText();
                }
                // These steps run in a fixed order. Pay money is updated from the promotion before
                // the pay mode is initialised, and the prepaid card remainder is applied before
                // the prepaid card pay is tried.
                PrivilegeCardKt.setPrivilegeCardView(PayFragment.this);
                ShoppingCardPayKt.initShoppingCard(PayFragment.this);
                CheckoutPromotionKt.setPayInfoMoneyAfterPromotion(PayFragment.this);
                PaymentHelper.initPayMode(PayFragment.this);
                PayFragment.this.applyBalanceToDiscountCoupons();
                PayFragment.this.loadingEventHandler.refreshAfterChange();
                ShoppingCardPayKt.updateShoppingCardPayAmount(PayFragment.this);
                PayFragment.this.payWithPrepaidCardRemainder();
                PayFragment.this.tryPayWithPrepaidCard();
                RecommendedRechargeHelper.handleRecommendedRecharge(PayFragment.this);
                // On a resumed pay with an auth code still pending, payResumed stays true, so the
                // resume logic runs again on a later rerun.
                if (PayFragment.this.payResumed) {
                    PayFragment.this.refreshPayViews();
                    if (AppState.sellingManager.authCodePending) {
                        BusProvider.getInstance().post(new AuthCodeToCustomerRefreshEvent());
                        return;
                    } else {
                        PayFragment.this.payResumed = false;
                        PayFragment.this.setPayData();
                        PayFragment.this.paidTotal = BigDecimal.ZERO;
                        boolean isAppendMode = false;
                        // Items whose pay method code is 2 are left out of paidTotal. Any item
                        // that counts as a changed pay method switches to append mode.
                        for (PaymentItem paymentItem : PayFragment.this.payItems) {
                            if (CheckoutDebt.isChangePayMethod(PayFragment.this, paymentItem.getPayMethod())) {
                                isAppendMode = true;
                            }
                            if (paymentItem.getPayMethod().getCode() != PayMethodCodes.CUSTOMER_BALANCE) {
                                PayFragment.this.paidTotal = PayFragment.this.paidTotal.add(paymentItem.getMoney());
                            }
                        }

                        // In append mode, or when nothing has been paid, pay state is reset and
                        // "OK" is fed back in to resubmit. Otherwise the reselection is posted to
                        // uiHandler.
                        if (isAppendMode) {
                            PayFragment.this.resetPayState();
                            PayFragment.this.onKeyInput("OK");
                            PayFragment.this.adyenSelected = false;
                        } else if (PayFragment.this.paidTotal.compareTo(BigDecimal.ZERO) == 0) {
                            PayFragment.this.resetCheckout();
                            PayFragment.this.resetPayState();
                            PayFragment.this.onKeyInput("OK");
                            PayFragment.this.adyenSelected = false;
                        } else {
                            PayFragment.this.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // With more than one item, pay state is cleared and the first
                                    // item's method is reselected by code once the views have
                                    // refreshed. A single item goes back through
                                    // waitPromotionThenPay.
                                    if (PayFragment.this.payItems.size() > 1) {
                                        PayFragment.this.onlinePayCode = "";
                                        PayFragment.this.resetPayState();
                                        PayFragment.this.updateSelectionState();
                                        int payMethodCode = PayFragment.this.payItems.get(0).getPayMethod().getCode();
                                        if (PayFragment.this.customer != null) {
                                            CustomerEvent customerEvent = new CustomerEvent();
                                            customerEvent.setType(0);
                                            BusProvider.getInstance().post(customerEvent);
                                        }

                                        // 延迟选中，等待界面刷新完成
                                        AsyncTaskRunner.runDelayed(() -> selectPayMethodByCode(payMethodCode), 500L);
                                    } else {
                                        PayFragment.this.waitPromotionThenPay();
                                    }
                                }

                                // If no method has the code, selectedIndex stays −1 and is passed
                                // on as is. performClick is used so the combine pay checkbox's own
                                // click handling runs before the index is set.
                                private void selectPayMethodByCode(int code) {
                                    int selectedIndex = -1;
                                    for (int i = 0; i < PayFragment.this.payMethods.size(); i++) {
                                        if (PayFragment.this.payMethods.get(i).getCode() == code) {
                                            selectedIndex = i;
                                            break;
                                        }
                                    }
                                    if (!PayFragment.this.combinePayCb.isChecked()) {
                                        PayFragment.this.combinePayCb.performClick();
                                    }
                                    PayFragment.this.setPayMethodIndex(selectedIndex);
                                    PayFragment.this.refreshPayViews();
                                }
                            });
                        }
                        return;
                    }
                }

                PayFragment.this.refreshPayViews();
                // The early exits after refreshUi are checked in this order: payDataOnly, point
                // pay, then a pay error. The point pay and pay error flags are cleared as they are
                // used.
                if (PayFragment.this.payDataOnly) {
                    PayFragment.this.setPayData();
                    return;
                }
                if (PaymentHelper.isPointPayActive()) {
                    PaymentHelper.setPointPayActive(false);
                    PayFragment.this.refreshPayState2();
                    PayFragment.this.setPayData();
                    return;
                }
                if (PayFragment.this.payErrorHappened) {
                    PayFragment.this.payErrorHappened = false;
                    PayFragment.this.setPayData();
                    return;
                }
                AppLog.debug("chl", "refreshPayData >> " + PayFragment.this.paying);
                // paying is consumed here, so the after-pay refresh runs once per pay.
                if (PayFragment.this.paying) {
                    PayFragment.this.paying = false;
                    PayFragment.this.setPayData();
                    // Auto pay is turned off when auto checkout is the default but no pay has
                    // started, no method was chosen and combine pay is not confirmed.
                    if (PayFragment.this.defaultAutoCheckout && !PayFragment.this.payStarted && !PayFragment.this.payMethodChosen && !PayFragment.this.confirmCombinePay()) {
                        PaymentHelper.setAutoPayFlag(false);
                    }
                    PayFragment.this.updateCouponViews();
                }
                if (PayFragment.this.checkoutEnabled && (FeatureSwitch.isPrepayEnabled() || FeatureSwitch.isSurchargeEnabled())) {
                    PayFragment.this.surchargeAmountTv.setText(PayFragment.this.getString(R.string.prepay_total_amount, CurrencyConfig.symbol + PayFragment.this.getPrepayTotal()));
                    if (PayFragment.this.selectedCardAmount.signum() > 0) {
                        PayFragment.this.prepaidCardAmountTv.setText(PayFragment.this.getString(R.string.prepaid_card_amount, CurrencyConfig.symbol + NumberUtil2.formatNumber(PayFragment.this.selectedCardAmount)));
                    } else {
                        PayFragment.this.prepaidCardAmountTv.setText("");
                    }
                }
                // While autoSelectPay is set, payMode is 6 during setPayData and updatePayUi, and
                // then becomes 3.
                if (PayFragment.this.autoSelectPay) {
                    PayFragment.this.payMode = 6;
                }
                if (AppState.sellingManager.state.isStarted) {
                    PayFragment.this.setPayData();
                }
                PayFragment.this.updatePayUi("s2");
                if (PayFragment.this.autoSelectPay) {
                    PayFragment.this.autoSelectPay = false;
                    PayFragment.this.payMode = 3;
                    if (PayFragment.this.combinePayCb.isChecked()) {
                        PayFragment.this.setSelectedViews(PayFragment.this.payMethod1Et, PayFragment.this.payMethod1Cursor);
                    } else {
                        PayFragment.this.setSelectedViews(PayFragment.this.realTakeEt, PayFragment.this.realTakeCursor);
                        boolean autoCustomerDirectPay = PaymentHelper.isAutoCustomerDirectPay();
                        AppLog.infoValue("autoCustomerDirectPay = ", autoCustomerDirectPay);
                        AppLogger.getInstance().log(PayFragment.this.tagPrefix, "autoCustomerDirectPay: ", autoCustomerDirectPay);
                        // The auto pay flag is cleared and ClickGuard is reset before the delayed
                        // "OK". The fragment is checked again after the 150 ms delay because it
                        // may have detached.
                        if (autoCustomerDirectPay) {
                            PaymentHelper.setAutoPayFlag(false);
                            ClickGuard.reset();
                            PayFragment.this.backTv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (PayFragment.this.isActive()) {
                                        PayFragment.this.postKeyboardInput("OK");
                                    }
                                }
                            }, 150L);
                        }
                    }
                }
                AppLog.info("appliedMoneyFromCustomerPoint = " + PayFragment.this.checkoutState2.appliedMoneyFromPoint);
                // Show the amount deducted by points.
                if (PayFragment.this.checkoutState2.appliedMoneyFromPoint.compareTo(BigDecimal.ZERO) > 0) {
                    String formattedMoney = CurrencyConfig.symbol + NumberUtil2.formatNumber(PayFragment.this.checkoutState2.appliedMoneyFromPoint);
                    PayFragment.this.exPointTv.setText(formattedMoney);
                    PayFragment.this.exPointLl.setActivated(true);
                    PayFragment.this.pointEditIv.setVisibility(View.VISIBLE);
                    PayFragment.this.usePointTv.setVisibility(View.VISIBLE);
                } else {
                    PayFragment.this.exPointTv.setText(R.string.use_point);
                    PayFragment.this.exPointLl.setActivated(false);
                    PayFragment.this.pointEditIv.setVisibility(View.GONE);
                    PayFragment.this.usePointTv.setVisibility(View.GONE);
                }
                AppState.roundingType = PayFragment.this.roundingType;
                if (CollectionUtil.isEmpty(PayFragment.this.promotionCoupons)) {
                    PayFragment.this.refreshPayState();
                } else {
                    PayFragment.this.enablePayMethods();
                }
                PrivilegeCardKt.setPrivilegeCardView(PayFragment.this);
                // −1 means no card is pending, and the value is cleared as soon as it is used.
                // Cards with codes 1, −4041, 2 or 48 are selected but do not auto-submit.
                if (PayFragment.this.newMemberSelectedCard > -1) {
                    SdkCustomerPayMethod newMemberCard = PayFragment.this.payMethods.get(PayFragment.this.newMemberSelectedCard);
                    PayFragment.this.newMemberSelectedCard = -1;
                    Integer code = newMemberCard.getCode();
                    if (code.intValue() != 1 && code.intValue() != -4041 && code.intValue() != 2
                            && code.intValue() != 48) {
                        PayFragment.this.postKeyboardInput("OK");
                    }
                }
                if (PayFragment.this.isPrintReceipt) {
                    PayFragment.this.rebuildPayMethods();
                    PayFragment.this.isPrintReceipt = false;
                }
                if (PayFragment.this.nullPayFlag) {
                    ShoppingCardPayKt.preShoppingCardPay(PayFragment.this);
                    PayFragment.this.nullPayFlag = false;
                }
                // pendingDiscountType is unboxed here, so it must not be null. −1 means no
                // discount is waiting to be applied.
                if (PayFragment.this.pendingDiscountType.intValue() != -1) {
                    CheckoutDiscountKt.afterDiscountSet(PayFragment.this, PayFragment.this.pendingDiscountType);
                    PayFragment.this.pendingDiscountType = -1;
                }
            }
        });
    }
    private boolean ticketSaved;
    private boolean hasClickedOK;

    public static PayFragment newInstance(boolean showTableReservation, boolean isFromPad, BigDecimal cashierAmount,
                                          long autoOpenCashbox) {
        return createInstance(showTableReservation, isFromPad, cashierAmount, autoOpenCashbox, false);
    }

    /**
     * Same as newInstance but lets the caller mark the prepay flow. The deposit option is always
     * false here.
     */
    public static PayFragment createInstance(boolean showTableReservation, boolean isFromPad, BigDecimal cashierAmount,
                                             long autoOpenCashbox, boolean fromPrepayFlow) {
        return createWithDeposit(showTableReservation, isFromPad, cashierAmount, autoOpenCashbox, fromPrepayFlow, false);
    }

    @Subscribe
    public void onSaleEvent(SaleEvent sync) {
        int syncType = sync.getType();
        // Type 2 is the coupon sync. When coupons arrived, they replace any held before, and
        // prepaid card costs already entered are dropped along with their amount, so the two are
        // never applied to the same ticket.
        if (syncType == 2) {
            if (CollectionUtil.isNotEmpty(checkoutState2.coupons)) {
                couponsLoaded = true;
                if (promotionCoupons == null) {
                    promotionCoupons = new ArrayList<>();
                } else {
                    promotionCoupons.clear();
                }

                promotionCoupons.addAll(checkoutState2.coupons);

                isPaying = true;
                if (CollectionUtil.isNotEmpty(prepaidCards)) {
                    prepaidCardAmount = BigDecimal.ZERO;
                    prepaidCards.clear();

                    payMethodAdapter.setCashPreselected(false);
                    payMethodAdapter.notifyDataSetChanged();

                    debtSettled = false;
                    ManagerApp.getInstance().showToast(getString(R.string.clear_prepaid_card_hint));
                }

                commitPay();
                updateCouponViews();
            } else {
                resetCouponState();
                updateCouponViews();
            }

            // If checkout is already running, the pay is re-triggered through the prepay amount
            // view in mode 6. Otherwise only autoPayMode is set, so the pay starts later.
            if (checkoutStarted) {
                payMode = 6;
                onClick(prepayAmountTv);
                isPaying = true;
            } else {
                autoPayMode = true;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDeliveryViews();
        hangOrderIds = HangOrderApi.getSelfOrderUids(AppState.sellingManager.hangReceipts);

        // The 100 ms delay lets the view finish its first layout before the pay flow starts.
        AsyncTaskRunner.postDelayed(this::startPaying, 100L);

    }

    /**
     * Synchronized together with the cardPayPending2 flag, so a second call while a save is in
     * flight returns at once. The flag is cleared again only in postPayFailure.
     */
    protected synchronized void saveAllData(List<SdkTicketPayment> sdkTicketPayments) {
        AppLogger.getInstance().log(tagPrefix, "保存数据saveAllDataThread: ", this);
        if (cardPayPending2) {
            return;
        }

        // While the sale lines are still being recalculated, the save is refused without setting
        // the flag. commitPay is run again so the user can retry once the list is filled.
        if (isProductListEmpty()) {
            AppLogger.getInstance().log(tagPrefix, "saveAllDataThread blocked", "salingPlus=", checkoutState2.products.size(), "resultPlus=0");
            showToast(R.string.checkout_calculating_retry);
            commitPay();
            return;
        }

        cardPayPending2 = true;
        PayTrace.mark(3);

        // The receipt notice is shown only when payResultCode is still 0.
        if (hasOnlinePayment(sdkTicketPayments) && payResultCode == 0) {
            PaymentNotice notice;
            // A single Valririo pay payment gets its own titled notice. Any other mix, including
            // several payments, gets the generic success text.
            if (sdkTicketPayments.size() == 1 && sdkTicketPayments.get(0).isValririoPay()) {
                notice = new PaymentNotice.Builder()
                        .setTitle("星云付")
                        .setAction("收款")
                        .setAmount(NumberUtil2.format(discountAmount))
                        .setMessage(null)
                        .setSticky(false)
                        .build();
            } else {
                notice = new PaymentNotice.Builder().setAmount(NumberUtil2.format(discountAmount)).setSticky(false).setMessage("成功收款").build();
            }
            NoticeHelper.getInstance().show(requireActivity(), notice, null);
        }

        fillProducts(sdkTicketPayments);
        AppLogger.getInstance().log(tagPrefix, "保存单据，商品数量=", products.size());
        // The ticket itself is saved off the UI thread
        Runnable r = new Runnable() {
            @Override
            public void run() {
                startPayment(false, sdkTicketPayments, null);
            }
        };
        new Thread(r).start();
        // Event 11 goes to the customer display right after the save thread starts. It does not
        // wait for that thread to finish.
        PayQrCodeKt.showClientDisplayEvent(11);
    }

    void showLoading(int callbackCode, String msg) {
        // Only one loading dialog is shown at a time. A call while one is attached does nothing,
        // and its message is ignored.
        if (loadingDialog == null || !loadingDialog.isAdded()) {
            // Style 1 is the default. With online pay loading on, the brand style 4 wins, then
            // style 3 when the amount was not edited. An edited amount with the brand style off
            // stays at 1.
            int loadingType = 1;
            if (selectedPayMethod != null && selectedPayMethod.isOnlinePay()) {
                if (AppConfig.brandLoadingStyle) {
                    loadingType = 4;
                } else if (!amountEdited) {
                    loadingType = 3;
                }
            }
            // amountEdited also picks the text: "online paying" when false, "refunding" when true.
            loadingDialog = LoadingDialog.newInstance(msg, ResourceHelper.getString(!amountEdited
                    ? R.string.online_pay_ing
                    : R.string.refunding), loadingType, callbackCode);

            loadingDialog.show(this);
        }
    }

    private void onPayMethodSelected(int position) {
        showCardPay(payMethods.get(position), true);
    }

    private List<SdkTicketPayment> filterPayments(List<SdkTicketPayment> payments) {
        return adjustTicketPayments(payments, hasValidCoupons());
    }

    private String formatAmount(BigDecimal value) {
        return amountCalculator.formatAmount(value);
    }

    private void handleInputEvent(InputEvent event) {
        amountCalculator.onOkAction(event);
    }

    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        checkboxChecked = isChecked;
    }

    private void updateCouponCount() {
        // A coupon list that was never loaded counts as 0.
        int count = promotionCoupons == null ? 0 : promotionCoupons.size();
        updateCouponUseCount(count);
    }

    private void resetState() {
        amountCalculator.refreshPayAmountViews();
    }

    private void showGuiderSelect() {
        GuiderSelector guiderSelector = new GuiderSelector((BaseActivity) getActivity());
        guiderSelector.show(guiders, this::applyGuiders, false);
    }

    private void registerEventBus() {
        registerBus();
    }

    private void postUiAction(String tip) {
        uiHandler.post(() -> onPayError(tip));
    }

    /**
     * Looks the customer up by number. Every failing path (no result, unsuccessful reply, error)
     * closes the loading view and falls back to waitPromotionThenPay, so the sale can go on
     * without a customer.
     */
    private void queryCustomer(String customerNumber) {
        SalesDataService.searchCustomer(getActivity(), customerNumber, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                if (apiRespondData.isSuccess()) {
                    if (apiRespondData.getResult() != null) {
                        customer = (SdkCustomer) apiRespondData.getResult();
                        AppState.sellingManager.state.customer = customer;

                        // The customer is stored on the shared selling data before
                        // checkCustomerPay, so that check sees it.
                        checkCustomerPay();
                        customerLoaded = true;

                        // When customer cards are required, this returns here. The card loading
                        // takes over, and customerChanged, the shopping card selector and
                        // commitPay are not reached on this path.
                        if (AppConfig.requireCustomerCards) {
                            loadCustomerPrivilegeCards(customer.getUid());
                            return;
                        }
                        AppState.sellingManager.customerChanged = true;

                        ShoppingCardSelector.show((BaseActivity) getActivity(), PayFragment.this.tagPrefix);

                        commitPay();
                    } else {
                        dismissLoading();
                        waitPromotionThenPay();
                    }
                } else {
                    dismissLoading();

                    AppLogger.getInstance().log(apiRespondData.getVolleyErrorMessage());
                    showWarning(apiRespondData.getVolleyErrorMessage());
                    waitPromotionThenPay();
                }
                customerLoading = false;
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                dismissLoading();

                AppLogger.getInstance().log(apiRespondData.getVolleyErrorMessage());
                showWarning(apiRespondData.getVolleyErrorMessage());
                waitPromotionThenPay();

                customerLoading = false;
            }
        });
    }

    private boolean hasValidCoupons() {
        return CollectionUtil.isNotEmpty(TableLinkedPayments.getMutablePayments(checkoutState2));
    }

    private void setPresetFlag(boolean presetFlag) {
        AppState.sellingManager.state.presetFlag = presetFlag;
    }

    private void buildTicketCode() {
        cardNo = TextUtils.isEmpty(orderNo) ? TicketSnUtil.build() : orderNo;
    }

    private boolean checkOnlyPay() {
        return amountCalculator.isOnlyPayMode();
    }

    private void postRefreshAmounts() {
        AsyncTaskRunner.post(this::setPayData);
    }

    /**
     * Uses this fragment's own selling manager, or the global one when none was set.
     */
    @Nullable
    private SellingManager getPayContext() {
        SellingManager manager = checkoutState;
        return manager == null ? AppState.sellingManager : manager;
    }

    private void setPresetAmount(BigDecimal presetAmount) {
        AppState.sellingManager.state.presetAmount = presetAmount;
    }

    private void onShowPayMethods() {
        fillPaymethods();
    }

    private void resetPayAmount() {
        amountCalculator.refreshPayAmountViews();
    }

    private void onUpdatePayInfo() {
        setPayData();
    }

    private void startPaying() {
        commitPay();
    }

    public List<SdkTicketPayment> getCurrentPayments() {
        return getPaymentsFor(lastPayment);
    }

    public List<SdkTicketPayment> getPaymentsFor(SdkTicketPayment payment) {
        return amountCalculator.buildPaymentList(payment);
    }

    void postDefaultPayFailure() {
        postPayFailure(null);
    }

    /**
     * Runs on the UI handler. A null msg becomes the pay failure text when the network is up, and
     * the network error text when it is down.
     */
    void postPayFailure(String msg) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing this lets saveAllData run again after a failed pay.
                PayFragment.this.cardPayPending2 = false;
                LoadingEvent event = new LoadingEvent();
                // The "waitPay" suffix must match the tag the waiting loading view listens for, or
                // the event is not picked up.
                event.setTag(PayFragment.this.tagPrefix + "waitPay");
                // With a loading dialog open, the result goes over the bus as status 2 for the
                // dialog to show. Without one, it goes straight to onLoadingEvent as callback code
                // 2.
                if (PayFragment.this.loadingDialog != null) {
                    event.setStatus(2);
                    event.setMsg(msg == null
                            ? ResourceHelper.getString(ErrorMessages.isNetworkAvailable()
                            ? R.string.pay_fail
                            : R.string.net_error_warning) : msg);
                    BusProvider.getInstance().post(event);
                } else {
                    event.setCallBackCode(2);
                    PayFragment.this.onLoadingEvent(event);
                }
            }
        });
    }

    public boolean isAmountValid() {
        return amountCalculator.isPaymentSettled();
    }

    protected SdkCustomerPayMethod getPayMethodAt(int position) {
        return payItems.get(position).getPayMethod();
    }

    /**
     * This is the success twin of postPayFailure: status 1 over the bus when a dialog is open,
     * callback code 1 directly otherwise.
     */
    void postPaySuccess() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The ticket extension is stored locally before the pending "uploadTicketExt"
                // request is cancelled, so its data stays in the local store.
                TicketExtDao.getInstance().insert(PayFragment.this.payCallback.getTicketExt());
                PayFragment.this.cancelRequest("uploadTicketExt");
                LoadingEvent event = new LoadingEvent();
                event.setTag(PayFragment.this.tagPrefix + "waitPay");
                if (PayFragment.this.loadingDialog != null) {
                    event.setStatus(1);
                    event.setMsg(ResourceHelper.getString(R.string.pay_success));
                    BusProvider.getInstance().post(event);
                } else {
                    event.setCallBackCode(1);
                    PayFragment.this.onLoadingEvent(event);
                }
            }
        });
    }

    public boolean isDepositPaying() {
        return loadingEventHandler.isDepositPaying();
    }

    public void setDefaultMethodIndex(int defaultMethodIndex) {
        this.defaultMethodIndex = defaultMethodIndex;
    }

    public boolean isSplitPay() {
        return isSplitPayment;
    }

    public boolean isDepositPaid() {
        return loadingEventHandler.hasBoundDeposit();
    }

    public void setPayCallback(PayCallback callback) {
        listener = callback;
    }

    /**
     * Posted to the UI handler because the ticket is saved on a background thread.
     */
    protected void finishSaveTicket() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                PayFragment.this.logEvent("s2 9");
                // For a prepay, the saved ticket's uid, total and payments are sent out as a type
                // 1 PrepayEvent.
                boolean isPrepay = PayFragment.this.checkoutState.isPrepay;
                String reserve = null;
                if (isPrepay) {
                    PrepayEvent event = new PrepayEvent();
                    event.setType(1);
                    event.setTicketUid(AppState.sellingManager.ticketUid);
                    event.setRealAmount(PayFragment.this.checkoutState2.totalAmount);
                    event.setSdkTicketPayments(PayFragment.this.collectPayments(null));
                    // For a negative total (a refund) with refund payments supported, the stored
                    // ticketPayment is added to the event's payment list.
                    if (FeatureSwitch.supportsRefundPayment()
                            && PayFragment.this.checkoutState.state.totalAmount.signum() < 0
                            && PayFragment.this.ticketPayment != null) {
                        List<SdkTicketPayment> sdkTicketPayments = event.getSdkTicketPayments();
                        sdkTicketPayments.add(PayFragment.this.ticketPayment);
                        event.setSdkTicketPayments(sdkTicketPayments);
                    }
                    BusProvider.getInstance().post(event);
                }
                DebugLog.i("finishSaveTicket");
                PayFragment.this.keyboardFragment.reset();
                DebugLog.i("hasClickedOK = " + PayFragment.this.hasClickedOK);
                TicketExt ext = PayFragment.this.payCallback.getTicketExt();
                if (ext != null) {
                    reserve = ext.getReserve1();
                }
                // Only a reserve1 text that contains "payChannel" counts as having a pay channel.
                // A missing extension or reserve means false.
                boolean hasPayChannel = reserve != null && reserve.contains("payChannel");
                // ticketSaved is set before onTicketSaved is handed to the deposit helper's
                // runAfter, so it is already true when that callback runs.
                PayFragment.this.ticketSaved = true;
                PayFragment.this.loadingEventHandler.runAutoRefund(() -> PayFragment.this.onTicketSaved(hasPayChannel));
            }
        });
    }

    String getLogTag() {
        return tagPrefix;
    }

    /** What the pay methods' own discounts take off the sale. */
    BigDecimal getPaymentDiscountAmount() {
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal discount : AppState.sellingManager.state.paymentDiscountResult.values()) {
            sum = sum.add(discount);
        }
        return sum;
    }

    public boolean isOnlyPay() {
        return amountCalculator.isOnlyPayMode();
    }

    SdkCustomerPayMethod getPayMethod(int index) {
        return payItems.get(index).getPayMethod();
    }

    public void hideLoading() {
        dismissLoading();
    }

    BigDecimal getPrepayAmount() {
        // A sale opened without a prepay amount (newInstance) pays the amount after discount.
        return prepayAmount != null ? prepayAmount : discountAmount;
    }

    /** Puts the amount on the pay item and in the amount field of the first or second method. */
    void setPaymentAmount(PaymentItem item, BigDecimal amount) {
        item.setMoney(amount);
        int index = payItems.indexOf(item);
        if (index == 0) {
            payMethod1Et.setText(formatAmount(amount));
        } else if (index == 1) {
            payMethod2Et.setText(formatAmount(amount));
        }
    }

    BigDecimal getChangeAmount() {
        return loadingEventHandler.getChangeAmount();
    }

    public boolean isRefundOnly() {
        return amountCalculator.getPayBalance().signum() < 0;
    }

    public BigDecimal getOnlyPayAmount() {
        return amountCalculator.getAmountLeftToPay();
    }

    public boolean isPayLocked() {
        return payLocked;
    }

    public void resetOnlyPay() {
        amountCalculator.resetOnlyPayActive();
    }

    /** OK was pressed to only collect payments on the table (only-pay mode), not to complete the order. */
    boolean isOnlyPayActive() {
        return amountCalculator.isOnlyPayActive();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public BigDecimal getOnlyPayDiscount() {
        return amountCalculator.getCoveredChange();
    }

    public BigDecimal getReceivedAmount() {
        return loadingEventHandler.getBoundAmount();
    }

    public void cancelRequest(String requestTag) {
        ManagerApp.getRequestQueue().cancelAll(requestTag);
    }

    void usePayMethod(SdkCustomerPayMethod method) {
        applyPayMethod(method, true);
    }

    /** The sale has lines but their calculated lines are not there yet (the cart is still being worked out). */
    private boolean isProductListEmpty() {
        return CollectionUtil.isNotEmpty(checkoutState2.products) && CollectionUtil.isEmpty(checkoutState2.resultProducts);
    }

    private void logEvent(String event) {
        AppLogger.getInstance().log(tagPrefix, event);
        addPendingTag(event);
    }

    private void showNote(String msg) {
        showToast(msg);
    }

    private boolean hasNonZeroPayment(List<SdkTicketPayment> payments) {
        if (payments != null) {
            for (SdkTicketPayment payment : payments) {
                if (payment.getAmount() != null && payment.getAmount().signum() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The real-take field is the one being typed into (single pay, real-take row selected). */
    private boolean isRealTakeInput() {
        return payMode == 3 && !combinePayCb.isChecked();
    }

    /** The order is about to be saved before its payment completes: the screen waits. */
    void prepareSave() {
        showLoading();
    }

    /** The most one pay method may take: the whole amount still due after discounts. */
    private BigDecimal getMaxPayAmount() {
        return discountAmount.max(BigDecimal.ZERO);
    }

    /** Warns when more coupons are chosen than the order may use (the member's coupon limit). */
    private void showCouponMaxQuantityWarning() {
        if (CollectionUtil.isNotEmpty(promotionCoupons) && checkoutState2.promotionCoupon != null
                && checkoutState2.promotionCoupon.getPromotionCoupon() != null
                && checkoutState2.promotionCoupon.getPromotionCoupon().getUsageLimitTimes() != null
                && promotionCoupons.size() > checkoutState2.promotionCoupon.getPromotionCoupon().getUsageLimitTimes()) {
            showToast(getString(R.string.coupon_use_num_exceeded, checkoutState2.promotionCoupon.getPromotionCoupon().getUsageLimitTimes()));
        }
    }

    /** The member's subsidy is worked out again; the pay is committed and the screen redrawn when asked. */
    private void calculateSubsidies(boolean commit, boolean refreshUi) {
        computeSubsidyAmount();
        if (commit) {
            commitPay();
        }
        if (refreshUi) {
            updatePayUi("s2");
        }
    }

    /** The service fee is the sum of the lines' fees (SellingManager.calculateServiceFee), which the amount does not hold. */
    private void recalculateServiceFee() {
        BigDecimal fee = BigDecimal.ZERO;
        for (Product product : checkoutState2.resultProducts) {
            fee = fee.add(product.getServiceFee());
        }
        fee = fee.setScale(2, RoundingMode.HALF_UP);
        checkoutState2.serviceAmount = fee;
        if (checkoutState2.discountResult != null) {
            checkoutState2.discountResult.setServiceFee(fee);
        }
    }

    /** Combined pay is offered unless the order is a deposit, a takeout or a free order. */
    private boolean canCombinePay() {
        return !isReceiveDeposit && !isFromTakeout && !checkoutState2.freeOrder;
    }

    /** The chosen delivery type is shown in bold. */
    private void refreshDeliveryTypeface() {
        boolean current = deliveryType != null && deliveryType.equals(SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType());
        deliveryCurrentTv.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** The coupon amount row shows what the coupon pay methods take. */
    private void refreshCouponAmount() {
        couponEt.setText(CurrencyConfig.symbol + NumberUtil2.formatAmount(getCouponPayAmount()));
    }

    /** A changed customer: their discount applies and the pay is worked out again. */
    private void refreshCustomer() {
        applyCustomerDiscount(customer);
        commitPay();
    }

    /** No member for the scanned code: the sale goes on without one. */
    private void onCustomerQueryFailed(String message) {
        AppLogger.getInstance().log(tagPrefix, message);
        dismissLoading();
        waitPromotionThenPay();
    }

    /** Looks the member up by uid; the answer comes back under the searchCustomers tag. */
    private void queryCustomerByUid(String customerUid) {
        showLoading();
        String tag = tagPrefix + "searchCustomers";
        addPendingTag(tag);
        SalesDataService.searchCustomers(customerUid, tag);
    }

    /** The rounding held back while saving goes onto the order now. */
    private void applyRounding(CheckoutOrder order) {
        if (checkoutState2.discountResult != null) {
            order.setRounding(checkoutState2.discountResult.getRounding());
        }
    }

    /** Nothing more to wait for: the payment is taken and the order saved at once. */
    private void onWaitPay() {
        LoadingEvent event = new LoadingEvent();
        event.setTag(tagPrefix + "waitPay");
        event.setCallBackCode(1);
        onLoadingEvent(event);
    }

    private void onPayFailed() {
        dismissLoading();
        postDefaultPayFailure();
    }

    private void onPaySucceeded() {
        dismissLoading();
        // the "paying" dialog of a member's pay closes too, so the finished checkout may leave the screen
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
        onWaitPay();
    }

    /** The pay request is on its way: the screen shows it is paying. */
    private void onPayRequestDone() {
        setPayingState(true);
        showLoadingMessage(tagPrefix + "waitPay", R.string.paying);
        waitPromotionThenPay();
    }

    private void setPayingState(boolean paying) {
        isPaying = paying;
        this.paying = paying;
    }

    /** Leaving in the middle of a pay: the order's payments and coupons of this screen are dropped. */
    private void clearOrderState() {
        payItems.clear();
        checkoutState2.payMethodList.clear();
        checkoutState2.promotionCoupons.clear();
        checkoutState2.payment = null;
        setPayingState(false);
    }

    /** Amounts worked out again for the basket; with notify the sale screen hears of it. */
    private void updateAmounts(boolean notify) {
        sellingManager.recalculate();
        if (notify) {
            SaleEvent saleEvent = new SaleEvent();
            saleEvent.setType(2);
            BusProvider.getInstance().post(saleEvent);
        }
    }

    private void notifyFinishAfterSave() {
        notifyFinish();
    }

    /** The twin of enablePayMethods: no method can be picked while a pay runs. */
    private void lockPayMethods() {
        if (!isPayMethodLocked) {
            payMethodRv.setEnabled(false);
            payMethodAdapter.setAllEnabled(false);
            combinePayLl.setEnabled(false);
            combinePayLl.setClickable(false);
            combinePayCb.setEnabled(false);
            combinePayCb.setClickable(false);
            isPayMethodLocked = true;
        }
    }

    /** The member's balance pays what the discount coupons leave, up to the balance. */
    private void applyBalanceToDiscountCoupons() {
        if (customer == null || customer.getMoney() == null || CollectionUtil.isEmpty(promotionCoupons)) {
            return;
        }
        for (PaymentItem item : payItems) {
            if (item.getPayMethod().getCode() == PayMethodCodes.CUSTOMER_BALANCE) {
                item.setMoney(discountAmount.min(customer.getMoney()).max(BigDecimal.ZERO));
            }
        }
    }

    /** The order's total with the prepaid part: what is due plus what the prepay already took. */
    private BigDecimal getPrepayTotal() {
        return discountAmount.add(prepayAmount == null ? BigDecimal.ZERO : prepayAmount);
    }

    private void refreshPayMethodViews() {
        payMethodAdapter.notifyDataSetChanged();
    }

    /** Only-pay mode works its amounts out in its own calculator. */
    private boolean amountCalculatorActive() {
        return isOnlyPay();
    }

    /** A return (negative total) can be completed with nothing left to pay. */
    boolean isRefundable() {
        return checkoutState2.totalAmount.signum() < 0 || isReturnGoods;
    }

    /** The customer's code is scanned: the online pay is made with it. */
    private void finishPayFlow() {
        startPay();
    }

    /** Pay methods are read again (settings may have changed) and the default picked. */
    private void refreshPayMethods() {
        fillPaymethods();
        payMethodAdapter.notifyDataSetChanged();
    }

    /** The discount changed: the pay is worked out again and shown. */
    private void recalculateAmounts() {
        commitPay();
        updatePayUi("s2");
    }

    private boolean isFragmentReady() {
        return isAdded() && rootView != null && keyboardFragment != null;
    }

    /** Split pay: switches between one method and two. */
    private void onSplitClick() {
        combineChecked = !combineChecked;
        combinePayCb.setChecked(combineChecked);
        commitPay();
    }

    /** The member leaves the order: their discount, cards and coupons go with them. */
    private void clearCustomerData() {
        checkoutState2.customer = null;
        checkoutState2.sdkCustomer = null;
        customerDiscount = NumberUtil2.HUNDRED;
        shoppingCardCosts = null;
        cardCosts = null;
        promotionCoupons = null;
        checkoutState2.promotionCoupons.clear();
        commitPay();
    }

    private void refreshPayViews() {
        updatePayUi("s2");
    }

    private void hidePrivilegeCard() {
        privilegeCardLl.setVisibility(View.GONE);
    }

    /** The outside-member key shows only for the stores tied to an outside member system. */
    private void setupCustomerArea() {
        outCustomerIv2.setVisibility("palmLife".equals(AppConfig.type) || "Wanyouhaima".equals(AppConfig.type) ? View.VISIBLE : View.GONE);
    }

    /** The discount keys show only when discounts are allowed on this order. */
    private void setupDiscountArea() {
        discountSwitchBtn.setVisibility(CheckoutPromotionKt.isNoAllowRunPromotion(this) ? View.GONE : View.VISIBLE);
    }

    /** Member card login for the member pay methods: the member is looked up by the typed number. */
    private void quickSelectCustomer() {
        String number = realTakeEt.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            showToast(R.string.search_no_customers);
            return;
        }
        queryCustomer(number);
    }

    /** Picks the member's prepaid cards for the chosen prepaid method. */
    private void showPrepaidCardPicker() {
        payWithPrepaidCardRemainder();
    }

    private boolean hasMeiTuanPayMethod() {
        for (PaymentItem item : payItems) {
            if (item.getPayMethod().isMeiTuanMaiDanPayMethod()) {
                return true;
            }
        }
        return false;
    }

    /** A guider is required: the selector opens at once. */
    private void initGuiders() {
        showGuiderSelect();
    }

    /** Polls the QR pay's status under the wait tag. */
    private void confirmOnlinePay(String localOrderNo, String waitTag) {
        OnlinePayApi.waitQrCodePayStatus(localOrderNo, waitTag);
        startOnlinePayWait(waitTag);
    }

    /** The answer under this tag is awaited; meanwhile the cashier may cancel. */
    private void startOnlinePayWait(String waitTag) {
        addPendingTag(waitTag);
        showOnlinePayCancelLoading();
    }

    /**
     * An online pay's status (as OnlinePayApi.handlePayResult reads it): 2 paid (the checkout goes
     * on), 3 still waiting (polled again when waiting, handleType 2), anything else closed or
     * cancelled.
     */
    private void handleOnlinePayResult(ApiRespondData apiRespondData, String respondTag, int handleType) {
        SdkOnlinePayResult result = (SdkOnlinePayResult) apiRespondData.getResult();
        int status = result == null ? 0 : result.getPayStatus();
        if ((status != 3 || handleType != 2) && loadingDialog != null) {
            // the wait dialog closes on the answer, so the finished (or cancelled) pay may leave the screen
            loadingDialog.dismissAllowingStateLoss();
        }
        if (status == 2) {
            applyOnlinePayResult(result);
            CheckoutPayKt.continueCheckoutAfterOnlinePaySuccess(this);
        } else if (status == 3 && handleType == 2) {
            String orderNo = localOrderNo;
            uiHandler.postDelayed(() -> OnlinePayApi.waitForUserPayingStatus(orderNo, respondTag, ApiRequest.defaultRetryPolicy()), 2000L);
        } else {
            dismissLoading();
            showToast(status == 3 ? R.string.online_pay_status_error : R.string.online_pay_status_cancelled_fail);
            resetPayState();
            enablePayMethods();
        }
    }

    /** The screen is drawn again once the current event is done. */
    private void scheduleRefresh() {
        uiHandler.post(this::setPayData);
    }

    /** The total's label shows the tip that the promotion result gives. */
    private void updateTipFeeText() {
        tipAmount = bonusAmount == null ? BigDecimal.ZERO : bonusAmount;
        updateTotalAmountLabel();
    }

    /** The adapter marks the methods now in the pay items. */
    private void updateSelectionState() {
        payMethodAdapter.setSelectedItems(payItems);
        payMethodAdapter.notifyDataSetChanged();
    }

    private void applyGuiders(List<SdkGuider> selected) {
        guiders = selected;
        AppState.sellingManager.state.guiders = selected;
        setGuiderTv();
    }

    /** Picks this method as the single pay method, committing the pay when asked. */
    private void applyPayMethod(SdkCustomerPayMethod method, boolean commit) {
        int position = payMethods.indexOf(method);
        if (position >= 0) {
            payMethodAdapter.selectSingle(method, position);
            onPayMethodSelected(position);
        }
        if (commit) {
            commitPay();
        }
    }

    /** Appointments loaded with promotions off: the prepaid card pays the appointment. */
    boolean handleAppointmentPay() {
        if (!CheckoutPromotionKt.isNoAllowRunPromotion(this)) {
            return false;
        }
        CheckoutPromotionKt.appointmentPayByPrePaidCard(this);
        return true;
    }

    /** The member's remark is shown once the member joins the order; the refresh goes on. */
    boolean handleRemark() {
        if (checkoutState2.customer != null && !TextUtils.isEmpty(checkoutState2.customer.getRemarks())) {
            showNote(checkoutState2.customer.getRemarks());
        }
        return false;
    }

    /** An online payment carries the order numbers and coupon fee its pay result gave. */
    private void attachPayment(SdkTicketPayment payment) {
        if (payment.isOnlinePay() && !TextUtils.isEmpty(localOrderNo)) {
            payment.setLocalOrderNo(localOrderNo);
            payment.setExternalOrderNo(externalOrderNo);
            payment.setCouponFee(couponDeduct);
        }
    }

    /** A pay method preset on the sale (by its prepayment) is selected; false when there is none. */
    private boolean applyPresetPayMethod() {
        SdkTicketPayment preset = checkoutState2.presetFlag ? checkoutState2.prepayment : null;
        if (preset == null || preset.getPayMethodCode() == null) {
            return false;
        }
        for (int i = 0; i < payMethods.size(); i++) {
            if (payMethods.get(i).getCode() == preset.getPayMethodCode()) {
                setPayMethodIndex(i);
                return true;
            }
        }
        return false;
    }

    /** The payment notice is for payments taken online. */
    private boolean hasOnlinePayment(List<SdkTicketPayment> payments) {
        for (SdkTicketPayment payment : payments) {
            if (payment.isOnlinePay()) {
                return true;
            }
        }
        return false;
    }

    /** Print the receipt or not; with no receipt there is no invoice barcode on it either. */
    void onPrintReceiptChecked(CheckBox printInvoiceBarcodeCb, CompoundButton buttonView, boolean isChecked) {
        printReceipt = isChecked;
        printCb.setChecked(isChecked);
        if (!isChecked) {
            printInvoiceBarcodeCb.setChecked(false);
        }
    }

    void onPrintInvoiceBarcodeChecked(CompoundButton buttonView, boolean isChecked) {
        printInvoiceBarcode = isChecked;
    }

    /** A dialog of the screen's activity is open (it owns the input). */
    private boolean isDialogShowing() {
        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The pending order's coupons, looked up by code, are used on this checkout. */
    private Unit onPendingCouponsLoaded(List couponCosts, boolean refresh, List<CustomerPromotionCoupon> coupons) {
        dismissLoading();
        promotionCoupons = coupons;
        checkoutState2.promotionCoupons.clear();
        checkoutState2.promotionCoupons.addAll(coupons);
        if (refresh || !coupons.isEmpty()) {
            commitPay();
        }
        return Unit.INSTANCE;
    }

    /**
     * The ticket is saved (and any deposit left refunded): the checkout is done and the screen
     * leaves, telling the sale screen. A pay channel's ticket is logged with its channel.
     */
    private void onTicketSaved(boolean hasPayChannel) {
        logEvent("ticket saved, pay channel " + hasPayChannel);
        dismissLoading();
        checkoutDone = true;
        hasSaved = true;
        notifyFinish();
        if (isActive()) {
            backAfterCheckout();
        }
    }

    /** Nothing is left to pay. */
    boolean isPayComplete() {
        return getRemainingAmount().signum() <= 0;
    }

    /** A pay or a sale calculation is under way: keys wait. */
    boolean isBusy() {
        return SellingManager.busy || paying;
    }

    /** The keypad keeps OK while it is locked or there is nothing to pay into. */
    boolean interceptOk() {
        return keyboardFragment.interceptInput(payItems, "OK");
    }

    /** Every pay line needs a real pay method. */
    boolean checkPayMethodLimits() {
        for (PaymentItem item : payItems) {
            if (item.getPayMethod() == null || item.getPayMethod().equals(SdkCustomerPayMethod.NULL())) {
                showToast(R.string.choose_at_least_one_payment_method);
                return false;
            }
        }
        return true;
    }

    /** In an exchange: the new goods less what is returned (negative when the return is worth more). */
    BigDecimal getExchangeDiffAmount() {
        return exchangeAmountA.subtract(exchangeAmountB);
    }

    /** In an exchange the returned goods count as received. */
    BigDecimal getExchangeExtraAmount() {
        return exchangeAmountB;
    }

    BigDecimal getExtraAmount() {
        return checkoutState2.extraAmount;
    }

    /** A line pays money back. */
    boolean hasRefund() {
        for (PaymentItem item : payItems) {
            if (item.getMoney() != null && item.getMoney().signum() < 0) {
                return true;
            }
        }
        return false;
    }

    /** An overpaid exchange can give the difference back only in cash. */
    boolean canRefundOverpay() {
        for (PaymentItem item : payItems) {
            if (item.getPayMethod().isCashPay()) {
                return true;
            }
        }
        return false;
    }

    /** What the chosen shopping cards hold together. */
    BigDecimal getMaxShoppingCardAmount() {
        BigDecimal total = BigDecimal.ZERO;
        if (cardCosts != null) {
            for (ShoppingCardCost cost : cardCosts) {
                if (cost.getBalance() != null) {
                    total = total.add(cost.getBalance());
                }
            }
        }
        return total;
    }

    boolean isCustomerPayConfirmed() {
        return customerPayConfirmed;
    }

    void setCustomerPayConfirmed(boolean confirmed) {
        customerPayConfirmed = confirmed;
    }

    /** The member's account must cover what the confirmation takes. */
    boolean canConfirmCustomerPay() {
        return PaymentHelper.getCustomerMoney(this).add(PaymentHelper.getShoppingCardMoney(this)).signum() > 0;
    }

    void cancelCustomerPay() {
        customerPayConfirmed = false;
        resetPayState();
    }

    /**
     * True when the member's balance covers amount; otherwise the cashier is asked (recharge,
     * another method, or pay what there is) and the callback hears the answer.
     */
    boolean checkCustomerPayAmount(BigDecimal amount, BaseDialogFragment.DialogCallback callback) {
        BigDecimal balance = PaymentHelper.getCustomerMoney(this).add(PaymentHelper.getShoppingCardMoney(this));
        if (PaymentHelper.skipBalanceLimit() || balance.compareTo(amount) >= 0) {
            return true;
        }
        WarningDialogFragment dialog = WarningDialogFragment.newInstance(
                getString(R.string.customer_balance_need_recharge, NumberUtil2.formatAmount(amount.subtract(balance))));
        dialog.setDialogCallback(callback);
        dialog.show(this);
        return false;
    }

    void markWithCustomerCardPay() {
        customerCardPay = true;
    }

    void markWithoutCustomerCardPay() {
        customerCardPay = false;
    }

    /** The device asks the member's password before stored-value pay, once an order. */
    boolean needStoredValuePassword() {
        return storedValuePasswordNeeded && DeviceConfig.isPasswordRequired();
    }

    void setNeedStoredValuePassword(boolean needed) {
        storedValuePasswordNeeded = needed;
    }

    boolean needShoppingCardPassword() {
        return shoppingCardPasswordNeeded && DeviceConfig.isPasswordRequired();
    }

    void setNeedShoppingCardPassword(boolean needed) {
        shoppingCardPasswordNeeded = needed;
    }

    int storedValuePasswordType() {
        return 1;
    }

    int shoppingCardPasswordType() {
        return 2;
    }

    /** The sale screen changed the member since it was last looked up: their balance is asked again before card pay. */
    boolean needRefreshCustomer() {
        return checkoutState2.customer != null && AppState.sellingManager.needRefreshCustomer;
    }

    /** The checkout goes on to take the payments and save the order. */
    boolean startCheckout() {
        // A chosen table deposit is paid on the server first; its success comes back here (the gate then lets the save through).
        if (loadingEventHandler.tryStartPayment()) {
            return true;
        }
        saveAllData(collectPayments(null));
        return true;
    }

    /** Everything is paid already: the order is saved with what was paid. */
    void finishPaidCheckout() {
        startCheckout();
    }

    /** The buyer's invoice details are asked; with them the OK runs again. */
    void showInvoiceDialog() {
        PopupRemark popupRemark = PopupRemark.newInstance(checkoutState2.invoice);
        popupRemark.setTitle(getString(R.string.invoice_buyer_title));
        popupRemark.setRequired(true);
        popupRemark.setRemarkListener(remark -> {
            checkoutState2.invoice = remark;
            onKeyInput("OK");
        });
        ((BaseActivity) getActivity()).showFragment(popupRemark);
    }

    /** An invoiced order needs the buyer's details before it is saved. */
    boolean needInvoiceCheck() {
        return checkoutState2.invoice == null;
    }

    void showInvoiceCheck(Object ticket) {
        showInvoiceDialog();
    }

    boolean needTaxCheck() {
        return checkoutState2.invoice == null;
    }

    void showTaxCheck(Object ticket) {
        showInvoiceDialog();
    }

    /** Starts the online pay of this method; 0 when there is no code to pay with yet. */
    int handleOnlinePay(SdkCustomerPayMethod payMethod) {
        selectedPayMethod = payMethod;
        if (TextUtils.isEmpty(onlinePayCode)) {
            return 0;
        }
        startOnlinePay();
        return 1;
    }

    /** Lefu transfer, Lefu QR and A8S terminal pays need their devices, which this till lacks: refused. */
    void startLefuTransferPay() {
        refuseDevicePay();
    }

    void startLefuQrCodePay() {
        refuseDevicePay();
    }

    void startA8sPay() {
        refuseDevicePay();
    }

    void refuseDevicePay() {
        showWarning(getString(R.string.device_payment_not_supported_in_current_version, selectedPayMethod.getDisplayName()));
        resetPayState();
    }

    /** Members found by a search that matched several, to pick from. */
    List<SdkCustomer> customerCandidates = new ArrayList<>();

    /** Nothing else to ask: the member is picked (from the candidates, or searched for). */
    void showCustomerList(int mode) {
        ShoppingCardSelector.openCustomerSearch((BaseActivity) getActivity());
    }

    void showCustomerInput(int mode, int type) {
        ShoppingCardSelector.openCustomerSearch((BaseActivity) getActivity());
    }

    /** The face pay's code arrived: the online pay goes on with it. */
    void doOnlinePay(boolean facePay) {
        startOnlinePay();
    }

    /** Every line is sold at a price of zero or more, unless goods are taken back. */
    boolean checkPriceLimits() {
        for (Product product : checkoutState2.products) {
            if (!isReturnGoods && product.getAmount() != null && product.getAmount().signum() < 0) {
                showToast(R.string.input_error);
                return false;
            }
        }
        return true;
    }

    /** The pay QR code of the online method is asked of the server and shown for the customer. */
    void showQrCode(int type, cn.valririo.www.valririo_pos_android_new.activity.main.QrCodeFragment.OnCloseListener onCloseListener) {
        PayQrCodeKt.getPayQrCode(this, onlinePayMethod != null ? onlinePayMethod : selectedPayMethod);
    }
}
