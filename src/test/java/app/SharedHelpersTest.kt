package app

import android.app.Activity
import android.content.IntentSender
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.WindowManager
import android.view.accessibility.AccessibilityNodeInfo
import androidx.activity.l_2
import androidx.activity.result.ActivityResultRegistry
import androidx.media3.exoplayer.E_2
import androidx.media3.exoplayer.y
import app.bluetooth.BooleanSetterRunnable
import app.bluetooth.BtEventDispatcher
import app.compat.AccessibilityHelper
import app.compat.AndroidVersion
import app.compat.HandlerExecutor
import app.listeners.ListenerEvent
import app.listeners.ListenerRecord
import app.parcel.ParcelableValue
import app.result.ImmediateResult
import app.saved.SavedStateRegistryHolder
import app.task.PlayerHandle
import barcode.proto.Address
import barcode.proto.BarcodeContent
import barcode.proto.ContactInfo
import barcode.proto.MessageBuilder
import barcode.proto.Phone
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.I_2
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.y0_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SharedHelpersTest {

    @Test
    fun isAtLeastTiramisuOnReleasesAndApi32Previews() {
        assertTrue(AndroidVersion.isAtLeastTiramisu())
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        val answers = listOf("REL", "Sv2", "Tiramisu", "UpsideDownCake", "Baklava").associateWith {
            ShadowBuild.setVersionCodename(it)
            AndroidVersion.isAtLeastTiramisu()
        }
        assertEquals(mapOf("REL" to false, "Sv2" to false, "Tiramisu" to true, "UpsideDownCake" to true, "Baklava" to true), answers)
    }

    @Test
    fun handlerExecutorRunsOnTheLooperAndRejectsOnceItQuit() {
        val thread = HandlerThread("worker").apply { start() }
        val executor = HandlerExecutor(Handler(thread.looper), 0)
        val ranOn = CountDownLatch(1)
        executor.execute { if (Thread.currentThread() == thread) ranOn.countDown() }
        assertTrue(ranOn.await(5, TimeUnit.SECONDS))
        thread.quit()
        assertThrows(RejectedExecutionException::class.java) { executor.execute {} }
    }

    @Test
    fun accessibilityHelperApi33Calls() {
        val node = AccessibilityNodeInfo.obtain().apply { isTextSelectable = true; uniqueId = "total" }
        assertTrue(AccessibilityHelper.isTextSelectable(node))
        assertEquals("total", AccessibilityHelper.getUniqueId(node))
        val value = ParcelableValue()
        assertSame(value, AccessibilityHelper.getParcelableValue(Bundle().apply { putParcelable("k", value) }, "k"))
    }

    @Test
    fun currentInsetsAreTheWindowsInsets() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val expected = activity.getSystemService(WindowManager::class.java).currentWindowMetrics.windowInsets
        assertEquals(expected, window.insets.WindowInsetsProvider.getCurrentInsets(activity).windowInsets)
    }

    @Test
    fun barcodeMessagesDispatchAndDefaults() {
        val content = BarcodeContent.getDefaultInstance()
        assertEquals(2.toByte(), content.m(1, null))
        content.m(2, content)
        assertEquals(1.toByte(), content.m(1, null))
        content.m(2, null)
        assertEquals(0.toByte(), content.m(1, null))
        val info = content.m(3, null) as y0_2
        assertSame(content, info.defaultInstance)
        assertEquals("", info.info)
        assertNotSame(content, content.m(4, null))
        assertSame(content, (content.m(5, null) as MessageBuilder).defaultInstance)
        assertSame(content, content.m(6, null))
        assertSame(I_2.n(), content.detail)
        assertSame(Address.getDefaultInstance(), ContactInfo.getDefaultInstance().primary)
        assertSame(Address.getDefaultInstance(), Address.getDefaultInstance().m(6, null))
        assertEquals(1, Phone.getDefaultInstance().kind)
    }

    @Test
    fun activityResultsReachTheCallbackOnceOrWaitForOne() {
        val registry = l_2()
        val delivered = mutableListOf<Any?>()
        registry.a[7] = "scan"
        registry.d += "scan"
        registry.e["scan"] = ActivityResultRegistry.CallbackHolder { delivered += it }
        BtEventDispatcher(registry, 7, 1, ImmediateResult("code-1")).run()
        BtEventDispatcher(registry, 7, 1, ImmediateResult("code-2")).run()
        assertEquals(listOf<Any?>("code-1"), delivered)

        registry.d += "scan"
        val failure = IntentSender.SendIntentException("gone")
        BtEventDispatcher(registry, 7, 2, failure).run()
        val result = delivered.last() as ActivityResultRegistry.Result
        assertEquals(0, result.resultCode)
        assertSame(failure, result.data.getSerializableExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION"))

        registry.e.remove("scan")
        registry.g["scan"] = "raw"
        BtEventDispatcher(registry, 7, 1, ImmediateResult("code-3")).run()
        assertEquals(mapOf("scan" to "code-3"), registry.f)
        assertFalse(registry.g.containsKey("scan"))
    }

    @Test
    fun listenerRecordsSavedValuesAndPlayerFlag() {
        val changed = mutableListOf<Int>()
        val reached = mutableListOf<Any?>()
        val live = ListenerRecord("live") { changed += it }
        val removed = ListenerRecord("removed") { changed += it }.apply { this.removed = true }
        val records = CopyOnWriteArraySet(listOf(live, removed))
        BtEventDispatcher(records, 3, 3, ListenerEvent { reached += it }).run()
        BtEventDispatcher(records, -1, 3, ListenerEvent { reached += it }).run()
        assertEquals(listOf(3), changed)
        assertEquals(listOf<Any?>("live", "live"), reached)
        assertTrue(live.dispatched && !removed.dispatched)

        val saved = SavedStateRegistryHolder()
        BtEventDispatcher(saved, 5, 4, "draft").run()
        assertEquals("draft", saved.registry[5])

        val player = E_2()
        val handle = PlayerHandle(PlayerHandle.PlayerHolder(player))
        BooleanSetterRunnable(handle, true, 2).run()
        BooleanSetterRunnable(handle, true, 2).run()
        assertTrue(player.b0_3)
        assertEquals(listOf(23), player.n.queued.map { it.first })
        assertTrue((player.n.queued.single().second as y).value)
    }
}
