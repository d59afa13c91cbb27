/*
 * Holds chat notification settings and the chat account's login id and password. The four
 * notification flags are written through HXPref and mirrored in valueCache; each getter reads the
 * cache first, loads from HXPref on a miss and caches the loaded value, and falls back to true if
 * the value is null. The id and password are stored in the default SharedPreferences under fixed
 * keys. The remaining getters return constants. The constructor initializes HXPref with the given
 * context before any flag method calls HXPref.getInstance().
 */
package com.welnetix.weiyi.component.chatlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welnetix.weiyi.logic.db.UserDao;

import java.util.HashMap;
import java.util.Map;

public class HXModel {

    protected Context context = null;

    /**
     * Nothing in this class removes entries, so once a flag is cached, later changes made to
     * HXPref outside these setters are not seen by the getters.
     */
    protected Map<Key, Object> valueCache = new HashMap<Key, Object>();

    enum Key {
        VibrateAndPlayToneOn, VibrateOn, PlayToneOn, SpakerOn, DisabledGroups, DisabledIds
    }

    public static final String[] msg_robot = {
            "天啊噜~恭喜两位牵手成功。",
            "从今天开始，男生要负责讨好。请谨记胆大、心细、厚脸皮的七字宝典。",
            "从今天开始，女生要负责美丽。请注意偶尔夸奖下男生，保持我们男生的自信。"
    };

    UserDao dao = null;

    public HXModel(Context ctx) {
        context = ctx;

        HXPref.init(context);
    }

    /**
     * 设置是否收到消息提醒，振动、响铃
     */
    public void setSettingMsgNotification(boolean open){
        HXPref.getInstance().setSettingMsgNotification(open);
        // The cache is updated after the HXPref write, so the next getter returns the new value
        // without reading HXPref.
        valueCache.put(Key.VibrateAndPlayToneOn, open);
    }

    /**
     * 是否收到消息提醒，振动、响铃
     */
    public boolean getSettingMsgNotification(){
        // Example: first call with an empty cache reads HXPref, say false, stores it and returns
        // false; later calls return the cached false directly.
        Object val = valueCache.get(Key.VibrateAndPlayToneOn);

        if(val == null){
            val = HXPref.getInstance().getSettingMsgNotification();
            valueCache.put(Key.VibrateAndPlayToneOn, val);
        }

        // A null from both the cache and HXPref is treated as enabled.
        return (val == null) ? true : (Boolean) val;
    }


    /**
     * 设置消息提醒，响铃
     */
    public void setSettingMsgSound(boolean open){
        HXPref.getInstance().setSettingMsgSound(open);
        valueCache.put(Key.PlayToneOn, open);
    }

    /**
     * 是否消息提醒，响铃
     */
    public boolean getSettingMsgSound(){
        Object val = valueCache.get(Key.PlayToneOn);

        if(val == null){
            val = HXPref.getInstance().getSettingMsgSound();
            valueCache.put(Key.PlayToneOn, val);
        }

        return (val == null) ? true : (Boolean) val;
    }

    /**
     * 设置是否振动提醒
     */
    public void setSettingMsgVibrate(boolean on) {
        HXPref.getInstance().setSettingMsgVibrate(on);
        valueCache.put(Key.VibrateOn, on);
    }

    /**
     * 是否振动提醒
     */
    public boolean getSettingMsgVibrate() {
        Object val = valueCache.get(Key.VibrateOn);

        if(val == null){
            val = HXPref.getInstance().getSettingMsgVibrate();
            valueCache.put(Key.VibrateOn, val);
        }

        return (val == null) ? true : (Boolean) val;
    }

    /**
     * 设置是否扬声器
     */
    public void setSettingMsgSpeaker(boolean on) {
        HXPref.getInstance().setSettingMsgSpeaker(on);
        valueCache.put(Key.SpakerOn, on);
    }

    /**
     * 是否扬声器
     */
    public boolean getSettingMsgSpeaker() {
        Object val = valueCache.get(Key.SpakerOn);

        if(val == null){
            val = HXPref.getInstance().getSettingMsgSpeaker();
            valueCache.put(Key.SpakerOn, val);
        }

        return (val == null) ? true : (Boolean) val;
    }

    /**
     * 保存当前登录用户的环信Id
     */
    public boolean saveHXId(String hxid) {

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        // commit() writes synchronously and returns whether the write succeeded.
        return settings.edit().putString(PREF_USERNAME, hxid).commit();
    }

    /**
     * 获取当前登录用户的环信Id
     */
    public String getHXId() {

        // Returns null when no id has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_USERNAME, null);
    }

    /**
     * 保存当前用户的密码
     */
    public boolean savePassword(String pwd){
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.edit().putString(PREF_PWD, pwd).commit();
    }

    /**
     * 获取当前用户的密码
     */
    public String getPwd(){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_PWD, null);
    }

    /**
     * Both keys are shared by the save and get methods; renaming one makes earlier stored values
     * unreachable.
     */
    private static final String PREF_USERNAME = "username";

    private static final String PREF_PWD = "pwd";

    public static final String HX_ROBOT = "hx_robot";
    public static final String HX_ROBOT_SEQ = "hx_robot_seq";

    /**
     * 获取项目在设备上的包名
     */
    public String getAppProcessName(){
        return context.getPackageName();
    }

    /**
     * 获取是否总是接受群聊和联系人的邀请
     * @return 固定返回false
     */
    public boolean getAcceptInvitationAlways(){
        return false;
    }

    /**
     * 是否使用环信的好友列表
     */
    public boolean getUseHXRoster(){
        return false;
    }

    /**
     * 获取消息是否需要发送已读回执ack
     * @return 固定返回false
     */
    public boolean getRequireReadAck(){
        return false;
    }

    /**
     * 获取消息是否需要发送送达回执ack
     * @return 固定返回false
     */
    public boolean getRequireDeliveryAck(){
        return false;
    }

    /**
     * 是否启用沙盒模式，固定返回false
     */
    public boolean isSandboxMode() {
        return false;
    }

    /**
     * 是否是调试模式，固定返回false
     */
    public boolean isDebugMode() {
        return false;
    }

}
