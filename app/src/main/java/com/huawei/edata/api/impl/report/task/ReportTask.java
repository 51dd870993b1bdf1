/*
 * Timer job that DataReportImpl runs on each tick. It first sends the base info record once, until
 * the config's report-base-info flag is set. If the network is connected, it then calls
 * EdataJniUtils.reportStart or reportDb according to the config's wifi-only setting, and with no
 * connection it calls reportDb.
 */
package com.huawei.edata.api.impl.report.task;

import android.content.Context;

import com.huawei.edata.api.impl.StatLogic;
import com.huawei.edata.api.impl.config.DataConfigImpl;
import com.huawei.edata.api.impl.parse.DataComposeImpl;
import com.huawei.edata.api.log.Logger;
import com.huawei.edata.config.EdataTools;
import com.huawei.edata.config.SDKConstant;
import com.huawei.edata.jni.EdataJniUtils;

import java.util.TimerTask;

public class ReportTask extends TimerTask {

    // ===================================Constant=====================================
    private static final String TAG = "ReportTask";

    // ===================================var============================================

    StatLogic mStatLogic;

    Context mContext;

    public ReportTask(StatLogic statLogic, Context context) {

        mStatLogic = statLogic;

        mContext = context;

    }

    /**
     * reportBaseInfo runs first, so the base record goes to reportCache before reportStart or
     * reportDb is called in the same tick.
     */
    @Override
    public void run() {

        reportBaseInfo();

        Logger.d(TAG, "ReportTask, run");

        if (isNeedReport()) {

            String netType = EdataTools.getNetType(mContext);

            boolean isWifi = "wifi".equals(netType);

            boolean isOpenWifi = mStatLogic.getConfigImpl().isOpenWifiDataReport();

            // With wifi-only reporting enabled, upload only over wifi
            if ((!isOpenWifi) || (isWifi && isOpenWifi)) {

                // The condition reduces to !isOpenWifi || isWifi. With wifi-only off, any
                // connected network calls reportStart. With it on, "wifi" calls reportStart and
                // any other type calls reportDb.
                EdataJniUtils.reportStart();

            } else {

                Logger.d(TAG, "ReportTask, reportDb");

                EdataJniUtils.reportDb();

            }

        } else {

            // With no connection, reportDb is called whatever the wifi-only setting is.
            Logger.d(TAG, "ReportTask, reportDb");

            EdataJniUtils.reportDb();

        }

    }

    private void reportBaseInfo() {
        if (mStatLogic == null) {
            Logger.d(TAG, "reportBaseInfo, mStatLogic is null");
            return;
        }

        DataConfigImpl dataConfigImpl = mStatLogic.getConfigImpl();
        DataComposeImpl dataComposeImpl = mStatLogic.getComposeImpl();

        // When either part is missing, it returns without touching the flag, so the next tick
        // tries again.
        if ((null == dataConfigImpl) || (null == dataComposeImpl)) {
            Logger.d(TAG, "reportBaseInfo, dataConfigImpl is"
                    + dataConfigImpl + ", dataComposeImpl is "
                    + dataComposeImpl);
            return;
        }
        if (dataConfigImpl.isReportBaseInfo()) {
            Logger.d(TAG, "reportBaseInfo, base info has been reported.");
            return;
        }

        String baseInfo = dataComposeImpl.packBaseInfo();
        // The flag is set only after reportCache returns, so an exception while packing or caching
        // leaves it false and the next tick retries.
        EdataJniUtils.reportCache(SDKConstant.InvokeName.BASEINFO, baseInfo);

        // 保存上报BaseInfo的状态
        dataConfigImpl.setReportBaseInfo(true);
    }

    /**
     * Checks connectivity only; the network type is decided separately in run.
     */
    private boolean isNeedReport() {

        return EdataTools.isNetworkConnect(mContext);

    }

}
