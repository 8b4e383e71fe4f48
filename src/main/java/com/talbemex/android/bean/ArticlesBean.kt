/*
 * Groups categories and articles into one Serializable object, where each article points to a
 * category through its categoryId.
 */
package com.talbemex.android.bean

import java.io.Serializable

data class ArticlesBean(
    val categories: ArrayList<CategoryBean>,
    val articles: ArrayList<ArticleBean>
):Serializable

{

    // isSelected is mutable and defaults to false; as a constructor property it still counts in
    // equals and hashCode.
    data class CategoryBean(
        val id: Int,
        val title: String,
        val status:Int,
        var isSelected:Boolean = false
    ):Serializable

    data class ArticleBean(
        val id: Int = -1,
        val title: String,
        val imageUrl: String,
        val description: String,
        val categoryId: Int = -1,
        val url: String,
        val status: Int = 1,
        val pv:Long = 0,
        val createdAt: Long = 0,
        val updatedAt: Long = 0,
        var categoryName:String = ""
    ):Serializable

}
