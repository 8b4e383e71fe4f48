// Stand-in for Tencent IM (com.tencent.imsdk.v2), whose served SDK needs native code and Tencent's cloud: a group member, as a message's sender.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
    private final V2TIMUserFullInfo info;

    V2TIMGroupMemberInfo(V2TIMUserFullInfo info) {
        this.info = info;
    }

    public String getUserID() {
        return info.userID;
    }

    public String getNickName() {
        return info.nickName;
    }

    public String getFaceUrl() {
        return info.faceUrl;
    }
}
