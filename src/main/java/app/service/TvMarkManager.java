package app.service;

import cn.valririo.www.mo.kdsV2Valririo.TvMarkVo;
import logger.AppLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/** The pickup numbers the call screen (TV) shows: one mark per key, a later send of the same key replaces it. */
public class TvMarkManager {

    private static TvMarkManager instance;

    private final Map<String, TvMarkVo> marks = new LinkedHashMap<>();

    public static synchronized TvMarkManager getInstance() {
        if (instance == null) {
            instance = new TvMarkManager();
        }
        return instance;
    }

    public synchronized void sendTvMark(TvMarkVo tvMarkVo, String key) {
        if (tvMarkVo == null || key == null) {
            return;
        }
        marks.put(key, tvMarkVo);
        AppLogger.getInstance().info("TvMarkManager-sendTvMark key=", key, ", numberName=", tvMarkVo.getNumberName());
    }
}
