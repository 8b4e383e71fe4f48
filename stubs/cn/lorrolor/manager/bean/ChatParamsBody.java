// Stand-in for the customer-service chat SDK (cn.lorrolor / com.lorrolor), which is not served and needs its chat service: the members the app calls.
package cn.lorrolor.manager.bean;

public class ChatParamsBody {
    public String templateId;
}
