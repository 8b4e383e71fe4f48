// Stand-in for the customer-service chat SDK (cn.lorrolor / com.lorrolor), which is not served and needs its chat service: the members the app calls.
// There is no chat service here: startChat tells the user so, and login/logout only keep who is signed in.
package cn.lorrolor.api;

import android.content.Context;
import android.widget.Toast;

import cn.lorrolor.manager.bean.ChatParamsBody;

public class Lorrolor {
    private static final Lorrolor INSTANCE = new Lorrolor();
    private String userId;
    private ChatParamsBody lastChat;

    public static Lorrolor getInstance() {
        return INSTANCE;
    }

    public void login(String userId, String nickname, Object callback) {
        this.userId = userId;
    }

    public void logout() {
        userId = null;
    }

    public void startChat(Context context, ChatParamsBody body) {
        lastChat = body;
        Toast.makeText(context, "客服暂不可用", Toast.LENGTH_SHORT).show();
    }

    public String getUserId() {
        return userId;
    }

    public ChatParamsBody getLastChat() {
        return lastChat;
    }
}
