/*
 * Shows a country list read from a bundled JSON asset and hands the chosen country back to
 * LoginFragment. initData first builds a MultiTypeAdapter over one flat list that mixes index
 * entries (CountryBean.Data) with their countries, then fills that list from the asset. Tapping a
 * country, the return image and the back key all go through setResult. setResult posts mCountry
 * under LoginFragment's result code and pops the page, so leaving without a choice sends a null
 * country.
 */
package com.talbemex.android.ui.fragment.login

import android.os.Bundle
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.readAssetsJson
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ui.fragment.BaseFragment
import com.talbemex.android.bean.CountryBean
import com.talbemex.android.ui.multitype.login.CountryBinder
import com.talbemex.android.ui.multitype.login.CountryIndexBinder
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.fragment_country.*

class CountryFragment: BaseFragment(false) {

    private lateinit var mItems: ArrayList<Any>
    private lateinit var mAdapter: MultiTypeAdapter

    // Stays null until a country row is tapped.
    private var mCountry: CountryBean.Data.Country? = null

    override fun getUi(): Int {
        return R.layout.fragment_country
    }

    override fun getPageName(): String {
        return getString(R.string.country_name)
    }

    override fun initData() {
        initMultitypeAdapter()
        initCountryData()
    }

    private fun initMultitypeAdapter() {
        mItems = arrayListOf()
        mAdapter = MultiTypeAdapter(mItems)
        // The adapter picks a binder by item class, so index headers and countries can share one
        // list.
        mAdapter.register(CountryBean.Data::class.java, CountryIndexBinder())
        // Choosing a country closes the page at once with that country as the result.
        mAdapter.register(CountryBean.Data.Country::class.java, CountryBinder {
            mCountry = it
            setResult()
        })

        recycler_view.adapter = mAdapter
    }

    private fun initCountryData() {
        // A failed read is detected by equality with the error-text resource, not by an exception.
        val result = mContext.readAssetsJson("countrys").trim()
        if (result != getString(R.string.text_read_assets_file_error)) {
            val countryBean = Gson().fromJson(result, CountryBean::class.java)
            // Each index entry is followed by the countries it groups
            countryBean.data.forEach { dataList ->
                mItems.add(dataList)
                mItems.addAll(dataList.countrys)
            }
            // One full refresh after every row has been added.
            mAdapter.notifyDataSetChanged()
        } else {
            mContext.showFailedTip(getString(R.string.text_read_assets_file_error))
        }
    }

    override fun initListener() {
        return_img?.onClick {
            setResult()
        }
    }

    override fun onBackPressedSupport(): Boolean {
        setResult()
        // Consumes the back key, since setResult already pops.
        return true
    }

    private fun setResult() {
        // The result is set before pop so LoginFragment receives it when it is shown again.
        setFragmentResult(LoginFragment.country_result_code, Bundle().apply {
            putSerializable(LoginFragment.param_country, mCountry)
        })
        pop()
    }
}
