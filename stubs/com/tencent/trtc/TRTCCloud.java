// Stand-in for Tencent TRTC (com.tencent.trtc), whose served SDK needs native code and Tencent's cloud: a plain audio room.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No audio flows. Entering and leaving a room, and turning local audio on and off, are reported to this cloud's
 * listener and to the other participants of the same room id in this process (sharedInstance() is the app's; each
 * further `new TRTCCloud()` is another participant). Callbacks are posted to the main looper.
 */
public class TRTCCloud {
    private static final Map<Integer, List<TRTCCloud>> ROOMS = new HashMap<>();
    private static TRTCCloud shared;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams params;
    private boolean localAudio;

    public TRTCCloud() {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (shared == null) shared = new TRTCCloud();
        return shared;
    }

    public static synchronized void destroySharedInstance() {
        if (shared != null) shared.exitRoom();
        shared = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    public void setAudioRoute(int route) {
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        if (params == null || params.roomId <= 0 || params.userId == null || params.userId.isEmpty()) {
            post(this, l -> l.onEnterRoom(-3316));
            return;
        }
        List<TRTCCloud> others;
        synchronized (ROOMS) {
            if (this.params != null) leave();
            this.params = params;
            List<TRTCCloud> room = ROOMS.computeIfAbsent(params.roomId, k -> new ArrayList<>());
            others = new ArrayList<>(room);
            room.add(this);
        }
        post(this, l -> l.onEnterRoom(1));
        for (TRTCCloud o : others) {
            post(o, l -> l.onRemoteUserEnterRoom(params.userId));
            post(this, l -> l.onRemoteUserEnterRoom(o.params.userId));
            if (o.localAudio) post(this, l -> l.onUserAudioAvailable(o.params.userId, true));
        }
        if (localAudio) tellOthers(true);
    }

    public void exitRoom() {
        synchronized (ROOMS) {
            if (params == null) return;
            leave();
        }
        post(this, l -> l.onExitRoom(0));
    }

    public void startLocalAudio() {
        if (!localAudio) {
            localAudio = true;
            tellOthers(true);
        }
    }

    public void stopLocalAudio() {
        if (localAudio) {
            localAudio = false;
            tellOthers(false);
        }
    }

    private void leave() {
        String userId = params.userId;
        List<TRTCCloud> room = ROOMS.get(params.roomId);
        params = null;
        if (room == null) return;
        room.remove(this);
        for (TRTCCloud o : room) post(o, l -> l.onRemoteUserLeaveRoom(userId, 0));
    }

    private void tellOthers(boolean available) {
        List<TRTCCloud> others;
        String userId;
        synchronized (ROOMS) {
            if (params == null) return;
            userId = params.userId;
            others = new ArrayList<>(ROOMS.get(params.roomId));
        }
        for (TRTCCloud o : others) if (o != this) post(o, l -> l.onUserAudioAvailable(userId, available));
    }

    private interface Call {
        void on(TRTCCloudListener l);
    }

    private static void post(TRTCCloud to, Call call) {
        to.main.post(() -> {
            TRTCCloudListener l = to.listener;
            if (l != null) call.on(l);
        });
    }
}
