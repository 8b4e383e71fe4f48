/*
 * Shows a bottom sheet that lists every room except the current one. It is used to pick a room to
 * open in AddRoomProductActivity. initData attaches the sheet to the presenter as its view before
 * loadData asks for the room list. The results come back through the IAddProductRoomsView
 * callbacks. empty_view shows the loading, no-data, error and network states. The error and
 * network states retry by calling loadData again.
 */
package com.talbemex.android.ui.fragment.product

import androidx.core.os.bundleOf
import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showNetWorkError
import com.talbemex.android.baselib.ext.showNoData
import com.talbemex.android.baselib.ext.showError
import com.talbemex.android.baselib.ui.fragment.BaseBottomSheetDialogFragment
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.presenter.product.AddProductRoomsPresenter
import com.talbemex.android.presenter.product.view.IAddProductRoomsView
import com.talbemex.android.ui.activity.product.AddRoomProductActivity
import com.talbemex.android.ui.multitype.product.AddProductRoomsBinder
import com.qmuiteam.qmui.kotlin.dip
import kotlinx.android.synthetic.main.fragment_add_product_rooms.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivityForResult

class AddProductRoomsDialogFragment() : BaseBottomSheetDialogFragment(), IAddProductRoomsView {

    // The room goes into the arguments, so a sheet the system re-creates still has it.
    constructor(roomId: Int) : this() {
        arguments = bundleOf("key_room_id" to roomId)
    }

    /**
     * requireArguments throws when the sheet was built without arguments, so it must be created
     * with a room id.
     */
    private val mRoomId get() = requireArguments().getInt("key_room_id")

    private val mPresenter: AddProductRoomsPresenter by lazy {
        AddProductRoomsPresenter()
    }

    private lateinit var mAdapter: MultiTypeAdapter
    /**
     * The adapter holds this same list, so clearing and refilling it then calling
     * notifyDataSetChanged redraws the rows.
     */
    private lateinit var mItems: ArrayList<RoomBean>

    override fun getUi(): Int
        = R.layout.fragment_add_product_rooms

    override fun initData() {
        mPresenter.mView = this
    }

    override fun initView() {
        initAdapter()
    }

    private fun initAdapter() {
        mItems = arrayListOf()
        mAdapter = MultiTypeAdapter(mItems)
        mAdapter.register(RoomBean::class.java, AddProductRoomsBinder {
            // The activity is started from the host activity with request code 2, so the result
            // goes there. The tapped room is sent as "key_room_id" and the current room as
            // "key_copy_room_id". The sheet then dismisses itself.
            activity?.startActivityForResult<AddRoomProductActivity>(
                2,
                "key_room_id" to it.id,
                "key_copy_room_id" to mRoomId
            )
            dismiss()
        })
        // This puts 20 dp of spacing between rows.
        recycler_view?.addItemDecoration(LinearSpacingItemDecoration(0, dip(20)))
        recycler_view?.adapter = mAdapter
    }

    override fun initListener() {
        title_layout?.setBackClickListener {
            dismiss()
        }
    }

    override fun loadData() {
        mPresenter.getRoomList()
    }

    /**
     * For example, with rooms 1, 2 and 3 and a current room of 2, the sheet shows 1 and 3. If only
     * room 2 comes back, the list is empty and the no-data view shows instead.
     */
    override fun getRoomListSuccess(rooms: ArrayList<RoomBean>) {
        mItems.clear()
        rooms.forEach {
            if (it.id != mRoomId) {
                mItems.add(it)
            }
        }
        mAdapter.notifyDataSetChanged()
        if (mItems.isEmpty()) {
            empty_view?.showNoData()
        } else {
            hideLoading()
        }
    }

    /**
     * A login failure is posted as an event rather than handled here.
     */
    override fun loginFailure() {
        EventBus.getDefault().post(LoginFailureEvent())
    }

    override fun showLoading() {
        empty_view?.show(true)
    }

    override fun hideLoading() {
        empty_view?.hide()
    }

    override fun showFailedMsg(failedMsg: String) {
        mContext.showFailedTip(failedMsg)
    }

    override fun errorHandling() {
        empty_view?.showError {
            loadData()
        }
    }

    override fun noNetHandling() {
        empty_view?.showNetWorkError {
            loadData()
        }
    }

}
