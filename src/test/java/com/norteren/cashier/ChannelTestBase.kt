/*
 * Gives each channel test a freshly created MainActivity and lets it call channel methods as Dart
 * would through the engine's executor. Calls go through await into waitFor, so a reply sent
 * straight away or posted to the main looper is seen before the test goes on.
 */
package com.norteren.cashier

import android.app.Application
import android.os.Looper
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity and plays the Dart side through the engine stand-in. */
abstract class ChannelTestBase {
    lateinit var activity: MainActivity
    val app: Application get() = RuntimeEnvironment.getApplication()
    val dart: FlutterEngine.DartExecutor get() = activity.flutterEngine.dartExecutor

    @Before
    fun startApp() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Calls as Dart would and waits for the reply, running the main looper meanwhile. */
    fun call(channel: String, method: String, args: Map<String, Any?>? = null): FlutterEngine.Reply =
        await(dart.invokeMethod(channel, method, args))

    fun await(reply: FlutterEngine.Reply): FlutterEngine.Reply {
        waitFor { reply.done }
        return reply
    }

    /**
     * Polls for up to 15 s, idling the main looper each round so posted work runs and sleeping 5
     * ms between rounds; the closing assert checks the condition once more, so meeting it right at
     * the deadline still passes.
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", condition())
    }

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    fun deny(vararg permissions: String) = shadowOf(app).denyPermissions(*permissions)
}
