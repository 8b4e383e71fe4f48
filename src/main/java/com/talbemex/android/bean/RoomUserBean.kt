package com.talbemex.android.bean

data class RoomUserBean constructor(
    val userId: String,
    val nickname: String,
    val faceUrl: String,
    var isUserTalk: Boolean = false,
    var isOpenMic: Boolean = false,
    var enterTime:Long,
    var isAuthorize:Boolean = false,
    var isNewAuthorizeApply: Boolean = false,
    var authorizeApplyTime:Long = 0L
):Comparable<RoomUserBean>{
    /**
     * Talking users sort first, and within each group the later enterTime comes first. Equal
     * enterTimes within the same group return 0.
     */
    override operator fun compareTo(other: RoomUserBean): Int {
        return if(isUserTalk){
            if(other.isUserTalk){
                other.enterTime.compareTo(this.enterTime)
            }else
                -1
        }else{
            if(other.isUserTalk){
                1
            } else{
                other.enterTime.compareTo(this.enterTime)
            }
        }
    }
}
