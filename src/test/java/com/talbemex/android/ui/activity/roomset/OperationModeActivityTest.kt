package com.talbemex.android.ui.activity.roomset

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.activity_operation_mode.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OperationModeActivityTest {

    @Before
    fun clear() {
        Hawk.deleteAll()
    }

    private fun start(roomId: Int) = Robolectric.buildActivity(
        OperationModeActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), OperationModeActivity::class.java).putExtra("key_room_id", roomId)
    ).setup().get()

    // QMUI's onClick drops taps closer than 200 ms to the last one, so time moves on before each tap.
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
    }

    @Test
    fun choosingAModeStoresItForTheRoomAndBackReturnsOk() {
        val activity = start(12)
        // Nothing stored shows mixed mode.
        assertTrue(activity.mix_switch.isChecked)
        assertFalse(activity.drag_switch.isChecked)

        tap(activity.ll_drag_mode)
        assertEquals("DRAG_MODE", Hawk.get<String>("KEY_PANO_OPERATION_MODE12"))
        assertTrue(activity.drag_switch.isChecked)
        assertFalse(activity.mix_switch.isChecked)
        assertFalse(activity.shake_switch.isChecked)

        tap(activity.ll_shake_mode)
        assertEquals("SHAKE_MODE", Hawk.get<String>("KEY_PANO_OPERATION_MODE12"))
        // Another room keeps its own mode.
        assertFalse(Hawk.contains("KEY_PANO_OPERATION_MODE13"))

        activity.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theStoredModeIsShownOnTheNextVisit() {
        Hawk.put("KEY_PANO_OPERATION_MODE7", "SHAKE_MODE")
        val activity = start(7)
        assertTrue(activity.shake_switch.isChecked)
        assertFalse(activity.mix_switch.isChecked)
    }
}
