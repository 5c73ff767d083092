/*
 * Stand-in for the ELva (AIHelp) customer-service chat SDK. It keeps the user fields it is given, records each
 * call in `asked` so a run or a test can show it, and opens ELvaServiceActivity, a plain page with the FAQ list or
 * the chat service for that user. Nothing is sent anywhere.
 */
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ELvaChatServiceSdk {
    public static final List<String> asked = new CopyOnWriteArrayList<String>();

    private static Activity activity;
    private static String language;
    private static String userName;
    private static String userId;
    private static String serverId;

    public static void init(Activity context, String appSecret, String domain, String appId) {
        activity = context;
        record("init(" + domain + ", " + appId + ")");
    }

    public static void setSDKLanguage(String lang) {
        language = lang;
        record("setSDKLanguage(" + lang + ")");
    }

    public static void setUserName(String name) {
        userName = name;
        record("setUserName(" + name + ")");
    }

    public static void setUserId(String id) {
        userId = id;
        record("setUserId(" + id + ")");
    }

    public static void setServerId(String id) {
        serverId = id;
        record("setServerId(" + id + ")");
    }

    public static void showFAQList(HashMap<String, Object> config) {
        open("showFAQList(user=" + userName + ", id=" + userId + ", server=" + serverId + ", config=" + config + ")");
    }

    public static void showElvaChatService(String npcName, String name, String id, String parseId, String server,
                                           String showConversationFlag, HashMap<String, Object> config) {
        open("showElvaChatService(user=" + name + ", id=" + id + ", server=" + server + ", manual="
                + showConversationFlag + ", config=" + config + ")");
    }

    private static void open(String call) {
        record(call);
        if (activity != null) {
            activity.startActivity(new Intent(activity, ELvaServiceActivity.class)
                    .putExtra("content", call + "\nlanguage " + language));
        }
    }

    private static void record(String call) {
        asked.add(call);
        System.out.println("[ELva stand-in] " + call);
    }
}
