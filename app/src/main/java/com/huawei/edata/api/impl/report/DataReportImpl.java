/*
 * Owns the periodic report timer: init replaces any running timer with a new one that runs a
 * ReportTask every upload seconds, cancel stops it, and reportStart calls the native start
 * directly, outside the timer.
 */
package com.huawei.edata.api.impl.report;

import android.content.Context;

import com.huawei.edata.api.impl.BaseImpl;
import com.huawei.edata.api.impl.StatLogic;
import com.huawei.edata.api.impl.report.task.ReportTask;
import com.huawei.edata.api.log.Logger;
import com.huawei.edata.jni.EdataJniUtils;

import java.util.Timer;

public class DataReportImpl extends BaseImpl {

    Timer mReportTimer;

    public DataReportImpl(StatLogic statLogic, Context context) {

        super(statLogic, context);

    }

    public void init(int upload) {

        Logger.d("DataReportImpl", "reportTime = " + upload);

        // A cancelled Timer can't be scheduled again, so the old one is stopped and a new one is
        // made, which keeps repeated init calls from stacking timers.
        cancel();

        mReportTimer = new Timer();

        // Timer works in milliseconds, so upload=30 gives a first run after 30000 ms and then one
        // every 30000 ms. An upload of 0 or less makes schedule throw IllegalArgumentException.
        mReportTimer.schedule(new ReportTask(mStatLogic, mContext),
                upload * 1000, upload * 1000);

    }

    public void cancel() {

        if (mReportTimer != null) {

            mReportTimer.cancel();

            mReportTimer = null;

        }

    }

    public void reportStart() {

        EdataJniUtils.reportStart();

    }

}
