/*
 * Decides whether the device counts as Tiramisu or later, also accepting some API 32 preview
 * builds by their codename. On first use it runs SdkExtensionCheck probes.
 */
package app.compat

import android.os.Build
import android.os.ext.SdkExtensions
import app.sdk.SdkExtensionCheck
import java.util.Locale

object AndroidVersion {

    fun isAtLeastTiramisu(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            true
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            val codename = Build.VERSION.CODENAME
            if ("REL" == codename) {
                false
            } else {
                // "BAKLAVA" is ranked explicitly; other codenames are compared alphabetically.
                val buildRank = if (codename.uppercase(Locale.ROOT) == "BAKLAVA") 0 else null
                // "TIRAMISU" never equals "BAKLAVA", so minRank is always null. A BAKLAVA build
                // reaches the last branch and returns true. Any other codename is compared
                // alphabetically: "TIRAMISU" qualifies, while "S" sorts before it and doesn't.
                val minRank = if ("Tiramisu".uppercase(Locale.ROOT) == "BAKLAVA") 0 else null
                if (buildRank != null && minRank != null) {
                    buildRank >= minRank
                } else if (buildRank == null && minRank == null) {
                    codename.uppercase(Locale.ROOT)
                        .compareTo("Tiramisu".uppercase(Locale.ROOT)) >= 0
                } else {
                    buildRank != null
                }
            }
        } else {
            false
        }
    }

    /**
     * Runs once, on first access of the object. Each check is guarded by API 30 because
     * SdkExtensions exists only from that level.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensionCheck.check(Build.VERSION_CODES.R)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensionCheck.check(Build.VERSION_CODES.S)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensionCheck.check(Build.VERSION_CODES.TIRAMISU)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensionCheck.check(SdkExtensions.AD_SERVICES)
        }
    }

}
