/*
 * Initializes ZenvoNoSDK with the application once per process, before any activity is created.
 */
package com.syvotor.app;

import android.app.Application;

import com.zenvono.pay.ZenvoNoSDK;

/**
 * 应用入口: 先初始化 SDK
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ZenvoNoSDK.init(this);
    }
}
