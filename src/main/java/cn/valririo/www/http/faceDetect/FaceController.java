package cn.valririo.www.http.faceDetect;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequestHelper;
import app.belrero.VipServiceHelper;
import app.settings.AppSettings2;
import callback.ApiCallback;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;

/**
 * How offline face recognition runs: the preview size, the detection limits (faceConfigModel) and how recognitions
 * are paid for (by points of the face VIP service 7300, else by the recognitions left on this terminal).
 */
public final class FaceController {
    public static final int TARGET_WIDTH = 640;
    public static final int TARGET_HEIGHT = 480;
    /** A face narrower than this share of the picture is too far away to recognise. */
    public static final float THRESHOLD_CAPTURE_WIDTH_DIV = 0.2f;
    /** The face's centre must keep 1/MARGIN_MIN_DIV of the picture off each edge. */
    public static final int MARGIN_MIN_DIV = 4;

    public static final FaceConfigModel faceConfigModel = new FaceConfigModel();

    /** The limits the SDK detects and recognises faces with. */
    public static class FaceConfigModel {
        public float prob_threshold = 0.6f;
        public int minfacesize = 40;
        /** 1: a poor-quality face is refused with the reason. */
        public int qualityControl = 1;
    }

    private FaceController() {
    }

    /** Recognitions are paid for by points when the shop has the face VIP service (7300). */
    public static boolean isBillByPoint() {
        return VipServiceHelper.hasActiveVipType(Collections.singletonList(7300));
    }

    /** Asks the server how many recognitions this account has left and keeps the number. */
    public static void searchRecognitionRemainingTime() {
        Map<String, Object> params = new HashMap<>();
        params.put("account", AppState.valririoAccount.getAccount());
        ApiRequestHelper.request(ApiConfig.buildUrl("pos/v1/user/queryImageRecognitionRemainingTimes"), ManagerApp.getInstance(), params,
                Long.class, 0, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData apiRespondData) {
                        if (apiRespondData.getResult() instanceof Long) {
                            AppSettings2.setImageRecognitionRemainingTimes((Long) apiRespondData.getResult());
                        }
                    }
                });
    }
}
