/*
 * Models a product as a tree of Serializable data classes. A product holds assets and an optional
 * pano, whose scenes contain groups, whose entries each carry an xml string, a thumbnail and
 * hotspot lists. Products are ordered by their sort value.
 */
package com.talbemex.android.bean

import java.io.Serializable

/**
 * isChecked and selectCount are constructor properties, so changing either one alters equals and
 * hashCode.
 */
data class ProductBean(
    val createdAt: Long,
    val assets: ArrayList<AssetBean>,
    val dataHash: String,
    val name: String,
    val updateAt: Long,
    val id: Int,
    val sort: Int,
    val type: Int,
    var thumbUrl: String?,
    val pano: PanoBean?,
    var isChecked: Boolean = false,
    var selectCount: Int = 0
) : Serializable, Comparable<ProductBean> {

    /**
     * Sorts ascending by sort: 3 against 5 gives -2, so 3 comes first. Products with equal sort
     * values compare as 0 whatever their other fields hold.
     */
    override fun compareTo(other: ProductBean): Int {
        return this.sort - other.sort
    }

    data class PanoBean(
        val author: String,
        val name: String,
        val scenes: ArrayList<ScenesBean>,
        val pid: String,
        val isVip: Boolean,
        val logoUrl: String
    ) : Serializable {

        data class ScenesBean(
            val name: String,
            val id: Int,
            val groups: ArrayList<GroupsBean>
        ) : Serializable {

            data class GroupsBean(
                val name: String,
                val id: Int,
                val scenes: ArrayList<SceneBean>
            ) : Serializable {

                data class SceneBean(
                    val name: String,
                    val id: Int,
                    val xml: String,
                    val thumbUrl: String,
                    val sandMap: MapBean?,
                    val hotspotsData: ArrayList<HotspotBean>,
                    val hotspotsGroup: ArrayList<HotspotsGroupBean>
                ) : Serializable {

                    data class HotspotsGroupBean(
                        val id: String,
                        val name: String
                    ) : Serializable
                }
            }
        }
    }
}
