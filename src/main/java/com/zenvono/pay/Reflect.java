/*
 * Wraps reflective class lookup and public-method calls so that any Throwable is logged through
 * SmallLog and turned into a null return, including one thrown by the called method itself.
 * Callers therefore cannot tell a failure from a method that returned null or void.
 */
package com.zenvono.pay;

import com.zenvono.pay.utils.SmallLog;

/**
 * 反射工具: 查找或调用失败时记录日志并返回 null
 */
public class Reflect {

    static String TAG = Reflect.class.getSimpleName();

    public static Class<?> classFrom(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            SmallLog.e(TAG, "classFrom " + className + ": " + e);
            return null;
        }
    }

    public static Object invokeStaticMethod(Class<?> clazz, String name, Class[] paramClazz, Object[] params) {
        try {
            // getMethod sees public methods only, inherited ones included.
            return clazz.getMethod(name, paramClazz).invoke(null, params);
        } catch (Throwable e) {
            SmallLog.e(TAG, "invokeStaticMethod " + name + ": " + e);
            return null;
        }
    }

    public static Object invokeMethod(Object target, String name, Class[] paramClazz, Object[] params) {
        try {
            return target.getClass().getMethod(name, paramClazz).invoke(target, params);
        } catch (Throwable e) {
            SmallLog.e(TAG, "invokeMethod " + name + ": " + e);
            return null;
        }
    }
}
