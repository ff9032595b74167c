/*
 * Logs SDK messages at error level through Android's Log.e.
 */
package com.zenvono.pay.utils;

import android.util.Log;

/**
 * SDK 日志工具
 */
public class SmallLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
