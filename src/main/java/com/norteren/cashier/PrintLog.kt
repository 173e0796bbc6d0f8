/*
 * Gates error logging: init records whether the app is debuggable, and log writes to Log.e under
 * tag Printer only for type 1.
 */
package com.norteren.cashier

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log

/** 日志门控：仅 type 为 1 时输出错误日志。 */
object PrintLog {
    private var debug = false
    fun init(context: Context) {
        debug = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
    fun log(type: Int, str: String) {
        if (type == 0 && !debug) return
        if (type == 1) Log.e("Printer", str)
    }
}
