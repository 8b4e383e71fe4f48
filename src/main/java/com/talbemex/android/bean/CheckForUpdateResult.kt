package com.talbemex.android.bean

import java.io.Serializable

/**
 * 检查更新结果
 */
data class CheckForUpdateResult(
    val version: Int,
    val launchTip: Int,
    val upgradeType: Int,
    val url: String,
    val title: String,
    val desc: String
) : Serializable
