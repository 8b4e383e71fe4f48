// Stand-in for Tencent IM (com.tencent.imsdk.v2), whose served SDK needs native code and Tencent's cloud: the advanced message listener.
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
