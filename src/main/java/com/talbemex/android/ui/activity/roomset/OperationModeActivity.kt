/*
 * Lets the user pick one of three panorama operation modes for a single room and saves the choice
 * with Hawk under a key built from a fixed prefix plus the room id. initView reads the stored
 * value to check the matching switch. The three row listeners keep exactly one switch checked and
 * write the new mode.
 */
package com.talbemex.android.ui.activity.roomset

import android.app.Activity
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.ui.activity.BaseActivity
import com.talbemex.android.enums.PanoOperationMode
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.activity_operation_mode.*

/**
 * 全景操控模式设置
 */
class OperationModeActivity : BaseActivity() {
    // With no extra, the id is -1, so all such launches share one storage key.
    private val mRoomId: Int by lazy { intent.getIntExtra("key_room_id", -1) }
    override fun getPageName(): String
        = "OperationModeActivity"
    override fun getUi(): Int
        = R.layout.activity_operation_mode

    override fun initView() {
        // Room 12, for example, reads the key "KEY_PANO_OPERATION_MODE12".
        val operationType = Hawk.get<String>("KEY_PANO_OPERATION_MODE" + mRoomId)
        // A missing or blank value falls back to mix mode, and an unknown value leaves every
        // switch unchecked.
        if (operationType.isNullOrBlank() || operationType == PanoOperationMode.MIX_MODE.toString()) {
            mix_switch?.isChecked = true
        } else if (operationType == PanoOperationMode.DRAG_MODE.toString()) {
            drag_switch?.isChecked = true
        } else if (operationType == PanoOperationMode.SHAKE_MODE.toString()) {
            shake_switch?.isChecked = true
        }

    }

    override fun initListener() {
        top_bar_layout?.run {
            this.setBackClickListener {
                onBackPressedSupport()
            }
        }

        ll_mix_mode?.onClick {
            // Tapping the already selected row returns early, so nothing is rewritten.
            if (mix_switch.isChecked) {
                return@onClick
            }
            mix_switch.isChecked = true
            drag_switch.isChecked = false
            shake_switch.isChecked = false
            // The enum's toString is stored because initView compares against that form.
            Hawk.put("KEY_PANO_OPERATION_MODE" + mRoomId, PanoOperationMode.MIX_MODE.toString())

        }
        ll_drag_mode?.onClick {
            if (drag_switch.isChecked) {
                return@onClick
            }
            mix_switch.isChecked = false
            drag_switch.isChecked = true
            shake_switch.isChecked = false
            Hawk.put("KEY_PANO_OPERATION_MODE" + mRoomId, PanoOperationMode.DRAG_MODE.toString())

        }
        ll_shake_mode?.onClick {
            if (shake_switch.isChecked) {
                return@onClick
            }
            mix_switch.isChecked = false
            drag_switch.isChecked = false
            shake_switch.isChecked = true
            Hawk.put("KEY_PANO_OPERATION_MODE" + mRoomId, PanoOperationMode.SHAKE_MODE.toString())

        }
    }

    override fun onBackPressedSupport() {
        // RESULT_OK is returned whether or not the mode changed.
        this.setResult(Activity.RESULT_OK)
        this.finish()
    }
}
