// Stand-in for Tencent IM (com.tencent.imsdk.v2), whose served SDK needs native code and Tencent's cloud: group settings of one session.
package com.tencent.imsdk.v2;

public class V2TIMGroupManager {
    private final V2TIMManager session;

    V2TIMGroupManager(V2TIMManager session) {
        this.session = session;
    }

    /** Accepted for a group the user belongs to; messages are delivered whatever the option. */
    public void setReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        session.answer(callback, session.memberOf(groupID) ? 0 : V2TIMManager.ERR_NOT_MEMBER);
    }
}
