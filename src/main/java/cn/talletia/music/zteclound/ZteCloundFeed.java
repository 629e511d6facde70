/*
 * Keeps one shared instance, made on the first call without using the context. Its sendFeedBack
 * posts the text and the contact as the fields "info" and "contact" to "/feedback" through
 * ZteCloundStatistic.send.
 */
package cn.talletia.music.zteclound;

import android.content.Context;

/**
 * Sends the user's feedback and contact to the feedback server.
 */
public class ZteCloundFeed {
    private static ZteCloundFeed sInstance;

    public static synchronized ZteCloundFeed getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZteCloundFeed();
        }
        return sInstance;
    }

    public void sendFeedBack(String info, String contact) {
        ZteCloundStatistic.send("/feedback", "info", info, "contact", contact);
    }
}
