/*
 * Holds one pickup-number entry for the pickup page: the number shown, the order identifiers,
 * source and type, the member phone, timestamps, and a status with its matching called flag and
 * expiry class. Three static factories build an entry from a kitchen order, a web order or a local
 * ticket; each fills a different subset of fields and leaves the rest at their defaults.
 * orderScope is set to "w" for web orders and "p" for tickets, and is left null for kitchen
 * orders. setStatus ties isCalled to status, and a later setIsCalled call overrides that link.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import java.io.Serializable;

import app.belrero.HangOrderHelper;

public class TvMarkVo implements Serializable {

    public static final int EXPIRE_TYPE_NONE = 0; // 在保留时长内
    public static final int EXPIRE_TYPE_PREPARING = 1; // 超出制作中保留时长
    public static final int EXPIRE_TYPE_WAITING = 2; // 超出待取餐保留时长
    /**
     * STATUS_WAITING is the only status for which setStatus sets isCalled to 1.
     */
    public static final int STATUS_WAITING = 1; // 待取餐
    public static final int STATUS_PREPARING = 0; // 制作中
    public static final int STATUS_COMPLETED = 2; // 已完成
    private String dateTime;//yyyy-MM-dd HH:mm:ss
    private int isCalled;//是否已叫号 0-未叫号 1-已叫号
    private Integer deliveryType;
    private String orderSource;
    private String orderType;
    private String numberName;//取餐号
    private String orderSn;//下单单号
    private String webOrderNo;//第三方订单号
    private Long ticketUid;//本地单据号
    private long uid;
    /**
     * Defaults to 1, so every factory produces an active entry unless it is changed later.
     */
    private int active = 1;//是否有效 0-无效 1-有效
    /**
     * No factory sets id, so it stays null until assigned; it is separate from uid.
     */
    private Integer id;
    private String callTime;//叫号时间（每次叫号更新）
    private String completeTime;
    private String memberPhone;//会员手机号
    private String reservationTime;
    private String orderScope;//w-网络 p-本地
    private int expireType; // 超时信息枚举(保留时长枚举：待取餐 waitGetTvMarkNoStayTime，制作中 prepareTvMarkNoStayTime)
    private int status; // 状态(0:制作中 1:待取餐 2:已完成)
    private int platformReported; // 是否平台上报
    private int noticeSent; // 是否通知发送
    private int waitGetTvMarkNoStayTime; // 待取餐取餐号页面留存时长
    private int prepareTvMarkNoStayTime; // 制作中取餐号页面留存时长
    private int scannedItemCount; //已扫商品总数
    private int totalItemCount; //商品总份数

    /**
     * Sets dateTime to the current time rather than the order's own time, and copies both stay
     * times. uid, ticketUid, orderScope and memberPhone stay unset, and status stays 0
     * (STATUS_PREPARING) with isCalled 0.
     */
    public static TvMarkVo buildByKitchenOrderMo(KitchenOrderMo kitchenOrderMo) {

        TvMarkVo tvMarkVo = new TvMarkVo();
        tvMarkVo.setDateTime(DateUtil.getDateTimeStr());
        tvMarkVo.setNumberName(kitchenOrderMo.getNumberName());
        tvMarkVo.setOrderSource(kitchenOrderMo.getOrderSource());
        tvMarkVo.setOrderType(kitchenOrderMo.getOrderType());
        tvMarkVo.setDeliveryType(kitchenOrderMo.getDeliveryType());
        tvMarkVo.setWebOrderNo(kitchenOrderMo.getWebOrderNo());
        tvMarkVo.setOrderSn(kitchenOrderMo.getOrderSn());
        tvMarkVo.setPrepareTvMarkNoStayTime(kitchenOrderMo.getPrepareTvMarkNoStayTime());
        tvMarkVo.setWaitGetTvMarkNoStayTime(kitchenOrderMo.getWaitGetTvMarkNoStayTime());
        return tvMarkVo;
    }

    public static TvMarkVo buildByProductOrderAndItems(ProductOrderAndItems productOrderAndItem, boolean needDayReset) {
        TvMarkVo tvMarkVo = new TvMarkVo();
        // The web order's id serves as uid, while ticketUid is left null.
        tvMarkVo.setUid(productOrderAndItem.getId());
        tvMarkVo.setWebOrderNo(productOrderAndItem.getOrderNo());
        productOrderAndItem.getOrderSource();
        // The pickup number is built by HangOrderHelper from getAllOrderSource and getDaySeq
        // rather than read directly from the order.
        String numberName = HangOrderHelper.buildNumberName(productOrderAndItem.getAllOrderSource(), productOrderAndItem.getDaySeq());
        tvMarkVo.setNumberName(numberName);
        // Uses the current time when the order has no datetime, and otherwise formats it in the
        // pattern given by the dateTime field comment.
        tvMarkVo.setDateTime(productOrderAndItem.getDatetime() == null ? DateUtil.getDateTimeStr() : DateUtil.formatDate(productOrderAndItem.getDatetime(), "yyyy-MM-dd HH:mm:ss"));
        tvMarkVo.setOrderSource(productOrderAndItem.getOrderSource());
        tvMarkVo.setDeliveryType(productOrderAndItem.getDeliveryType());
        // needDayReset marks the entry as already called, giving STATUS_WAITING, isCalled 1 and a
        // callTime of now. Otherwise the entry gets STATUS_PREPARING, isCalled 0 and no callTime.
        // setStatus below sets isCalled again to the same value.
        if (needDayReset) {
            tvMarkVo.setIsCalled(1);

        } else {
            tvMarkVo.setIsCalled(0);

        }
        // orderType is the name of the type resolved from source and delivery type, not the raw
        // deliveryType number stored above.
        String orderType = HangOrderHelper.resolveDeliveryType(productOrderAndItem.getOrderSource(), productOrderAndItem.getDeliveryType()).getName();
        tvMarkVo.setOrderType(orderType);
        tvMarkVo.setOrderScope("w");
        // reservationTime stays null when the order has none.
        if (productOrderAndItem.getReservationTime() != null) {
            tvMarkVo.setReservationTime(DateUtil.formatDate(productOrderAndItem.getReservationTime(), "yyyy-MM-dd HH:mm:ss"));
        }

        tvMarkVo.setMemberPhone(productOrderAndItem.getCustomerTel());
        if (needDayReset) {
            tvMarkVo.setStatus(TvMarkVo.STATUS_WAITING);

        } else {
            tvMarkVo.setStatus(TvMarkVo.STATUS_PREPARING);

        }
        if (needDayReset) {
            tvMarkVo.setCallTime(DateUtil.getDateTimeStr());
        }
        return tvMarkVo;
    }

    public static TvMarkVo buildByTicket(Ticket ticket) {
        TvMarkVo tvMarkVo = new TvMarkVo();
        // The ticket uid fills both uid and ticketUid.
        tvMarkVo.setUid(ticket.getSdkTicket().getUid());
        tvMarkVo.setTicketUid(ticket.getSdkTicket().getUid());
        tvMarkVo.setOrderSn(ticket.getSdkTicket().getSn());
        tvMarkVo.setNumberName(ticket.getMarkNO());
        // The ticket's own datetime string is used as it is, while the web path formats a date.
        tvMarkVo.setDateTime(ticket.getSdkTicket().getDatetime());
        tvMarkVo.setOrderSource(ticket.getWebOriginalOrderSource());
        // orderType is null when the ticket has no delivery type. deliveryType is never set here,
        // and neither is status, which stays 0 (STATUS_PREPARING) with isCalled 0.
        tvMarkVo.setOrderType(ticket.getSdkTicket().getSdkTicketDeliveryType() == null ? null : ticket.getSdkTicket().getSdkTicketDeliveryType().getName());
        tvMarkVo.setOrderScope("p");
        tvMarkVo.setReservationTime(ticket.getReservationTime());
        SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        // The phone comes from the ticket's customer when one is attached, and otherwise from the
        // ticket's order phone.
        tvMarkVo.setMemberPhone(sdkCustomer == null ? ticket.getOrderTel() : sdkCustomer.getTel());

        return tvMarkVo;
    }



    public int getActive() {
        return active;
    }

    public String getCallTime() {
        return callTime;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public Integer getDeliveryType() {
        return deliveryType;
    }

    public int getExpireType() {
        return expireType;
    }

    public Integer getId() {
        return id;
    }

    public int getIsCalled() {
        return isCalled;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public int getNoticeSent() {
        return noticeSent;
    }

    public String getNumberName() {
        return numberName;
    }

    public String getOrderScope() {
        return orderScope;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public String getOrderType() {
        return orderType;
    }

    public int getPlatformReported() {
        return platformReported;
    }

    public int getPrepareTvMarkNoStayTime() {
        return prepareTvMarkNoStayTime;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public int getScannedItemCount() {
        return scannedItemCount;
    }

    public int getStatus() {
        return status;
    }

    public Long getTicketUid() {
        return ticketUid;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public long getUid() {
        return uid;
    }

    public int getWaitGetTvMarkNoStayTime() {
        return waitGetTvMarkNoStayTime;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDeliveryType(Integer deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setExpireType(int expireType) {
        this.expireType = expireType;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsCalled(int isCalled) {
        this.isCalled = isCalled;
    }

    public void setMemberPhone(String memberPhone) {
        this.memberPhone = memberPhone;
    }

    public void setNoticeSent(int noticeSent) {
        this.noticeSent = noticeSent;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public void setOrderScope(String orderScope) {
        this.orderScope = orderScope;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setPlatformReported(int platformReported) {
        this.platformReported = platformReported;
    }

    public void setPrepareTvMarkNoStayTime(int prepareTvMarkNoStayTime) {
        this.prepareTvMarkNoStayTime = prepareTvMarkNoStayTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public void setScannedItemCount(int scannedItemCount) {
        this.scannedItemCount = scannedItemCount;
    }

    /**
     * isCalled follows status: STATUS_WAITING (1) gives 1, and 0, 2 or any other value gives 0.
     * This overwrites an earlier setIsCalled, and a later setIsCalled can break the link again.
     */
    public void setStatus(int status) {
        this.status = status;
        if (status == 1) {
            isCalled = 1;
        } else {
            isCalled = 0;
        }
    }

    public void setTicketUid(Long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setWaitGetTvMarkNoStayTime(int waitGetTvMarkNoStayTime) {
        this.waitGetTvMarkNoStayTime = waitGetTvMarkNoStayTime;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    @Override
    public String toString() {
        // Prints identifiers, stay times and called state but leaves out status, expireType,
        // active, orderScope, callTime, completeTime, reservationTime, memberPhone, the reporting
        // flags and the item counts.
        return "TvMarkVo{" +
                "waitGetTvMarkNoStayTime=" + waitGetTvMarkNoStayTime +
                ", prepareTvMarkNoStayTime=" + prepareTvMarkNoStayTime +
                ", dateTime='" + dateTime + '\'' +
                ", isCalled=" + isCalled +
                ", deliveryType=" + deliveryType +
                ", orderSource='" + orderSource + '\'' +
                ", orderType='" + orderType + '\'' +
                ", numberName='" + numberName + '\'' +
                ", orderSn='" + orderSn + '\'' +
                ", webOrderNo='" + webOrderNo + '\'' +
                ", ticketUid=" + ticketUid +
                ", uid=" + uid +
                ", id=" + id +
                '}';
    }
}
