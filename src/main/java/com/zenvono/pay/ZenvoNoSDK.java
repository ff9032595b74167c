/*
 * Static facade that forwards game calls for login, payment, role data, events and queries to a
 * proxy object, found by reflection through com.zenvono.pay.ZenvoNoPaySDK.getInstance. The calls
 * must come in order: init(Application) prepares Small, then sdkInit runs g and then Small.setUp.
 * Only when Small.setUp completes does it create the proxy, call the proxy's init with the
 * listener and send it the stored debug flag. The forwarding methods go through callProxyMethod,
 * which returns null until the proxy exists, so getters fall back to an empty string or false.
 * getSDKVersion reads a Small bundle's version instead.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.SmallLog;

import java.util.Map;

import net.wequick.small.Bundle;
import net.wequick.small.ReflectionUnseal;
import net.wequick.small.Small;
import net.wequick.small.g;

public class ZenvoNoSDK {

    /**
     * Log tag, used by getSDKVersion.
     */
    static String TAG = ZenvoNoSDK.class.getSimpleName();

    /**
     * Login-type codes for Login(Activity, int), passed to the proxy unchanged.
     */
    public static final int QQ_LOGIN = 10001;
    public static final int WEIBO_LOGIN = 10002;

    /**
     * Proxy returned by ZenvoNoPaySDK.getInstance. It stays null until sdkInit's Small setup
     * completes, and callProxyMethod does nothing while it is null.
     */
    private static Object sProxyInstance;

    /**
     * Holds sdkInit's restartApp argument; true means the app should restart after a hot update.
     */
    public static boolean isRestartApp = false;

    /**
     * Calls the no-argument static getInstance on the class looked up by name. It runs only while
     * sProxyInstance is null, so later completions of sdkInit keep the first non-null proxy.
     */
    private static void setUpProxyInstance() {
        if (sProxyInstance == null) {
            synchronized (ZenvoNoSDK.class) {
                // hold instance
                sProxyInstance = Reflect.invokeStaticMethod(
                        Reflect.classFrom("com.zenvono.pay.ZenvoNoPaySDK"),
                        "getInstance", new Class[]{}, new Object[]{});
            }
        }
    }

    /**
     * Local copy of the debug flag. setDebugMode may write it before the proxy exists, and sdkInit
     * sends it to the proxy once it is created, so a flag set early is still applied.
     */
    private static boolean isDebugMode = false;

    /**
     * 初始化
     * @param application
     */
    public static void init(Application application) {
        // Unless ReflectionUnseal.a(application) equals ReflectionUnseal.b, a failure toast is
        // shown and the method returns before any Small setup.
        if(ReflectionUnseal.a(application) != ReflectionUnseal.b){
            Toast.makeText(application,"初始化失败！",Toast.LENGTH_SHORT).show();
            return;
        }

        // Setup Small
        Small.setLoadFromAssets(true);
        // The assets flag is set before preSetUp, and sdkInit later calls Small.setUp.
        Small.preSetUp(application);
        // init WebView
        initCacheWebView(application);
    }

    /**
     * 初始化本地网页缓存组件
     */
    private static void initCacheWebView(Application application) {
    }

    /**
     * sdk初始化
     * @param act
     * @param restartApp : true 表示热更新后需要重启应用 : false 不需要重启
     * @param listener
     */
    public static void sdkInit(final Activity act, boolean restartApp,
                               final ZenvoNoSDKListener listener) {

        // Stored before the callbacks are registered, so the value is already in place when they
        // run.
        isRestartApp = restartApp;

        // The setup is two nested callbacks: g's onFinish first, then Small.setUp's onComplete.
        // The proxy exists only inside the inner callback, so callProxyMethod drops any forwarded
        // call made before then.
        final g cm = new g(act);
        cm.a(new g.c() {

            @Override
            public void onFinish() {
                Small.setUp(act, new Small.b() {
                    @Override
                    public void onComplete() {
                        // The proxy must be created first, because _sdkInit and
                        // callProxySetDebugMode both go through callProxyMethod and do nothing
                        // without it. The debug flag is sent after the proxy's init.
                        setUpProxyInstance();
                        _sdkInit(act, listener);
                        callProxySetDebugMode();
                    }
                });
            }
        });

    }

    /**
     * sdk初始化
     * @param act
     * @param listener
     */
    public static void sdkInit(Activity act, ZenvoNoSDKListener listener) {
        // Uses false for restartApp.
        sdkInit(act, false, listener);
    }

    private static void _sdkInit(Activity act, ZenvoNoSDKListener listener) {
        callProxyMethod("init",
                new Class[]{Activity.class, ZenvoNoSDKListener.class},
                new Object[]{act, listener});
    }

    /**
     * 登录
     *
     * @param loginType 登录方式 QQ_LOGIN || WEIBO_LOGIN
     */
    public static void Login(Activity activity, int loginType) {
        // Both Login overloads call the same proxy method name. The Class array picks the
        // overload, with int.class matching the login type.
        callProxyMethod("syvotorLogin",
                new Class[]{Activity.class, int.class},
                new Object[]{activity, loginType});
    }

    /**
     * 登录
     */
    public static void Login(Activity activity) {
        callProxyMethod("syvotorLogin",
                new Class[]{Activity.class},
                new Object[]{activity});
    }

    /**
     * 切换帐号
     */
    public static void changeAccount(Activity activity) {
        callProxyMethod("changeAccount",
                new Class[]{Activity.class},
                new Object[]{activity});
    }

    public static void viewUserInfo(Activity activity) {
        callProxyMethod("syvotorViewUserInfo",
                new Class[]{Activity.class},
                new Object[]{activity});
    }

    /**
     * 注销
     *
     * @param activity
     */
    public static void Logout(Activity activity) {
        callProxyMethod("syvotorLogout",
                new Class[]{Activity.class},
                new Object[]{activity});
    }

    /**
     * 设置是否隐藏切换按钮
     *
     * @param hide
     */
    public static void hideChangeAccount(boolean hide) {
        callProxyMethod("hideChangeAccount",
                new Class[]{boolean.class},
                new Object[]{hide});
    }

    /**
     * 支付
     *
     * @param activity
     * @param orderInfo
     * @param iapConfigUrl
     */
    public static void pay(Activity activity, OrderInfo orderInfo,
                           String iapConfigUrl) {
        callProxyMethod("syvoTorPay",
                new Class[]{Activity.class, OrderInfo.class, String.class},
                new Object[]{activity, orderInfo, iapConfigUrl});
    }

    /**
     * 登录的同时，是否已实名注册
     *
     * @param activity
     */
    public static void realNameRegister(Activity activity) {
        callProxyMethod("realNameRegister",
                new Class[]{Activity.class},
                new Object[]{activity});
    }

    /**
     * 设置游戏角色信息
     *
     * @param activity
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param serverId
     * @param serverName
     */
    public static void setRoleData(Activity activity, String roleId,
                                   String roleName, int roleLevel, String serverId, String serverName) {
        callProxyMethod("setRoleData",
                new Class[]{Activity.class, String.class, String.class, int.class, String.class, String.class},
                new Object[]{activity, roleId, roleName, roleLevel, serverId, serverName});
    }

    /**
     * 游戏需要在角色升级时，调用此方法
     *
     * @param activity
     * @param gradeNum  角色等级
     * @param gradeName 等级名称
     */
    public static void roleUpgrade(Activity activity, int gradeNum,
                                   String gradeName) {
        callProxyMethod("roleUpgrade",
                new Class[]{Activity.class, int.class, String.class},
                new Object[]{activity, gradeNum, gradeName});
    }

    /**
     * 分享
     *
     * @param url
     * @param content
     */
    public static void share(String url, String content) {
        callProxyMethod("shareGame",
                new Class[]{String.class, String.class},
                new Object[]{url, content});
    }

    /**
     * 开启客服中心
     *
     * @param noticeUrl
     */
    public static void startService(String noticeUrl) {
        callProxyMethod("startService",
                new Class[]{String.class},
                new Object[]{noticeUrl});
    }

    /**
     * 防沉迷查询
     *
     * @param activity
     */
    public static void preventWallowQuery(Activity activity) {
        callProxyMethod("preventWallowQuery",
                new Class[]{Activity.class},
                new Object[]{activity});
    }

    /**
     * 获取安锋OpenID
     *
     * @return
     */
    public static String getOpenId() {
        // The proxy's result is cast to String. A null result, which is what every call returns
        // before sdkInit completes, comes back as an empty string.
        String openId = (String) callProxyMethod("getOpenId");
        return openId == null ? "" : openId;
    }

    /**
     * 与Android平台的重新连接支付通知服务
     *
     * @param activity
     */
    public static void resetPayStatus(Activity activity) {
        callProxyMethod("resetPayStatus",
                new Class[]{Activity.class},
                new Object[]{activity});
    }

    /**
     * 游戏中的事件统计。
     */
    public static void onEvent(Activity activity, String eventName,
                               Map<String, String> parameters) {
        // The parameter is declared as Map.class so the reflective lookup matches a Map parameter,
        // whatever map class the caller passes.
        callProxyMethod("onEvent",
                new Class[]{Activity.class, String.class, Map.class},
                new Object[]{activity, eventName, parameters});
    }

    /**
     * 检查是否设置了登录信息，用户是否已经登录到卖方服务器。
     */
    public static boolean isLogin() {
        // A null result, as before setup, counts as not logged in.
        Boolean login = (Boolean) callProxyMethod("isLogin");
        return login == null ? false : login.booleanValue();
    }

    /**
     * 获取SDK版本号
     *
     * @return
     */
    public static String getSDKVersion() {
        SmallLog.e(TAG,"getSDKVersion");
        // Read from Small's bundle named "com.zenvono.sdk.fusion" rather than from the proxy. If
        // the bundle is missing, an empty string is returned.
        Bundle fusionBundle = Small.getBundle("com.zenvono.sdk.fusion");
        if(fusionBundle == null){
            return "";
        }
        return fusionBundle.getVersionName();
    }

    /**
     * 获取渠道CID
     *
     * @return
     */
    public static String getChannelID() {
        String channelId = (String) callProxyMethod("getChannelID");
        return channelId == null ? "" : channelId;
    }

    /**
     * 打开指定界面
     *
     * @param activity
     * @param type
     */
    public static void openSDKActivity(Activity activity, int type) {
        callProxyMethod("openSDKActivity",
                new Class[]{Activity.class, int.class},
                new Object[]{activity, type});
    }

    /**
     * 调用无参数的代理方法
     *
     * @param name
     * @return
     */
    private static Object callProxyMethod(String name) {
        // The empty arrays select the proxy method with no parameters.
        return callProxyMethod(name, new Class[]{}, new Object[]{});
    }

    /**
     * 调用代理方法
     *
     * @param name
     * @param paramClazz
     * @param params
     * @return
     */
    private static Object callProxyMethod(String name, Class[] paramClazz,
                                          Object[] params) {
        // Before sdkInit's setup completes there is no proxy, so every forwarded call returns null
        // and void methods have no effect.
        if (sProxyInstance == null) {
            return null;
        }

        return Reflect.invokeMethod(sProxyInstance, name, paramClazz, params);
    }

    /**
     * 获取debug模式
     *
     * @return
     */
    public static boolean isDebugMode() {
        // When the proxy answers, its value overwrites the local flag. Before setup, the method
        // returns the last value given to setDebugMode, or false if none was given.
        Object ret = callProxyIsDebugMode();
        if (ret != null) {
            isDebugMode = (Boolean) ret;
        }
        return isDebugMode;
    }

    /**
     * debug模式开关
     * @param isDebugMode
     */
    public static void setDebugMode(boolean isDebugMode) {
        // Stored locally first so the value is kept if the proxy is not ready yet; the sdkInit
        // completion sends it again.
        ZenvoNoSDK.isDebugMode = isDebugMode;
        callProxySetDebugMode();
    }

    private static void callProxySetDebugMode() {
        callProxyMethod("setDebugMode",
                new Class[]{boolean.class},
                new Object[]{isDebugMode});
    }

    private static Object callProxyIsDebugMode() {
        return callProxyMethod("isDebugMode");
    }

    public static String getH5URL(String domain) {
        Object url = callProxyMethod("getH5URL", new Class[]{String.class}, new Object[]{domain});
        // Uses toString rather than a cast, so any non-null result becomes text; null becomes an
        // empty string.
        return url == null ? "" : url.toString();
    }

    /**
     * 获取游戏ID
     *
     * @return
     */
    public static String getAppId() {
        String appId = (String) callProxyMethod("getAppId");
        return appId == null ? "" : appId;
    }

    /**
     * 获取游戏名称
     * @return
     */
    public static String getAppName() {
        Object appName = callProxyMethod("getAppName");
        return appName == null ? "" : appName.toString();
    }

    /**
     * 初始化报文
     * @param pid
     */
    public static void sendPid(String pid) {
        callProxyMethod("sendPid",
                new Class[]{String.class},
                new Object[]{pid});
    }

    /**
     * 获取初始化报文
     * @return
     */
    public static String getInitData() {
        String initData = (String) callProxyMethod("getInitData");
        return initData == null ? "" : initData;
    }

    /**
     * 获取PID
     * @return
     */
    public static String getDefPid() {
        String defPid = (String) callProxyMethod("getDefPid");
        return defPid == null ? "" : defPid;
    }

    /**
     * 发送用户登录信息
     * @param userinfo
     */
    public static void sendUserInfo(String userinfo) {
        callProxyMethod("sendUserInfo",
                new Class[]{String.class},
                new Object[]{userinfo});
    }

    /**
     * 支付结果
     * @param result
     */
    public static void onPayComplete(String result) {
        callProxyMethod("onPayComplete",
                new Class[]{String.class},
                new Object[]{result});
    }

}
