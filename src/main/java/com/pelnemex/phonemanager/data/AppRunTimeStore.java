/*
 * Records app start and end times as generic data-item rows tagged with the mime type AppRunTime,
 * and reads them back by that tag. Both times are stored as decimal strings, start in data1 and
 * end in data2.
 */
package com.pelnemex.phonemanager.data;

import android.content.Context;

import com.pelnemex.common.log.Logger;
import com.corelib.db.store.bean.DataItem;
import com.corelib.db.store.dao.DataItemDao;

import java.util.List;

/**
 * App启动和结束事件数据存储
 */
public class AppRunTimeStore {

    /**
     * saveRunTime takes its times as parameters and does not read these static fields.
     */
    public static long startTime = 0;

    public static long endTime = 0;

    public static void saveRunTime(Context context, long startTime, long endTime) {
        DataItem appRunTime = new DataItem();
        appRunTime.mimeType = "AppRunTime";
        appRunTime.data1 = "" + startTime;
        appRunTime.data2 = "" + endTime;
        try {
            new DataItemDao(context).insert(appRunTime);
        } catch (Exception e) {
            Logger.e("saveAppRunTime : " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns null rather than an empty list when the query throws, so callers must check for
     * null.
     */
    public static List<DataItem> loadRunTimes(Context context) {
        List<DataItem> appRunTimeList = null;
        try {
            appRunTimeList =
                    new DataItemDao(context).query("mimetype = ?", new String[]{"AppRunTime"});
        } catch (Exception e) {
            Logger.e("getAppRunTimeList : " + e.toString());
            e.printStackTrace();
        }
        return appRunTimeList;
    }

}
