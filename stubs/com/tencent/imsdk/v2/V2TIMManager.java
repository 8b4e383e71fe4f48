// Stand-in for Tencent IM (com.tencent.imsdk.v2), whose served SDK needs native code and Tencent's cloud: in-process group messaging.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One signed-in session. getInstance() is the app's own; each further `new V2TIMManager()` is another user of the same
 * in-process "cloud" (groups, members and profiles are shared by every session in the process). Callbacks and
 * deliveries are posted to the main looper, as the served SDK calls back on the main thread.
 */
public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_GROUP_NOT_FOUND = 10010;
    static final int ERR_NOT_MEMBER = 10007;
    static final int ERR_ALREADY_MEMBER = 10013;
    static final int ERR_GROUP_ID_USED = 10025;
    static final int ERR_INVALID = 6017;

    private static final class Group {
        final String owner;
        final Set<V2TIMManager> members = new LinkedHashSet<>();

        Group(String owner) {
            this.owner = owner;
        }
    }

    private static final Object CLOUD = new Object();
    private static final Map<String, Group> GROUPS = new HashMap<>();
    private static final Map<String, V2TIMUserFullInfo> PROFILES = new HashMap<>();
    private static final AtomicLong MSG_SEQ = new AtomicLong();
    private static final V2TIMManager INSTANCE = new V2TIMManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<V2TIMSimpleMsgListener> simpleListeners = new CopyOnWriteArrayList<>();
    private final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private final V2TIMGroupManager groupManager = new V2TIMGroupManager(this);
    private String userID = "";
    private int loginStatus = V2TIM_STATUS_LOGOUT;

    public V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return INSTANCE.messageManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return INSTANCE.groupManager;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public String getLoginUser() {
        return loginStatus == V2TIM_STATUS_LOGINED ? userID : null;
    }

    /** Any non-blank user id and signature sign in; signing in as another user leaves the groups of the last one. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            answer(callback, ERR_INVALID);
            return;
        }
        synchronized (CLOUD) {
            if (!userID.equals(this.userID)) leaveAll();
            this.userID = userID;
            loginStatus = V2TIM_STATUS_LOGINED;
            if (!PROFILES.containsKey(userID)) {
                V2TIMUserFullInfo info = new V2TIMUserFullInfo();
                info.userID = userID;
                PROFILES.put(userID, info);
            }
        }
        answer(callback, 0);
    }

    public void logout(V2TIMCallback callback) {
        synchronized (CLOUD) {
            leaveAll();
            loginStatus = V2TIM_STATUS_LOGOUT;
        }
        answer(callback, 0);
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        synchronized (CLOUD) {
            if (loginStatus != V2TIM_STATUS_LOGINED) {
                answer(callback, ERR_NOT_LOGGED_IN);
                return;
            }
            V2TIMUserFullInfo saved = info.copy();
            saved.userID = userID;
            PROFILES.put(userID, saved);
        }
        answer(callback, 0);
    }

    /** The profiles of the given users who have signed in at least once; others are left out. */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        List<V2TIMUserFullInfo> found = new ArrayList<>();
        synchronized (CLOUD) {
            for (String id : userIDList) {
                V2TIMUserFullInfo info = PROFILES.get(id);
                if (info != null) found.add(info.copy());
            }
        }
        if (callback != null) main.post(() -> callback.onSuccess(found));
    }

    /** Creates the group with its creator as owner and first member; a group id in use fails with 10025. */
    public void createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        int code;
        synchronized (CLOUD) {
            if (loginStatus != V2TIM_STATUS_LOGINED) code = ERR_NOT_LOGGED_IN;
            else if (groupID == null || groupID.isEmpty()) code = ERR_INVALID;
            else if (GROUPS.containsKey(groupID)) code = ERR_GROUP_ID_USED;
            else {
                Group group = new Group(userID);
                group.members.add(this);
                GROUPS.put(groupID, group);
                code = 0;
            }
        }
        if (callback == null) return;
        if (code == 0) main.post(() -> callback.onSuccess(groupID));
        else main.post(() -> callback.onError(code, "error " + code));
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        int code;
        synchronized (CLOUD) {
            Group group = GROUPS.get(groupID);
            if (loginStatus != V2TIM_STATUS_LOGINED) code = ERR_NOT_LOGGED_IN;
            else if (group == null) code = ERR_GROUP_NOT_FOUND;
            else if (!group.members.add(this)) code = ERR_ALREADY_MEMBER;
            else code = 0;
        }
        answer(callback, code);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        int code;
        synchronized (CLOUD) {
            Group group = GROUPS.get(groupID);
            code = group == null ? ERR_GROUP_NOT_FOUND : group.members.remove(this) ? 0 : ERR_NOT_MEMBER;
        }
        answer(callback, code);
    }

    /** Only the owner dismisses a group; its members are dropped with it. */
    public void dismissGroup(String groupID, V2TIMCallback callback) {
        int code;
        synchronized (CLOUD) {
            Group group = GROUPS.get(groupID);
            if (group == null) code = ERR_GROUP_NOT_FOUND;
            else if (!group.owner.equals(userID) || loginStatus != V2TIM_STATUS_LOGINED) code = ERR_NOT_MEMBER;
            else {
                GROUPS.remove(groupID);
                code = 0;
            }
        }
        answer(callback, code);
    }

    /** The user ids of a group's members, in joining order (empty for no such group). */
    public List<String> getGroupMemberIDs(String groupID) {
        List<String> ids = new ArrayList<>();
        synchronized (CLOUD) {
            Group group = GROUPS.get(groupID);
            if (group != null) for (V2TIMManager m : group.members) ids.add(m.userID);
        }
        return ids;
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        if (listener != null && !simpleListeners.contains(listener)) simpleListeners.add(listener);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleListeners.remove(listener);
    }

    /** Delivers the text to every other member's listeners; the sender must be a member. */
    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(groupID, text, null, callback);
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(groupID, null, customData, callback);
    }

    private String send(String groupID, String text, byte[] custom, V2TIMValueCallback<V2TIMMessage> callback) {
        String msgID = "msg-" + MSG_SEQ.incrementAndGet();
        V2TIMMessage msg;
        List<V2TIMManager> to = new ArrayList<>();
        synchronized (CLOUD) {
            Group group = GROUPS.get(groupID);
            int code = loginStatus != V2TIM_STATUS_LOGINED ? ERR_NOT_LOGGED_IN
                    : group == null ? ERR_GROUP_NOT_FOUND : !group.members.contains(this) ? ERR_NOT_MEMBER : 0;
            if (code != 0) {
                if (callback != null) main.post(() -> callback.onError(code, "error " + code));
                return msgID;
            }
            msg = new V2TIMMessage(msgID, groupID, PROFILES.get(userID).copy(), text, custom);
            for (V2TIMManager m : group.members) if (m != this) to.add(m);
        }
        for (V2TIMManager m : to) m.main.post(() -> m.deliver(msg));
        if (callback != null) main.post(() -> callback.onSuccess(msg));
        return msgID;
    }

    private void deliver(V2TIMMessage msg) {
        synchronized (CLOUD) {
            Group group = GROUPS.get(msg.getGroupID());
            if (group == null || !group.members.contains(this)) return;
        }
        for (V2TIMSimpleMsgListener l : simpleListeners) {
            if (msg.getTextElem() != null) {
                l.onRecvGroupTextMessage(msg.getMsgID(), msg.getGroupID(), msg.senderInfo(), msg.getTextElem().getText());
            } else {
                l.onRecvGroupCustomMessage(msg.getMsgID(), msg.getGroupID(), msg.senderInfo(), msg.getCustomElem().getData());
            }
        }
        for (V2TIMAdvancedMsgListener l : messageManager.listeners) l.onRecvNewMessage(msg);
    }

    boolean memberOf(String groupID) {
        synchronized (CLOUD) {
            Group group = GROUPS.get(groupID);
            return group != null && group.members.contains(this);
        }
    }

    private void leaveAll() {
        for (Group group : GROUPS.values()) group.members.remove(this);
    }

    void answer(V2TIMCallback callback, int code) {
        if (callback == null) return;
        if (code == 0) main.post(callback::onSuccess);
        else main.post(() -> callback.onError(code, "error " + code));
    }

}
