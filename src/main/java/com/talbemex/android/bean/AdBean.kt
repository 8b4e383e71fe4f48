/*
 * Wraps a list of advertisements as a single object.
 */
package com.talbemex.android.bean

data class AdBean (
    val adbeans:ArrayList<AdvertisementBean>
){

}
