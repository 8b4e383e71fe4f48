/*
 * Serializable request body that pairs one room ID with a list of demo IDs.
 */
package com.talbemex.android.data.protocol

import java.io.Serializable

data class CreateDemoPanosReq(val roomId: Int, val demoIds: ArrayList<Int>) : Serializable
