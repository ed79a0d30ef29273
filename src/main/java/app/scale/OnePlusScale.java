/*
 * Wraps a vendor scale SDK singleton. The constructor registers a listener that turns each
 * WeightInfo into a reportWeight call, and start opens /dev/ttyS0 through the SDK. tare, zero and
 * hasTare forward commands only while started is true, and close resets it.
 */
package app.scale;

import OnePlusOneAndroidSDK.ScalesOS.ScalesSDK;
import OnePlusOneAndroidSDK.ScalesOS.WeightInfo;

import cn.valririo.www.app.ManagerApp;

import java.io.File;
import java.math.BigDecimal;

import logging.AppLog;

/**
 * 壹佳一电子秤
 */
public class OnePlusScale extends ScaleSelector {
    private ScalesSDK sdk;
    private boolean started = false;

    public OnePlusScale() {
        sdk = ScalesSDK.getInstance(ManagerApp.getContext(), new ScalesSDK.WeightChangedListener() {
            @Override
            public void onWeightChanged(WeightInfo weightInfo) {
                String sWeight, sTare;
                sWeight = weightInfo.getNetWeight();
                sTare = weightInfo.getTareWeight();
                // Net and tare arrive as strings; a non-numeric one makes BigDecimal throw inside
                // the listener. Status is 0 for zero tare, otherwise 2.
                BigDecimal weight = new BigDecimal(sWeight);
                BigDecimal tare = new BigDecimal(sTare);
                int status = 2;
                if (tare.signum() == 0) {
                    status = 0;
                }
                reportWeight(weight, tare, status);
            }
        });
    }

    @Override
    public boolean hasTare() {
        // Besides answering, hasTare sends ExitTare when the scale is open; the answer comes from
        // ScaleSelector and is true.
        if (started) {
            sdk.ExitTare();
        }
        return super.hasTare();
    }

    @Override
    public boolean zero() {
        if (started) {
            sdk.Zero();
        }

        // Returns false even when the command was sent; tare does the same.
        return false;
    }

    @Override
    public void close() {
        if (sdk != null) {
            sdk.Close();
        }
        started = false;
    }

    @Override
    public boolean tare() {
        if (started) {
            sdk.Tare();
        }

        return false;
    }

    @Override
    public void start() {
        AppLog.infoWithArgs("xyz startScale = ", started);
        if (!started) {
            boolean ret = false;
            int n = 3;
            // Up to three Open attempts; started records whether one succeeded, and a later start
            // retries only while it is still false.
            while (!ret && n > 0) {
                ret = sdk.Open(new File("/dev/ttyS0"));
                n--;
            }
            if (!ret) {
                started = false;
            } else {
                started = true;
            }
        }
    }

    @Override
    public int getScaleType() {
        return 7;
    }
}
