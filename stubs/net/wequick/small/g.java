/*
 * onFinish() runs on a later main-looper turn, after a() has returned.
 */
package net.wequick.small;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 替身(stand-in): Small 中混淆过的启动准备类 g。这里没有要准备的, a(c) 在主线程回调 c.onFinish()。
 */
public class g {

    public interface c {
        void onFinish();
    }

    public g(Activity activity) {
    }

    public void a(final c callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }
}
