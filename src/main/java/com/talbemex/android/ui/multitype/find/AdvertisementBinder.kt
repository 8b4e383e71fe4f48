/*
 * Binds an AdBean row to a carousel banner whose pages come from the item's adbeans list, and
 * tapping a page opens a web screen with that entry's title, link and image. The first bind with a
 * non-empty list configures the banner and attaches a MsgBannerAdapter. Later binds on the same
 * view only swap in data when the list object differs from the one stored in the banner's tag.
 * That tag, keyed by R.id.banner, is the state initBanner and onBindViewHolder share to record
 * which list is on screen.
 */
package com.talbemex.android.ui.multitype.find

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.bean.AdBean
import com.talbemex.android.bean.AdvertisementBean
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.ext.startWebAct
import com.talbemex.android.ui.multitype.msg.MsgBannerAdapter
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener

/**
 * @Description:  广告
 */
class AdvertisementBinder : ItemViewBinder<AdBean, AdvertisementBinder.ViewHolder>(){

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_advertisement, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: AdBean) {
        val itemView = holder.itemView
        // set the banner up only once, when no adapter is attached yet
        if (itemView.findViewById<Banner<*, *>>(R.id.banner)?.adapter==null){
            // A null or empty adbeans leaves the banner without an adapter, so the next bind of
            // this view tries the setup again.
            item.adbeans?.apply {
                if (this.isNotEmpty()){
                    initBanner(itemView,this)
                }
            }
        } else {
            item.adbeans?.apply {
                val banner = itemView.findViewById<Banner<AdvertisementBean, MsgBannerAdapter>>(R.id.banner)
                // The check compares references, not contents. The same list instance is skipped,
                // while a new list with equal contents is still pushed through setDatas. An empty
                // list keeps the previous pages.
                if (this.isNotEmpty() && banner?.getTag(R.id.banner) !== this){
                    banner?.setTag(R.id.banner, this)
                    banner?.setDatas(this)
                }
            }
        }
        // Runs on every bind. Once an adapter is set, a new item's non-empty adbeans replace the
        // banner data, and the list is refreshed.
        itemView.findViewById<Banner<*, *>>(R.id.banner)?.adapter?.notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Stores the list in the tag before attaching the adapter, so the identity check in
     * onBindViewHolder treats it as current. The click listener reads title, link and imageUrl
     * from the tapped entry and ignores position.
     */
    private fun initBanner(itemView: View, list: MutableList<AdvertisementBean>) {
        itemView.findViewById<Banner<AdvertisementBean, MsgBannerAdapter>>(R.id.banner)?.addBannerLifecycleObserver(null)
        itemView.findViewById<Banner<AdvertisementBean, MsgBannerAdapter>>(R.id.banner)?.setLoopTime(6000)
        itemView.findViewById<Banner<AdvertisementBean, MsgBannerAdapter>>(R.id.banner)?.setTag(R.id.banner, list)
        itemView.findViewById<Banner<AdvertisementBean, MsgBannerAdapter>>(R.id.banner)?.setAdapter(MsgBannerAdapter(itemView.context,list))
        itemView.findViewById<Banner<AdvertisementBean, MsgBannerAdapter>>(R.id.banner)?.setOnBannerListener(object :OnBannerListener<AdvertisementBean>{
            override fun OnBannerClick(data: AdvertisementBean?, position: Int) {
                data?.apply {
                    itemView.context?.apply {
                        this.startWebAct(UmShareBean(title, link,imageUrl))
                    }
                }
            }
        })

    }

}
