/*
 * Checks the system-settings channel: the device info map, permission checks by short name, the
 * sound-effects setting and the app-details settings screen.
 */
package com.norteren.cashier

import android.Manifest
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SystemSettingsPluginTest : ChannelTestBase() {
    private val channel = "jk_cashier/system_settings"

    @Test
    fun getDeviceRenderInfo() {
        val info = call(channel, "getDeviceRenderInfo").value as Map<*, *>
        // The key list is compared in order, so the reply map must keep this insertion order as
        // well as have exactly these keys.
        assertEquals(
            listOf("platform", "manufacturer", "brand", "model", "hardware", "board", "soc", "sdkInt"),
            info.keys.toList(),
        )
        assertEquals(35, info["sdkInt"])
    }

    @Test
    fun hasPermissionMapsNamesAndAnswersFalseForUnknownOrMissing() {
        grant(Manifest.permission.CAMERA)
        deny(Manifest.permission.BLUETOOTH_SCAN)
        // Only short names map to platform permissions; a full permission string counts as
        // unknown, and a call with no argument also answers false rather than an error.
        assertEquals(true, call(channel, "hasPermission", mapOf("permission" to "camera")).value)
        assertEquals(false, call(channel, "hasPermission", mapOf("permission" to "bluetooth_scan")).value)
        assertEquals(false, call(channel, "hasPermission", mapOf("permission" to "android.permission.CAMERA")).value)
        assertEquals(false, call(channel, "hasPermission").value)
    }

    @Test
    fun getSoundEffectsEnabled() {
        // The setting reads 1 while untouched and follows a value written through the content
        // resolver.
        assertEquals(1, call(channel, "getSoundEffectsEnabled").value)
        Settings.System.putInt(app.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, 0)
        assertEquals(0, call(channel, "getSoundEffectsEnabled").value)
    }

    @Test
    fun openAppSettings() {
        assertEquals(true, call(channel, "openAppSettings").value)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:com.norteren.cashier", intent.dataString)
    }
}
