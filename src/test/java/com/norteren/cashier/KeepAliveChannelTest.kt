/*
 * Checks the keep-alive channel end to end: enabling starts a foreground service whose
 * notification carries the given title and text, disabling sends a STOP action that makes the
 * service stop itself, and isRunning follows both. The permission and battery-optimization methods
 * are tried in both states, showing that a permission request or settings screen is launched only
 * when the permission or exemption is missing.
 */
package com.norteren.cashier

import android.Manifest
import android.app.Notification
import android.content.Context
import android.os.PowerManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeepAliveChannelTest : ChannelTestBase() {
    private val channel = "jk_cashier/keep_alive"
    private val packageUri = "package:com.norteren.cashier"

    @Test
    fun enableStartsForegroundServiceAndDisableStopsIt() {
        assertEquals(true, call(channel, "enable", mapOf("title" to "Cashier", "text" to "Printing ready")).value)
        // The channel only asks for the service to start and Robolectric does not create it, so
        // the test builds the service from the recorded intent and runs its start command itself
        // before isRunning can answer true.
        val start = shadowOf(app).nextStartedService
        val controller = Robolectric.buildService(KeepAliveService::class.java, start).create().startCommand(0, 1)
        assertEquals(true, call(channel, "isRunning").value)
        val notification = shadowOf(controller.get()).lastForegroundNotification
        assertEquals("Cashier", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Printing ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        assertEquals(true, call(channel, "disable").value)
        // Disabling also arrives as a started-service intent; feeding it to the same controller
        // with a new start id is what makes the service stop itself.
        val stop = shadowOf(app).nextStartedService
        assertEquals("com.norteren.cashier.keepalive.STOP", stop.action)
        controller.withIntent(stop).startCommand(0, 2)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertEquals(false, call(channel, "isRunning").value)
    }

    @Test
    fun notificationPermissionIsCheckedAndRequestedOnlyWhenMissing() {
        deny(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(false, call(channel, "hasNotificationPermission").value)
        assertEquals(true, call(channel, "requestNotificationPermission").value)
        assertArrayEquals(
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(activity).lastRequestedPermission.requestedPermissions,
        )

        // A second startApp gives a fresh activity with no recorded request, so the null below
        // shows that nothing was requested once the permission is granted.
        startApp()
        grant(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(true, call(channel, "hasNotificationPermission").value)
        assertEquals(true, call(channel, "requestNotificationPermission").value)
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun batteryOptimizationRequestOnlyWhenNotExempt() {
        assertEquals(false, call(channel, "isIgnoringBatteryOptimizations").value)
        assertEquals(true, call(channel, "requestIgnoreBatteryOptimizations").value)
        val request = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", request.action)
        assertEquals(packageUri, request.dataString)

        // Marking the package exempt in the shadow PowerManager flips the answer; the request then
        // still answers true but starts no activity.
        val power = app.getSystemService(Context.POWER_SERVICE) as PowerManager
        shadowOf(power).setIgnoringBatteryOptimizations(app.packageName, true)
        assertEquals(true, call(channel, "isIgnoringBatteryOptimizations").value)
        assertEquals(true, call(channel, "requestIgnoreBatteryOptimizations").value)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun openBatteryOptimizationSettingsAnswersFalseWhenNothingStartsIt() {
        assertEquals(true, call(channel, "openBatteryOptimizationSettings").value)
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", shadowOf(activity).nextStartedActivity.action)
        // With activity checking on, an intent that no installed activity resolves cannot be
        // started, and the channel then answers false.
        shadowOf(app).checkActivities(true)
        assertEquals(false, call(channel, "openBatteryOptimizationSettings").value)
    }
}
