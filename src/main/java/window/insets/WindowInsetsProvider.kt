/*
 * Reads the current window's insets from WindowManager and wraps them in an InsetsCompat.
 */
package window.insets

import android.content.Context
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics
import app.view.InsetsCompat

object WindowInsetsProvider {

    fun getCurrentInsets(context: Context): InsetsCompat {
        // currentWindowMetrics exists only from API 30 on, so callers must run on that level or
        // higher.
        val windowMetrics: WindowMetrics =
            context.getSystemService(WindowManager::class.java).currentWindowMetrics
        val windowInsets: WindowInsets = windowMetrics.windowInsets
        return InsetsCompat.toWindowInsetsCompat(null, windowInsets)
    }

}
