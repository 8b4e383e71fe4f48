/*
 * One advertisement entry with an image URL, a link and two timestamps.
 */
package com.talbemex.android.bean

data class AdvertisementBean(
    val id:Int,
    val title:String,
    val imageUrl:String,
    val link:String,
    val createdAt:Long,
    val updatedAt:Long
){

}
