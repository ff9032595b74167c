package net.wequick.small;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 替身(stand-in): Small 插件框架的简单替身, 只有本应用调用的成员。
 * 真实的框架从 assets 加载插件; 这里 SDK 插件的类随应用一起打包,
 * setUp 只登记 com.zenvono.sdk.fusion 这个 bundle, 然后在主线程回调。
 */
public class Small {

    public interface b {
        void onComplete();
    }

    static final String FUSION = "com.zenvono.sdk.fusion";

    private static boolean sLoadFromAssets;
    private static Application sContext;
    private static Bundle sFusion;

    public static void setLoadFromAssets(boolean loadFromAssets) {
        sLoadFromAssets = loadFromAssets;
    }

    public static void preSetUp(Application context) {
        sContext = context;
    }

    /**
     * Unlike Small, which loads plugin bundles here, this stub ignores context and the assets
     * flag, only recording the fusion bundle.
     */
    public static void setUp(Context context, final b listener) {
        if (sContext == null) {
            throw new IllegalStateException("Small.preSetUp has not been called");
        }
        sFusion = new Bundle(sContext);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete();
            }
        });
    }

    public static Bundle getBundle(String packageName) {
        return FUSION.equals(packageName) ? sFusion : null;
    }
}
