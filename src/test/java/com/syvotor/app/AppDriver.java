/*
 * Test helpers that drive GameActivity under Robolectric the way the system and the page would.
 * start launches the activity from the package's launcher intent and drains the main looper, so
 * callbacks the SDK posted have already run. bridge finds the object registered as zenvono_sdk on
 * the WebView, calls one of its methods by name and argument count, then drains the looper again.
 * listener and resetSdk use reflection on private static fields, so tests can fire plugin
 * callbacks by hand and can start from an SDK that was never set up.
 */
package com.syvotor.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;


import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.paysdk.demo.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.wequick.small.Small;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 测试与启动器共用: 像系统一样从启动 intent 打开应用, 并像网页一样调用 zenvono_sdk 桥。
 */
public class AppDriver {

    public static final String GAME_URL = "https://h5game.portal.example/bridge/g1001-c01";

    public static GameActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup drives the activity through create, start, postCreate, resume and visible, in that
        // order.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs every task already queued on the main looper, including tasks posted while it is
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static WebView web(GameActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    public static String url(GameActivity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /** 网页调用 zenvono_sdk 桥上的方法, 再让主线程处理完投递的任务 */
    public static Object bridge(GameActivity activity, String name, Object... args) throws Exception {
        Object js = shadowOf(web(activity)).getJavascriptInterface("zenvono_sdk");
        for (Method method : js.getClass().getDeclaredMethods()) {
            // Overloads are told apart only by parameter count: the first declared match wins, and
            // argument types are not checked.
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                Object result = method.invoke(js, args);
                idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** 插件回调应用时用的监听器 */
    public static ZenvoNoSDKListener listener() throws Exception {
        // Reads the private listener field of the current ZenvoNoPaySDK instance.
        return (ZenvoNoSDKListener) field(ZenvoNoPaySDK.class, "listener").get(ZenvoNoPaySDK.getInstance());
    }

    /** 回到进程刚启动、SDK 尚未 setUp 的状态(静态状态在测试之间保留) */
    public static void resetSdk() throws Exception {
        field(ZenvoNoSDK.class, "sProxyInstance").set(null, null);
        field(ZenvoNoPaySDK.class, "sInstance").set(null, null);
        field(Small.class, "sFusion").set(null, null);
        ZenvoNoSDK.setDebugMode(false);
    }

    private static Field field(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
