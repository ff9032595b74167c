package com.syvotor.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * 在 Robolectric 中启动应用: mvn -q test -Dtest=AppLauncher
 * 打印应用日志和 WebView 加载的网址。
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        GameActivity activity = AppDriver.start();
        System.out.println("WebView URL: " + AppDriver.url(activity));
    }
}
