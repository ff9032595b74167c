/*
 * Any Throwable in the reflective calls gives FAILED (-1); the exemption prefix "L" matches every
 * class descriptor, so it lifts the limit for all hidden members.
 */
package net.wequick.small;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * 替身(stand-in): Small 中混淆过的 ReflectionUnseal。
 * a(context) 用反射解除平台对隐藏 API 的限制(Android P 起才有), 成功或无需解除时返回 b。
 */
public class ReflectionUnseal {

    public static final int b = 0;
    public static final int FAILED = -1;

    public static int a(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return b;
        }
        try {
            // 通过 Class 自身的反射方法查找, 绕过对 VMRuntime 的直接反射限制
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntime, "getRuntime", new Class[0]);
            Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntime, "setHiddenApiExemptions",
                    new Class[]{String[].class});
            setExemptions.invoke(getRuntime.invoke(null), new Object[]{new String[]{"L"}});
            return b;
        } catch (Throwable e) {
            return FAILED;
        }
    }
}
