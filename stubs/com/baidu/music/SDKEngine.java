/*
 * Stand-in for the Baidu music SDK, an outside library that no registry serves. The app only
 * releases it when it ends; this keeps one engine and lets that release run.
 */
package com.baidu.music;

public class SDKEngine {
    private static SDKEngine sInstance;

    public static synchronized SDKEngine getInstance() {
        if (sInstance == null) {
            sInstance = new SDKEngine();
        }
        return sInstance;
    }

    public synchronized void destory() {
        sInstance = null;
    }
}
